package com.fenrevia.puleysmart.model;

/**
 * An operation value (0 off / 1 on, curtain 2 stop) to apply to a gateway sub-device.
 */
public class DeviceOperate {
    private BaseDevice device;
    private int operate;

    public DeviceOperate(BaseDevice device) {
        this.device = device;
    }

    public DeviceOperate(BaseDevice device, int operate) {
        this.device = device;
        this.operate = operate;
    }

    public BaseDevice getDevice() {
        return device;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }
}
