package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.widget.MAlertDialog;

/**
 * 设备详情 (extras "mac", "devIndex"): name, room, gateway, mac and state; the master or an admin can
 * remove the device from its gateway.
 */
public class DeviceDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        BaseDevice device = GatewayManager.getDevice(getIntent().getStringExtra("mac"), getIntent().getIntExtra("devIndex", 0));
        if (device == null) {
            finish();
            return;
        }
        TextView tvInfo = findViewById(R.id.tvInfo);
        tvInfo.setText(getString(R.string.device_info, device.getName(), device.getRoom() == null ? "" : device.getRoom().getName(),
                device.getGateway().getName(), device.getMac(), getString(device.isOnline() ? R.string.online : R.string.offline)));
        findViewById(R.id.btnDelete).setOnClickListener(v -> {
            if (!FamilyManager.isMaster() && !FamilyManager.isAdmin()) {
                showPermissionDialogAdmin();
                return;
            }
            new MAlertDialog.Builder(this).setTitle(R.string.confirm_delete_device)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        dialog.dismiss();
                        try {
                            if (MqttManager.deleteDevice(device)) {
                                finish();
                            } else {
                                ToastManager.showToast(R.string.mqtt_exception);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).create().show();
        });
    }
}
