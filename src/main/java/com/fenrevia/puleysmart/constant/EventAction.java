/*
 * String identifiers for events passed around the app. Senders and receivers agree only on the
 * exact string value, so every value must stay unique, and changing a value breaks matching even
 * if the constant name stays. Most values repeat their constant name, so renaming a constant alone
 * changes nothing at runtime.
 */
package com.fenrevia.puleysmart.constant;

/**
 * 说明：各种事件标识
 * */
public interface EventAction {
    public static final String CAMERA_STOP_OVERLAY = "CAMERA_STOP_OVERLAY";
    public static final String SHOW_PLUS_MENU = "SHOW_PLUS_MENU"; //显示通用跳转菜单
    public static final String STATUS_BAR_SHOW_HID = "STATUS_BAR_SHOW_HID";
    public static final String CAMERA_OVERLAY_FULL_SCREEN = "CAMERA_OVERLAY_FULL_SCREEN"; //全屏播放
    public static final String SCENE_CHANGE = "SCENE_CHANGE";
    public static final String GET_GATEWAY = "GET_GATEWAY";
    public static final String GET_CAMERA = "GET_CAMERA";
    public static final String GET_ROOMS = "GET_ROOMS";
    public static final String RELOAD_CAMERA_NAME = "RELOAD_CAMERA_NAME";
    public static final String RELOAD_MEMBER_HEAD = "RELOAD_MEMBER_HEAD";
    public static final String GET_IR_REMOTE = "GET_IR_REMOTE";
    /**
     * IR_REMOTE_LEARNING, IR_REMOTE_LEARN_CODE and IR_REMOTE_LEARN_TIMEOUT are separate values, so
     * a listener registered for one does not receive the others.
     */
    public static final String IR_REMOTE_MATCH_CODE = "IR_REMOTE_MATCH_CODE";
    public static final String IR_REMOTE_LEARNING = "IR_REMOTE_LEARNING";
    public static final String IR_REMOTE_LEARN_CODE = "IR_REMOTE_LEARN_CODE";
    public static final String IR_REMOTE_LEARN_TIMEOUT= "IR_REMOTE_LEARN_TIMEOUT";
    public static final String ADD_IR_DEVICE_COMPLIETE = "ADD_IR_DEVICE_COMPLIETE";
    public static final String RELOAD_REMOTE_DATA = "RELOAD_REMOTE_DATA";
    public static final String RELOAD_IR_DELETE = "RELOAD_IR_DELETE";
    public static final String RELOAD_REMOTE_DELETE = "RELOAD_REMOTE_DELETE";
    public static final String RELOAD_MEMBER_NAME = "RELOAD_MEMBER_NAME";
    public static final String FAMILY_NAME_CHANGE = "FAMILY_NAME_CHANGE";
    /**
     * TIMER_CHANGE, LINKAGE_CHANGE and SCENE_CHANGE above each announce one kind of change, so a
     * screen showing several of them must listen for each.
     */
    public static final String TIMER_CHANGE = "TIMER_CHANGE";
    public static final String LINKAGE_CHANGE = "LINKAGE_CHANGE";
    public static final String RELOAD_FAMILY_DATA = "RELOAD_FAMILY_DATA";
    public static final String HIDE_VIRTUAL_KEY = "HIDE_VIRTUAL_KEY";
    public static final String RELOAD_FAMILY_CHILDREN = "RELOAD_FAMILY_CHILDREN";
    public static final String GET_UNREAD_MESSAGE_COUNT = "GET_UNREAD_MESSAGE_COUNT";
    public static final String GET_UNREAD_ALERT_COUNT = "GET_UNREAD_ALERT_COUNT";
    /**
     * Gateway name, status and deletion changes are three separate events, matching the DEVICE_*
     * group below.
     */
    public static final String GATEWAY_NAME_CHANGE = "GATEWAY_NAME_CHANGE";
    public static final String GATEWAY_STATUS_CHANGE = "GATEWAY_STATUS_CHANGE";
    public static final String GATEWAY_DELETE = "GATEWAY_DELETE";
    public static final String DEVICE_NAME_CHANGE = "DEVICE_NAME_CHANGE";
    public static final String DEVICE_STATUS_CHANGE = "DEVICE_STATUS_CHANGE";
    public static final String DEVICE_ROOM_CHANGE = "DEVICE_ROOM_CHANGE";
    public static final String DEVICE_DELETE = "DEVICE_DELETE";
    public static final String RECEIVE_KEY_DATA = "RECEIVE_KEY_DATA";
    public static final String GET_WIFI_SOCKET_TIMER = "GET_WIFI_SOCKET_TIMER";
    public static final String RELOAD_REMOTE_NAME = "RELOAD_REMOTE_NAME";
    public static final String RELOAD_IR_DEVICE_NAME = "RELOAD_IR_DEVICE_NAME";
    public static final String RELOAD_IR_DEVICE_ROOM = "RELOAD_IR_DEVICE_ROOM";
    public static final String IR_REMOTE_CHANGE = "IR_REMOTE_CHANGE"; //增删改红外设备
    public static final String WIFI_DEVICE_CHANGE = "WIFI_DEVICE_CHANGE";
    public static final String RELOAD_CAMERA_DATA = "RELOAD_CAMERA_DATA";
    public static final String RELOAD_CAMERA_ROOM = "RELOAD_CAMERA_ROOM";
    public static final String RELOAD_CAMERA_DELETE = "RELOAD_CAMERA_DELETE";
    /**
     * Reconnection is signalled by a start event and a complete event for both IR and devices, so
     * these four values form two pairs.
     */
    public static final String IR_RECONNECTING = "IR_RECONNECTING";
    public static final String IR_RECONNECT_COMPLETE = "IR_RECONNECT_COMPLETE";
    public static final String DEVICE_RECONNECTING = "DEVICE_RECONNECTING";
    public static final String DEVICE_RECONNECT_COMPLETE = "DEVICE_RECONNECT_COMPLETE";
    /**
     * Unlike the others, this value is not the constant's own name, so code matching on the text
     * FINISH_DOOR_BELL would not see it; receivers must use the constant or this exact value.
     */
    public static final String FINISH_DOOR_BELL = "cn.garlefen.eagleking_logo_out";
    public static final String FINISH_CAMERA = "FINISH_CAMERA";
    public static final String DEVICE_LINKAGE_MODE_CHANGE = "DEVICE_LINKAGE_MODE_CHANGE";
    public static final String RELOAD_ROOM_INFO = "RELOAD_ROOM_INFO";
    public static final String LIGHT_CHANGE_MUSIC = "LIGHT_CHANGE_MUSIC";
    public static final String LIGHT_PAUSE_MUSIC = "LIGHT_PAUSE_MUSIC";
    public static final String GET_GATEWAY_COMPLETE = "GET_GATEWAY_COMPLETE";
    public static final String RECEIVE_ENERGY_SOCKET_DATA = "RECEIVE_ENERGY_SOCKET_DATA";

}
