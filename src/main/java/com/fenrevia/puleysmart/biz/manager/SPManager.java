/*
 * Reads and writes settings through SharedPreferences in two files. An app-wide file, named after
 * the package, holds the user id and name, cookies, per-family data versions and download
 * progress. A per-user file, named package plus uid, holds the vibrate mode, the last family, and
 * each device's room id and position. Every per-user accessor first checks getUserSP; with no
 * current user it writes nothing and reads back a fallback (-1 or false). Keys are built by
 * concatenating a type prefix, the item's id and fixed suffixes, so each reader must compose its
 * key exactly as its writer does.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.model.User;

/**
 * SharePreference管理器
 */
public class SPManager {
    /**
     * SP文件名称
     */
    private static final String SP_NAME = App.getApp().getPackageName();

    /**
     * 上次使用过的cookies
     */
    private static final String KEY_LAST_COOKIES = "LAST_COOKIES";
    /**
     * 用户ID
     */
    private static final String KEY_USERID = "UID";

    /**
     * 用户名
     */
    private static final String KEY_USERNAME = "USERNAME";


    /**
     * Prefixes for the per-family version counters; the family id is appended to each.
     */
    private static final String KEY_ROOM_VER = "ROOM_VER";
    private static final String KEY_GATEWAY_VER = "GATEWAY_VER";
    private static final String KEY_REMOTE_VER = "REMOTE_VER";
    private static final String KEY_CAMERA_VER = "CAMERA_VER";
    private static final String KEY_WIFI_DEV_VER = "WIFI_DEV_VER";
    /**
     * 震动模式
     */
    private static final String KEY_VIBRATE_MODE = "VIBRATE_MODE";

    /**
     * Prefix for download progress; the version name is appended.
     */
    private static final String KEY_APK_DOWNLOAD_PERCENT = "APK_DOWNLOAD_PERCENT";

