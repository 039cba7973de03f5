// Stand-in for the camera vendor's SDK: HiCamera, the session with one camera (P2P by uid in the SDK). A connect
// succeeds (state LOGIN) when the uid is one of StubCameras (system property puleysmart.camera.uids) and its
// password matches, ends in WRONG_PASSWORD when it does not, and falls back to DISCONNECTED for an unknown uid.
// States reach the session listener on the main Looper. A live show puts a frame of 640x360 on the monitor
// every 100 ms while connected. Each camera keeps its alarm (armed or not), set while logged in.
package com.velrevia.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrevia.base.HiThread;
import com.velrevia.tools.StubCameras;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HiCamera {
    public static final int CAMERA_CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CAMERA_CONNECTION_STATE_CONNECTING = 1;
    public static final int CAMERA_CONNECTION_STATE_CONNECTED = 2;
    public static final int CAMERA_CONNECTION_STATE_WRONG_PASSWORD = 3;
    public static final int CAMERA_CONNECTION_STATE_LOGIN = 4;

    public interface ICameraIOSessionCallback {
        void receiveSessionState(HiCamera camera, int state);
    }

    /** uids of the cameras whose alarm is armed */
    private static final Set<String> armed = Collections.synchronizedSet(new HashSet<>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String uid;
    private final String password;
    private volatile int connectState = CAMERA_CONNECTION_STATE_DISCONNECTED;
    private ICameraIOSessionCallback sessionCallback;
    private HiThread liveThread;

    public HiCamera(Context context, String uid, String username, String password) {
        this.uid = uid;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public int getConnectState() {
        return connectState;
    }

    public void registerIOSessionListener(ICameraIOSessionCallback callback) {
        sessionCallback = callback;
    }

    public void connect() {
        if (connectState != CAMERA_CONNECTION_STATE_DISCONNECTED) return;
        setState(CAMERA_CONNECTION_STATE_CONNECTING);
        handler.post(() -> {
            Map<String, String> cameras = StubCameras.get();
            if (!cameras.containsKey(uid)) {
                setState(CAMERA_CONNECTION_STATE_DISCONNECTED);
                return;
            }
            setState(CAMERA_CONNECTION_STATE_CONNECTED);
            String expected = cameras.get(uid);
            setState(expected == null || expected.equals(password)
                    ? CAMERA_CONNECTION_STATE_LOGIN : CAMERA_CONNECTION_STATE_WRONG_PASSWORD);
        });
    }

    public void disconnect() {
        stopLiveShow();
        handler.removeCallbacksAndMessages(null);
        setState(CAMERA_CONNECTION_STATE_DISCONNECTED);
    }

    private void setState(int state) {
        connectState = state;
        final ICameraIOSessionCallback cb = sessionCallback;
        if (cb != null) handler.post(() -> cb.receiveSessionState(this, state));
    }

    /** Arms or disarms the camera's alarm; false when not logged in. */
    public boolean setAlarm(boolean on) {
        if (connectState != CAMERA_CONNECTION_STATE_LOGIN) return false;
        if (on) armed.add(uid);
        else armed.remove(uid);
        return true;
    }

    /** The camera's alarm as it reported it at login; false when not logged in. */
    public boolean isAlarmOn() {
        return connectState == CAMERA_CONNECTION_STATE_LOGIN && armed.contains(uid);
    }

    public synchronized void startLiveShow(int quality, final HiGLMonitor monitor) {
        if ((liveThread != null && liveThread.isAlive()) || monitor == null) return;
        liveThread = new HiThread() {
            @Override
            public void run() {
                byte[] yuv = new byte[640 * 360 * 3 / 2];
                Arrays.fill(yuv, (byte) 0x80);
                while (isRunning && connectState == CAMERA_CONNECTION_STATE_LOGIN) {
                    monitor.setYuvFrameData(yuv, 640, 360);
                    sleep(100);
                }
            }
        };
        liveThread.startThread();
    }

    public synchronized void stopLiveShow() {
        if (liveThread != null) {
            liveThread.stopThread();
            liveThread = null;
        }
    }
}
