/*
 * Plain mutable holder for one row, with every value set through the full constructor or the
 * setters and read through the getters, without validation. All panel values are strings, so a
 * null field simply means it was never set.
 */
package com.fenrevia.puleysmart.greendao.mode;

/**
 * Entity of table "AIR_OPERATE_INFO" (see AirOperateInfoDao).
 * Last panel state of one air conditioner, one row per IR device id.
 */
public class AirOperateInfo {

    /**
     * Long rather than long, so null means the row has not been stored.
     */
    private Long id;
    private String irId;
    private String name;
    /**
     * onoff, temp, mode, sweep and speed are all Strings; code that compares or adjusts them must
     * parse them first, for example turning "26" into 26.
     */
    private String onoff;
    private String temp;
    private String mode;
    private String sweep;
    private String speed;
    /**
     * Independent of the other panel fields; setting it changes nothing else.
     */
    private String key;
    /**
     * Separate from temp: updating one never updates the other, so callers that change one must
     * keep the pair consistent themselves.
     */
    private String temp_f;

    public AirOperateInfo() {
    }

    /**
     * Assigns all ten fields as given, nulls included.
     */
    public AirOperateInfo(Long id, String irId, String name, String onoff, String temp, String mode, String sweep, String speed, String key, String temp_f) {
        this.id = id;
        this.irId = irId;
        this.name = name;
        this.onoff = onoff;
        this.temp = temp;
        this.mode = mode;
        this.sweep = sweep;
        this.speed = speed;
        this.key = key;
        this.temp_f = temp_f;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
