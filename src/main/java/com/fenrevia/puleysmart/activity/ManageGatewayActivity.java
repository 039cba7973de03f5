/*
 * Shows the gateways of GatewayManager as two-line rows, with the name above the uuid and online
 * state. The rows are refilled on resume and whenever a gateway status or load event arrives. A
 * tap opens GatewayDetailActivity with the gateway's uuid.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.TwoLineAdapter;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Gateway;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网关管理: the family's gateways with id and state; a tap opens the gateway's details.
 */
public class ManageGatewayActivity extends TitleListActivity {

    /**
     * Kept in the same order as the adapter's rows, so a tapped position indexes the matching
     * gateway; refresh rebuilds both together.
     */
    private List<Gateway> gateways = new ArrayList<>();
    private TwoLineAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new TwoLineAdapter(this, position -> onGatewayClick(gateways.get(position)));
        setList(R.string.manage_gateway, adapter);
        // Lets onEvent receive the gateway events posted over EventBus.
        setRegisterEventBus(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    protected void onGatewayClick(Gateway gateway) {
        startActivity(new Intent(this, GatewayDetailActivity.class).putExtra("uuid", gateway.getUuid()));
    }

    private void refresh() {
        gateways.clear();
        gateways.addAll(GatewayManager.getGateways());
        List<String[]> rows = new ArrayList<>();
        for (Gateway gateway : gateways) {
            // The second line is the uuid, two spaces, then the online or offline text.
            rows.add(new String[]{gateway.getName(), gateway.getUuid() + "  " + getString(gateway.isOnline() ? R.string.online : R.string.offline)});
        }
        adapter.setData(rows);
        showEmpty(rows.isEmpty());
    }

    /**
     * Runs on the main thread because refresh updates the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if ("GATEWAY_STATUS_CHANGE".equals(message.getAction()) || "GET_GATEWAY_COMPLETE".equals(message.getAction())) {
            refresh();
        }
    }
}
