/*
 * Maps an integer outcome code from a device operation to a localized message string. Each
 * instance loads every message from the application's string resources while its fields are
 * initialized. The constructor then picks the message that matches its code, and the two getters
 * return the code and message unchanged.
 */
package com.fenrevia.puleysmart.biz;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;

public class OperateResult {

    /**
     * These are the outcome codes the constructor recognizes; their values run from -1 to 13, and
     * no constant uses 10.
     */
    public static final int SUCCESS = 1;
    public static final int EXCEPTION = -1;
    public static final int ALREADY_OPEN = 2;
    public static final int ALREADY_CLOSE = 3;
    public static final int CANT_CLOSE_DOOR_LOCK = 4;
    public static final int OFFLINE = 5;
    public static final int GATEWAY_OFFLINE = 6;
    public static final int MQTT_EXCEPTION = 0;
    public static final int CANT_CLOSE_FOR_SECURITY = 7;
    public static final int YK_OFFLINE = 8;
    public static final int IR_CODE_NULL = 9;
    public static final int GW_VERSION_LOW = 11;
    public static final int CANT_OPERATE_KEY_4 = 12;
    public static final int IR_CODE_DOWNLOAD = 13;

    /**
     * Stored exactly as passed, even when no description matches it.
     */
    private int code;
    private String description;
    /**
     * Instance initializers run before the constructor body, so every message is already loaded
     * when the switch reads it. Each one needs App.getApp() to be available and is resolved in the
     * locale that is current when the object is built.
     */
    private final String EXCEPTION_DESC = App.getApp().getString(R.string.operate_exception);
    private final String MQTT_EXCEPTION_DESC = App.getApp().getString(R.string.mqtt_exception);
    private final String SUCCESS_DESC = App.getApp().getString(R.string.operate_success);
    private final String ALREADY_OPEN_DESC = App.getApp().getString(R.string.already_open);
    private final String ALREADY_CLOSE_DESC = App.getApp().getString(R.string.already_close);
    private final String CANT_CLOSE_DOOR_LOCK_DESC = App.getApp().getString(R.string.not_close_lock);
    private final String OFFLINE_DESC = App.getApp().getString(R.string.device_offline);
    private final String GATEWAY_OFFLINE_DESC = App.getApp().getString(R.string.gateway_offline);
    private final String CANT_CLOSE_FOR_SECURITY_DESC = App.getApp().getString(R.string.not_close_sensor);
    private final String YK_OFFLINE_DESC = App.getApp().getString(R.string.ir_remote_offline);
    private final String IR_CODE_NULL_DESC = App.getApp().getString(R.string.ir_code_null);
    private final String GW_VERSION_LOW_DESC = App.getApp().getString(R.string.gateway_version_low);
    private final String CANT_OPERATE_KEY_4_DESC = App.getApp().getString(R.string.not_operate_key);
    private final String IR_CODE_DOWNLOAD_DESC = App.getApp().getString(R.string.ir_code_download);

    public OperateResult(int code) {
        this.code = code;
        // Picks the message for the code. For example, new OperateResult(5) gets the
        // device-offline string, while any other code, such as 10, matches no case and leaves
        // description null.
        switch (code){
            case EXCEPTION:
                description = EXCEPTION_DESC;
                break;
            case MQTT_EXCEPTION:
                description = MQTT_EXCEPTION_DESC;
                break;
            case SUCCESS:
                description = SUCCESS_DESC;
                break;
            case ALREADY_OPEN:
                description = ALREADY_OPEN_DESC;
                break;
            case ALREADY_CLOSE:
                description = ALREADY_CLOSE_DESC;
                break;
            case CANT_CLOSE_DOOR_LOCK:
                description = CANT_CLOSE_DOOR_LOCK_DESC;
                break;
            case OFFLINE:
                description = OFFLINE_DESC;
                break;
            case GATEWAY_OFFLINE:
                description = GATEWAY_OFFLINE_DESC;
                break;
            case CANT_CLOSE_FOR_SECURITY:
                description = CANT_CLOSE_FOR_SECURITY_DESC;
                break;
            case YK_OFFLINE:
                description = YK_OFFLINE_DESC;
                break;
            case IR_CODE_NULL:
                description = IR_CODE_NULL_DESC;
                break;
            case GW_VERSION_LOW:
                description = GW_VERSION_LOW_DESC;
                break;
            case CANT_OPERATE_KEY_4:
                description = CANT_OPERATE_KEY_4_DESC;
                break;
            case IR_CODE_DOWNLOAD:
                description = IR_CODE_DOWNLOAD_DESC;
                break;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Null when the code matched no case in the constructor.
     */
    public String getDescription() {
        return description;
    }
}
