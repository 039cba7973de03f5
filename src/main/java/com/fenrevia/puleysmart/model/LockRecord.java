/*
 * Plain mutable holder for one lock opening. Every field is a String stored exactly as the caller
 * passes it, with no parsing or checks here. Time, lock name, user name and mode have both getters
 * and setters. openId and famliyid can only be set from this class; it has no getters for them.
 */
package com.fenrevia.puleysmart.model;

/**
 * One door-lock opening record, decoded from the lock's hex frame by Utils.getDoorByRecord.
 */
public class LockRecord {
    private String openId;
    private String famliyid;
    /** 开门时间 */
    private String time;
    /** 门锁名 */
    private String lockName;
    /** 开门用户名 */
    private String name;
    /** 开门方式 */
    private String mode;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setFamliyid(String famliyid) {
        this.famliyid = famliyid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
