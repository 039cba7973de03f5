/*
 * Plain mutable holder for one row, with all fields set through the full constructor or the
 * setters. remoteUuid ties a device to a cached remote centre, and irId and type are ints.
 */
package com.fenrevia.puleysmart.greendao.mode;

/**
 * Entity of table "IR_DEVICE_INFO" (see IrDeviceInfoDao).
 * An IR device of a cached remote centre (remoteUuid), see IrRemoteInfo.
 */
public class IrDeviceInfo {

    /**
     * Long rather than long, so null means the row has not been stored.
     */
    private Long id;
    private String familyId;
    private String remoteUuid;
    /**
     * An int here, while IrDeviceLearnInfo holds irId as a String, so matching the two needs a
     * conversion such as 12 to "12".
     */
    private int irId;
    private String name;
    /**
     * Defaults to 0 on an object built with the empty constructor.
     */
    private int type;
    private String modelId;
    /**
     * Stored as one String; the name is kept as spelled.
     */
    private String keySquency;

    public IrDeviceInfo() {
    }

    public IrDeviceInfo(Long id, String familyId, String remoteUuid, int irId, String name, int type, String modelId, String keySquency) {
        this.id = id;
        this.familyId = familyId;
        this.remoteUuid = remoteUuid;
        this.irId = irId;
        this.name = name;
        this.type = type;
        this.modelId = modelId;
        this.keySquency = keySquency;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFamilyId() {
        return familyId;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public String getRemoteUuid() {
        return remoteUuid;
    }

    public void setRemoteUuid(String remoteUuid) {
        this.remoteUuid = remoteUuid;
    }

    public int getIrId() {
        return irId;
    }

    public void setIrId(int irId) {
        this.irId = irId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getKeySquency() {
        return keySquency;
    }

    public void setKeySquency(String keySquency) {
        this.keySquency = keySquency;
    }
}
