/*
 * Builds the JSON payloads the app publishes over MQTT to gateways, IR remotes and Wi-Fi devices,
 * and routes incoming MQTT JSON messages to the matching manager callbacks. Outgoing messages are
 * built on getBaseJSON or getIrBaseJSON, which stamp the command code, sequence, time and, for
 * gateway messages, the user id; command-specific fields are then added. Device state is
 * translated in both directions by shared helpers: getDevOperateKey and getDevOperate turn a
 * DeviceOperate into key/value pairs, and getDevOperateOrAlert reverses that mapping for incoming
 * reports, so their key tables must stay in step. resolveGatewayJSON and resolveIrJSON switch on
 * the incoming cmd and pass the parsed fields, often with the seq, to static manager methods.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenrevia.puleysmart.biz.LogUtil;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.constant.MqttCmd;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.Key;
import com.fenrevia.puleysmart.model.Linkage;
import com.fenrevia.puleysmart.model.MqttOperate;
import com.fenrevia.puleysmart.model.Scene;
import com.fenrevia.puleysmart.model.Timer;
import com.fenrevia.puleysmart.model.WifiDeviceOperate;
import com.fenrevia.puleysmart.model.WifiSocketTimer;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成mqtt发送的JSONObject
 */
public class MqttJSONManager {

    /**
     * Written with String.valueOf as the command prefix of the door-lock "tran" string in
     * getAddDoorAlertUser, so it appears in decimal form, not as hex digits.
     */
    private static final int    DOOR_ADD_USER = 0x13;
    /**
     * Header keys shared by getBaseJSON and getIrBaseJSON so both message families use the same
     * field names.
     */
    private static final String KEY_CMD       = "cmd";
    private static final String KEY_MODEL     = "model";
    private static final String KEY_SEQ       = "seq";
    private static final String KEY_TIME      = "time";
    private static final String KEY_UID       = "uid";

    /**
     * Integer division truncates to whole Unix seconds, e.g. 1999 ms becomes 1.
     */
    private static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Common header for gateway messages; seq and uid both carry the current user id and model is
     * left empty, and every builder below that starts here adds its own fields on top of this
     * object.
     */
    public static JSONObject getBaseJSON(int cmd) throws JSONException {
        JSONObject result = new JSONObject();
        result.put(KEY_CMD, cmd);
        result.put(KEY_MODEL, "");
        result.put(KEY_SEQ, UserManager.getCurrentUserId());
        result.put(KEY_TIME, currentTimeSeconds());
        result.put(KEY_UID, UserManager.getCurrentUserId());
        return result;
    }

    /**
     * 升级网关
     */
    public static JSONObject getUpgradeGatewayJSON(String url, String md5) throws JSONException {
        JSONObject ota_info = new JSONObject();
        ota_info.put("Update", 1);
        ota_info.put("url", url);
        ota_info.put("md5", md5);
        JSONObject result = getBaseJSON(MqttCmd.UPDATE);
        result.put("ota_info", ota_info);
        return result;
    }

    /**
     * 扫描局域网内其他设备
     */
    public static JSONObject getLANScanJSON(int send) throws JSONException {
        JSONObject result = getBaseJSON(MqttCmd.LAN_SCAN);
        result.put("send", send);
        return result;
    }

    /**
     * 删除网关
     */
    public static JSONObject getDeleteGatewayJSON() throws JSONException {
        JSONObject result = getBaseJSON(MqttCmd.DELETE_GATEWAY);
        result.put("gw_reset", 1);
        return result;
    }

    /**
     * Header for IR remote messages: model is fixed to "IR_Control" and, unlike getBaseJSON, no
     * uid field is added.
     */
    public static JSONObject getIrBaseJSON(int cmd) throws JSONException {
        JSONObject result = new JSONObject();
        result.put(KEY_CMD, cmd);
        result.put(KEY_MODEL, "IR_Control");
        result.put(KEY_SEQ, UserManager.getCurrentUserId());
        result.put(KEY_TIME, currentTimeSeconds());
        return result;
    }


    /**
     * 生成操作wifi设备命令字段
     */
    private static MqttOperate getWifiDevOperate(WifiDeviceOperate operate) {
        // Only "wifi_socket" and "air_cleaner" get a key; any other type leaves the operate key at
        // the MqttOperate default while the value is still copied.
        String type = operate.getWifiDevice().getType();
        MqttOperate operate_key_value = new MqttOperate();
        operate_key_value.setOperateValue(operate.getOperate());
        if (type.equals("wifi_socket")) {//wifi插座
            operate_key_value.setOperateKey("status");
        } else if (type.equals("air_cleaner")) {
            operate_key_value.setOperateKey("data");
        }
        return operate_key_value;
    }


    /**
     * wifi设备控制
     */
    public static JSONObject getOperateJSON(WifiDeviceOperate operate) throws JSONException {
        // The single operate pair is placed at the top level of the message, not inside a set_dat
        // object as in the sub-device form.
        JSONObject result = getBaseJSON(MqttCmd.SET_WIFI_DEVICE);
        MqttOperate operate_key_value = getWifiDevOperate(operate);
        result.put(operate_key_value.getOperateKey(), operate_key_value.getOperateValue());
        return result;
    }

