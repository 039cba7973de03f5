/*
 * Plain mutable holder for one row: all fields are set through the full constructor or the setters
 * and read back through the getters, with no checks, so any field may be null.
 */
package com.fenrevia.puleysmart.greendao.mode;

/**
 * Entity of table "AIR_DATA_INFO" (see AirDataInfoDao).
 * One AC code of a model, keyed by IR device id, model id and table index (IrRemoteOperatorManager.getAirIndex).
 */
public class AirDataInfo {

    /**
     * Long rather than long, so null can mean the row is not stored yet.
     */
    private Long id;
    private String iid;
    private String modeid;
    /**
     * Kept as a String, so comparing values as text orders "10" before "9"; parse before any
     * numeric use.
     */
    private String index;
    private String code;

    public AirDataInfo() {
    }

    public AirDataInfo(Long id, String iid, String modeid, String index, String code) {
        this.id = id;
        this.iid = iid;
        this.modeid = modeid;
        this.index = index;
        this.code = code;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIid() {
        return iid;
    }

    public void setIid(String iid) {
        this.iid = iid;
    }

    public String getModeid() {
        return modeid;
    }

    public void setModeid(String modeid) {
        this.modeid = modeid;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
