/*
 * Pairs one gateway device with the outcome of a spoken command on it; SpeakResultManager reads
 * the device name and this result to build one reply line.
 */
package com.fenrevia.puleysmart.biz.speech;

import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.model.BaseDevice;

/**
 * The result of a spoken command on one gateway device.
 */
public class OperateDeviceResult {
    private BaseDevice device;
    private OperateResult operateResult;

    public OperateDeviceResult(BaseDevice device, OperateResult operateResult) {
        this.device = device;
        this.operateResult = operateResult;
    }

    public BaseDevice getDevice() {
        return device;
    }

    public OperateResult getOperateResult() {
        return operateResult;
    }
}
