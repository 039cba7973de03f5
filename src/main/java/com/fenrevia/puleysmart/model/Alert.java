package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

/**
 * One alert raised by a sensor of a family.
 */
public class Alert {
    private int id;
    /** 传感器类型 */
    @SerializedName("dev_type")
    private String type;
    /** 设备名 */
    private String name;
    /** 秒 */
    @SerializedName("create_time")
    private int time;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }
}
