/*
 * Shows one gateway, looked up by the "uuid" extra, and lets it be renamed, upgraded, restarted or
 * reset. A rename goes to the server, and the local Gateway and info text change only in the
 * success callback. Upgrade, restart and reset are sent over MQTT, and each is first checked by
 * isAllowed for role and online state. The info text is rebuilt by showInfo after a rename and on
 * GATEWAY_STATUS_CHANGE events, which arrive because the screen registers for the event bus once
 * the gateway is found.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.LoadingCallback;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.GatewayProgram;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网关详情 (extra "uuid"): name, id, mac, firmware and state; the name can be changed; the master or
 * an admin can upgrade the firmware when the server has a newer one, restart the gateway or reset
 * it, which takes it out of the family.
 */
public class GatewayDetailActivity extends BaseActivity {

    /**
     * Set once in onCreate from GatewayManager. Every handler below reads and updates this same
     * object.
     */
    private Gateway gateway;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_detail);
        gateway = GatewayManager.getGateway(getIntent().getStringExtra("uuid"));
        // A missing or unknown uuid closes the screen before any view is wired, so the code after
        // this point can treat gateway as non-null.
        if (gateway == null) {
            finish();
            return;
        }
        // Needed for onEvent to receive status changes. It runs only after a gateway was found.
        setRegisterEventBus(true);
        showInfo();
        EditText etGatewayName = findViewById(R.id.etGatewayName);
        etGatewayName.setText(gateway.getName());
        ((HorizontalTitleLayout) findViewById(R.id.titleLayout)).setRightOnclick(v -> {
            String name = etGatewayName.getText().toString().trim();
            // The text is trimmed first, so a name made only of spaces counts as empty and no
            // request is made.
            if (TextUtils.isEmpty(name)) {
                ToastManager.showToast(R.string.name_empty);
                return;
            }
            NetManager.editGatewayName(gateway.getUuid(), name, new LoadingCallback<BaseResult>(this) {
                @Override
                public void onData(BaseResult result) {
                    // The local name and the info text change only after the server accepts the
                    // name, so a failed request leaves both as they were.
                    gateway.setName(name);
                    showInfo();
                    ToastManager.showToast(R.string.ir_manage_saved);
                }
            });
        });
        // All three buttons pass through isAllowed first. Only the reset also asks for
        // confirmation, because it takes the gateway out of the family.
        findViewById(R.id.btnUpgrade).setOnClickListener(v -> {
            if (isAllowed()) {
                upgrade();
            }
        });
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

    private void showInfo() {
        TextView tvInfo = findViewById(R.id.tvInfo);
        tvInfo.setText(getString(R.string.gateway_info, gateway.getName(), gateway.getUuid(), gateway.getMac(),
                gateway.getSoftwareVer(), getString(gateway.isOnline() ? R.string.online : R.string.offline)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Other actions are ignored. A status change can flip the online state or the firmware
        // version that showInfo prints.
        if ("GATEWAY_STATUS_CHANGE".equals(message.getAction())) {
            showInfo();
        }
    }

    /**
     * 服务器上的固件比网关的新时, 让网关下载升级 (结果见 GatewayManager.onGatewayUpdate/onGatewayChanged)
     */
    private void upgrade() {
        NetManager.getGatewayProgram(new LoadingCallback<GatewayProgram>(this) {
            @Override
            public void onData(GatewayProgram program) {
                // The server version has its first "v" removed before comparing: "v1.2.0" becomes
                // "1.2.0" and is checked against the gateway's version, for example "1.1.9". When
                // the server's version is not newer, a toast says the gateway is up to date and
                // nothing is sent.
                if (!GatewayManager.compareVersions(program.getVersion().replaceFirst("v", ""), gateway.getSoftwareVer())) {
                    ToastManager.showToast(R.string.gateway_newest);
                    return;
                }
                try {
                    // The gateway is marked updating only when the MQTT message was sent. A false
                    // return toasts an MQTT error, and an exception toasts an operation error.
                    if (MqttManager.upgradeGateway(gateway.getUuid(), program.getUrl(), program.getMd5())) {
                        gateway.setUpdating(true);
                    } else {
                        ToastManager.showToast(R.string.mqtt_exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.showToast(R.string.operate_exception);
                }
            }
        });
    }

    /**
     * The role check comes first, so a member who is neither master nor admin sees the permission
     * dialog even when the gateway is offline.
     */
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
            // One method serves both commands: delete picks reset over restart.
            boolean sent = delete ? MqttManager.deleteGateway(gateway.getUuid()) : MqttManager.restartGateway(gateway.getUuid());
            if (!sent) {
                ToastManager.showToast(R.string.mqtt_exception);
            } else if (delete) {
                // Only a reset that was sent closes the screen. After a restart the screen stays
                // open, so the status event can refresh the info.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastManager.showToast(R.string.operate_exception);
        }
    }
}
