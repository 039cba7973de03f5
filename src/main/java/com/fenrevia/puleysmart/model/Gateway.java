/*
 * Represents one gateway with its name, MAC, firmware version, online flag, update flag and
 * sub-device list. The list is created once and wrapped by Collections.synchronizedList, and
 * getDevices returns that same instance, so callers add and remove devices in place. Iterating it
 * still needs a synchronized block on the list.
 */
package com.fenrevia.puleysmart.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An RF gateway of the current family and the sub-devices it reports.
 */
public class Gateway {
    private String uuid;
    private String name;
    private String mac;
    /** 网关软件版本号, 如 "1.2.0" */
    private String softwareVer = "";
    /** 1 在线, 0 离线 */
    private int online;
    /** 升级中 */
    private boolean updating;
    private List<BaseDevice> devices = Collections.synchronizedList(new ArrayList<BaseDevice>());

    public Gateway(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSoftwareVer() {
        return softwareVer;
    }

    public void setSoftwareVer(String softwareVer) {
        this.softwareVer = softwareVer;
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

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public List<BaseDevice> getDevices() {
        return devices;
    }
}
