package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ManageBaseAdapter;
import com.fenrevia.puleysmart.biz.manager.CameraManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Every device of the current family in one list: each gateway with its devices, then each IR remote
 * centre with its infrared devices, then the cameras. A tap opens the management screen of that device;
 * the title's button opens the gateways.
 */
public class ManageAllActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_all);
        RecyclerView manageAllList = findViewById(R.id.manage_all_list);
        ManageBaseAdapter adapter = new ManageBaseAdapter(this, getAllDevices());
        // Set before the rows exist: the adapter reads its listener when it creates a row.
        adapter.setOnItemObjectClickListener(object -> {
            if (object instanceof BaseDevice) {
                Intent intent = new Intent(this, DeviceDetailActivity.class);
                intent.putExtra("mac", ((BaseDevice) object).getMac());
                intent.putExtra("devIndex", ((BaseDevice) object).getDevIndex());
                startActivity(intent);
            } else if (object instanceof IrDevice) {
                IrDeviceManageActivity.startIntent(this, ((IrDevice) object).getId());
            } else if (object instanceof IrRemote) {
                IrRemoteManageActivity.startIntent(this, ((IrRemote) object).getUuid());
            } else if (object instanceof HxCamera) {
                CameraManager.setCurrentManageCamera(object);
                CameraManageDetailActivity.startIntent(this);
            }
        });
        ((HorizontalTitleLayout) findViewById(R.id.titleLayout)).setRightOnclick(v -> startActivity(ManageGatewayActivity.class));
        manageAllList.setLayoutManager(new LinearLayoutManager(this));
        manageAllList.setAdapter(adapter);
    }

    private List<Object> getAllDevices() {
        List<Object> list = new ArrayList<>();
        for (Gateway gateway : GatewayManager.getGateways()) {
            list.add(gateway);
            list.addAll(gateway.getDevices());
        }
        // Each remote centre, then its IR devices; the adapter shows a device's room and remote, so both must be known.
        List<Object> irDevices = new ArrayList<>();
        for (IrRemote irRemote : IrRemoteManager.getIrRemotes()) {
            irDevices.add(irRemote);
            for (IrDevice irDevice : irRemote.getIrDevices()) {
                if (irDevice.getRoom() != null && irDevice.getIrRemote() != null) {
                    irDevices.add(irDevice);
                }
            }
        }
        if (!irDevices.isEmpty()) {
            list.add(getString(R.string.manage_ir_title));
            list.addAll(irDevices);
        }
        List<Object> cameras = new ArrayList<>();
        for (Object camera : CameraManager.getCameras()) {
            if (camera instanceof HxCamera) {
                cameras.add(camera);
            }
        }
        if (!cameras.isEmpty()) {
            list.add(getString(R.string.manage_camera_title));
            list.addAll(cameras);
        }
        return list;
    }
}
