package com.fenrevia.puleysmart.model;

/**
 * A timer kept by a Wi-Fi socket: at time (epoch seconds) set the socket to value (1 on, 0 off).
 */
public class WifiSocketTimer {
    private WifiSocket wifiSocket;
    private long time;
    private int value;

    public WifiSocketTimer(WifiSocket wifiSocket, long time, int value) {
        this.wifiSocket = wifiSocket;
        this.time = time;
        this.value = value;
    }

    public WifiSocket getWifiSocket() {
        return wifiSocket;
    }

    public long getTime() {
        return time;
    }

    public int getValue() {
        return value;
    }
}
