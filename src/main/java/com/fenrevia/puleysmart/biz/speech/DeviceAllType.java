package com.fenrevia.puleysmart.biz.speech;

/**
 * Spoken names of one kind of gateway device and the device types (DeviceType) it covers.
 */
public class DeviceAllType {
    private String[] name;
    private String[] type;

    public DeviceAllType(String[] name, String[] type) {
        this.name = name;
        this.type = type;
    }

    public String[] getName() {
        return name;
    }

    public String[] getType() {
        return type;
    }
}
