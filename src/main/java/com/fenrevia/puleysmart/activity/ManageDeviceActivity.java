package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ManageBaseAdapter;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理: each gateway followed by its devices; a tap on a device opens its details.
 */
public class ManageDeviceActivity extends BaseActivity {

    private List<Object> list = new ArrayList<>();
    private ManageBaseAdapter adapter;
    private View layoutNoData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((HorizontalTitleLayout) findViewById(R.id.titleLayout)).setTitleContent(R.string.manage_device);
        layoutNoData = findViewById(R.id.layoutNoData);
        RecyclerView rvDevice = findViewById(R.id.rvList);
        rvDevice.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ManageBaseAdapter(this, list);
        adapter.setOnItemObjectClickListener(object -> {
            BaseDevice device = (BaseDevice) object;
            startActivity(new Intent(this, DeviceDetailActivity.class)
                    .putExtra("mac", device.getMac()).putExtra("devIndex", device.getDevIndex()));
        });
        rvDevice.setAdapter(adapter);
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
        layoutNoData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