    /**
     * Opened by name on every call; MODE_PRIVATE restricts the file to this app.
     */
    private static SharedPreferences getAppSP() {
        return App.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
    /**
     * 获取用户级别的SP
     */
    private static SharedPreferences getUserSP() {

        // Null when there is no current user. Each file is per uid, so user 42's settings live in
        // the file named package name plus "42".
        if (UserManager.getCurrentUser() == null) {
            return null;
        }

        User user = UserManager.getCurrentUser();
        return App.getApp().getSharedPreferences(SP_NAME+user.getUid(), Context.MODE_PRIVATE);
    }

    private static final String KEY_LAST_FAMILY_ID = "LAST_FAMILY_ID";

    /**
     * Returns commit's result, which is true once the value has been written synchronously.
     */
    public static boolean setUid(int uid) {
        return getAppSP().edit().putInt(KEY_USERID, uid).commit();
    }

    public static int getUid() {
        // 0 means no uid has been stored.
        return getAppSP().getInt(KEY_USERID, 0);
    }

    public static boolean setUsername(String username) {
        return getAppSP().edit().putString(KEY_USERNAME, username).commit();
    }

    public static String getUsername() {
        return getAppSP().getString(KEY_USERNAME, "");
    }

    public static boolean setVibrateMode(boolean mode) {
        // With no user, nothing is written and false is returned, the same as a failed commit.
        if(getUserSP() == null) {
            return false;
        }

        return getUserSP().edit().putBoolean(KEY_VIBRATE_MODE, mode).commit();
    }

    public static boolean getVibrateMode() {
        // Vibration defaults to off both with no user and when it was never set.
        if(getUserSP() == null) {
            return false;
        }
        return getUserSP().getBoolean(KEY_VIBRATE_MODE, false);
    }

    public static boolean setLastFamilyId(int familyId) {
        if (getUserSP() == null) {
            return false;
        }
        return getUserSP().edit().putInt(KEY_LAST_FAMILY_ID, familyId).commit();
    }

    public static int getLastFamilyId() {
        // -1 means no remembered family, with or without a user.
        if (getUserSP() == null) {
            return -1;
        }

        return getUserSP().getInt(KEY_LAST_FAMILY_ID, -1);
    }

    /**
     * Suffix that marks a room-id entry in the per-user key scheme.
     */
    private static final String KEY_DEVICE_ROOMID = "roomId";
    private static final String KEY_DEVICE = "Dev";
    public static int getDeviceRoomId(String mac, int devIndex) {

        if (getUserSP() == null) {
            return -1;
        }

        // Key example: mac AA with index 1 gives DevAA1roomId. -1 means the device has no stored
        // room.
        return getUserSP().getInt(KEY_DEVICE + mac + devIndex + KEY_DEVICE_ROOMID, -1);
    }

    public static void setDeviceRoomId(String mac, int devIndex, int roomId) {

        if (getUserSP() == null) {
            return;
        }

        // Must build the same key as getDeviceRoomId: prefix Dev, then the mac, the index and
        // roomId.
        SharedPreferences.Editor editor = getUserSP().edit();
        editor.putInt(KEY_DEVICE + mac + devIndex + KEY_DEVICE_ROOMID, roomId);
        editor.commit();
    }


    /**
     * Uses the WifiEquipemnt prefix, while positions for the same device are stored under the WIFI
     * prefix by setWifiDevRoomPosition.
     */
    public static void setWifiEquipmentRoomId(int id, int roomId){
        if (getUserSP() == null) return;

        getUserSP().edit().putInt(KEY_WIFI_EQUIPMENT_PRE + id + KEY_DEVICE_ROOMID,roomId).commit();
    }

    public static int getWifiEquipmentRoomId(int id){
        if(getUserSP() == null) return -1;

        return getUserSP().getInt(KEY_WIFI_EQUIPMENT_PRE + id +KEY_DEVICE_ROOMID, -1);
    }
    private static final String KEY_DEVICE_ROOM_POSITION = "position";

    public static void setDeviceRoomPosition(String mac, int devIndex, int roomId, int position) {

        if (getUserSP() == null) {
            return;
        }

        SharedPreferences.Editor editor = getUserSP().edit();
        // Position keys extend the room-id key with the room id and a position suffix, e.g.
        // DevAA1roomId5position for room 5, so one device keeps a separate position per room.
        editor.putInt(KEY_DEVICE + mac + devIndex + KEY_DEVICE_ROOMID + roomId + KEY_DEVICE_ROOM_POSITION, position);
        editor.commit();
    }

    public static int getDeviceRoomPosition(String mac, int devIndex, int roomId) {

        if (getUserSP() == null) {
            return -1;
        }

        // -1 when no position is stored for this room, the same value RoomManager writes for a
        // null position.
        return getUserSP().getInt(KEY_DEVICE + mac + devIndex + KEY_DEVICE_ROOMID + roomId + KEY_DEVICE_ROOM_POSITION, -1);
    }

    private static final String KEY_WIFI_EQUIPMENT_PRE = "WifiEquipemnt";
    private static final String KEY_WIFI_DEV = "WifiDev";

    /**
     * Reads what setWifiDevRoomPosition stores, under "WIFI"+id.
     */
    public static int getWifiDevRoomPosition(int wiFiId,int roomId){
        if (getUserSP() == null) return -1;

        return getUserSP().getInt(KEY_WIFI + wiFiId + KEY_DEVICE_ROOMID + roomId +KEY_DEVICE_ROOM_POSITION,-1);
    }
    private static final String KEY_YK = "YK";

    public static int getYKRoomId(int irId) {

        if (getUserSP() == null) {
            return -1;
        }

        // IR remotes use the YK prefix with their numeric id, e.g. YK3roomId for id 3.
        return getUserSP().getInt(KEY_YK + irId + KEY_DEVICE_ROOMID, -1);
    }

    public static void setYKRoomId(int irId, int roomId) {

        if (getUserSP() == null) {
            return;
        }

        SharedPreferences.Editor editor = getUserSP().edit();
        editor.putInt(KEY_YK + irId + KEY_DEVICE_ROOMID, roomId);
        editor.commit();
    }

    public static int getYKRoomPosition(int irId, int roomId) {

        if (getUserSP() == null) {
            return -1;
        }

        // Same layout as device positions: YK, the id, roomId, the room id, then position.
        return getUserSP().getInt(KEY_YK + irId + KEY_DEVICE_ROOMID + roomId + KEY_DEVICE_ROOM_POSITION, -1);
    }

    public static void setYKRoomPosition(int irId, int roomId, int position) {

        if (getUserSP() == null) {
            return;
        }

        SharedPreferences.Editor editor = getUserSP().edit();
        editor.putInt(KEY_YK + irId + KEY_DEVICE_ROOMID + roomId + KEY_DEVICE_ROOM_POSITION, position);
        editor.commit();
    }
    private static final String KEY_WIFI="WIFI";
    public static void setWifiDevRoomPosition(int wiFiId, int roomId, int position) {

        if (getUserSP() == null) {
            return;
        }

        SharedPreferences.Editor editor = getUserSP().edit();
        // Key example: WIFI9roomId2position for device 9 in room 2.
        editor.putInt(KEY_WIFI + wiFiId + KEY_DEVICE_ROOMID + roomId + KEY_DEVICE_ROOM_POSITION, position);
        editor.commit();
    }


    private static final String KEY_CAMERA = "Cam";
    public static int getCameraRoomId(String camId) {
        if (getUserSP() == null) {
            return -1;
        }


        // Camera ids are strings, so the key is Cam plus the raw id plus roomId.
        return getUserSP().getInt(KEY_CAMERA + camId + KEY_DEVICE_ROOMID, -1);
    }

    public static void setCameraRoomId(String camId, int roomId) {

        if (getUserSP() == null) {
            return;
        }

        SharedPreferences.Editor editor = getUserSP().edit();
        editor.putInt(KEY_CAMERA + camId + KEY_DEVICE_ROOMID, roomId);
        editor.commit();
    }


    /**
     * 设置上次使用过的cookies
     */
    public static boolean setLastCookies(String cookies){
        // Kept in the app-wide file, so every user of the app reads the same value.
        return getAppSP().edit().putString(KEY_LAST_COOKIES, cookies).commit();
    }

    /**
     * 获取上次使用过的cookies
     */
    public static String getLastCookies() {
        return getAppSP().getString(KEY_LAST_COOKIES, "");
    }

    public static boolean setRoomVer(int familyId, int ver){
        // Version counters are kept app-wide per family id; -1 means the family has no stored
        // version.
        return getAppSP().edit().putInt(KEY_ROOM_VER+familyId, ver).commit();
    }
    public static int getRoomVer(int familyId){
        return getAppSP().getInt(KEY_ROOM_VER+familyId, -1);
    }
    public static boolean setGatewayVer(int familyId, int ver){
        return getAppSP().edit().putInt(KEY_GATEWAY_VER+familyId, ver).commit();
    }
    public static int getGatewayVer(int familyId){
        return getAppSP().getInt(KEY_GATEWAY_VER+familyId, -1);
    }
    public static boolean setRemoteVer(int familyId, int ver){
        return getAppSP().edit().putInt(KEY_REMOTE_VER+familyId, ver).commit();
    }
    public static int getRemoteVer(int familyId){
        return getAppSP().getInt(KEY_REMOTE_VER+familyId, -1);
    }

    public static boolean setCameraVer(int familyId, int ver){
        return getAppSP().edit().putInt(KEY_CAMERA_VER+familyId, ver).commit();
    }
    public static int getCameraVer(int familyId){
        return getAppSP().getInt(KEY_CAMERA_VER+familyId, -1);
    }
    public static boolean setWifiDevVer(int familyId, int ver){
        return getAppSP().edit().putInt(KEY_WIFI_DEV_VER+familyId, ver).commit();
    }
    public static int getWifiDevVer(int familyId){
        return getAppSP().getInt(KEY_WIFI_DEV_VER+familyId, -1);
    }
    /**
     * verIndex: 1 房间, 2 网关, 3 遥控, 4 摄像头, 5 WiFi设备; 除房间外都会同时递增房间版本
     */
    public static void updateVer(int familyId, int verIndex){
        // Unset counters start at -1, so the first increment stores 0. For example, updateVer(7,
        // 2) with no gateway version and a room version of 3 leaves gateway at 0 and room at 4.
        // Values outside 1 to 5 change nothing. Each counter step is a read followed by its own
        // synchronous commit.
        switch (verIndex){
            case 1:setRoomVer(familyId, getRoomVer(familyId)+1);break;
            case 2:
                setGatewayVer(familyId, getGatewayVer(familyId)+1);
                setRoomVer(familyId, getRoomVer(familyId)+1);
                break;
            case 3:
                setRemoteVer(familyId, getRemoteVer(familyId)+1);
                setRoomVer(familyId, getRoomVer(familyId)+1);
                break;
            case 4:
                setCameraVer(familyId, getCameraVer(familyId)+1);
                setRoomVer(familyId, getRoomVer(familyId)+1);
                break;
            case 5:
                setWifiDevVer(familyId, getWifiDevVer(familyId)+1);
                setRoomVer(familyId, getRoomVer(familyId)+1);
                break;
        }
    }

    public static int getApkDownLoadPercent(String versionName) {
        // Progress is keyed per version name, so a new version starts from the -1 default.
        return getAppSP().getInt(KEY_APK_DOWNLOAD_PERCENT + versionName, -1);
    }

    public static boolean setApkDownLoadPercent(String versionName, int downloadPercent) {
        return getAppSP().edit().putInt(KEY_APK_DOWNLOAD_PERCENT + versionName, downloadPercent).commit();
    }

}
