/*
 * Public entry point for device commands: each static method forwards its arguments unchanged to
 * the package-private IMMessageCommandImpl, which turns them into command messages sent to the
 * device account. Callers outside the package can reach those commands only through this class.
 */
package cn.garlefen.nimlib.command.ndk;

import cn.garlefen.nimlib.entity.DoorbellModelParam;
import cn.garlefen.nimlib.entity.DoorbellSensorParam;

/**
 * 向指定账号发送设备相关的命令
 */
public class CommandControl {

    public static void getDoorbellParamsCommand(String deviceAccount) {
        IMMessageCommandImpl.getDoorbellParamsCommand(deviceAccount);
    }

    public static void sendDoorbellModeParamsCommand(String deviceAccount, DoorbellModelParam modelParam) {
        // The mode and sensor parameter objects are serialised into the message, so the fields set
        // on them at call time are what the device receives.
        IMMessageCommandImpl.sendDoorbellModeParamsCommand(deviceAccount, modelParam);
    }

    public static void sendDoorbellSensorParamsCommand(String deviceAccount, DoorbellSensorParam sensorParam) {
        IMMessageCommandImpl.sendDoorbellSensorParamsCommand(deviceAccount, sensorParam);
    }

    /**
     * 绑定设备
     *
     * @param deviceAccount 设备用户账号
     * @param deviceId      设备id
     */
    public static void sendBindCommand(String deviceAccount, String deviceId) {
        // deviceId travels as the command's flag, while deviceAccount is the message recipient.
        IMMessageCommandImpl.sendBindCommand(deviceAccount, deviceId);
    }

    /**
     * 刷新绑定设备列表
     *
     * @param deviceAccount 设备用户账号
     */
    public static void sendRefreshDoorbellCommand(String deviceAccount) {
        IMMessageCommandImpl.sendRefreshDoorbellCommand(deviceAccount);
    }

    /**
     * 发送多人视频通话请求
     */
    public static void sendMultiVideoRequest(String deviceAccount) {
        IMMessageCommandImpl.sendMultiVideoRequest(deviceAccount);
    }

    /**
     * 发送创建房间请求
     */
    public static void sendDoorbellCreateRoomRequest(String deviceAccount) {
        IMMessageCommandImpl.sendDoorbellCreateRoomRequest(deviceAccount);
    }

    /**
     * 发起切换摄像头请求
     */
    public static void sendDoorbellSwitchCameraRequest(String deviceAccount) {
        IMMessageCommandImpl.sendDoorbellSwitchCameraRequest(deviceAccount);
    }
}
