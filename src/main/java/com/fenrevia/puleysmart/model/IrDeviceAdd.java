package com.fenrevia.puleysmart.model;

/**
 * An IR device type offered when adding an IR device: type id (tid), label and icon.
 */
public class IrDeviceAdd {
    private int type;
    private String name;
    private int icon;

    public IrDeviceAdd(int type, String name, int icon) {
        this.type = type;
        this.name = name;
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