    /**
     * Maps an alert sensor type to the field holding its alarm value; any unlisted type falls back
     * to "gas_value", and a null type throws NullPointerException from the string switch.
     */
    public static String getDevAlertKey(String devType) {
        switch (devType) {
            case "gas":
                return "gas_value";
            case "smoke":
                return "smoke_value";
            case "water":
                return "water_value";
            case "door":
                return "door_value";
            case "pir":
                return "pir_value";
            case "danger_btn":
                return "alert";
            default:
                return "gas_value";
        }
    }

    /**
     * 根据设备类型获取操作字段(默认一个类型只有一个操作字段)
     */
    public static String[] getDevOperateKey(String type, int devIndex) {
        // Element 0 is the primary operate key and element 1 is only filled for curtains; any
        // unmatched type, or a light_sw_2/3 devIndex outside 0..2, leaves element 0 null.
        String[] result = new String[2];
        if (type.equals("light_sw_1")) {
            result[0] = "switch";
        } else if (type.equals("light_sw_2")
            || type.equals("light_sw_3")) {
            switch (devIndex) {
                case 0:
                    result[0] = "switch";
                    break;
                case 1:
                    result[0] = "switch_1";
                    break;
                case 2:
                    result[0] = "switch_2";
                    break;

            }
        } else if (type.equals("power_sw")) {
            result[0] = "power_switch";
        } else if (type.equals("door_lock_1")) {
            result[0] = "lock";
        } else if (type.equals("curtain")) {
            result[0] = "touch";
            result[1] = "touch_1";
        } else if (type.equals("energy_sw")) {
            //电量开关
            result[0] = "relay";
        }else if (type.equals("pir")) {
            //人体红外
            result[0] = "work_status";
        }else if (type.equals("door")) {
            //门磁
            result[0] = "alert";
        }
        return result;
    }

    /**
     * 获取复合开关通道
     * 一路无该字段，故为 0；二路此字段为1；三路此字段为2
     */
    public static int getDevIndex(JSONObject result) {
        // The value 0xff is only a "field absent" marker: a channel field counts only when it
        // holds 0 or 1. switch_1 is checked first, so {"switch_1":0,"switch_2":1} gives 1,
        // {"switch_2":1} gives 2 and {"switch":1} gives 0.
        int devIndex = 0;

        if ((result.optInt("switch_1", 0xff) == 1) ||
                (result.optInt("switch_1", 0xff) == 0)) {
            devIndex = 1;
        } else if ((result.optInt("switch_2", 0xff) == 1) ||
                (result.optInt("switch_2", 0xff) == 0)) {
            devIndex =2;
        }
        return devIndex;
    }

    /**
     * Makes operate key & value
     *
     * @return first element is the operate key, second element is the second curtain key or null.
     */
    public static MqttOperate[] getDevOperate(DeviceOperate operate) {
        // The device's own channel index picks the switch key, so each channel of a multi-way
        // switch produces a different key.
        BaseDevice device = operate.getDevice();
        String type = device.getType();
        String[] operateKey = getDevOperateKey(type, device.getDevIndex());
        MqttOperate operate1 = new MqttOperate(operateKey[0]);
        MqttOperate operate2 = null;

        // Curtains encode one operate value as two fields: 0 becomes touch=0,touch_1=1; 1 becomes
        // touch=1,touch_1=0; 2 (both off) becomes touch=0,touch_1=0. Any other operate value
        // leaves both values unset.
        if ("curtain".equals(type)) {
            //特殊处理（窗帘）
            operate2 = new MqttOperate(operateKey[1]);
            switch (operate.getOperate()) {
                case 0:
                    operate1.setOperateValue(0);
                    operate2.setOperateValue(1);
                    break;
                case 1:
                    operate1.setOperateValue(1);
                    operate2.setOperateValue(0);
                    break;
                case 2:
                    operate1.setOperateValue(0);
                    operate2.setOperateValue(0);
                    break;
            }
        } else {
            operate1.setOperateValue(operate.getOperate());
        }

        // The second slot stays null for non-curtain devices; callers skip null entries when
        // writing the JSON.
        return new MqttOperate[]{operate1, operate2};
    }

    /**
     * Decodes a device report into a DeviceOperate by searching every gateway's device list for
     * the reported mac; returns the first device whose channel index also matches, or null when
     * nothing matches.
     */
    public static DeviceOperate getDevOperateOrAlert(JSONObject result) throws JSONException {
        String mac = result.getString("mac");
        for (int i = 0; i < GatewayManager.getGateways().size(); i++) {
            Gateway gateway = GatewayManager.getGateways().get(i);
            for (int j = 0; j < gateway.getDevices().size(); j++) {
                BaseDevice device = gateway.getDevices().get(j);
                if (device.getMac().equals(mac)) {  //找到对应的设备
                    // Several channels of one switch share a mac, so the channel derived from the
                    // payload must equal the device's index before it is accepted.
                    int devIndex = MqttJSONManager.getDevIndex(result);
                    if (device.getDevIndex() == devIndex) {
                        int operate;
                        if (DeviceManager.isAlertSensor(device.getType())) {
                            // Alert sensors report their state under the alert key rather than an
                            // operate key; getInt throws JSONException if that field is missing.
                            operate = result.getInt(MqttJSONManager.getDevAlertKey(device.getType()));
                        } else {
                            String[] operateKeys = MqttJSONManager.getDevOperateKey(device.getType(), device.getDevIndex());
                            String operateKey = operateKeys[0];
                            // Door locks are written with "lock" but report their state under
                            // "door_value".
                            if (device.getType().equals("door_lock_1")) {
                                operateKey = "door_value";
                            }
                            operate = result.getInt(operateKey);
                            // Reverses the curtain encoding in getDevOperate: touch=0 with
                            // touch_1=0 becomes 2, while touch=0,touch_1=1 stays 0 and touch=1
                            // stays 1. The type check comes first, so getInt on the null second
                            // key is never reached for other devices.
                            if ("curtain".equals(device.getType()) && result.getInt(operateKeys[1]) == 0
                                    && operate == 0) {
                                operate = 2;
                            }
                        }
                        return new DeviceOperate(device, operate);
                    }
                }
            }
        }

        return null;
    }

