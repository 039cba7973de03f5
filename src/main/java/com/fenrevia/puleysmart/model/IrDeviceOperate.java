package com.fenrevia.puleysmart.model;

/**
 * An IR code to send: for an IR device (scene, timer, linkage), or straight to a remote centre.
 */
public class IrDeviceOperate {
    private IrDevice irDevice;
    private IrRemote irRemote;
    /** 红外码 */
    private String code;
    /** 动作描述: "power", 或空调状态的 JSON (IrDeviceManager.getIrDesc) */
    private String irDesc;
    /** 空调码表索引 */
    private int index;

    public IrDeviceOperate(IrDevice irDevice) {
        this.irDevice = irDevice;
    }

    public IrDeviceOperate(IrDevice irDevice, String code, String irDesc) {
        this.irDevice = irDevice;
        this.code = code;
        this.irDesc = irDesc;
    }

    public IrDeviceOperate(IrRemote irRemote, String code) {
        this.irRemote = irRemote;
        this.code = code;
    }

    public IrDevice getIrDevice() {
        return irDevice;
    }

    /**
     * The remote given to the constructor, else the remote of the IR device.
     */
    public IrRemote getIrRemote() {
        if (irRemote == null && irDevice != null) {
            return irDevice.getIrRemote();
        }
        return irRemote;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIrDesc() {
        return irDesc;
    }

    public void setIrDesc(String irDesc) {
        this.irDesc = irDesc;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
