/*
 * Names each device kind twice: as a fixed identifier string that tells device types apart, and as
 * a display name read from string resources. The identifiers are compile-time constants copied
 * into the code that uses them. Each _NAME field is computed by App.getApp().getString when the
 * interface is first initialized, which happens on the first read of a _NAME field, not of an
 * identifier.
 */
package com.fenrevia.puleysmart.constant;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;

/**
 * That first _NAME read needs App.getApp() to return a ready application, and the names stay fixed
 * from then on, so they do not follow a later language change.
 */
public interface DeviceType {
    public static final String DOOR = "door";
    public static final String WATER = "water";
    public static final String SMOKE = "smoke";  //烟感
    public static final String GAS = "gas";
    public static final String PIR = "pir";
    /**
     * Light switches are told apart by the suffix 1, 2 or 3, and each pairs with the LIGHT_n_NAME
     * of the same n.
     */
    public static final String LIGHT_1 = "light_sw_1";
    public static final String LIGHT_2 = "light_sw_2";
    public static final String LIGHT_3 = "light_sw_3";
    public static final String POWER_SW = "power_sw"; //电源开关
    public static final String DOOR_LOCK = "door_lock_1"; //门锁
    public static final String CURTAIN = "curtain";  //电动窗帘
    public static final String POSITION_CURTAIN = "position_curtain";
    public static final String ENERGY_SOCKET = "energy_sw";
    public static final String SOS = "danger_btn";
    /**
     * KEY1 to KEY4 each have a matching KEYn_NAME below; the names are listed in a different
     * order, which has no effect.
     */
    public static final String KEY1 = "key1";
    public static final String KEY2 = "key2";
    public static final String KEY3 = "key3";
    public static final String KEY4 = "key4";

    //名称
    public static final String DOOR_NAME = App.getApp().getString(R.string.door_sensor);
    public static final String WATER_NAME = App.getApp().getString(R.string.water_sensor);
    public static final String SMOKE_NAME = App.getApp().getString(R.string.smoke_sensor);
    public static final String GAS_NAME = App.getApp().getString(R.string.gas_sensor);
    public static final String PIR_NAME = App.getApp().getString(R.string.pir_sensor);
    public static final String SOS_NAME = App.getApp().getString(R.string.sos);
    public static final String LIGHT_1_NAME = App.getApp().getString(R.string.switch_1);
    public static final String LIGHT_2_NAME = App.getApp().getString(R.string.switch_2);
    public static final String LIGHT_3_NAME = App.getApp().getString(R.string.switch_3);
    public static final String POWER_SW_NAME = App.getApp().getString(R.string.socket);
    public static final String DOOR_LOCK_NAME = App.getApp().getString(R.string.door_lock);
    public static final String CURTAIN_NAME = App.getApp().getString(R.string.curtain);
    public static final String POSITION_CURTAIN_NAME = App.getApp().getString(R.string.curtain_motor);
    public static final String ENERGY_SOCKET_NAME = App.getApp().getString(R.string.energy_socket);
    public static final String KEY4_NAME = App.getApp().getString(R.string.key_4);
    public static final String KEY3_NAME = App.getApp().getString(R.string.key_3);
    public static final String KEY1_NAME = App.getApp().getString(R.string.key_1);
    public static final String KEY2_NAME = App.getApp().getString(R.string.key_2);
}
