package com.fenrevia.puleysmart.biz.speech;

import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.IrDevice;

import java.util.List;

/**
 * One target of a spoken command: a single device, a list of devices, a single remote-controlled
 * appliance or a list of them (the other three stay null), plus the action.
 */
public class OperateDevice {
    private BaseDevice device;
    private List<BaseDevice> devices;
    private IrDevice ykModel;
    private List<IrDevice> ykModels;
    private Action action;

    public OperateDevice(Action action) {
        this.action = action;
    }

    public BaseDevice getDevice() {
        return device;
    }

    public void setDevice(BaseDevice device) {
        this.device = device;
    }

    public List<BaseDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<BaseDevice> devices) {
        this.devices = devices;
    }

    public IrDevice getYkModel() {
        return ykModel;
    }

    public void setYkModel(IrDevice ykModel) {
        this.ykModel = ykModel;
    }

    public List<IrDevice> getYkModels() {
        return ykModels;
    }

    public void setYkModels(List<IrDevice> ykModels) {
        this.ykModels = ykModels;
    }

    public Action getAction() {
        return action;
    }
}
