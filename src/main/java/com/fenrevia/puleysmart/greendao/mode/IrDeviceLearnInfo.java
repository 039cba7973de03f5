/*
 * Plain mutable holder for one row, set through the full constructor or the setters and read
 * through the getters, without validation.
 */
package com.fenrevia.puleysmart.greendao.mode;

/**
 * Entity of table "IR_DEVICE_LEARN_INFO" (see IrDeviceLearnInfoDao).
 * A learned custom key of an IR device.
 */
public class IrDeviceLearnInfo {

    /**
     * Long rather than long, so null means not yet stored.
     */
    private Long id;
    /**
     * A String, while IrDeviceInfo keeps irId as an int; compare as text, so 12 must become "12".
     */
    private String irId;
    private String keyName;
    private String code;

    public IrDeviceLearnInfo() {
    }

    public IrDeviceLearnInfo(Long id, String irId, String keyName, String code) {
        this.id = id;
        this.irId = irId;
        this.keyName = keyName;
        this.code = code;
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

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
