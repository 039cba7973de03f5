/*
 * Integer command codes, mostly grouped by thousands: 1xxx for gateway, device and IR reports,
 * 2xxx for device, timer, scene and linkage operations, and 3xxx for gateway maintenance. 4003,
 * 5001 and 9xxx cover key buttons, Zigbee network setup and family membership.
 */
package com.fenrevia.puleysmart.constant;

public interface MqttCmd {
    public static final int GW_STATUS = 1001;
    public static final int ALL_DEV = 1002;
    public static final int GW_OFFLINE = 1003;
    public static final int SINGLE_DEV_CHANGED = 1012;
    public static final int SET_WIFI_DEVICE = 1004;
    public static final int ADD_SOCKET_TIMER = 1005;
    /**
     * Shares 1005 with ADD_SOCKET_TIMER, so a switch over codes cannot list both as cases, and a
     * received 1005 cannot be told apart by its code alone.
     */
    public static final int ALL_DEV_SIMPLE = 1005;
    public static final int DELETE_SOCKET_TIMER = 1007;
    public static final int WIFI_DEVICE_CHANGED = 1008;
    /**
     * Shares 1012 with SINGLE_DEV_CHANGED, with the same effect on switches and on matching.
     */
    public static final int IR_CMD = 1012;
    public static final int IR_CMD_LEARN = 1013;
    public static final int NEW_IR_CMD_MATCH = 1014;
    public static final int NEW_IR_CMD_LEARN = 1015;


    public static final int SET_KEY_4_BUTTON = 4003;
    /**
     * UPDATE sits beside SET_KEY_4_BUTTON, but its value 3002 belongs to the 3xxx range.
     */
    public static final int UPDATE = 3002;

    public static final int RESTART_GATEWAY = 3000;
    public static final int DELETE_GATEWAY = 3001;
    public static final int DELETE_GATEWAY_SERVER = 3003;
    /**
     * Shares 3002 with UPDATE above, so the two cannot both be switch cases.
     */
    public static final int IR_UPDATE = 3002;
    public static final int LAN_SCAN = 3004;


    public static final int SET_DEV = 2001;
    public static final int ADD_DEV = 2003;
    public static final int ENERGY_SOCKET = 2005;
    public static final int DELETE_DEV = 2004;
    public static final int ADD_WHITE_LIST = 2006;
    public static final int ADD_DEV_SERVER = 2007;
    public static final int DELETE_DEV_SERVER = 2008;
    public static final int GET_TIMER = 2022;
    public static final int ADD_TIMER = 2020;
    public static final int DELETE_TIMER = 2021;
    public static final int EDIT_TIMER = 2023;
    public static final int DELETE_SCENE = 2018;
    public static final int EXECUTE_SCENE = 2017;
    public static final int ADD_SCENE = 2016;
    public static final int EDIT_SCENE = 2015;
    public static final int GET_SCENE = 2019;
    public static final int ADD_LINKAGE = 2026;
    public static final int DELETE_LINKAGE = 2024;
    public static final int GET_LINKAGE = 2025;

    public static final int CONFIG_NET_ZIGBEE = 5001;

    public static final int INVITE_FAMILY = 9003;
    public static final int REMOVE_FAMILY = 9004;
    public static final int QUIT_FAMILY = 9005;
    public static final int ONLINE_NEW = 9006;
    public static final int SET_ADMIN = 9008;
    public static final int REFRESH_SQLITE = 9999;

}
