package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.TwoLineAdapter;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 网关管理: the family's gateways with id and state; a tap opens the gateway's details.
 */
public class ManageGatewayActivity extends BaseActivity {

    private List<Gateway> gateways = new ArrayList<>();
    private TwoLineAdapter adapter;
    private View layoutNoData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ((HorizontalTitleLayout) findViewById(R.id.titleLayout)).setTitleContent(R.string.manage_gateway);
        setRegisterEventBus(true);
        layoutNoData = findViewById(R.id.layoutNoData);
        RecyclerView rvGateway = findViewById(R.id.rvList);
        rvGateway.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TwoLineAdapter(this, position -> onGatewayClick(gateways.get(position)));
        rvGateway.setAdapter(adapter);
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
            rows.add(new String[]{gateway.getName(), gateway.getUuid() + "  " + getString(gateway.isOnline() ? R.string.online : R.string.offline)});
        }
        adapter.setData(rows);
        layoutNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if ("GATEWAY_STATUS_CHANGE".equals(message.getAction()) || "GET_GATEWAY_COMPLETE".equals(message.getAction())) {
            refresh();
        }
    }
}
