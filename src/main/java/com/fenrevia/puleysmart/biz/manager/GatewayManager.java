/*
 * Holds the app's gateways in one static synchronized list and answers queries over them and the
 * devices each gateway owns, always by walking that list in order. Status callbacks find gateways
 * by uuid, update their fields, and then post EventBus messages or show toasts. Device selection
 * is a flag on each device: clearSelect resets every flag, and getSelectDevice later collects the
 * ones that are set. compareVersions checks dotted version strings part by part as numbers, and
 * canOperateDoor uses it against a fixed threshold.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.text.TextUtils;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.EnergySocket;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.SecurityDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GatewayManager {
    /**
     * Shared by every caller, because the getter hands out this same list. Adding to it or
     * clearing it anywhere changes what every query here sees.
     */
    private static List<Gateway> gateways = Collections.synchronizedList(new ArrayList<Gateway>()); //网关列表数据
    private static final String OPERATE_DOOR_VER = "1.1.4"; //网关版本号需高于此版本才能操作门锁

    /**
     * 获取网关列表
     *
     * @return
     */
    public static List<Gateway> getGateways() {
        // Returns the live list, not a copy.
        return gateways;
    }

    /**
     * 获取所有的安防设备
     *
     * @return
     */
    public static List<SecurityDevice> getSecurityDevices() {
        // Walks the gateways and then each gateway's devices in order, keeping only SecurityDevice
        // instances. The result is an empty list, never null, when none match.
        List<SecurityDevice> result = new ArrayList<>();
        for (int j = 0; j < getGateways().size(); j++) {
            Gateway gateway = getGateways().get(j);
            for (int i = 0; i < gateway.getDevices().size(); i++) {
                BaseDevice baseDevice = gateway.getDevices().get(i);
                if (baseDevice instanceof SecurityDevice) {
                    result.add((SecurityDevice) baseDevice);
                }
            }
        }
        return result;
    }

    /**
     * 清除所有网关和设备
     */
    public static void clearGatewayAndDevices() {
        // Empties each gateway's device list before emptying the gateway list, so any Gateway
        // object still referenced elsewhere is left with no devices.
        for (int j = 0; j < getGateways().size(); j++) {
            getGateways().get(j).getDevices().clear();
        }
        getGateways().clear();
    }

    /**
     * 获取网关名列表
     *
     * @return
     */
    public static List<String> getGatewayNames() {
        List<String> result = new ArrayList<>();
        for (Gateway gateway : getGateways()) {
            result.add(gateway.getName());
        }
        return result;
    }

    /**
     * 获取网关
     *
     * @param uuid
     * @return
     */
    public static Gateway getGateway(String uuid) {
        // Returns the first gateway whose uuid equals the argument, or null when none does or the
        // list is empty.
        for (Gateway gateway : getGateways()) {
            if (gateway.getUuid().equals(uuid)) {
                return gateway;
            }
        }
        return null;
    }

    /**
     * 获取单一设备
     *
     * @param mac
     * @param devIndex
     * @return
     */
    public static BaseDevice getDevice(String mac, int devIndex) {
        for (Gateway gateway : getGateways()) {
            for (BaseDevice device : gateway.getDevices()) {
                // Both mac and devIndex must match. The first such device across all gateways is
                // returned, or null if there is none.
                if (device.getMac().equals(mac) && (device.getDevIndex() == devIndex)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 获取设备
     *
     * @param mac
     * @return
     */
    public static List<BaseDevice> getDevice(String mac) {
        // Collects every device with this mac from all gateways, whatever its devIndex. The list
        // is empty when none match.
        List<BaseDevice> baseDevices = new ArrayList<>();
        for (Gateway gateway : getGateways()) {
            for (BaseDevice device : gateway.getDevices()) {
                if (device.getMac().equals(mac)) {
                    baseDevices.add(device);
                }
            }
        }
        return baseDevices;
    }

    /**
     * 获取插座
     *
     * @param id
     * @return
     */
    public static EnergySocket getEnergySocket(int id) {
        for (Gateway gateway : getGateways()) {
            for (BaseDevice device : gateway.getDevices()) {
                // Only EnergySocket devices are compared by id, so a device of another type with
                // the same id is never returned.
                if (device instanceof EnergySocket) {
                    if (device.getId() == id)
                        return (EnergySocket) device;
                }
            }
        }
        return null;
    }

    /**
     * 网关在线状态改变
     *
     * @param uuid
     * @param online
     * @param mac
     * @param softwareV
     */
    public static void onGatewayChanged(String uuid, int online, String mac, String softwareV) {
        // Every gateway with this uuid is updated, not just the first. A status message is posted
        // for each match even when no field changed, unlike onGatewayDataChange.
        for (int j = 0; j < getGateways().size(); j++) {
            Gateway gateway1 = getGateways().get(j);
            if (gateway1.getUuid().equals(uuid)) {
                if (gateway1.getOnline() != online) {
                    gateway1.setOnline(online);
                }
                //如果是升级中的状态，改为未升级状态
                if (gateway1.isUpdating()) {
                    gateway1.setUpdating(false);
                    ToastManager.showToast(R.string.gateway_upgrade_done);
                }
                //网关mac地址赋值
                gateway1.setMac(mac);
                //网关软件版本号赋值
                gateway1.setSoftwareVer(softwareV);
                EventMessage message = new EventMessage("GATEWAY_STATUS_CHANGE");
                message.set("uuid", gateway1.getUuid());
                EventBus.getDefault().post(message);
            }
        }
    }

    /**
     * 网关在线状态改变
     *
     * @param uuid
     * @param online
     */
    public static void onGatewayDataChange(String uuid, int online) {
        for (int j = 0; j < getGateways().size(); j++) {
            Gateway gateway1 = getGateways().get(j);
            if (gateway1.getUuid().equals(uuid)) {
                // Only a change in the online value updates the gateway and posts
                // GATEWAY_STATUS_CHANGE, so repeating the same value is silent. Mac, version and
                // the updating flag are not touched here.
                if (gateway1.getOnline() != online) {
                    gateway1.setOnline(online);
                    EventMessage message = new EventMessage("GATEWAY_STATUS_CHANGE");
                    message.set("uuid", gateway1.getUuid());
                    EventBus.getDefault().post(message);
                }
            }
        }
    }

    /**
     * 获取一个在线的网关
     *
     * @return
     */
    public static Gateway getFirstOnlineGateway() {
        for (Gateway gateway : getGateways()) {
            // Online is taken as the value 1. Returns the first such gateway in list order, or
            // null when none has it.
            if (gateway.getOnline() == 1) {
                return gateway;
            }
        }
        return null;
    }

    /**
     * 网关版本号是否可以操作门锁
     *
     * @param ver
     * @return
     */
    public static boolean canOperateDoor(String ver) {
        return compareVersions(ver, OPERATE_DOOR_VER);
    }

    /**
     * 版本号比较
     *
     * @param ver1
     * @param ver2
     * @return ver1大于ver2
     */
    public static boolean compareVersions(String ver1, String ver2) {
        // An empty string on either side means not greater. Every part must parse as an int,
        // otherwise Integer.parseInt throws NumberFormatException.
        if ((TextUtils.equals(ver1, "")) || (TextUtils.equals(ver2, ""))) {
            return false;
        }
        String[] arr1 = ver1.split("\\.");
        String[] arr2 = ver2.split("\\.");
        // With the same number of parts, the first differing part decides. If all parts are equal,
        // the loop ends and false is returned, so equal versions are not greater.
        if (arr1.length == arr2.length) {
            for (int i = 0; i < arr1.length; i++) {
                if (Integer.parseInt(arr1[i]) > Integer.parseInt(arr2[i])) {
                    return true;
                }
                if (Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
                    return false;
                }
            }
        } else if (arr1.length > arr2.length) {
            for (int i = 0; i < arr2.length; i++) {
                if (Integer.parseInt(arr1[i]) > Integer.parseInt(arr2[i])) {
                    return true;
                }
                if (Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
                    return false;
                }
                if (Integer.parseInt(arr1[i]) == Integer.parseInt(arr2[i])) {
                    // A shared part that is not the last one moves on to the next part; after the
                    // last one, ver1 is greater when one of its further parts is not 0.
                    if (i != arr2.length - 1) continue;
                    for (i++; i < arr1.length; i++) {
                        if (Integer.parseInt(arr1[i]) != 0) {
                            return true;
                        }
                        if ((i == arr1.length - 1)) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } else {
            // When ver1 has fewer parts, a differing shared part decides. If every shared part is
            // equal, ver1 is not greater: "1.2" vs "1.1.4" is true, "1.1" vs "1.1.4" is false. A
            // one-part ver1 goes through the loop and reaches the final false, as in "1" vs "1.0".
            for (int i = 0; i < arr1.length; i++) {
                if (Integer.parseInt(arr1[i]) > Integer.parseInt(arr2[i])) {
                    return true;
                }
                if (Integer.parseInt(arr1[i]) < Integer.parseInt(arr2[i])) {
                    return false;
                }
                if (Integer.parseInt(arr1[i]) == Integer.parseInt(arr2[i])) {
                    if ((arr1.length == 1) || (i != arr1.length - 1)) continue;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 删除网关回调处理
     *
     * @param code
     */
    public static void onGatewayDeleted(int code) {
        // Code 0 posts GET_GATEWAY. Any other code only shows the delete-failure toast.
        if (code == 0) {
            EventBus.getDefault().post(new EventMessage("GET_GATEWAY"));
        } else
            ToastManager.showToast(R.string.delete_gateway_fail);
    }

    /**
     * 更新网关回调处理
     *
     * @param code
     */
    public static void onGatewayUpdate(int code) {
        // Code 0 means the update has started and -1 means one is already in progress. Any other
        // value is a failure, and all three cases use long toasts.
        if (code == 0) {//开始更新网关
            ToastManager.showLongToast(R.string.gateway_updating);
        } else if (code == -1) {
            ToastManager.showLongToast(R.string.gateway_already_updating);
        } else {//更新网关失败
            ToastManager.showLongToast(R.string.gateway_update_fail);
        }
    }

    /**
     * 重启网关回调处理
     *
     * @param code
     */
    public static void onGatewayRestart(int code) {
        // Here success is code 1, not 0 as in the delete and update callbacks. Every other value
        // shows the restart-failure toast.
        if (code == 1) {//重启网关成功
            ToastManager.showToast(R.string.gateway_restarting);
        } else//重启网关失败
            ToastManager.showToast(R.string.gateway_restart_fail);
    }

    /**
     * 配网中回调处理
     */
    public static void onGatewayNetworking() {
        ToastManager.showToast(R.string.gateway_networking);
    }

    /**
     * 删除网关处理结果
     *
     * @param uuid
     * @param seq
     * @param result
     */
    public static void onDeleteGateway(String uuid, int seq, int result) {
        // Always reports success; seq and result are not read.
        ToastManager.showToast(R.string.gateway_delete_done);
        //重新获取家庭数据
        EventBus.getDefault().post(new EventMessage("RELOAD_FAMILY_DATA"));
        //发送网关删除消息
        EventBus.getDefault().post(new EventMessage("GATEWAY_DELETE"));
    }

    /**
     * 获取可以设置情景模式或者定时的设备
     *
     * @return
     */
    public static List<Object> getComboDevice() {
        // Builds a flat list in which each gateway is followed by its devices that DeviceManager
        // accepts for scenes or timers. For example, gateway A with devices x (accepted) and y
        // (rejected) and gateway B with none gives [A, x]. Callers must tell gateways from devices
        // by their type.
        List<Object> comboDevices = new ArrayList<>();
        for (int j = 0; j < getGateways().size(); j++) {
            Gateway gateway = getGateways().get(j);
            //加入网关
            comboDevices.add(gateway);
            boolean haveDevice = false;
            for (int i = 0; i < gateway.getDevices().size(); i++) {
                BaseDevice baseDevice = gateway.getDevices().get(i);
                if (DeviceManager.isAvailableForCombo(baseDevice.getType())) {
                    haveDevice = true;
                    //加入可操作的设备
                    comboDevices.add(baseDevice);
                }
            }
            //如果网关没有可操作的设备，移除网关
            if (!haveDevice)
                comboDevices.remove(gateway);
        }
        return comboDevices;
    }

    /**
     * 获取可以设置情景模式或者定时的设备
     *
     * @param gwUuid
     * @return
     */
    public static List<Object> getComboDevice(String gwUuid) {
        List<Object> comboDevices = new ArrayList<>();
        // Returns null when no gateway has this uuid, but an empty list when the gateway exists
        // and none of its devices qualifies.
        Gateway gateway = getGateway(gwUuid);
        if (gateway == null)
            return null;
        //加入网关
        comboDevices.add(gateway);
        boolean haveDevice = false;
        for (int i = 0; i < gateway.getDevices().size(); i++) {
            BaseDevice baseDevice = gateway.getDevices().get(i);
            if (DeviceManager.isAvailableForCombo(baseDevice.getType())) {
                haveDevice = true;
                //加入可操作的设备
                comboDevices.add(baseDevice);
            }
        }
        //如果网关没有可操作的设备，移除网关
        if (!haveDevice)
            comboDevices.remove(gateway);
        return comboDevices;
    }

    /**
     * 获取可以作为条件的设备
     *
     * @param gwUuid
     * @return
     */
    public static List<Object> getConditionDevice(String gwUuid) {
        List<Object> conditionDevices = new ArrayList<>();
        Gateway gateway = getGateway(gwUuid);
        if (gateway == null)
            return null;
        //加入网关
        conditionDevices.add(gateway);
        boolean haveDevice = false;
        for (int i = 0; i < gateway.getDevices().size(); i++) {
            BaseDevice baseDevice = gateway.getDevices().get(i);
            // Same shape as getComboDevice(String): the gateway comes first, then its devices, but
            // the filter here is isAvailableForCondition.
            if (DeviceManager.isAvailableForCondition(baseDevice.getType())) {
                haveDevice = true;
                //加入条件的设备
                conditionDevices.add(baseDevice);
            }
        }
        //如果网关没有可作为条件的设备，移除网关
        if (!haveDevice)
            conditionDevices.remove(gateway);
        return conditionDevices;
    }

    /**
     * 清空所有的选中状态
     */
    public static void clearSelect() {
        // Resets the select flag on every device of every gateway, so a later getSelectDevice
        // starts from nothing selected.
        for (int j = 0; j < getGateways().size(); j++) {
            Gateway gateway = getGateways().get(j);
            for (int i = 0; i < gateway.getDevices().size(); i++) {
                gateway.getDevices().get(i).setSelect(false);
            }
        }
    }

    /**
     * 获取被选中的设备
     *
     * @return
     */
    public static List<BaseDevice> getSelectDevice() {
        List<BaseDevice> selectDevices = new ArrayList<>();
        for (Gateway gateway : getGateways()) {
            for (BaseDevice device : gateway.getDevices()) {
                // Returns the flagged devices in gateway order, then device order. The list is
                // empty, never null, when nothing is selected.
                if (device.isSelect()) {
                    selectDevices.add(device);
                }
            }
        }
        return selectDevices;
    }
}
