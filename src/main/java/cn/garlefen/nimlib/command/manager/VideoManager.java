/*
 * Implements VideoManagerLite as a process-wide singleton that delegates each call to the
 * AVChatManager instance and keeps no call state of its own. A session runs initVideo before
 * calling or joining a room, then hangUp and endVideo to release the camera and RTC modules. The
 * current chat id is read from AVChatManager each time, so switchRemoteCamera and unlock target
 * whichever call is active at that moment.
 */
package cn.garlefen.nimlib.command.manager;

import cn.garlefen.nimlib.command.lite.VideoManagerLite;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoCapturerFactory;
import com.netease.nrtc.video.render.IVideoRender;

public class VideoManager extends VideoManagerLite {
    /**
     * Control command codes sent through sendControlCommand; the peer must recognise the same byte
     * values.
     */
    private static final byte SWITCH_CAMERA = 0x42;

    private static final byte UNLOCK = 0x43;

    /**
     * Created lazily by getVideoManager and kept for the life of the process.
     */
    private static VideoManager sVideoManager;

    /**
     * Double-checked creation: the outer check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from creating two instances.
     */
    public static VideoManager getVideoManager() {
        if (sVideoManager == null) {
            synchronized (VideoManager.class) {
                if (sVideoManager == null)
                    sVideoManager = new VideoManager();
            }
        }
        return sVideoManager;
    }

    /**
     * 开启音视频相关模块并开始本地视频预览
     */
    @Override
    public void initVideo() {
        // 开启网络电话模块
        AVChatManager.getInstance().enableRtc();
        // 开启视频模块
        AVChatManager.getInstance().enableVideo();
        // 创建一个默认的摄像头采集对象
        AVChatCameraCapturer cameraCapturer = AVChatVideoCapturerFactory.createCameraCapturer();
        // 将采集对象配置给视频模块
        AVChatManager.getInstance().setupVideoCapturer(cameraCapturer);
        // 开启本地视频预览。如果要关闭本地视频预览，请调用stopVideoPreview。
        AVChatManager.getInstance().startVideoPreview();
    }

    /**
     * 设置音视频通话相关参数
     *
     * @param key   要设置的参数字段
     * @param value 根据字段类型，设置相应的参数
     */
    @Override
    public <T> void setParameter(AVChatParameters.Key<T> key, T value) throws IllegalArgumentException {
        // IllegalArgumentException is declared and nothing is caught here, so any exception from
        // AVChatManager reaches the caller.
        AVChatManager.getInstance().setParameter(key, value);
    }

    /**
     * 设置音视频参数集
     *
     * @param parameters 需要设置的参数集对象
     */
    @Override
    public void setParameters(AVChatParameters parameters) throws IllegalArgumentException {
        AVChatManager.getInstance().setParameters(parameters);
    }

    /**
     * 发起音视频呼叫
     *
     * @param account  接收方账号
     * @param callback AVChatCallback，包含AVChatData
     */
    @Override
    public void call(String account, AVChatCallback<AVChatData> callback) {
        // The notify option travels with the call: a fixed extension string and forceKeepCalling
        // set to false.
        AVChatNotifyOption notifyOption = new AVChatNotifyOption();
        notifyOption.extendMessage = "extra_data";
        notifyOption.forceKeepCalling = false;
        // This is always a video call; the result, including the AVChatData of the new call,
        // arrives through callback.
        AVChatManager.getInstance().call2(account, AVChatType.VIDEO, notifyOption, callback);
    }

    /**
     * 加入音视频房间
     *
     * @param roomId   房间id
     * @param callback AVChatCallback，包含AVChatData
     */
    @Override
    public void joinRoom(String roomId, AVChatCallback<AVChatData> callback) {
        // Rooms are joined as video sessions, like call.
        AVChatManager.getInstance().joinRoom2(roomId, AVChatType.VIDEO, callback);
    }

    /**
     * 挂断音视频通话
     *
     * @param chatId   通话标识
     * @param callback AVChatCallback
     */
    @Override
    public void hangUp(long chatId, AVChatCallback<Void> callback) {
        // chatId names the call to end, for example the value of getCurrentChatId().
        AVChatManager.getInstance().hangUp2(chatId, callback);
    }

    /**
     * 切换对端摄像头
     */
    @Override
    public void switchRemoteCamera() {
        // 向当前通话发送切换摄像头的控制命令
        AVChatManager.getInstance().sendControlCommand(AVChatManager.getInstance().getCurrentChatId(), SWITCH_CAMERA, null);
    }

    /**
     * 开锁
     */
    @Override
    public void unlock() {
        // 向当前通话发送开锁的控制命令
        AVChatManager.getInstance().sendControlCommand(AVChatManager.getInstance().getCurrentChatId(), UNLOCK, null);
    }

    /**
     * 停止音视频相关服务，停止摄像头预览等
     */
    @Override
    public void endVideo() {
        // 停止本地视频预览。
        AVChatManager.getInstance().stopVideoPreview();
        // 关闭视频模块
        AVChatManager.getInstance().disableVideo();
        // 关闭网络电话模块
        AVChatManager.getInstance().disableRtc();
    }

    @Override
    public long getCurrentChatId() {
        // Comes straight from AVChatManager, so it reflects the call active at the moment of
        // asking.
        return AVChatManager.getInstance().getCurrentChatId();
    }

    @Override
    public void setupRemoteVideoRender(String account, IVideoRender render, int zOrder) {
        // The third argument is fixed to false; zOrder is passed through unchanged.
        AVChatManager.getInstance().setupRemoteVideoRender(account, render, false, zOrder);
    }

    @Override
    public void takeSnapshot(String file) {
        AVChatManager.getInstance().takeSnapshot(file);
    }

    /**
     * 启动音视频录制
     */
    @Override
    public boolean startAVRecording(String file) {
        // The boolean result is whatever AVChatManager reports for starting the recording into
        // file.
        return AVChatManager.getInstance().startAVRecording(file);
    }

    /**
     * 关闭音视频录制
     */
    @Override
    public boolean stopAVRecording(String file) {
        return AVChatManager.getInstance().stopAVRecording(file);
    }

    @Override
    public boolean isRemoteAudioMuted(String account) {
        return AVChatManager.getInstance().isRemoteAudioMuted(account);
    }

    @Override
    public void muteRemoteAudio(String account, boolean mute) {
        AVChatManager.getInstance().muteRemoteAudio(account, mute);
    }

    @Override
    public boolean isLocalAudioMuted() {
        return AVChatManager.getInstance().isLocalAudioMuted();
    }

    @Override
    public void muteLocalAudio(boolean mute) {
        AVChatManager.getInstance().muteLocalAudio(mute);
    }

    @Override
    public void observeAVChatState(AVChatStateObserverLite observer, boolean register) {
        // Observers are registered with true and must be removed with the same object and false.
        AVChatManager.getInstance().observeAVChatState(observer, register);
    }

    @Override
    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        AVChatManager.getInstance().observeHangUpNotification(observer, register);
    }

    @Override
    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        AVChatManager.getInstance().observeCalleeAckNotification(observer, register);
    }

    @Override
    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        AVChatManager.getInstance().observeControlNotification(observer, register);
    }
}
