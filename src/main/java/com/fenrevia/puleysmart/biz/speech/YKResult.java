/*
 * Pairs an OperateResult with a list of IrDevice entries, so one method can return both at once.
 */
package com.fenrevia.puleysmart.biz.speech;

import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.model.IrDevice;

import java.util.ArrayList;

public class YKResult {
    private OperateResult operateResult;
    /**
     * Starts as an empty list, so getYkModels returns a usable list even if setYkModels is never
     * called; operateResult has no default and stays null until set.
     */
    private ArrayList<IrDevice> ykModels=new ArrayList<>();

    public YKResult() {
    }

    public ArrayList<IrDevice> getYkModels() {
        return ykModels;
    }

    public void setYkModels(ArrayList<IrDevice> ykModels) {
        this.ykModels = ykModels;
    }

    public OperateResult getOperateResult() {
        return operateResult;
    }

    public void setOperateResult(OperateResult operateResult) {
        this.operateResult = operateResult;
    }
}
