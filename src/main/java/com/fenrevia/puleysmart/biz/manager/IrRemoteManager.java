/*
 * Holds the IR remote hubs of the current family in one shared static list, and turns hub messages
 * into EventBus posts, log lines or toasts. Lookups walk that list: findIrRemote scans every hub's
 * devices for an id, getIrRemote matches a hub by uuid, and the selection helpers read or reset
 * the select flag on each device. onIrRemoteChange updates the stored hub before it posts
 * "IR_REMOTE_CHANGE", so listeners read the new state.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.LogUtil;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 红外遥控中心管理: 当前家庭的遥控列表, 以及遥控中心经 MQTT 发来的消息 (MqttJSONManager.resolveIrJSON)
 */
public class IrRemoteManager {
    /**
     * A synchronized wrapper. getIrRemotes hands out this same instance, not a copy, so changes
     * made through it are seen by every lookup here.
     */
    private static List<IrRemote> irRemotes = Collections.synchronizedList(new ArrayList<IrRemote>());
    private static IrRemote currentIrRemote;
    /**
     * 语音控制空调时记住的模式: "a" 自动, "r" 制冷, "d" 除湿, "w" 送风, "h" 制热, "" 未设置
     */
    private static String voiceAirType = "";

    public static List<IrRemote> getIrRemotes() {
        return irRemotes;
    }

    public static IrRemote getCurrentIrRemote() {
        return currentIrRemote;
    }

    public static void setCurrentIrRemote(IrRemote irRemote) {
        currentIrRemote = irRemote;
    }

    public static String getVoiceAirType() {
        return voiceAirType;
    }

    public static void setVoiceAirType(String type) {
        voiceAirType = type;
    }

    /**
     * 查找红外设备所在的遥控中心
     */
    public static IrRemote findIrRemote(int irDeviceId) {
        // Returns the first hub whose device list holds the id. It returns null when no hub has
        // it, which send in IrRemoteOperatorManager reports as YK_OFFLINE.
        for (IrRemote irRemote : irRemotes) {
            for (IrDevice irDevice : irRemote.getIrDevices()) {
                if (irDevice.getId() == irDeviceId) {
                    return irRemote;
                }
            }
        }
        return null;
    }

    public static IrRemote getIrRemote(String uuid) {
        for (IrRemote irRemote : irRemotes) {
            // TextUtils.equals treats two nulls as equal, so a null uuid matches a hub whose uuid
            // is also null.
            if (TextUtils.equals(irRemote.getUuid(), uuid)) {
                return irRemote;
            }
        }
        return null;
    }

    /**
     * 被选中的红外设备 (情景、定时、联动选择设备时)
     */
    public static List<IrDevice> getSelectIr() {
        // Builds a new list on each call, ordered by hub and then by device. Changing the list
        // leaves the selection alone, but the devices in it are the shared objects.
        List<IrDevice> list = new ArrayList<>();
        for (IrRemote irRemote : irRemotes) {
            for (IrDevice irDevice : irRemote.getIrDevices()) {
                if (irDevice.isSelect()) {
                    list.add(irDevice);
                }
            }
        }
        return list;
    }

    public static void clearSelect() {
        // Resets the flag on every device of every hub, so the next getSelectIr returns an empty
        // list until something is selected again.
        for (IrRemote irRemote : irRemotes) {
            for (IrDevice irDevice : irRemote.getIrDevices()) {
                irDevice.setSelect(false);
            }
        }
    }

    /**
     * 1001 上线 / 1003 离线
     */
    public static void onIrRemoteChange(String uuid, int online, String fwVer) {
        IrRemote irRemote = getIrRemote(uuid);
        // A message for a uuid that is not in the list is dropped without any event.
        if (irRemote == null) {
            return;
        }
        irRemote.setOnline(online);
        // A null version keeps the stored one, so a message that carries no version does not erase
        // it.
        if (fwVer != null) {
            irRemote.setFwVer(fwVer);
        }
        EventMessage message = new EventMessage("IR_REMOTE_CHANGE");
        message.set("uuid", uuid);
        EventBus.getDefault().post(message);
    }

    /**
     * 1012: 遥控中心已发出红外码
     */
    public static void onSetIr(String record, int seq) {
        LogUtil.d("plue_ir", "sent: " + record);
    }

    /**
     * 1013/1015: 学到的红外码; 空码表示学习超时
     */
    public static void onLearn(String record, int seq) {
        // A null record and "" both count as the timeout case. Any other string is passed on
        // unchanged as learnCode.
        if (TextUtils.isEmpty(record)) {
            EventBus.getDefault().post(new EventMessage("IR_REMOTE_LEARN_TIMEOUT"));
            return;
        }
        EventMessage message = new EventMessage("IR_REMOTE_LEARN_CODE");
        message.set("learnCode", record);
        EventBus.getDefault().post(message);
    }

    /**
     * 1014: 匹配时收到的原遥控器红外码
     */
    public static void onMatch(String record, int seq) {
        EventMessage message = new EventMessage("IR_REMOTE_MATCH_CODE");
        message.set("matchCode", record);
        EventBus.getDefault().post(message);
    }

    /**
     * 3002: 固件升级结果, 0 开始升级
     */
    public static void onUpgrade(final int res, int seq) {
        // Posted to the main looper, so the toast is shown from the UI thread whichever thread
        // delivers the message. A res of 0 shows the upgrading text; any other value shows the
        // failure text.
        new Handler(Looper.getMainLooper()).post(() ->
                ToastManager.showToast(res == 0 ? R.string.ir_remote_upgrading : R.string.ir_remote_upgrade_fail));
    }
}
