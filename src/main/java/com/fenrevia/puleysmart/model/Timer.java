package com.fenrevia.puleysmart.model;

/**
 * A timer stored on one gateway (uuid): at its time it runs a scene, a device operation or an IR
 * code, exactly one of them.
 */
public class Timer {
    private int id;
    /** 网关 uuid */
    private String uuid;
    private Scene scene;
    private DeviceOperate deviceOperate;
    private IrDeviceOperate irDeviceOperate;

    public Timer(int id, String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public DeviceOperate getDeviceOperate() {
        return deviceOperate;
    }

    public void setDeviceOperate(DeviceOperate deviceOperate) {
        this.deviceOperate = deviceOperate;
    }

    public IrDeviceOperate getIrDeviceOperate() {
        return irDeviceOperate;
    }

    public void setIrDeviceOperate(IrDeviceOperate irDeviceOperate) {
        this.irDeviceOperate = irDeviceOperate;
    }
}
