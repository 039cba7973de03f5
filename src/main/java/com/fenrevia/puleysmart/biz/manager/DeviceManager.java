/*
 * Keeps the gateways and their sub-devices in step with the cloud. resolveGetGWDevResult rebuilds
 * GatewayManager's gateway list and each room's device list from the HTTP answer, putting each
 * device in its saved room or the main room. The MQTT handlers then pass state reports to
 * applyState, which finds devices by gateway uuid and mac, and they post EventBus messages so
 * screens redraw. A report for a device that is not loaded yet changes nothing. Static lookups
 * choose icons and decide which types may serve as scene actions or linkage conditions.
 */
package com.fenrevia.puleysmart.biz.manager;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.EnergySocket;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.SecurityDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关子设备管理: builds the gateways and their devices from the HTTP list, applies the states the
 * gateways report over MQTT, and answers what a device type can do.
 */
public class DeviceManager {

    /** 危险传感器, 一直布防, 不能关闭 */
    private static final List<String> DANGEROUS = Arrays.asList("gas", "smoke", "water", "danger_btn");
    /** 可放进情景、定时和联动动作的设备 */
    private static final List<String> COMBO = Arrays.asList("light_sw_1", "light_sw_2", "light_sw_3", "power_sw", "energy_sw", "curtain");

    /**
     * SRC_TYPES and SRCS are parallel: a type's icon is the SRCS entry at that type's index in
     * SRC_TYPES, so both arrays must gain or lose entries together.
     */
    private static final String[] SRC_TYPES = {"light_sw_1", "curtain", "position_curtain", "door_lock_1", "power_sw",
            "energy_sw", "pir", "door", "water", "gas", "smoke", "danger_btn"};
    private static final int[] SRCS = {R.mipmap.scene_light1, R.mipmap.dev_curtain, R.mipmap.dev_curtain, R.mipmap.scene_lock,
            R.mipmap.scene_socket, R.mipmap.scene_energy_socket, R.mipmap.scene_pir, R.mipmap.scene_door, R.mipmap.scene_water,
            R.mipmap.scene_gas, R.mipmap.scene_smoke, R.mipmap.security_sos};
    /**
     * Per-channel icons for two- and three-gang switches, indexed by devIndex.
     */
    private static final int[] LIGHT_2_SRCS = {R.mipmap.scene_light2_1, R.mipmap.scene_light2_2};
    private static final int[] LIGHT_3_SRCS = {R.mipmap.scene_light3_1, R.mipmap.scene_light3_2, R.mipmap.scene_light3_3};

    /**
     * Read and written only through the two accessors below; parsing and MQTT handling here never
     * touch it.
     */
    private static EnergySocket clickEnergySocket; // 刚请求过电量数据的计量插座

    public static EnergySocket getClickEnergySocket() {
        return clickEnergySocket;
    }

    public static void setClickEnergySocket(EnergySocket energySocket) {
        clickEnergySocket = energySocket;
    }

    public static boolean isDangerousSensor(String type) {
        return DANGEROUS.contains(type);
    }

    /**
     * 安防传感器: 作联动条件时只有"报警"一种状态
     */
    public static boolean isAlertSensor(String type) {
        return isDangerousSensor(type) || "pir".equals(type) || "door".equals(type);
    }

    public static boolean isAvailableForCombo(String type) {
        return COMBO.contains(type);
    }

    public static boolean isAvailableForCondition(String type) {
        // Example: curtain is an action but not a condition; door_lock_1 and every alert sensor
        // are conditions but not actions; the switches and sockets are both.
        return isAlertSensor(type) || "door_lock_1".equals(type) || (isAvailableForCombo(type) && !"curtain".equals(type));
    }

    /**
     * 设备图标; 多路开关按通道取图
     */
    public static int getDevSrc(String type, int devIndex) {
        if ("light_sw_2".equals(type)) {
            // devIndex is clamped into range: for light_sw_2, -1 gives the first icon and 5 gives
            // the second.
            return LIGHT_2_SRCS[Math.min(Math.max(devIndex, 0), 1)];
        } else if ("light_sw_3".equals(type)) {
            return LIGHT_3_SRCS[Math.min(Math.max(devIndex, 0), 2)];
        }
        // A type not listed, including null, gets light_1_sw.
        int i = Arrays.asList(SRC_TYPES).indexOf(type);
        return i < 0 ? R.mipmap.light_1_sw : SRCS[i];
    }

