/*
 * Pairs an operation key string with an int value, and collects the key strings used in MQTT
 * device messages as constants. Keys are not unique: "alert" is shared by DOOR_STATUS,
 * WIND_RAIN_VALUE and SOS_ALERT, and "switch" by LIGHT_1_STATUS and LIGHT_N_1_STATUS. A key on its
 * own therefore does not say which kind of device a message concerns. The instance fields are
 * plain mutable state, set through the constructors or the setters.
 */
package com.fenrevia.puleysmart.model;

public class MqttOperate {
    /** 门磁变化 */
    public static final String DOOR_STATUS = "alert";
    /** 网络状态 */
    public static final String NETWORK_STATUS = "network_status";
    /** 联动模式 */
    public static final String LINKAGE_MODE = "linkage_mode";
    /** 智能插座开关 */
    public static final String WIFI_SOCKET_STATUS = "status";
    /** 门锁状态 */
    public static final String DOOR_LOCK_STATUS = "lock";
    /**
     * Door-lock, energy-socket and related keys below have no doc comments; their meaning comes
     * only from the strings they hold.
     */
    public static final String DOOR_LOCK_STATUS_TRAN = "tran";
    public static final String ENERGY_SOCKET_STATUS = "relay";
    public static final String ENERGY_SOCKET_STATUS_AFTER_ON = "switch_attr";
    public static final String ENERGY_SOCKET_READ = "para_read";
    public static final String ENERGY_SOCKET_ENABLE_KEY = "key_enable";
    /** 空气净化器的数据 */
    public static final String AIR_CLEANER_DATA = "data";
    /** 窗帘控制开关 1 */
    public static final String CURTAIN_STATUS_1 = "touch";
    /** 窗帘控制开关 2 */
    public static final String CURTAIN_STATUS_2 = "touch_1";
    /**
     * Per-sensor alert keys all end in "_value", unlike the shared "alert" key above.
     */
    public static final String DOOR_ALERT = "door_value";
    public static final String PIR_ALERT = "pir_value";
    public static final String SMOKE_ALERT = "smoke_value";
    public static final String GAS_ALERT = "gas_value";
    public static final String WATER_ALERT = "water_value";
    /** 风雨 **/
    public static final String WIND_RAIN_VALUE = "alert";
    /** 声光状态 */
    public static final String SOUND_LIGHT_STATUS = "value";
    /** 一路灯开关状态 */
    public static final String LIGHT_1_STATUS = "switch";
    /** SOS报警 */
    public static final String SOS_ALERT = "alert";
    /** 多路灯开关状态 */
    public static final String LIGHT_N_1_STATUS = "switch";
    /**
     * Multi-way light keys number on from "switch", so the second way is "switch_1" and the third
     * is "switch_2".
     */
    public static final String LIGHT_N_2_STATUS = "switch_1";
    public static final String LIGHT_N_3_STATUS = "switch_2";

    /** 总电源开关 */
    public static final String POWER_SW_STATUS = "power_switch";
    public static final String PIR_STATUS = "work_status";
    /** 设备操作key */
    private String operateKey;
    /** 设备操作value */
    private int operateValue;

    /**
     * Leaves operateKey null and operateValue 0.
     */
    public MqttOperate() {

    }

    /**
     * operateValue stays 0, so this form cannot be told apart from an explicit value of 0.
     */
    public MqttOperate(String key) {
        this.operateKey = key;
    }

    public MqttOperate(String key, int value) {
        this.operateKey = key;
        this.operateValue = value;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public int getOperateValue() {
        return operateValue;
    }

    public void setOperateValue(int operateValue) {
        this.operateValue = operateValue;
    }
}
