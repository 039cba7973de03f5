package com.fenrevia.puleysmart.biz.speech;

import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.model.IrDevice;

/**
 * The result of a spoken command on one remote-controlled appliance; a null result means the
 * command did not fit the appliance's mode.
 */
public class OperateYKResult {
    private IrDevice ykModel;
    private OperateResult operateResult;

    public OperateYKResult(IrDevice ykModel, OperateResult operateResult) {
        this.ykModel = ykModel;
        this.operateResult = operateResult;
    }

    public IrDevice getYkModel() {
        return ykModel;
    }

    public OperateResult getOperateResult() {
        return operateResult;
    }
}