    /**
     * 解析获取网关及子设备的结果: data 是网关数组, 每个网关的 equipment 是其子设备(多路开关每路一项)
     */
    public static void resolveGetGWDevResult(JSONObject result) throws JSONException {
        // Copied before clearGatewayAndDevices runs, so the earlier gateway objects can still be
        // matched by uuid below.
        List<Gateway> shown = new ArrayList<>(GatewayManager.getGateways());
        GatewayManager.clearGatewayAndDevices();
        // newDevice adds each parsed device to a room again, so the old room entries are dropped
        // first.
        for (Room room : RoomManager.getRooms()) {
            room.getDevices().clear();
        }
        JSONArray gatewayArr = result.getJSONArray("data");
        for (int i = 0; i < gatewayArr.length(); i++) {
            JSONObject gatewayObj = gatewayArr.getJSONObject(i);
            Gateway gateway = new Gateway(gatewayObj.getString("uuid"), gatewayObj.getString("name"));
            for (Gateway old : shown) {
                if (old.getUuid().equals(gateway.getUuid())) {
                    // a screen that shows the gateway (GatewayDetailActivity) keeps its object over a reload (9999)
                    old.setName(gateway.getName());
                    gateway = old;
                }
            }
            // Missing optional fields give 0 or an empty string, while a missing uuid or name
            // throws JSONException.
            gateway.setOnline(gatewayObj.optInt("online"));
            gateway.setMac(gatewayObj.optString("mac"));
            // Only the first "v" is removed, so "v1.2.3" becomes "1.2.3".
            gateway.setSoftwareVer(gatewayObj.optString("version").replaceFirst("v", ""));
            JSONArray deviceArr = gatewayObj.optJSONArray("equipment");
            // A gateway without equipment keeps an empty device list.
            for (int j = 0; deviceArr != null && j < deviceArr.length(); j++) {
                gateway.getDevices().add(newDevice(deviceArr.getJSONObject(j), gateway));
            }
            // Gateways are added one at a time, so a JSONException on a later entry leaves the
            // earlier gateways in place and the rest absent.
            GatewayManager.getGateways().add(gateway);
        }
    }

    private static BaseDevice newDevice(JSONObject obj, Gateway gateway) throws JSONException {
        String name = obj.getString("name");
        String type = obj.getString("dev_type");
        String mac = obj.getString("mac");
        String protocol = obj.optString("protocol");
        BaseDevice device;
        // energy_sw is not an alert sensor, so the order of these checks picks exactly one class
        // for each type.
        if ("energy_sw".equals(type)) {
            device = new EnergySocket(name, type, mac, gateway, protocol);
        } else if (isAlertSensor(type)) {
            device = new SecurityDevice(name, type, mac, gateway, protocol);
        } else {
            device = new BaseDevice(name, type, mac, gateway, protocol);
        }
        device.setId(obj.optInt("id"));
        device.setDevIndex(obj.optInt("index"));
        device.setPass(obj.optString("pass"));
        // Dangerous sensors cannot be disarmed, so they start at value 1, the armed state
        // applySecurity requires before it raises an alert.
        if (isDangerousSensor(type)) {
            device.setValue(1);
        }
        // 放进记录的房间, 没有记录时放进主房间
        Room room = RoomManager.getRoomById(SPManager.getDeviceRoomId(mac, device.getDevIndex()));
        // A saved room id that no longer matches a room falls back to the main room as well. With
        // no rooms at all, the device is still returned and kept by its gateway but sits in no
        // room.
        if (room == null) {
            room = getMainRoom();
        }
        if (room != null) {
            // The position is stored per mac, channel and room, so each channel of a multi-gang
            // switch keeps its own place.
            device.setPosition(SPManager.getDeviceRoomPosition(mac, device.getDevIndex(), room.getId()));
            room.addDev(device);
        }
        return device;
    }

