/*
 * Holds the saved air conditioner panel state of one IR device as strings: power, temperature,
 * mode, sweep, speed, last key and temp_f. The accessors do no parsing or checking, so callers
 * convert numbers themselves, and any field stays null until it is set.
 */
package com.fenrevia.puleysmart.model;

/**
 * Saved air conditioner panel state of one IR device, every value as text (model twin of
 * greendao.mode.AirOperateInfo).
 */
public class AirOperate {
    /**
     * Identifies the IR device this saved state belongs to.
     */
    private String irId;
    private String name;
    /**
     * Kept as text and never converted here, so a caller that needs a number must parse it and
     * handle null.
     */
    private String onoff;
    private String temp;
    private String mode;
    /** 风向 */
    private String sweep;
    /** 风速 */
    private String speed;
    private String key;
    private String temp_f;

    public String getIrId() {
        return irId;
    }

    public void setIrId(String irId) {
        this.irId = irId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnoff() {
        return onoff;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public String getTemp() {
        return temp;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getSweep() {
        return sweep;
    }

    public void setSweep(String sweep) {
        this.sweep = sweep;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTemp_f() {
        return temp_f;
    }

    public void setTemp_f(String temp_f) {
        this.temp_f = temp_f;
    }
}
