/*
 * Builds a pick list of gateway devices and, except for trigger picks, each IR remote with its IR
 * devices. The choice is recorded as selection flags inside GatewayManager and IrRemoteManager
 * rather than in the result. In single-pick modes a tap clears all selections, finishes with the
 * device kind, then marks the tapped device. In scene mode both hooks do nothing, and the confirm
 * button finishes with devType 1.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ChooseDeviceAdapter;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择设备. Extras: "type" 1 scene devices (several, confirmed with the title button), 2 the device
 * a timer or linkage operates, 4 the device that triggers a linkage (2 and 4 take one device and
 * return at once); "uuid" keeps to one gateway; "clear" drops earlier picks; "exceptMac" and
 * "exceptIndex" leave one device out. The picks stay selected in GatewayManager and
 * IrRemoteManager; the result carries "devType" 1 (gateway device) or 2 (IR device).
 */
public class PickDeviceActivity extends TitleListActivity {

    public static final int TYPE_SCENE = 1;
    public static final int TYPE_OPERATE = 2;
    public static final int TYPE_CONDITION = 4;

    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing type means scene mode.
        type = intent.getIntExtra("type", TYPE_SCENE);
        String uuid = intent.getStringExtra("uuid");
        if (intent.getBooleanExtra("clear", false)) {
            GatewayManager.clearSelect();
            IrRemoteManager.clearSelect();
        }
        // Trigger picks read the condition devices; other picks read the combo devices, of one
        // gateway when uuid is given and of all gateways otherwise.
        List<Object> devices = type == TYPE_CONDITION ? GatewayManager.getConditionDevice(uuid)
                : uuid == null ? GatewayManager.getComboDevice() : GatewayManager.getComboDevice(uuid);
        if (devices == null) {
            devices = new ArrayList<>();
        }
        String exceptMac = intent.getStringExtra("exceptMac");
        // Without exceptMac, only a device with a null mac and index 0 matches and is removed.
        int exceptIndex = intent.getIntExtra("exceptIndex", 0);
        // Removes through the iterator so the list can shrink while it is being walked.
        for (Iterator<Object> it = devices.iterator(); it.hasNext(); ) {
            Object item = it.next();
            if (item instanceof BaseDevice && TextUtils.equals(((BaseDevice) item).getMac(), exceptMac)
                    && ((BaseDevice) item).getDevIndex() == exceptIndex) {
                it.remove();
            }
        }
        List<Object> irDevices = new ArrayList<>();
        if (type != TYPE_CONDITION) {
            for (IrRemote irRemote : IrRemoteManager.getIrRemotes()) {
                // Remotes with no IR devices get no header row.
                if (!irRemote.getIrDevices().isEmpty()) {
                    irDevices.add(irRemote);
                    irDevices.addAll(irRemote.getIrDevices());
                }
            }
        }

        setList(R.string.choose_device, new ChooseDeviceAdapter(devices, irDevices, this) {
            @Override
            public void onChooseDev(BaseDevice device) {
                if (type != TYPE_SCENE) {
                    pickOne(1);
                    // Set after pickOne so that its clearSelect does not undo this pick; finish
                    // only schedules the close, so this line still runs.
                    device.setSelect(true);
                }
            }

            @Override
            public void onChooseIr(IrDevice device) {
                if (type != TYPE_SCENE) {
                    pickOne(2);
                    device.setSelect(true);
                }
            }
        });
        // The confirm button shows only in scene mode, where several devices may be chosen before
        // finishing.
        titleLayout.setRightBackText(R.string.confirm, type == TYPE_SCENE ? View.VISIBLE : View.GONE);
        titleLayout.setRightOnclick(v -> finishPick(1));
        // Shows the empty view only when neither list has a row.
        showEmpty(devices.isEmpty() && irDevices.isEmpty());
    }

    /**
     * A single pick replaces every earlier one.
     */
    private void pickOne(int devType) {
        GatewayManager.clearSelect();
        IrRemoteManager.clearSelect();
        finishPick(devType);
    }

    private void finishPick(int devType) {
        setResult(RESULT_OK, new Intent().putExtra("devType", devType));
        finish();
    }
}
