// Stand-in for the NetEase AVChat SDK: AVChatManager, one video call at a time. The stand-in has no RTC server and
// no media: a call made while logged in connects (the callee agrees at once), a room join succeeds, and a hang-up
// of the current call ends it. Results come through the callbacks and observers on the main Looper.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.NimStub;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class AVChatManager {
    private static final AVChatManager instance = new AVChatManager();

    private final AVChatParameters parameters = new AVChatParameters();
    private final Set<String> mutedRemote = new HashSet<>();
    private final List<AVChatStateObserverLite> stateObservers = new CopyOnWriteArrayList<>();
    /**
     * No peer exists to hang up or send commands, so the hang-up and control observers never get
     * an event, unlike the SDK.
     */
    private final NimStub.Observers<AVChatCommonEvent> hangUpObservers = new NimStub.Observers<>();
    private final NimStub.Observers<AVChatCalleeAckEvent> ackObservers = new NimStub.Observers<>();
    private final NimStub.Observers<AVChatControlEvent> controlObservers = new NimStub.Observers<>();
    private boolean rtc, localMuted;
    private long nextChatId = 1;
    private long currentChatId;
    private boolean recording;

    public static AVChatManager getInstance() {
        return instance;
    }

    /**
     * Only a flag here, with no engine started; call2 and joinRoom2 fail with 1000 while it is
     * off.
     */
    public void enableRtc() {
        rtc = true;
    }

    public void disableRtc() {
        rtc = false;
    }

    // The stand-in has no camera and sends no video: the video switches and the preview do nothing.
    public void enableVideo() {
    }

    public void disableVideo() {
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
    }

    public void startVideoPreview() {
    }

    public void stopVideoPreview() {
    }

    public <T> void setParameter(AVChatParameters.Key<T> key, T value) {
        if (key == null) throw new IllegalArgumentException("key is null");
        parameters.set(key, value);
    }

    public void setParameters(AVChatParameters params) {
        if (params == null) throw new IllegalArgumentException("parameters are null");
        parameters.setAll(params);
    }

    /** The callee answers at once: the call connects, or fails with 1000 when not logged in or the RTC is off. */
    public void call2(final String account, final AVChatType type, AVChatNotifyOption option,
                      final AVChatCallback<AVChatData> callback) {
        final boolean ok = NimStub.account != null && rtc && account != null;
        final long chatId = ok ? open() : 0;
        NimStub.post(() -> {
            if (!ok) {
                if (callback != null) callback.onFailed(1000);
                return;
            }
            if (callback != null) callback.onSuccess(new AVChatData(account, chatId, type));
            ackObservers.emit(new AVChatCalleeAckEvent(chatId, account, AVChatEventType.CALLEE_ACK_AGREE));
            NimStub.post(() -> {
                for (AVChatStateObserverLite o : stateObservers) {
                    o.onJoinedChannel(200, null, null, 0);
                    o.onUserJoined(account);
                    o.onCallEstablished();
                }
            });
        });
    }

    public void joinRoom2(final String roomId, final AVChatType type, final AVChatCallback<AVChatData> callback) {
        final boolean ok = NimStub.account != null && rtc && roomId != null;
        final long chatId = ok ? open() : 0;
        NimStub.post(() -> {
            if (!ok) {
                if (callback != null) callback.onFailed(1000);
                return;
            }
            if (callback != null) callback.onSuccess(new AVChatData(null, chatId, type));
            for (AVChatStateObserverLite o : stateObservers) o.onJoinedChannel(200, null, null, 0);
        });
    }

    private synchronized long open() {
        currentChatId = nextChatId++;
        return currentChatId;
    }

    /** Ends the current call; any other chat id fails with 404 (no such call). */
    public void hangUp2(long chatId, final AVChatCallback<Void> callback) {
        final boolean ok = chatId != 0 && chatId == currentChatId;
        if (ok) {
            currentChatId = 0;
            recording = false;
        }
        NimStub.post(() -> {
            if (ok) for (AVChatStateObserverLite o : stateObservers) o.onLeaveChannel();
            if (callback == null) return;
            if (ok) callback.onSuccess(null);
            else callback.onFailed(404);
        });
    }

    /** The command goes to the peer of the current call; the stand-in's peer takes it without an answer. */
    public void sendControlCommand(long chatId, byte command, final AVChatCallback<Void> callback) {
        final boolean ok = chatId != 0 && chatId == currentChatId;
        if (callback == null) return;
        NimStub.post(() -> {
            if (ok) callback.onSuccess(null);
            else callback.onFailed(404);
        });
    }

    public long getCurrentChatId() {
        return currentChatId;
    }

    /**
     * Attaches nothing and draws no video; true only means a call is open and render is set.
     */
    public boolean setupRemoteVideoRender(String account, IVideoRender render, boolean mirror, int scalingType) {
        return currentChatId != 0 && render != null;
    }

    /**
     * Takes and reports no picture, unlike the SDK; the result only tells whether a call is open.
     */
    public boolean takeSnapshot(String account) {
        return currentChatId != 0;
    }

    /**
     * Writes no file: only a flag, cleared again by hangUp2 or stopAVRecording.
     */
    public boolean startAVRecording(String account) {
        recording = currentChatId != 0;
        return recording;
    }

    public boolean stopAVRecording(String account) {
        boolean was = recording;
        recording = false;
        return was;
    }

    public boolean isRemoteAudioMuted(String account) {
        return mutedRemote.contains(account);
    }

    /**
     * Only remembered for isRemoteAudioMuted; there is no audio to silence.
     */
    public void muteRemoteAudio(String account, boolean mute) {
        if (mute) mutedRemote.add(account);
        else mutedRemote.remove(account);
    }

    public boolean isLocalAudioMuted() {
        return localMuted;
    }

    public void muteLocalAudio(boolean mute) {
        localMuted = mute;
    }

    public void observeAVChatState(AVChatStateObserverLite observer, boolean register) {
        if (observer == null) return;
        stateObservers.remove(observer);
        if (register) stateObservers.add(observer);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        hangUpObservers.set(observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        ackObservers.set(observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        controlObservers.set(observer, register);
    }
}
