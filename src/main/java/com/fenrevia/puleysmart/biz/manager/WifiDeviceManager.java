/*
 * Keeps the Wi-Fi devices in memory, places each one in a room, and turns status and timer-result
 * messages into events. The status handlers look a device up by uuid, ignore unknown ones, set its
 * online flag and post DEVICE_STATUS_CHANGE with the uuid. Timer results either ask screens to
 * reload the socket timers or show a failure toast.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.WifiDevice;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi设备管理 (Wi-Fi插座, 空气净化器): 设备列表、房间分配, 以及经红外 MQTT 发来的状态
 */
public class WifiDeviceManager {
    /**
     * Shared live through getWifiDevices; entries are looked up by uuid here but replaced by id in
     * putWifiDevInRoom.
     */
    private static List<WifiDevice> wifiDevices = Collections.synchronizedList(new ArrayList<WifiDevice>());

    public static List<WifiDevice> getWifiDevices() {
        return wifiDevices;
    }

    /**
     * Returns the first device with this uuid, or null when none matches.
     */
    public static WifiDevice getWifiDevice(String uuid) {
        for (WifiDevice wifiDevice : wifiDevices) {
            if (TextUtils.equals(wifiDevice.getUuid(), uuid)) {
                return wifiDevice;
            }
        }
        return null;
    }

    /**
     * 加入列表 (同 id 的替换), 放进保存的房间, 没有保存的房间时放进第一个房间
     */
    public static void putWifiDevInRoom(WifiDevice wifiDevice) {
        // An earlier device with the same id is taken out of both its room and the list first, so
        // a re-sent device is not listed twice; the loop stops at the first match.
        for (int i = 0; i < wifiDevices.size(); i++) {
            WifiDevice old = wifiDevices.get(i);
            if (old.getId() == wifiDevice.getId()) {
                if (old.getRoom() != null) {
                    old.getRoom().getWifiDevices().remove(old);
                }
                wifiDevices.remove(i);
                break;
            }
        }
        wifiDevices.add(wifiDevice);
        // Uses the room saved for this id; with no saved room it falls back to the first room, and
        // with no rooms at all the device joins no room.
        Room room = RoomManager.getRoom(SPManager.getWifiEquipmentRoomId(wifiDevice.getId()));
        if (room == null && RoomManager.getRooms().size() > 0) {
            room = RoomManager.getRooms().get(0);
        }
        if (room != null && !room.addWifiDev(wifiDevice)) {
            // 房间里已有同名设备时也要显示
            room.getWifiDevices().add(wifiDevice);
            wifiDevice.setRoom(room);
        }
    }

    public static int getWifiDevSrc(String type) {
        // Any other type, including null, gets the socket icon.
        if ("air_cleaner".equals(type)) {
            return R.mipmap.wifi_air_cleaner;
        }
        return R.mipmap.wifi_socket;
    }

    /**
     * 1001 上线 / 1003 离线
     */
    public static void onWifiDeviceChange(String uuid, int online) {
        WifiDevice wifiDevice = getWifiDevice(uuid);
        if (wifiDevice == null) {
            return;
        }
        // The online value is stored as given, with no check of the code.
        wifiDevice.setOnline(online);
        postChange(uuid);
    }

    /**
     * 1008 状态回复: 能回复即在线
     */
    public static void onWifiDeviceChange(String uuid, JSONObject msg) {
        WifiDevice wifiDevice = getWifiDevice(uuid);
        if (wifiDevice == null) {
            return;
        }
        // The reply's contents are not read here; only the fact that it came matters.
        wifiDevice.setOnline(1);
        postChange(uuid);
    }

    /**
     * 1005 添加定时结果, 0 成功
     */
    public static void onAddWifiSocketTimer(int res) {
        onTimerResult(res, R.string.wifi_socket_timer_add_fail);
    }

    /**
     * 1007 删除定时结果, 0 成功
     */
    public static void onDeleteWifiSocketTimer(int res) {
        onTimerResult(res, R.string.wifi_socket_timer_delete_fail);
    }

    /**
     * Success asks screens to reload the socket timers; failure only shows the given toast.
     */
    private static void onTimerResult(int res, final int failResId) {
        if (res == 0) {
            EventBus.getDefault().post(new EventMessage("GET_WIFI_SOCKET_TIMER"));
        } else {
            new Handler(Looper.getMainLooper()).post(() -> ToastManager.showToast(failResId));
        }
    }

    private static void postChange(String uuid) {
        // the home screen redraws its tiles on DEVICE_STATUS_CHANGE
        EventMessage message = new EventMessage("DEVICE_STATUS_CHANGE");
        // Carries the uuid so receivers can tell which device changed.
        message.set("uuid", uuid);
        EventBus.getDefault().post(message);
    }
}
