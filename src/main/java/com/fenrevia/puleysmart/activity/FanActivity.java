/*
 * Fan remote panel: gives IrPanelActivity its five key names, one button each, and starts with the
 * IR device under the "ir" extra that the panel reads.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;

import com.fenrevia.puleysmart.constant.IrCmd;
import com.fenrevia.puleysmart.model.IrDevice;

/**
 * 风扇遥控面板
 */
public class FanActivity extends IrPanelActivity {

    private static final String[] KEYS = {IrCmd.POWER, IrCmd.SPEED, IrCmd.WAVE, IrCmd.WIND, IrCmd.TIME};

    public static void startIntent(Context context, IrDevice irDevice) {
        Intent intent = new Intent(context, FanActivity.class);
        intent.putExtra("ir", irDevice);
        context.startActivity(intent);
    }

    @Override
    String[] getKeys() {
        return KEYS;
    }
}
