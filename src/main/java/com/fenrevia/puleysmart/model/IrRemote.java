package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 红外遥控中心 (IR remote centre) and the IR devices learned on it; parsed by Gson from getRemote.
 */
public class IrRemote {
    private int id;
    private String uuid;
    private String mac;
    private String name;
    /** 1 在线, 0 离线 */
    private int online;
    @SerializedName("fw_ver")
    private String fwVer;
    @SerializedName("ir")
    private List<IrDevice> irDevices = Collections.synchronizedList(new ArrayList<IrDevice>());

    public IrRemote() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public boolean isOnline() {
        return online == 1;
    }

    public String getFwVer() {
        return fwVer;
    }

    public void setFwVer(String fwVer) {
        this.fwVer = fwVer;
    }

    /**
     * Gson leaves the list null when the JSON has no "ir" key; an empty list is returned then.
     */
    public List<IrDevice> getIrDevices() {
        if (irDevices == null) {
            irDevices = Collections.synchronizedList(new ArrayList<IrDevice>());
        }
        return irDevices;
    }
}
