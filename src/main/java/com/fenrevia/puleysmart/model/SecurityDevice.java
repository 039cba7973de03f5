/*
 * BaseDevice subclass that adds an alert flag and a linkage-mode int, which start as false and 0.
 * Its constructor passes every argument unchanged to BaseDevice.
 */
package com.fenrevia.puleysmart.model;

/**
 * 安防子设备,报警开关用
 */
public class SecurityDevice extends BaseDevice {

    private boolean alert;
    private int linkageMode;

    public SecurityDevice(String name, String type, String mac, Gateway gateway, String protocol) {
        super(name, type, mac, gateway, protocol);
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public int getLinkageMode() {
        return linkageMode;
    }

    public void setLinkageMode(int linkageMode) {
        this.linkageMode = linkageMode;
    }
}
