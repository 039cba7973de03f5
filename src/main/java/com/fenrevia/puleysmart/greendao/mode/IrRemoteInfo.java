/*
 * Plain mutable holder for one row, set through the full constructor or the setters. remoteId and
 * online are ints and so can never be null, and id stays null until the row is stored.
 */
package com.fenrevia.puleysmart.greendao.mode;

/**
 * Entity of table "IR_REMOTE_INFO" (see IrRemoteInfoDao).
 * An IR remote centre of a family, cached from getRemote (DaoHelper.insertIrRemoteData).
 */
public class IrRemoteInfo {

    /**
     * Long rather than long, so null means the row has not been stored.
     */
    private Long id;
    private String familyId;
    /**
     * Together with familyId, this must be unique per row under the table's unique index.
     */
    private int remoteId;
    /**
     * Matched by IrDeviceInfo.remoteUuid to find a centre's devices.
     */
    private String uuid;
    private String mac;
    private String name;
    /**
     * An int that defaults to 0 on an object built with the empty constructor.
     */
    private int online;
    private String fwVer;

    public IrRemoteInfo() {
    }

    /**
     * Assigns all eight fields as given, nulls included.
     */
    public IrRemoteInfo(Long id, String familyId, int remoteId, String uuid, String mac, String name, int online, String fwVer) {
        this.id = id;
        this.familyId = familyId;
        this.remoteId = remoteId;
        this.uuid = uuid;
        this.mac = mac;
        this.name = name;
        this.online = online;
        this.fwVer = fwVer;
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

    public int getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }
}
