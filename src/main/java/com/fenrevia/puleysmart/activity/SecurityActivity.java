/*
 * Shows security devices from GatewayManager and cameras from CameraManager in one
 * SecurityAdapter, backed by two lists this activity owns. refresh refills both lists in place,
 * redraws, and recomputes the armed share from the adapter. Arm-all and disarm-all go through the
 * adapter; a camera change updates the camera model and refreshes. Device and gateway status
 * events arrive over EventBus.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.SecurityAdapter;
import com.fenrevia.puleysmart.biz.manager.CameraManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.model.SecurityDevice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 安防: the security sensors and cameras, each armed or disarmed on its own or all at once, with
 * the share that is armed.
 */
public class SecurityActivity extends BaseActivity {

    private List<SecurityDevice> securityDevices = new ArrayList<>();
    /**
     * Holds whatever CameraManager.getCameras returns, typed as Object.
     */
    private List<Object> cameras = new ArrayList<>();
    private SecurityAdapter securityAdapter;
    private TextView tvPercent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        // Turns on EventBus registration, which onEvent needs in order to receive messages.
        setRegisterEventBus(true);
        tvPercent = findViewById(R.id.tvPercent);
        securityAdapter = new SecurityAdapter(this, securityDevices, cameras) {
            @Override
            public void operateCamera(HxCamera camera, int value) {
                // The value is set on the camera object locally, then refresh rebuilds the lists
                // and the percentage.
                camera.setValue(value);
                refresh();
            }
        };
        RecyclerView rvSecurity = findViewById(R.id.rvSecurity);
        rvSecurity.setLayoutManager(new LinearLayoutManager(this));
        rvSecurity.setAdapter(securityAdapter);
        // 1 arms every item and 0 disarms every item, both through the adapter.
        findViewById(R.id.btnOpenAll).setOnClickListener(v -> securityAdapter.operateSecurity(1));
        findViewById(R.id.btnCloseAll).setOnClickListener(v -> securityAdapter.operateSecurity(0));
        refresh();
    }

    private void refresh() {
        // Cleared and refilled rather than reassigned, because the adapter holds these same list
        // instances.
        securityDevices.clear();
        securityDevices.addAll(GatewayManager.getSecurityDevices());
        cameras.clear();
        cameras.addAll(CameraManager.getCameras());
        securityAdapter.notifyDataSetChanged();
        // The percentage is read after the lists are refilled, so it reflects the new data.
        tvPercent.setText(getString(R.string.security_percent, securityAdapter.getOpenPercent()));
    }

    /**
     * Delivered on the main thread because refresh touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        switch (message.getAction()) {
            case "DEVICE_STATUS_CHANGE":
            case "GATEWAY_STATUS_CHANGE":
                refresh();
                break;
            case "DEVICE_LINKAGE_MODE_CHANGE":
                // Passes the device's mac to the adapter, or "" when the message has none.
                securityAdapter.linkageModeChange((String) message.get("mac", ""));
                break;
        }
    }
}
