/*
 * Holds every gateway's timers in memory as groups. onTimerChange replaces one gateway's timers:
 * remove(uuid, -1) rebuilds every group without them, then each parsed scene, infrared or device
 * timer goes through add. add joins an existing group only for a scene timer whose scene group,
 * time, repeat days and status all match. Scene timers need SceneManager to already hold the
 * gateway's scenes, because a timer whose scene is not found is dropped. onDeleteTimer removes one
 * timer, and both handlers post TIMER_CHANGE.
 */
package com.fenrevia.puleysmart.biz.manager;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.MultiTimer;
import com.fenrevia.puleysmart.model.Scene;
import com.fenrevia.puleysmart.model.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时管理. Each gateway keeps its own timers; the timers of one MultiScene that share time,
 * days and status form one MultiTimer, every other timer is a MultiTimer of its own.
 */
public class TimerManager {

    /**
     * Handed out live by getTimers; remove drops any group it empties, and add never creates an
     * empty one, so groups here are not empty.
     */
    private static List<MultiTimer> timers = Collections.synchronizedList(new ArrayList<MultiTimer>());

    public static List<MultiTimer> getTimers() {
        return timers;
    }

    /**
     * True only if every timer's gateway is known and online; an empty group gives true.
     */
    public static boolean isTimerGatewayOnline(MultiTimer multiTimer) {
        for (Timer timer : multiTimer.getTimers()) {
            Gateway gateway = GatewayManager.getGateway(timer.getUuid());
            if (gateway == null || !gateway.isOnline()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 2022: 网关的定时列表, 取代该网关原有的定时
     */
    public static void onTimerChange(JSONArray timerDat, String uuid) {
        // Has to run before the adds, or timers the gateway resends would appear twice.
        remove(uuid, -1);
        for (int i = 0; i < timerDat.length(); i++) {
            try {
                JSONObject timerObj = timerDat.getJSONObject(i);
                Timer timer = new Timer(timerObj.getInt("timer_id"), uuid);
                // Keys are checked in order: scene_id first, then ir_id, otherwise the object is
                // read as a device action.
                if (timerObj.has("scene_id")) {
                    timer.setScene(SceneManager.getScene(timerObj.getInt("scene_id"), uuid));
                    if (timer.getScene() == null) {
                        // A timer whose scene is not in SceneManager is skipped entirely, not kept
                        // without a scene.
                        continue;
                    }
                } else if (timerObj.has("ir_id")) {
                    timer.setIrDeviceOperate(SceneManager.getIrOperate(timerObj));
                } else {
                    DeviceOperate operate = MqttJSONManager.getDevOperateOrAlert(timerObj);
                    timer.setDeviceOperate(operate != null ? operate : DeviceManager.getDeleteDevice(timerObj));
                }
                // status defaults to 1 when absent, while a missing execute_time or repeat_day
                // throws and skips only this timer.
                add(timer, timerObj.getString("execute_time"), timerObj.getString("repeat_day"), timerObj.optInt("status", 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().post(new EventMessage("TIMER_CHANGE"));
    }

    /**
     * Drops the gateway's timer with this id, or all its timers for -1, and the emptied groups.
     * A group is replaced, not emptied: the timer list binds the old one until TIMER_CHANGE.
     */
    private static void remove(String uuid, int timerId) {
        // The ListIterator's set puts each rebuilt group in the old one's place, so list order is
        // kept.
        for (ListIterator<MultiTimer> it = timers.listIterator(); it.hasNext(); ) {
            MultiTimer old = it.next();
            MultiTimer multiTimer = new MultiTimer(old.getExecuteTime(), old.getRepeat(), old.getStatus());
            for (Timer timer : old.getTimers()) {
                // A timer is kept unless it is on this gateway and the id matches or is -1;
                // remove("A", 5) on a group holding A#5 and B#5 keeps only B#5.
                if (!timer.getUuid().equals(uuid) || (timerId != -1 && timer.getId() != timerId)) {
                    multiTimer.getTimers().add(timer);
                }
            }
            if (multiTimer.getTimers().isEmpty()) {
                it.remove();
            } else {
                it.set(multiTimer);
            }
        }
    }

    private static void add(Timer timer, String time, String repeat, int status) {
        // Infrared and device timers skip the search and always get a group of their own.
        if (timer.getScene() != null) {
            for (MultiTimer multiTimer : timers) {
                // get(0) is valid because groups are never empty. Comparing scene groups lets the
                // same scene on two gateways, say A and B at 07:30 with the same days and status,
                // share one group.
                Scene scene = multiTimer.getTimers().get(0).getScene();
                if (scene != null && scene.getMultiScene() == timer.getScene().getMultiScene()
                        && multiTimer.getExecuteTime().equals(time) && multiTimer.getRepeat().equals(repeat)
                        && multiTimer.getStatus() == status) {
                    multiTimer.getTimers().add(timer);
                    return;
                }
            }
        }
        MultiTimer multiTimer = new MultiTimer(time, repeat, status);
        multiTimer.getTimers().add(timer);
        timers.add(multiTimer);
    }

    /**
     * 2020: 添加定时的结果, 0 成功
     */
    public static void onAddTimer(int res, int seq) {
        // Only the user whose id matches seq sees the toast, for success or failure.
        if (seq == UserManager.getCurrentUserId()) {
            ToastManager.showToast(res == 0 ? R.string.add_timer_success : R.string.add_timer_fail);
        }
    }

    /**
     * 2023: 开关定时的结果; 新状态随定时列表到达
     */
    public static void onEditTimer(int res, int seq) {
        // Success is silent, because the new state arrives with the timer list.
        if (res != 0 && seq == UserManager.getCurrentUserId()) {
            ToastManager.showToast(R.string.edit_timer_fail);
        }
    }

    /**
     * 2021: 删除定时的结果, 0 成功
     */
    public static void onDeleteTimer(int removeRes, int seq, int timerId, String uuid) {
        // The in-memory removal happens for every user, while the toast goes only to the
        // requester.
        if (removeRes == 0) {
            remove(uuid, timerId);
            EventBus.getDefault().post(new EventMessage("TIMER_CHANGE"));
        }
        if (seq == UserManager.getCurrentUserId()) {
            ToastManager.showToast(removeRes == 0 ? R.string.delete_timer_success : R.string.delete_timer_fail);
        }
    }
}