    /**
     * device control
     */
    public static JSONObject getOperateJSON(DeviceOperate operate) throws JSONException {
        // Sub-device control goes through getDevOperate, so curtains send both touch fields in a
        // single message.
        return getOperateJSON(operate.getDevice(), getDevOperate(operate));
    }

    /**
     * device control
     * 2001协议
     */
    public static JSONObject getOperateJSON(BaseDevice device, MqttOperate... operates) throws JSONException {
        // Device identity and the operate fields are nested under "set_dat"; the base header is
        // built last and wraps this object.
        JSONObject result = new JSONObject();
        result.put("mac", device.getMac());
        result.put("dev_type", device.getType());

        for (MqttOperate operate : operates) {
            if (operate != null) {
                result.put(operate.getOperateKey(), operate.getOperateValue());
            }
        }
        JSONObject base = getBaseJSON(MqttCmd.SET_DEV);
        base.put("set_dat", result);

        return base;
    }

    /**
     * 构造的基本的红外消息
     */
    private static JSONObject getBaseIrJSON(IrRemote irRemote, @Nullable String type, String workStatus) throws JSONException {
        // The workStatus string goes into "record", which carries either an IR code or a
        // start/stop keyword; "type" is omitted when null.
        JSONObject result = new JSONObject();
        result.put("mac", irRemote.getMac());
        result.put("record", workStatus);
        if (type != null) {
            result.put("type", type);
        }
        JSONObject base = getIrBaseJSON(MqttCmd.IR_CMD);
        base.put("record_data", result);

        return base;
    }

    /**
     * Ir制动控制和定时设置
     * 1012协议
     */
    public static JSONObject getOperateJSON(IrDeviceOperate operate) throws JSONException {
        // A control command sends the stored IR code itself as the record, with no type.
        return getBaseIrJSON(operate.getIrRemote(), null, operate.getCode());
    }

    /**
     * ir学习状态
     * 1012协议
     */
    public static JSONObject getIrLearnJSON(IrRemote irRemote) throws JSONException {
        // Learning and matching both send "IRSTART" and differ only in type, "2" for learning and
        // "1" for matching.
        return getBaseIrJSON(irRemote, "2", "IRSTART");
    }

    /**
     * ir匹配状态
     * 1012协议
     */
    public static JSONObject getIrMatchJSON(IrRemote irRemote) throws JSONException {
        return getBaseIrJSON(irRemote, "1", "IRSTART");
    }

    /**
     * ir结束学习状态
     * 1012 协议
     */
    public static JSONObject getIrStopLearnJSON(IrRemote irRemote) throws JSONException {
        // Stopping sends "IRSTOP" without a type, so it ends whichever session was started.
        return getBaseIrJSON(irRemote, null, "IRSTOP");
    }

    public static JSONObject getIrUpgradeJSON(String version) throws JSONException {
        // The firmware version string is sent as given, with no "v" stripping as is done for
        // incoming gateway status.
        JSONObject base = getBaseJSON(MqttCmd.IR_UPDATE);
        base.put("fw_ver", version);
        return base;
    }

    /**
     * 删除子设备
     * 2004协议
     */
    public static JSONObject getDeleteDevJSON(BaseDevice device) throws JSONException {
        JSONObject sensor_remove = new JSONObject();
        sensor_remove.put("mac", device.getMac());
        sensor_remove.put("dev_type", device.getType());

        JSONObject base = getBaseJSON(MqttCmd.DELETE_DEV);
        base.put("sensor_remove", sensor_remove);
        return base;
    }

    /**
     * WiFi插座删除定时
     */
    public static JSONObject getDeleteTimerJSON(WifiSocketTimer timer) throws JSONException {
        // Wi-Fi socket timers are identified by their execute time, not by a timer id.
        JSONObject base = getBaseJSON(MqttCmd.DELETE_SOCKET_TIMER);

        base.put("app_type", 10);
        base.put("execute_time", timer.getTime());
        return base;
    }

    /**
     * 添加情景定时
     */
    public static JSONObject getAddSceneTimerJSON(int sceneId, String time, String days) throws JSONException {
        // Scene timers refer to the scene only by id; the execute time and repeat days are passed
        // through as the caller formatted them.
        JSONObject base = getBaseJSON(MqttCmd.ADD_TIMER);
        base.put("scene_id", sceneId);
        base.put("execute_time", time);
        base.put("repeat_day", days);

        base.put("repeat_day", days);
        return base;
    }

    /**
     * Edit dev timer status.
     */
    public static JSONObject getEditTimerJSON(int timerId, int timerStatus) throws JSONException {
        // Only the enable status of an existing timer is changed, addressed by timer id.
        JSONObject base = getBaseJSON(MqttCmd.EDIT_TIMER);
        base.put("timer_id", timerId);
        base.put("status", timerStatus);
        return base;
    }