    /**
     * Prefers the room flagged as main, else the first room; returns null only when there are no
     * rooms.
     */
    private static Room getMainRoom() {
        for (Room room : RoomManager.getRooms()) {
            if (room.getIsMainRoom() == 1) {
                return room;
            }
        }
        return RoomManager.getRooms().isEmpty() ? null : RoomManager.getRooms().get(0);
    }

    /**
     * 1005: 网关所有子设备的状态
     */
    public static void onDevicesChange(String uuid, JSONArray sensorData, long time) {
        // Entries that are not JSON objects are skipped, and a single DEVICE_STATUS_CHANGE is
        // posted after the whole array.
        for (int i = 0; i < sensorData.length(); i++) {
            JSONObject data = sensorData.optJSONObject(i);
            if (data != null) {
                applyState(uuid, data);
            }
        }
        EventBus.getDefault().post(new EventMessage("DEVICE_STATUS_CHANGE"));
    }

    /**
     * 1012/2005: 单个子设备的状态
     */
    public static void onDeviceChange(String uuid, JSONObject sensorData, long time) {
        // Unlike onDevicesChange, the message carries the mac so a screen can redraw just that
        // device.
        applyState(uuid, sensorData);
        EventMessage message = new EventMessage("DEVICE_STATUS_CHANGE");
        message.set("mac", sensorData.optString("mac"));
        EventBus.getDefault().post(message);
    }

    /**
     * Applies one report to every channel of the device with its mac; a channel takes a value only
     * from its own key, so a report of one channel of a multi-gang switch leaves the others.
     */
    private static void applyState(String uuid, JSONObject data) {
        String mac = data.optString("mac");
        for (Gateway gateway : GatewayManager.getGateways()) {
            // An empty uuid matches every gateway, so a report without a gateway id reaches
            // devices with that mac on each gateway.
            if (!uuid.isEmpty() && !uuid.equals(gateway.getUuid())) {
                continue;
            }
            for (BaseDevice device : gateway.getDevices()) {
                // A multi-gang switch is one device object per channel sharing a mac, so every
                // channel passes this check.
                if (!mac.equals(device.getMac())) {
                    continue;
                }
                // online changes only when the report includes it.
                if (data.has("online")) {
                    device.setOnline(data.optInt("online"));
                }
                String type = device.getType();
                String[] keys = MqttJSONManager.getDevOperateKey(type, device.getDevIndex());
                // A door lock reads door_value; other types read the first key for their type and
                // channel, and a null key means the type has no value field.
                String key = "door_lock_1".equals(type) ? "door_value" : keys[0];
                if (key != null && data.has(key)) {
                    int value = data.optInt(key);
                    // 窗帘两个字段都为 0 时是停止
                    if ("curtain".equals(type) && value == 0 && data.optInt(keys[1], 1) == 0) {
                        value = 2;
                    }
                    device.setValue(value);
                }
                // Any report for the device moves operate state 1 to 2, whether or not it carried
                // a value.
                if (device.getOperateState() == 1) {
                    device.setOperateState(2);
                }
                if (device instanceof SecurityDevice) {
                    applySecurity((SecurityDevice) device, data);
                } else if (device instanceof EnergySocket) {
                    EnergySocket socket = (EnergySocket) device;
                    // Each energy field keeps its old value when the report omits it, and
                    // RECEIVE_ENERGY_SOCKET_DATA is posted for every report about the socket.
                    socket.setCurrent(data.optString("current", socket.getCurrent()));
                    socket.setVoltage(data.optString("voltage", socket.getVoltage()));
                    socket.setPower(data.optString("power", socket.getPower()));
                    socket.setEnableBtn(data.optInt("key_enable", socket.getEnableBtn()));
                    socket.setStatusAfterOn(data.optInt("switch_attr", socket.getStatusAfterOn()));
                    EventMessage message = new EventMessage("RECEIVE_ENERGY_SOCKET_DATA");
                    message.set("deviceId", socket.getId());
                    EventBus.getDefault().post(message);
                }
            }
        }
    }

