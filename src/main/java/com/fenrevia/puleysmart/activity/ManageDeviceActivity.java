/*
 * Lists each gateway followed by its devices, rebuilt from GatewayManager on every resume so that
 * changes made on the detail screen show on return. A tap on a device opens DeviceDetailActivity
 * with its mac and devIndex.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ManageBaseAdapter;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.Gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理: each gateway followed by its devices; a tap on a device opens its details.
 */
public class ManageDeviceActivity extends TitleListActivity {

    /**
     * The adapter is built on this same list, so onResume refills it in place and then notifies
     * the adapter.
     */
    private List<Object> list = new ArrayList<>();
    private ManageBaseAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ManageBaseAdapter(this, list);
        adapter.setOnItemObjectClickListener(object -> {
            BaseDevice device = (BaseDevice) object;
            startActivity(new Intent(this, DeviceDetailActivity.class)
                    .putExtra("mac", device.getMac()).putExtra("devIndex", device.getDevIndex()));
        });
        setList(R.string.manage_device, adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        list.clear();
        for (Gateway gateway : GatewayManager.getGateways()) {
            list.add(gateway);
            list.addAll(gateway.getDevices());
        }
        adapter.notifyDataSetChanged();
        // Shows the empty view when no gateway exists.
        showEmpty(list.isEmpty());
    }
}