    /**
     * WiFi插座添加定时
     */
    public static JSONObject getAddDevTimerJSON(long time, int operate) throws JSONException {
        // Socket timers carry the raw operate value as "status" and a numeric execute time, unlike
        // the string times used by the scene and device timers.
        JSONObject base = getBaseJSON(MqttCmd.ADD_SOCKET_TIMER);
        base.put("status", operate);
        base.put("execute_time", time);
        return base;
    }

    /**
     * 添加标准设备定时
     * 2020协议
     */
    public static JSONObject getAddDevTimerJSON(DeviceOperate operate, String activateTime, String activateDate) throws JSONException {
        // Operate keys come from the same helper as direct control, so a curtain timer stores both
        // touch fields.
        MqttOperate[] operateKeyAndValues = getDevOperate(operate);

        JSONObject base = getBaseJSON(MqttCmd.ADD_TIMER);
        // Concatenating with "" turns the type into a string, so a null type is sent as "null".
        base.put("dev_type", operate.getDevice().getType() + "");
        base.put("mac", operate.getDevice().getMac());
        base.put("dev_uuid", operate.getDevice().getGateway().getUuid());
        base.put("execute_time", activateTime);
        base.put("repeat_day", activateDate);

        // Operate pairs are written at the top level next to mac and execute_time; null entries
        // from non-curtain devices are skipped.
        for (MqttOperate operateKeyAndValue : operateKeyAndValues) {
            if (operateKeyAndValue != null) {
                base.put(operateKeyAndValue.getOperateKey(), operateKeyAndValue.getOperateValue());
            }
        }
        return base;
    }

    /**
     * 添加红外设备定时
     * 2020协议
     */
    public static JSONObject getAddIrTimerJSON(IrDeviceOperate operate, String activeTime, String actionDays) throws JSONException {
        // IR timers store the code and description directly and address the device through its IR
        // remote's uuid and mac plus the IR database id.
        JSONObject base = getBaseJSON(MqttCmd.ADD_TIMER);
        base.put("dev_type", operate.getIrDevice().getType() + "");
        base.put("execute_time", activeTime);
        base.put("repeat_day", actionDays);
        base.put("code", operate.getCode());
        base.put("ir_desc", operate.getIrDesc());
        base.put("dev_uuid", operate.getIrDevice().getIrRemote().getUuid());//ir网关id
        base.put("ir_id", operate.getIrDevice().getId());//红外数据库id
        base.put("mac", operate.getIrDevice().getIrRemote().getMac());

        return base;
    }

    /**
     * 编辑定时
     * 2020协议
     */
    public static JSONObject getEditIrTimerJSON(IrDeviceOperate operate, String activeTime, String actionDays, int status) throws JSONException {
        // Sent with the ADD_TIMER command and a status field; the remote's uuid goes under "uuid"
        // here rather than "dev_uuid".
        JSONObject base = getBaseJSON(MqttCmd.ADD_TIMER);
        base.put("dev_type", operate.getIrDevice().getType());
        base.put("execute_time", activeTime);
        base.put("repeat_day", actionDays);
        base.put("code", operate.getCode());
        base.put("ir_desc", operate.getIrDesc());
        base.put("uuid", operate.getIrDevice().getIrRemote().getUuid());
        base.put("ir_id", operate.getIrDevice().getId());
        base.put("status", status);


        return base;
    }

    /**
     * 删除定时
     * 2021协议
     */
    public static JSONObject getDeleteDevTimerJSON(Timer timer) throws JSONException {
        // Removal is by timer id; the response is matched in resolveGatewayJSON under
        // DELETE_TIMER.
        JSONObject base = getBaseJSON(MqttCmd.DELETE_TIMER);
        base.put("timer_id", timer.getId());
        return base;
    }

    public static JSONObject getDeleteLinkageJSON(Linkage linkage) throws JSONException {
        JSONObject base = getBaseJSON(MqttCmd.DELETE_LINKAGE);
        base.put("linkage_id", linkage.getId());
        return base;
    }

