/*
 * Pairs a WifiDevice with an int operation code; they stay null and 0 until the setters fill them.
 */
package com.fenrevia.puleysmart.model;

public class WifiDeviceOperate {
    /**
     * wifi设备
     */
    private WifiDevice wifiDevice;
    /**
     * 操作
     */
    private int operate;

    public WifiDevice getWifiDevice() {
        return wifiDevice;
    }

    public void setWifiDevice(WifiDevice wifiDevice) {
        this.wifiDevice = wifiDevice;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }
}
