/*
 * Plain mutable holder for one row, set through the full constructor or the setters. Unlike most
 * entities here its id is a primitive, and the two int fields match NOT NULL INTEGER columns.
 */
package com.fenrevia.puleysmart.greendao.mode;

/**
 * Entity of table "formats" (see FormatsInfoDao). The table is created by MyOpenHelper, not DaoMaster.
 */
public class FormatsInfo {

    /**
     * Primitive long, so there is no null state: a new object has id 0 until one is set, and two
     * unsaved objects share that value.
     */
    private long id;
    /**
     * fid and device_id are ints and default to 0 when not set.
     */
    private int fid;
    private int device_id;
    /**
     * The String fields may be null and are stored as NULL.
     */
    private String format_name;
    private String format_string;
    private String c3rv;
    private String matchs;

    public FormatsInfo() {
    }

    public FormatsInfo(long id, int fid, int device_id, String format_name, String format_string, String c3rv, String matchs) {
        this.id = id;
        this.fid = fid;
        this.device_id = device_id;
        this.format_name = format_name;
        this.format_string = format_string;
        this.c3rv = c3rv;
        this.matchs = matchs;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public String getFormat_name() {
        return format_name;
    }

    public void setFormat_name(String format_name) {
        this.format_name = format_name;
    }

    public String getFormat_string() {
        return format_string;
    }

    public void setFormat_string(String format_string) {
        this.format_string = format_string;
    }

    public String getC3rv() {
        return c3rv;
    }

    public void setC3rv(String c3rv) {
        this.c3rv = c3rv;
    }

    public String getMatchs() {
        return matchs;
    }

    public void setMatchs(String matchs) {
        this.matchs = matchs;
    }
}
