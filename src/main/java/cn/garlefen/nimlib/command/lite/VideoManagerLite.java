package cn.garlefen.nimlib.command.lite;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatStateObserverLite;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nrtc.video.render.IVideoRender;

/**
 * Contract for the audio and video call operations. Every register flag follows the same rule:
 * true adds the observer and false removes it, so each registration must be paired with a later
 * call passing false.
 */
public abstract class VideoManagerLite {
    /**
     * 开启音视频相关模块并开始本地视频预览
     */
    public abstract void initVideo();

    /**
     * 设置音视频通话相关参数
     *
     * @param key   要设置的参数字段
     * @param value 根据字段类型，设置相应的参数
     */
    public abstract <T> void setParameter(AVChatParameters.Key<T> key, T value) throws IllegalArgumentException;

    /**
     * 设置音视频参数集
     *
     * @param parameters 需要设置的参数集对象
     */
    public abstract void setParameters(AVChatParameters parameters) throws IllegalArgumentException;

    /**
     * 发起音视频呼叫
     *
     * @param account  接收方账号
     * @param callback AVChatCallback，包含AVChatData
     */
    public abstract void call(String account, AVChatCallback<AVChatData> callback);

    /**
     * 加入音视频房间
     *
     * @param roomId   房间id
     * @param callback AVChatCallback，包含AVChatData
     */
    public abstract void joinRoom(String roomId, AVChatCallback<AVChatData> callback);

    /**
     * 挂断音视频通话
     *
     * @param chatId   通话标识
     * @param callback AVChatCallback
     */
    public abstract void hangUp(long chatId, AVChatCallback<Void> callback);

    /**
     * 切换对端摄像头
     */
    public abstract void switchRemoteCamera();

    /**
     * 开锁
     */
    public abstract void unlock();

    /**
     * 停止音视频相关服务，停止摄像头预览等
     */
    public abstract void endVideo();

    /**
     * Returns the identifier of the call in progress; pass it to hangUp to end that call.
     */
    public abstract long getCurrentChatId();

    /**
     * Attaches a renderer for the given account's remote video. zOrder sets the stacking order
     * when several views overlap.
     */
    public abstract void setupRemoteVideoRender(String account, IVideoRender render, int zOrder);

    /**
     * Saves a snapshot of the current video to the given file path.
     */
    public abstract void takeSnapshot(String file);

    /**
     * Starts recording audio and video to the file path. Returns whether recording started.
     */
    public abstract boolean startAVRecording(String file);

    /**
     * Stops the recording for the file path. Returns whether it stopped.
     */
    public abstract boolean stopAVRecording(String file);

    /**
     * 判断对端声音是否已关闭
     */
    public abstract boolean isRemoteAudioMuted(String account);

    /**
     * 是否关闭对端声音
     */
    public abstract void muteRemoteAudio(String account, boolean mute);

    /**
     * 判断麦克风是否已关闭
     */
    public abstract boolean isLocalAudioMuted();

    /**
     * 是否关闭麦克风
     *
     * @param mute false:打开，true:关闭
     */
    public abstract void muteLocalAudio(boolean mute);

    /**
     * 注册音视频连接状态监听
     *
     * @param observe  观察者
     * @param register false is unregister , true is register.
     */
    public abstract void observeAVChatState(AVChatStateObserverLite observe, boolean register);

    /**
     * 注册音视频挂断事件。
     *
     * @param observer 观察者
     * @param register false is unregister , true is register.
     */
    public abstract void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register);

    /**
     * 注册音视频呼叫应答事件。
     *
     * @param observer 观察者
     * @param register false is unregister , true is register.
     */
    public abstract void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register);

    /**
     * 注册实时控制消息命令。
     *
     * @param observer 观察者
     * @param register false is unregister , true is register.
     */
    public abstract void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register);
}