    /**
     * Builds a trigger rule: header fields for the active time window, one condition device, then
     * exactly one kind of action.
     */
    public static JSONObject getAddLinkageJSON(Linkage linkage) throws JSONException {
        JSONObject base = getBaseJSON(MqttCmd.ADD_LINKAGE);

        base.put("linkage_name", linkage.getName());
        base.put("is_allday", linkage.getAllDay());
        base.put("start_time", linkage.getStartTime());
        base.put("end_time", linkage.getEndTime());
        base.put("linkage_day", linkage.getLinkageDay());
        BaseDevice conditionDevice = linkage.getConditionDev().getDevice();

        JSONObject linkage_leg = new JSONObject();
        linkage_leg.put("mac", conditionDevice.getMac());
        linkage_leg.put("dev_type", conditionDevice.getType() + "");
        linkage_leg.put("uuid", conditionDevice.getGateway().getUuid());
        // An alert sensor condition always fires on its alarm value 1; other devices use the
        // operate value the user chose.
        if (DeviceManager.isAlertSensor(conditionDevice.getType())) {
            linkage_leg.put(getDevAlertKey(conditionDevice.getType()), 1);
        } else {
            MqttOperate[] operateKeyAndValues = getDevOperate(linkage.getConditionDev());
            for (MqttOperate operateKeyAndValue : operateKeyAndValues) {
                if (operateKeyAndValue != null) {
                    String key = operateKeyAndValue.getOperateKey();
                    // Renamed to match the "door_value" field that door locks report, the same
                    // rename getDevOperateOrAlert applies when decoding.
                    if (conditionDevice.getType().equals("door_lock_1")) {
                        key = "door_value";
                    }
                    linkage_leg.put(key, operateKeyAndValue.getOperateValue());
                }
            }
        }

        // The protocol expects an array even though only one condition device is ever added here.
        JSONArray condition_devs = new JSONArray();
        condition_devs.put(linkage_leg);
        base.put("condition_dev", condition_devs);

        // Action precedence: a device operate wins over an IR operate, and only when both are null
        // are the linked scenes used.
        if (linkage.getOperateDevice() != null) {
            BaseDevice operateDevice = linkage.getOperateDevice().getDevice();
            MqttOperate[] operateKeyAndValues = getDevOperate(linkage.getOperateDevice());
            for (MqttOperate operateKeyAndValue : operateKeyAndValues) {
                if (operateKeyAndValue != null) {
                    base.put(operateKeyAndValue.getOperateKey(), operateKeyAndValue.getOperateValue());
                }
            }
            base.put("mac", operateDevice.getMac());
            base.put("dev_type", operateDevice.getType() + "");
            base.put("dev_uuid", operateDevice.getGateway().getUuid());
        } else if (linkage.getIrDeviceOperate() != null) {
            IrDevice irDevice = linkage.getIrDeviceOperate().getIrDevice();
            base.put("code", linkage.getIrDeviceOperate().getCode());
            base.put("ir_desc", linkage.getIrDeviceOperate().getIrDesc());
            base.put("dev_type", irDevice.getType() + "");
            base.put("mac", irDevice.getIrRemote().getMac());
            base.put("ir_id", irDevice.getId());
            base.put("dev_uuid", irDevice.getIrRemote().getUuid());
        } else {
            // Scene actions are sent as an array of scene ids; an empty scene list yields an empty
            // array.
            JSONArray scene_array = new JSONArray();
            for (int i = 0; i < linkage.getScenes().size(); i++) {
                scene_array.put(linkage.getScenes().get(i).getId());
            }
            base.put("scene_id", scene_array);
        }

        return base;
    }

    public static JSONObject getAddSceneJSON(String sceneName, int pic, Scene data) throws JSONException {
        JSONObject base = getBaseJSON(MqttCmd.ADD_SCENE);
        // The name is suffixed with the picture number, e.g. "Home" with pic 7 becomes "Home_7".
        base.put("scene_name", sceneName + "_" + pic);
        // Each entry is a self-contained action with its own mac, type and gateway uuid, so one
        // scene can span several gateways.
        JSONArray scene_set = new JSONArray();

        for (DeviceOperate operate : data.getDevices()) {
            JSONObject scene_set_scene = new JSONObject();

            BaseDevice device = operate.getDevice();
            scene_set_scene.put("mac", device.getMac());
            scene_set_scene.put("dev_type", device.getType());
            scene_set_scene.put("uuid", device.getGateway().getUuid());

            MqttOperate[] operateKeyAndValues = getDevOperate(operate);
            // Curtain entries get both touch fields from getDevOperate; the null second slot of
            // other devices is skipped.
            for (MqttOperate operateKeyAndValue : operateKeyAndValues) {
                if (operateKeyAndValue != null) {
                    scene_set_scene.put(operateKeyAndValue.getOperateKey(), operateKeyAndValue.getOperateValue());
                }
            }
            scene_set.put(scene_set_scene);
        }
        // IR actions follow all device actions in the same array and carry the code and IR
        // database id instead of operate fields.
        for (IrDeviceOperate operate : data.getIrDevices()) {
            IrDevice irDevice = operate.getIrDevice();
            JSONObject scene_set_scene = new JSONObject();
            scene_set_scene.put("code", operate.getCode());
            scene_set_scene.put("ir_desc", operate.getIrDesc());
            scene_set_scene.put("dev_type", irDevice.getType() + "");
            scene_set_scene.put("mac", irDevice.getIrRemote().getMac());
            scene_set_scene.put("ir_id", irDevice.getId());
            scene_set_scene.put("uuid", irDevice.getIrRemote().getUuid());
            scene_set.put(scene_set_scene);
        }
        base.put("set_dat", scene_set);
        return base;
    }

    public static JSONObject getExecuteSceneJSON(Scene scene) throws JSONException {
        JSONObject base = getBaseJSON(MqttCmd.EXECUTE_SCENE);
        base.put("scene_id", scene.getId());
        return base;
    }

    public static JSONObject getDeleteSceneJSON(Scene scene) throws JSONException {
        JSONObject base = getBaseJSON(MqttCmd.DELETE_SCENE);
        base.put("scene_id", scene.getId());
        return base;
    }

    public static JSONObject getRestartGatewayJSON() throws JSONException {
        return getBaseJSON(MqttCmd.RESTART_GATEWAY);
    }

    /**
     * Rewrites every slot of a four-button key: slot keyNum gets the new bean, other slots resend
     * their current data, and null slots are left out. A keyNum outside the data array means the
     * bean is not sent at all.
     */
    public static JSONObject getEditKeyJSON(Key key, Object bean, int keyNum) throws JSONException {
        JSONObject base = getBaseJSON(MqttCmd.SET_KEY_4_BUTTON);
        base.put("key4_id", key.getKeyId());
        for (int i = 0 ; i < key.getDatas().length ; i++) {
            String keyStr = "key4_" + i;
            if (i == keyNum) {
                base.put(keyStr, getSingleKeyJSON(bean));
            } else if (key.getDatas()[i] != null){
                base.put(keyStr, getSingleKeyJSON(key.getDatas()[i]));
            }
        }
        return base;
    }

