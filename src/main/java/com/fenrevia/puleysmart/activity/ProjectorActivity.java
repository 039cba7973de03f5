/*
 * Remote-control panel for an IR projector. startIntent passes the IrDevice as the "ir" extra, and
 * IrPanelActivity builds the panel from the commands getKeys returns.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;

import com.fenrevia.puleysmart.constant.IrCmd;
import com.fenrevia.puleysmart.model.IrDevice;

/**
 * 投影仪遥控面板
 */
public class ProjectorActivity extends IrPanelActivity {

    /**
     * The panel's command list, in the order the base panel receives it.
     */
    private static final String[] KEYS = {IrCmd.POWER, IrCmd.SIGNAL, IrCmd.MENU, IrCmd.VOL_UP, IrCmd.UP, IrCmd.PIC_UP,
            IrCmd.LEFT, IrCmd.OK, IrCmd.RIGHT, IrCmd.VOL_DOWN, IrCmd.DOWN, IrCmd.PIC_DOWN, IrCmd.BACK};

    public static void startIntent(Context context, IrDevice irDevice) {
        Intent intent = new Intent(context, ProjectorActivity.class);
        intent.putExtra("ir", irDevice);
        context.startActivity(intent);
    }

    @Override
    String[] getKeys() {
        return KEYS;
    }
}
