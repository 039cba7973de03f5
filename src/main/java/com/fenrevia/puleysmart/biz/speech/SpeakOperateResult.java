package com.fenrevia.puleysmart.biz.speech;

/**
 * One result of a spoken command: either a device result or a remote result is set.
 */
public class SpeakOperateResult {
    private OperateDeviceResult operateDeviceResult;
    private OperateYKResult operateYKResult;

    public OperateDeviceResult getOperateDeviceResult() {
        return operateDeviceResult;
    }

    public void setOperateDeviceResult(OperateDeviceResult operateDeviceResult) {
        this.operateDeviceResult = operateDeviceResult;
    }

    public OperateYKResult getOperateYKResult() {
        return operateYKResult;
    }

    public void setOperateYKResult(OperateYKResult operateYKResult) {
        this.operateYKResult = operateYKResult;
    }
}
