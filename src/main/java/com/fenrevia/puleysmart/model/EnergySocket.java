/*
 * Extends BaseDevice with metering readings and two switch settings. Current, voltage and power
 * are kept as strings without parsing, and enableBtn and statusAfterOn are ints that default to 0
 * until set.
 */
package com.fenrevia.puleysmart.model;

/**
 * 计量插座: a socket that also reports current, voltage and power.
 */
public class EnergySocket extends BaseDevice {
    private String current;
    private String voltage;
    private String power;
    /** 按键锁, JSON "Enable_Btn": 0 按键可用, 1 按键禁用 */
    private int enableBtn;
    /** 断电恢复后的状态, JSON "Status_after_on": 1 重新打开 */
    private int statusAfterOn;

    /**
     * The only constructor, so code that creates an EnergySocket directly always passes a gateway
     * argument, which may still be null.
     */
    public EnergySocket(String name, String type, String mac, Gateway gateway, String protocol) {
        super(name, type, mac, gateway, protocol);
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public int getEnableBtn() {
        return enableBtn;
    }

    public void setEnableBtn(int enableBtn) {
        this.enableBtn = enableBtn;
    }

    public int getStatusAfterOn() {
        return statusAfterOn;
    }

    public void setStatusAfterOn(int statusAfterOn) {
        this.statusAfterOn = statusAfterOn;
    }
}
