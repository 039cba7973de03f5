package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.widget.MAlertDialog;

/**
 * 网关详情 (extra "uuid"): name, id, mac, firmware and state; the master or an admin can restart the
 * gateway or reset it, which takes it out of the family.
 */
public class GatewayDetailActivity extends BaseActivity {

    private Gateway gateway;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_detail);
        gateway = GatewayManager.getGateway(getIntent().getStringExtra("uuid"));
        if (gateway == null) {
            finish();
            return;
        }
        TextView tvInfo = findViewById(R.id.tvInfo);
        tvInfo.setText(getString(R.string.gateway_info, gateway.getName(), gateway.getUuid(), gateway.getMac(),
                gateway.getSoftwareVer(), getString(gateway.isOnline() ? R.string.online : R.string.offline)));
        findViewById(R.id.btnRestart).setOnClickListener(v -> {
            if (isAllowed()) {
                send(false);
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(v -> {
            if (isAllowed()) {
                new MAlertDialog.Builder(this).setTitle(R.string.confirm_delete_gateway)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            dialog.dismiss();
                            send(true);
                        })
                        .setNegativeButton(R.string.cancel, null).create().show();
            }
        });
    }

    private boolean isAllowed() {
        if (!FamilyManager.isMaster() && !FamilyManager.isAdmin()) {
            showPermissionDialogAdmin();
            return false;
        }
        if (!gateway.isOnline()) {
            ToastManager.showToast(R.string.gateway_offline);
            return false;
        }
        return true;
    }

    /**
     * The gateway's answer shows the outcome; a reset gateway leaves this screen.
     */
    private void send(boolean delete) {
        try {
            boolean sent = delete ? MqttManager.deleteGateway(gateway.getUuid()) : MqttManager.restartGateway(gateway.getUuid());
            if (!sent) {
                ToastManager.showToast(R.string.mqtt_exception);
            } else if (delete) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastManager.showToast(R.string.operate_exception);
        }
    }
}
