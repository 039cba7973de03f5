/*
 * Reuses the gateway list of ManageGatewayActivity under a networking title. A tap on an online
 * gateway sends an MQTT command that opens it to new devices, then toasts that networking started,
 * that sending failed, or that an exception occurred.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.Gateway;

/**
 * 网关组网: a tap on an online gateway lets new devices join it for NETWORKING_TIME seconds.
 */
public class GatewayNetworkingActivity extends ManageGatewayActivity {

    /**
     * Passed to MqttManager.networking as the number of seconds the gateway accepts new devices.
     */
    private static final int NETWORKING_TIME = 60;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleLayout.setTitleContent(R.string.main_add_gateway_net);
    }

    @Override
    protected void onGatewayClick(Gateway gateway) {
        // An offline gateway is refused here and nothing is sent.
        if (!gateway.isOnline()) {
            ToastManager.showToast(R.string.gateway_offline);
            return;
        }
        try {
            ToastManager.showToast(MqttManager.networking(gateway, NETWORKING_TIME) ? R.string.networking_started : R.string.mqtt_exception);
        } catch (Exception e) {
            e.printStackTrace();
            ToastManager.showToast(R.string.operate_exception);
        }
    }
}
