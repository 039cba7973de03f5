/*
 * Remote panel for a TV infrared device: startIntent opens it with the device under the "ir"
 * extra, and getKeys supplies its command keys.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;

import com.fenrevia.puleysmart.constant.IrCmd;
import com.fenrevia.puleysmart.model.IrDevice;

/**
 * 电视遥控面板
 */
public class TvActivity extends IrPanelActivity {

    /**
     * Fourteen keys; unlike the set-top box list, this one has SIGNAL and puts MENU near the end,
     * just before BACK.
     */
    private static final String[] KEYS = {IrCmd.POWER, IrCmd.MUTE, IrCmd.SIGNAL, IrCmd.VOL_UP, IrCmd.UP, IrCmd.CH_UP,
            IrCmd.LEFT, IrCmd.OK, IrCmd.RIGHT, IrCmd.VOL_DOWN, IrCmd.DOWN, IrCmd.CH_DOWN, IrCmd.MENU, IrCmd.BACK};

    public static void startIntent(Context context, IrDevice irDevice) {
        Intent intent = new Intent(context, TvActivity.class);
        intent.putExtra("ir", irDevice);
        context.startActivity(intent);
    }

    @Override
    String[] getKeys() {
        return KEYS;
    }
}
