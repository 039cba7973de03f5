/*
 * Turns device commands into peer-to-peer text messages. Each public method fills a CommandJson
 * with a command type string and, for some commands, a sub-command and a flag; sendCommand then
 * serialises it with GsonUtil and sends it to the given account. getConfig attaches a message
 * config that switches off roaming, unread counting, persistence, history and self-sync, so
 * commands act as transient signals rather than chat messages.
 */
package cn.garlefen.nimlib.command.ndk;

import cn.garlefen.nimlib.entity.CommandJson;
import cn.garlefen.nimlib.entity.DoorbellModelParam;
import cn.garlefen.nimlib.entity.DoorbellSensorParam;
import cn.garlefen.nimlib.utils.GsonUtil;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 发送各种设备命令
 */
class IMMessageCommandImpl {
    /**
     * Sub-command values that tell the device which parameter set the flag carries.
     */
    private static final String DOORBELL_PARAMS_TYPE_SENSOR = "sensor";
    private static final String DOORBELL_PARAMS_TYPE_MODE = "mode";

    /**
     * 获取设备的配置
     */
    public static void getDoorbellParamsCommand(String account) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("doorbell_params_get_request");
        // Only the command type is set here; command and flag stay at their CommandJson defaults.
        sendCommand(account, commandJson);
    }

    /**
     * 根据doorbell的模式发送对应的参数设置
     */
    public static void sendDoorbellModeParamsCommand(String account, DoorbellModelParam mode) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("doorbell_params_request");
        commandJson.setCommand(DOORBELL_PARAMS_TYPE_MODE);
        // The parameter object is serialised first and stored as the flag string, so the outer
        // JSON holds it as a nested string rather than an object, and the receiver has to parse it
        // twice.
        commandJson.setFlag(GsonUtil.toJson(mode));
        sendCommand(account, commandJson);
    }

    /**
     * 根据doorbell的人体感应式发送对应的参数设置
     */
    public static void sendDoorbellSensorParamsCommand(String account, DoorbellSensorParam sensor) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("doorbell_params_request");
        commandJson.setCommand(DOORBELL_PARAMS_TYPE_SENSOR);
        commandJson.setFlag(GsonUtil.toJson(sensor));
        sendCommand(account, commandJson);
    }

    /**
     * 发送绑定设备请求
     *
     * @param deviceId 设备id
     */
    public static void sendBindCommand(String account, String deviceId) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("bind_doorbell_request");
        // Example: sendBindCommand("acc", "D1") sends a CommandJson with type
        // bind_doorbell_request and flag "D1" to acc.
        commandJson.setFlag(deviceId);
        sendCommand(account, commandJson);
    }

    /**
     * 发送刷新绑定设备的命令
     */
    public static void sendRefreshDoorbellCommand(String doorbellId) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("bind_doorbell_refresh");
        sendCommand(doorbellId, commandJson);
    }

    /**
     * 发送开锁请求
     */
    public static void sendUnlockCommand(String doorbellId) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("unlock_doorbell_request");
        sendCommand(doorbellId, commandJson);
    }

    /**
     * 发送多人视频通话请求
     */
    public static void sendMultiVideoRequest(String doorbellId) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("multi_video_doorbell_request");
        sendCommand(doorbellId, commandJson);
    }

    /**
     * 发送创建房间请求
     */
    public static void sendDoorbellCreateRoomRequest(String doorbellId) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("doorbell_create_room_request");
        sendCommand(doorbellId, commandJson);
    }

    /**
     * 和doorbell绑定的手机发起切换摄像头请求
     */
    public static void sendDoorbellSwitchCameraRequest(String doorbellId) {
        CommandJson commandJson = new CommandJson();
        commandJson.setCommandType("doorbell_create_room_request");
        sendCommand(doorbellId, commandJson);
    }

    /**
     * 发送指令
     *
     * @param account     指令接受者的账号
     * @param commandJson 指令的内容
     */
    private static void sendCommand(String account, CommandJson commandJson) {
        // The serialised CommandJson is the message text, so the receiving side must parse the
        // text body as JSON to read the command.
        IMMessage message = MessageBuilder.createTextMessage(account, SessionTypeEnum.P2P, GsonUtil.toJson(commandJson));
        message.setConfig(getConfig());
        // The second argument false marks this send as a new message, not a resend.
        NIMClient.getService(MsgService.class).sendMessage(message, false);
    }

    /**
     * A new config is built for each send; disabling unread counting and history keeps commands
     * out of the recipient's conversation counters and message history.
     */
    private static CustomMessageConfig getConfig() {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableRoaming = false;
        config.enableUnreadCount = false;
        config.enablePersist = false;
        config.enableHistory = false;
        config.enableSelfSync = false;
        return config;
    }
}
