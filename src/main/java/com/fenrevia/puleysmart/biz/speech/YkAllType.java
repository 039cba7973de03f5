package com.fenrevia.puleysmart.biz.speech;

/**
 * Spoken names of one kind of remote-controlled appliance and its type codes (index 1 is the
 * IrDeviceType tid; the catch-all entry lists every code).
 */
public class YkAllType {
    private String[] name;
    private String[] type;

    public String[] getName() {
        return name;
    }

    public void setName(String[] name) {
        this.name = name;
    }

    public String[] getType() {
        return type;
    }

    public void setType(String[] type) {
        this.type = type;
    }
}
