package com.fenrevia.puleysmart.greendao.mode;

/**
 * Entity of table "IR_DATA_INFO" (see IrDataInfoDao): the code (keyvalue) of one key name of an IR device
 * (iid = IR device id, modeid = model id), downloaded for its model or learned.
 */
public class IrDataInfo {

    private Long id;
    private String iid;
    private String key;
    private String modeid;
    private String keyvalue;

    public IrDataInfo() {
    }

    public IrDataInfo(Long id, String iid, String key, String modeid, String keyvalue) {
        this.id = id;
        this.iid = iid;
        this.key = key;
        this.modeid = modeid;
        this.keyvalue = keyvalue;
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

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getModeid() {
        return modeid;
    }

    public void setModeid(String modeid) {
        this.modeid = modeid;
    }

    public String getKeyvalue() {
        return keyvalue;
    }

    public void setKeyvalue(String keyvalue) {
        this.keyvalue = keyvalue;
    }
}