    /**
     * Returns null for anything other than a device or a scene; putting a null value into a
     * JSONObject removes that key, so such a slot is omitted.
     */
    private static JSONObject getSingleKeyJSON(Object bean) throws JSONException {
        if (bean instanceof BaseDevice) {
            return getKeyJSON((BaseDevice) bean);
        } else if (bean instanceof Scene){
            return getKeyJSON((Scene) bean);
        }
        return null;
    }

    /**
     * The channel index is included so a button can target one channel of a multi-way switch.
     */
    private static JSONObject getKeyJSON(BaseDevice device) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("mac", device.getMac());
        result.put("dev_type", device.getType());
        result.put("index", device.getDevIndex());
        return result;
    }

    private static JSONObject getKeyJSON(Scene scene) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("scene_id", scene.getId());
        return result;
    }

    /**
     * 网关入网
     */
    public static JSONObject getNetworkingJSON(int duration) throws JSONException {
        // Opens the gateway for joining sub-devices for the given duration.
        JSONObject base = getBaseJSON(MqttCmd.CONFIG_NET_ZIGBEE);
        base.put("networking", 1);
        base.put("duration", duration);
        return base;
    }

    /**
     * Header fields use opt* with defaults, so a missing cmd falls to the default case; body
     * fields mostly use get*, so a missing required field throws JSONException before any manager
     * is called.
     */
    public static void resolveGatewayJSON(JSONObject jsonObject) throws JSONException {
        String uuid = jsonObject.optString("uuid", "");

        int cmd = jsonObject.optInt("cmd", 0);
        int seq = jsonObject.optInt("seq", 0);
        long time = jsonObject.optLong("time", 0);

        switch (cmd) {
            case MqttCmd.ALL_DEV:
                break;
            case MqttCmd.GW_STATUS:
                int isOnline = jsonObject.getInt("online");
                JSONObject object = jsonObject.getJSONObject("gw_para");
                String mac = object.getString("mac");
                String fwVer = object.getString("fw_ver");

                // Strips only the first "v", e.g. "v1.2.3" becomes "1.2.3".
                fwVer = fwVer.replaceFirst("v", "");
                GatewayManager.onGatewayChanged(uuid, isOnline, mac, fwVer);
                break;
            case MqttCmd.GW_OFFLINE:
                GatewayManager.onGatewayDataChange(uuid, 0);
                break;
            case MqttCmd.SET_DEV:
                DeviceManager.onSetDev(jsonObject.getInt("res"));
                break;
            case MqttCmd.ENERGY_SOCKET:
                DeviceManager.onDeviceChange(uuid, jsonObject.getJSONObject("sensor_data"), time);
                break;
            case MqttCmd.SINGLE_DEV_CHANGED:
                // The change is applied first; the extra request below runs afterwards.
                JSONObject sensorData = jsonObject.getJSONObject("sensor_data");
                DeviceManager.onDeviceChange(uuid, sensorData, time);
                String sensorType = sensorData.optString("dev_type");
                if (!TextUtils.isEmpty(sensorType) && sensorType.equals("pir")) {
                    String workStatus = sensorData.optString("work_status");
                    // A motion sensor reporting work_status "0" triggers a fresh request for the
                    // gateway's device info; an MqttException there is only printed so handling of
                    // this message still finishes.
                    if (!TextUtils.isEmpty(workStatus) && "0".equals(workStatus)) {
                        // 人体红外状态为0时重新获取网关设备信息
                        try {
                            MqttManager.getGatewayDeviceInfo(uuid);
                        } catch (MqttException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case MqttCmd.ALL_DEV_SIMPLE:
                DeviceManager.onDevicesChange(uuid, jsonObject.getJSONArray("sensor_data"), time);
                break;
            case MqttCmd.ADD_DEV_SERVER:
                int res = jsonObject.getInt("res");
                JSONObject devValue = jsonObject.getJSONObject("sensor_info");
                String userName = devValue.getString("name");
                String devMac = devValue.getString("mac");
                String devType = devValue.getString("dev_type");
                DeviceManager.onServerAddDev(res, userName);
                break;
            case MqttCmd.DELETE_DEV:
                DeviceManager.onGatewayDeleteDev(jsonObject.getString("remove_res"), uuid, jsonObject.getString("mac"));
                break;
            case MqttCmd.ADD_DEV:
                DeviceManager.onGatewayAddDev(jsonObject.getString("sensor_add_res"), seq);
                break;
            case MqttCmd.DELETE_DEV_SERVER:
                DeviceManager.onServerDeleteDev(jsonObject.getInt("res"));
                break;
            case MqttCmd.EDIT_SCENE:
                SceneManager.onEditScene(jsonObject.getInt("res"), seq);
                break;
            case MqttCmd.DELETE_SCENE:
                SceneManager.onDeleteScene(jsonObject.getInt("remove_res"), jsonObject.getInt("scene_id"), uuid, seq);
                break;
            case MqttCmd.GET_SCENE:
                // Scene, timer and linkage lists are stored per gateway, so a message without a
                // uuid is dropped.
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }
                SceneManager.onSceneChange(uuid, jsonObject.getJSONArray("scene_dat"));
                break;
            // Add and edit responses share one callback, told apart by the seq.
            case MqttCmd.ADD_SCENE:
                SceneManager.onEditScene(jsonObject.getInt("res"), seq);
                break;
            case MqttCmd.EXECUTE_SCENE:
                SceneManager.onExecuteScene(jsonObject.getInt("res"), seq);
                break;
            case MqttCmd.EDIT_TIMER:
                TimerManager.onEditTimer(jsonObject.getInt("res"), seq);
                break;
            case MqttCmd.ADD_TIMER:
                TimerManager.onAddTimer(jsonObject.getInt("res"), seq);
                break;
            case MqttCmd.GET_TIMER:
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }
                TimerManager.onTimerChange(jsonObject.getJSONArray("timer_dat"), uuid);
                break;

            case MqttCmd.DELETE_TIMER:
                TimerManager.onDeleteTimer(jsonObject.getInt("remove_res"), seq, jsonObject.getInt("timer_id"), uuid);
                break;

            case MqttCmd.DELETE_LINKAGE:
                LinkageManager.onDeleteLinkage(uuid, jsonObject.getInt("remove_res"), seq, jsonObject.getInt("linkage_id"));
                break;
            case MqttCmd.GET_LINKAGE:
                if (TextUtils.isEmpty(uuid)) {
                    return;
                }
                LinkageManager.onLinkageChange(jsonObject.getJSONArray("linkage_set"), uuid);
                break;
            case MqttCmd.ADD_LINKAGE:
                LinkageManager.onAddLinkage(jsonObject.getInt("res"), seq);
                break;

            case MqttCmd.RESTART_GATEWAY:
                GatewayManager.onGatewayRestart(jsonObject.getInt("res"));
                break;
            case MqttCmd.DELETE_GATEWAY:
                GatewayManager.onDeleteGateway(uuid, seq, jsonObject.getInt("res"));
                break;


            case MqttCmd.UPDATE:
                GatewayManager.onGatewayUpdate(jsonObject.getInt("res"));
                break;
            case MqttCmd.DELETE_GATEWAY_SERVER:
                GatewayManager.onGatewayDeleted(jsonObject.getInt("res"));
                break;
            case MqttCmd.LAN_SCAN:
                break;
            case MqttCmd.SET_KEY_4_BUTTON:
                DeviceManager.onSetKey(jsonObject.getInt("res"), jsonObject.optString("info"));
                break;
            // 网关入网
            case MqttCmd.CONFIG_NET_ZIGBEE:
                GatewayManager.onGatewayNetworking();
                break;

            case MqttCmd.INVITE_FAMILY:
                String parentPhone = jsonObject.getString("parent_phone");
                String parentName = jsonObject.getString("parent_name");
                String familyName = jsonObject.getString("family_name");
                String isAdmin = jsonObject.getString("is_admin");
                int familyId = jsonObject.getInt("id");
                // The admin flag arrives as a string and is true only for "1".
                FamilyManager.onInvited2Family(parentName, parentPhone, familyName, isAdmin.equals("1") ? true : false, familyId);
                break;
            case MqttCmd.REMOVE_FAMILY:
                FamilyManager.onRemoveFromFamily(jsonObject.getInt("family_id"), jsonObject.getString("family_name"));
                break;
            case MqttCmd.QUIT_FAMILY:
                String childrenPhone = jsonObject.optString("children_phone");
                String appType = jsonObject.optString("app_type");
                FamilyManager.onUserQuitFamily(jsonObject.optInt("family_id"), jsonObject.optString("family_name"), appType, childrenPhone);
                break;
            case MqttCmd.ADD_WHITE_LIST:
                break;
            case MqttCmd.REFRESH_SQLITE:
                // All version fields except wifi_dev_version are required; a missing
                // wifi_dev_version becomes 0 through optInt.
                FamilyManager.onDataVerChange(jsonObject.getInt("family_id"),
                        jsonObject.getInt("type"),
                        jsonObject.getInt("room_version"),
                        jsonObject.getInt("gateway_version"),
                        jsonObject.getInt("remote_version"),
                        jsonObject.getInt("camera_version"),
                        jsonObject.optInt("wifi_dev_version"));
                break;
            case MqttCmd.SET_ADMIN:
                String adminParentPhone = jsonObject.optString("parent_phone");
                String adminFamilyName = jsonObject.optString("family_name");
                String isAdminNow =  jsonObject.optString("is_admin");
                FamilyManager.onSetAdmin(jsonObject.optInt("family_id"), adminFamilyName, adminParentPhone, "1".equals(isAdminNow));
                break;
            case MqttCmd.ONLINE_NEW:
                UserManager.onLogin(jsonObject.getString("cookie"),
                        jsonObject.getString("unique"),
                        jsonObject.getString("app_type"),
                        jsonObject.getString("ip"));
                break;
            default:

                break;
        }
    }

    public static void resolveIrJSON(JSONObject jsonObject) throws JSONException {
        // Every incoming IR message is logged in full before parsing.
        LogUtil.d("fenreviaSmart", "Irtoapp-----: " + jsonObject.toString());
        // Unlike the gateway handler, uuid and cmd are required here: getString and getInt throw
        // JSONException when they are missing, and an empty uuid ends processing.
        String uuid = jsonObject.getString("uuid");
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        int cmd = jsonObject.getInt("cmd");
        int seq = jsonObject.optInt("seq", 0);
        switch (cmd) {
            case MqttCmd.GW_STATUS:
                // An empty type means the IR remote itself came online; "wifi_socket" routes to
                // the Wi-Fi device manager, and any other type is ignored.
                String type = jsonObject.optString("type", "");
                if ("".equals(type)) {
                    // isNull is true both for an absent key and for JSON null, so either case
                    // passes a null firmware version.
                    if(!jsonObject.isNull("fw_ver")){
                        IrRemoteManager.onIrRemoteChange(uuid, 1, jsonObject.getString("fw_ver"));
                    }else{
                        IrRemoteManager.onIrRemoteChange(uuid, 1, null);
                    }
                } else if ("wifi_socket".equals(type)) {
                    WifiDeviceManager.onWifiDeviceChange(uuid, 1);
                }
                break;
            case MqttCmd.GW_OFFLINE:
                String typeLogout = jsonObject.optString("type", "");
                // Same routing as the online case but with status 0.
                if ("".equals(typeLogout)) {
                    if(!jsonObject.isNull("fw_ver")){
                        IrRemoteManager.onIrRemoteChange(uuid, 0, jsonObject.getString("fw_ver"));
                    }else{
                        IrRemoteManager.onIrRemoteChange(uuid, 0, null);
                    }
                } else if ("wifi_socket".equals(typeLogout)) {
                    WifiDeviceManager.onWifiDeviceChange(uuid, 0);
                }
                break;
            case MqttCmd.IR_CMD:
                IrRemoteManager.onSetIr(jsonObject.getJSONObject("record_data").getString("record"), seq);
                break;
            case MqttCmd.IR_CMD_LEARN:
            // The old and new learn commands share one handler that receives the record string
            // from record_data.
            case MqttCmd.NEW_IR_CMD_LEARN:
                IrRemoteManager.onLearn(jsonObject.getJSONObject("record_data").getString("record"), seq);
                break;
            case MqttCmd.IR_UPDATE:
                IrRemoteManager.onUpgrade(jsonObject.getInt("res"), seq);
                break;
            case MqttCmd.NEW_IR_CMD_MATCH:
                IrRemoteManager.onMatch(jsonObject.getJSONObject("record_data").getString("record"), seq);
                break;

            case MqttCmd.ADD_SOCKET_TIMER:
                WifiDeviceManager.onAddWifiSocketTimer(jsonObject.getInt("res"));
                break;
            case MqttCmd.DELETE_SOCKET_TIMER:
                WifiDeviceManager.onDeleteWifiSocketTimer(jsonObject.getInt("res"));
                break;
            case MqttCmd.WIFI_DEVICE_CHANGED:
                WifiDeviceManager.onWifiDeviceChange(uuid, jsonObject);
                break;
            default:
                break;
        }
    }

    //门禁添加用户
    public static JSONObject getAddDoorAlertUser(String mac, String user) throws JSONException, UnsupportedEncodingException {
        // The "%" is appended before encoding, so it becomes part of the user bytes sent to the
        // lock.
        user = user + "%";
        JSONObject base = getBaseJSON(MqttCmd.SET_DEV);
        JSONObject set_dat = new JSONObject();
        set_dat.put("mac",mac);
        set_dat.put("dev_type", "door_lock_1");
        byte[] buf = new byte[user.length() + 1];
        // The name is encoded as GB2312 bytes, and each byte is appended to ascStr as hex text.
        byte[] tran_byte = user.getBytes("gb2312");
        String ascStr = "";
        for (byte b : tran_byte) {
            String tempStr = Integer.toHexString(Utils.byteToInt(b));
            if (tempStr.length() > 2) {
                tempStr.substring(tempStr.length() - 2);
            }
            ascStr += tempStr;
        }
        String key_Str = String.valueOf(DOOR_ADD_USER);
        // Names shorter than 8 encoded bytes get a trailing "00" after the hex data.
        if (tran_byte.length < 8) {
            key_Str = key_Str + ascStr + "00";
        } else {
            key_Str = key_Str + ascStr;
        }
        // The length field is half the character count of key_Str, written in decimal and padded
        // to two digits; e.g. a 10-character key_Str gives "05".
        String length = key_Str.length() / 2 + "";
        if (length.length() < 2) {
            length = "0" + length;
        }
        // Final layout is "F5", then the four-digit checksum, then length, then the command and
        // data, all upper-cased.
        String tranStr = length + key_Str;
        String lrc = getDoorLRC(tranStr);
        tranStr = lrc + tranStr;
        String head = "F5";
        tranStr = head + tranStr;
        set_dat.put("tran",tranStr.toUpperCase());

        base.put("set_dat", set_dat);
        return base;
    }
    /**
     * Sums the string as two-character hex bytes and returns the total as four hex digits, keeping
     * the low four digits or left-padding with zeros. For "0A1B", 0x0A+0x1B=0x25 gives "0025". An
     * odd-length input throws StringIndexOutOfBoundsException on the last substring.
     */
    private static String getDoorLRC(String value) {
        int sum = 0;
        for (int i = 0; i < value.length(); i = i + 2) {
            sum += Integer.parseInt(value.substring(i, i + 2), 16);
        }
        String nLRC = Integer.toHexString(sum);
        if (nLRC.length() > 4) {
            nLRC = nLRC.substring(nLRC.length() - 4);
        } else {
            int bc = 4 - nLRC.length();
            String tempStr = "";
            for (int i = 0; i < bc; i++) {
                tempStr = tempStr + "0";
            }
            nLRC = tempStr + nLRC;

        }
        return nLRC;
    }
}
