/*
 * Shows one HX camera, found by uid among CameraManager's cameras. setCameraIdConnect first
 * releases any earlier camera, then registers this view as the new camera's session listener,
 * shows its current state and asks it to connect. receiveSessionState maps each state to a status
 * text and starts the live video into the monitor on login. onDestroy stops the video and
 * unregisters. The close control only posts a request; the owner does the teardown.
 */
package com.fenrevia.puleysmart.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.CameraManager;
import com.fenrevia.puleysmart.model.HxCamera;
import com.velrevia.control.HiCamera;
import com.velrevia.control.HiGLMonitor;

/**
 * The floating live view of an HX camera: its name and state over the video, and a close control.
 * It follows the camera's vendor session (connecting it if needed) and shows the live video once
 * logged in.
 */
public class HxLayout extends CameraLayout implements HiCamera.ICameraIOSessionCallback {
    private TextView tvName;
    private TextView tvState;
    private HiGLMonitor monitor;
    private HxCamera camera;

    public HxLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.widget_hx_layout, this, true);
        tvName = findViewById(R.id.widget_hx_name);
        tvState = findViewById(R.id.widget_hx_state);
        monitor = findViewById(R.id.widget_hx_monitor);
        findViewById(R.id.widget_hx_close).setOnClickListener(v -> requestClose());
    }

    /**
     * @param cameraId the camera's uid, one of CameraManager's cameras
     */
    @Override
    public void setCameraIdConnect(String cameraId) {
        // Releasing first unregisters from the old camera and sets camera to null, so the lookup
        // below starts empty and an unknown uid leaves camera null.
        onDestroy();
        // The loop does not stop at the first match, so if several cameras share a uid the last
        // one wins.
        for (Object o : CameraManager.getCameras()) {
            if (o instanceof HxCamera && ((HxCamera) o).getUid().equals(cameraId)) {
                camera = (HxCamera) o;
            }
        }
        if (camera == null) {
            tvName.setText(cameraId);
            tvState.setText(R.string.widget_camera_not_found);
            return;
        }
        tvName.setText(camera.getName());
        camera.registerIOSessionListener(this);
        // Passing the current state first shows the right text at once, before any callback. If
        // the camera is already logged in, this also starts the live show.
        receiveSessionState(camera, camera.getConnectState());
        // connect() is called whatever the current state is.
        camera.connect();
    }

    @Override
    public void receiveSessionState(HiCamera hiCamera, int state) {
        // Ignores callbacks from any other camera, such as a late state from one that a newer
        // setCameraIdConnect replaced.
        if (hiCamera != camera) {
            return;
        }
        switch (state) {
            case HiCamera.CAMERA_CONNECTION_STATE_LOGIN:
                tvState.setText(R.string.widget_camera_online);
                // The live show starts on every LOGIN state received, including the one passed in
                // by setCameraIdConnect.
                camera.startLiveShow(0, monitor);
                break;
            case HiCamera.CAMERA_CONNECTION_STATE_WRONG_PASSWORD:
                tvState.setText(R.string.widget_camera_wrong_password);
                break;
            case HiCamera.CAMERA_CONNECTION_STATE_DISCONNECTED:
                tvState.setText(R.string.widget_camera_offline);
                break;
            // Every state not listed above, known or not, shows as connecting.
            default:
                tvState.setText(R.string.widget_camera_connecting);
                break;
        }
    }

    /**
     * Stops the video; the camera's session stays connected.
     */
    @Override
    public void onDestroy() {
        if (camera != null) {
            camera.stopLiveShow();
            camera.registerIOSessionListener(null);
            camera = null;
        }
    }
}
