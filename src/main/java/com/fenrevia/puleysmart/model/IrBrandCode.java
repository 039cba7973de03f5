package com.fenrevia.puleysmart.model;

/**
 * The IR code of one key (kfid) in a brand model.
 */
public class IrBrandCode {
    /** 按键 id */
    private String kfid;
    private String code;

    public String getKfid() {
        return kfid;
    }

    public String getCode() {
        return code;
    }
}
