package com.fenrevia.puleysmart.biz.manager;

import android.os.Handler;
import android.os.Looper;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.biz.UniqueUtil;
import com.fenrevia.puleysmart.fragment.HomeFragment;
import com.fenrevia.puleysmart.model.User;

/**
 * 用户管理器: the logged-in user.
 */
public class UserManager {

    /**
     * Prefix of the avatar URL; User.getHead() is the path uploadFile returned.
     */
    public static final String HEAD = NetManager.BASE_URL + "upload/";

    private static User currentUser;

    public static User getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(User user) {
        currentUser = user;
        if (user != null) {
            SPManager.setUid(user.getUid());
        }
    }

    /**
     * 0 when nobody is logged in.
     */
    public static int getCurrentUserId() {
        return currentUser == null ? 0 : currentUser.getUid();
    }

    /**
     * MQTT 9006: the account logged in somewhere. When it was another phone, this one's session
     * is over: its cookie, scenes, timers and linkages are forgotten and every screen gives way
     * to the login screen, which shows the other phone's ip.
     */
    public static void onLogin(String cookie, String unique, String appType, final String ip) {
        if (UniqueUtil.getUniqueId(App.getApp()).equals(unique)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            currentUser = null;
            SPManager.setLastCookies("");
            HomeFragment.clearFamilyData();
            MqttManager.setShouldReconnect(false);
            MqttManager.disconnect();
            if (ActivityManager.getCurrentActivity() != null) {
                ActivityManager.toLoginActivity(ip);
                ActivityManager.finishAllActivity();
            }
        });
    }
}
