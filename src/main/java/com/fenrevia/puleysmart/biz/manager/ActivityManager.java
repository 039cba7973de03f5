/*
 * Tracks open screens in two static synchronized lists and finishes groups of them by exact
 * class-name match. The BaseActivity list is exposed through getActivities. Its last element
 * counts as the current screen, and the finish, logout and login helpers all walk it. The separate
 * camera list is fed only by addCameraWaveActivity and is closed by type or emptied wholesale.
 * Finishing a screen here does not remove it from either list; only clearCameraWaveActivtiy
 * empties one.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.app.Activity;
import android.content.Intent;

import com.fenrevia.puleysmart.activity.BaseActivity;
import com.fenrevia.puleysmart.activity.CameraManageDetailActivity;
import com.fenrevia.puleysmart.activity.CameraManageListActivity;
import com.fenrevia.puleysmart.activity.DeviceDetailActivity;
import com.fenrevia.puleysmart.activity.GatewayDetailActivity;
import com.fenrevia.puleysmart.activity.IrDeviceManageActivity;
import com.fenrevia.puleysmart.activity.IrRemoteManageActivity;
import com.fenrevia.puleysmart.activity.LoginActivity;
import com.fenrevia.puleysmart.activity.ManageAllActivity;
import com.fenrevia.puleysmart.activity.ManageDeviceActivity;
import com.fenrevia.puleysmart.activity.ManageGatewayActivity;
import com.fenrevia.puleysmart.activity.RoomManageActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity管理类
 */
public class ActivityManager {
    /**
     * getCurrentActivity takes the last entry of this list as the current screen, so the order of
     * entries matters.
     */
    private static List<BaseActivity> activities = Collections.synchronizedList(new ArrayList<BaseActivity>());
    private static List<Activity> hxCameraActivities = Collections.synchronizedList(new ArrayList<Activity>());


    public static List<BaseActivity> getActivities() {
        return activities;
    }

    public static void finishAllActivity() {
        Intent intent = new Intent();
        // Sending the broadcast needs a Context, so the first registered activity sends it before
        // any screen is finished. With an empty list nothing is broadcast, but the finishing loop
        // still runs.
        intent.setAction("cn.garlefen.eagleking_logo_out");
        if (activities.size() > 0 && activities.get(0) != null)
            activities.get(0).sendBroadcast(intent);

        for (BaseActivity a : activities) {
            if (a != null) {
                a.finish();
            }
        }
    }

    public static void toLoginActivity(String ip) {
        // Needs at least one registered activity, because the current one both builds the intent
        // and starts it. The address is passed as the "ip" extra.
        Intent intent = new Intent(getCurrentActivity(), LoginActivity.class);
        intent.putExtra("ip", ip);
        getCurrentActivity().startActivity(intent);
    }


    /**
     * Matching uses exact class names, so a subclass of an excepted class is still finished.
     * Called with no arguments, it finishes every registered screen.
     */
    public static void finishAllExcSomeActivity(Class<?>... es) {
        for (BaseActivity a : activities) {
            // 只关闭不在排除列表中的界面
            boolean excepted = false;
            for (Class<?> e : es) {
                if (a.getClass().getName().equals(e.getName())) {
                    excepted = true;
                    break;
                }
            }
            if (!excepted) {
                a.finish();
            }
        }
    }

    public static BaseActivity getCurrentActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        // Returns the most recently appended entry, or null when nothing is registered.
        return activities.get(activities.size() - 1);
    }

    public static void exitManageActivity() {
        // Closes the gateway, device, camera, room and IR management and detail screens and leaves
        // all other screens open. Classes are compared by name, so subclasses of these are not
        // matched.
        for (int i = 0; i < getActivities().size(); i++) {
            BaseActivity a = getActivities().get(i);
            if (a.getClass().getName().equals(ManageGatewayActivity.class.getName())
                    || a.getClass().getName().equals(ManageDeviceActivity.class.getName())
                    || a.getClass().getName().equals(ManageAllActivity.class.getName())
                    || a.getClass().getName().equals(CameraManageListActivity.class.getName())
                    || a.getClass().getName().equals(CameraManageDetailActivity.class.getName())
                    || a.getClass().getName().equals(GatewayDetailActivity.class.getName())
                    || a.getClass().getName().equals(DeviceDetailActivity.class.getName())
                    || a.getClass().getName().equals(RoomManageActivity.class.getName())
                    || a.getClass().getName().equals(IrRemoteManageActivity.class.getName())
                    || a.getClass().getName().equals(IrDeviceManageActivity.class.getName())) {
                a.finish();
            }
        }
    }

    public static void exitLoginActivity() {
        for (int i = 0; i < getActivities().size(); i++) {
            BaseActivity a = getActivities().get(i);
            // Finishes every LoginActivity instance in the list, not only the newest one.
            if (a.getClass().getName().equals(LoginActivity.class.getName())) {
                a.finish();
            }
        }
    }

    public static void addCameraWaveActivity(Activity a) {
        hxCameraActivities.add(a);
    }

    /**
     * @param es 要关闭的摄像机相关界面类型
     */
    public static void finishCameraWaveActivity(Class<?>... es) {
        // Only camera screens whose exact class appears in es are finished. The list itself is not
        // trimmed, so clearCameraWaveActivtiy still sees them later.
        for (Activity a : hxCameraActivities) {
            for (Class<?> e : es) {
                if (a.getClass().getName().equals(e.getName())) {
                    a.finish();
                }
            }
        }
    }

    /**
     * 清空+关闭摄像相关界面
     */
    public static void clearCameraWaveActivtiy() {
        for (Activity a : hxCameraActivities) {
            // Screens that are already finishing are skipped so finish is not requested twice. The
            // list is then emptied so later calls start from nothing.
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        hxCameraActivities.clear();
    }
}