    private static void applySecurity(SecurityDevice device, JSONObject data) {
        // The linkage-mode event is posted only when the report carries the field.
        if (data.has("linkage_mode")) {
            device.setLinkageMode(data.optInt("linkage_mode"));
            EventMessage message = new EventMessage("DEVICE_LINKAGE_MODE_CHANGE");
            message.set("mac", device.getMac());
            EventBus.getDefault().post(message);
        }
        // 布防中(危险传感器一直布防)报警
        boolean alert = data.optInt(MqttJSONManager.getDevAlertKey(device.getType())) == 1 && device.getValue() == 1;
        if (alert && !device.isAlert()) {
            device.setAlert(true);
            ToastManager.showToast(device.getName() + " " + App.getApp().getString(AlertManager.getDescResIdByType(device.getType())));
        }
    }

    /**
     * 2001: 设置子设备的结果, 0 成功
     */
    public static void onSetDev(int res) {
        // Only a nonzero result shows a toast; success stays silent.
        if (res != 0) {
            ToastManager.showToast(R.string.operate_exception);
        }
    }

    /**
     * 2003: 网关发现了入网的设备
     */
    public static void onGatewayAddDev(String sensorAddRes, int seq) {
        ToastManager.showToast(R.string.gateway_found_device);
    }

    /**
     * 2007: 服务器已添加设备, 重新获取网关数据
     */
    public static void onServerAddDev(int res, String name) {
        // On success the gateway list is fetched again through GET_GATEWAY, so the new device
        // appears after that reload.
        if (res == 0) {
            EventBus.getDefault().post(new EventMessage("GET_GATEWAY"));
            ToastManager.showToast(App.getApp().getString(R.string.device_add_success, name));
        } else {
            ToastManager.showToast(R.string.device_add_fail);
        }
    }

    /**
     * 2004: 网关删除了子设备, "0" 成功
     */
    public static void onGatewayDeleteDev(String removeRes, String uuid, String mac) {
        // removeRes is compared as a string, so null or any text other than "0" counts as failure.
        if (!"0".equals(removeRes)) {
            ToastManager.showToast(R.string.delete_device_fail);
            return;
        }
        Gateway gateway = GatewayManager.getGateway(uuid);
        if (gateway != null) {
            // Each device returned for the mac is removed from this gateway's list and from its
            // room's list; an unknown gateway uuid removes nothing, yet the success events and
            // toast still follow.
            for (BaseDevice device : GatewayManager.getDevice(mac)) {
                gateway.getDevices().remove(device);
                if (device.getRoom() != null) {
                    device.getRoom().getDevices().remove(device);
                }
            }
        }
        EventBus.getDefault().post(new EventMessage("DEVICE_DELETE"));
        EventBus.getDefault().post(new EventMessage("DEVICE_STATUS_CHANGE"));
        ToastManager.showToast(R.string.delete_device_success);
    }

    /**
     * 2008: 服务器已删除设备, 重新获取网关数据
     */
    public static void onServerDeleteDev(int res) {
        // Only on success is the gateway data reloaded; a failure is ignored.
        if (res == 0) {
            EventBus.getDefault().post(new EventMessage("GET_GATEWAY"));
        }
    }

    /**
     * 4003: 设置情景按键的结果
     */
    public static void onSetKey(int res, String info) {
        ToastManager.showToast(res == 0 ? R.string.operate_success : R.string.operate_exception);
    }

    /**
     * 情景、定时或联动里已不存在的设备: 只有类型和通道, 名字为空
     */
    public static DeviceOperate getDeleteDevice(JSONObject obj) {
        // dev_uuid is preferred, with uuid as the fallback; for an unknown gateway a new Gateway
        // named with device_not_exist is built and not added to GatewayManager.
        String uuid = obj.optString("dev_uuid", obj.optString("uuid"));
        Gateway gateway = GatewayManager.getGateway(uuid);
        if (gateway == null) {
            gateway = new Gateway(uuid, App.getApp().getString(R.string.device_not_exist));
        }
        // The name and protocol are null, so a screen shows the device by its type and channel
        // only.
        BaseDevice device = new BaseDevice(null, obj.optString("dev_type"), obj.optString("mac"), gateway, null);
        device.setDevIndex(MqttJSONManager.getDevIndex(obj));
        return new DeviceOperate(device);
    }
}
