/*
 * Shows live readings and two settings of one energy socket, chosen by the deviceId extra that
 * startIntent puts in. onCreate reads that id and, when it is -1, stops after setting the layout;
 * otherwise it registers for EventBus, binds the views, fills them from the EnergySocket held by
 * GatewayManager and only then attaches listeners. Switch changes and pull-to-refresh send
 * MqttOperate commands, and a RECEIVE_ENERGY_SOCKET_DATA event for the same device re-runs
 * initData to redraw the values.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.model.EnergySocket;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.MqttOperate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EnergySocketActivity extends BaseActivity {

    private TextView energy_name;
    private TextView electric;
    private TextView voltage;
    private TextView power;
    private Switch power_key_switch;
    private Switch auto_open_switch;
    private SmartRefreshLayout refreshLayout;
    /**
     * The socket is fetched from GatewayManager in initData and is the target of every MQTT
     * command sent here.
     */
    private EnergySocket energySocket;
    /**
     * Holds -1 until getIntentData reads the extra, and stays -1 when the extra is missing.
     */
    private int deviceId = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energysocket);
        getIntentData();
        // Without an id the screen keeps the bare layout: no EventBus registration, no view
        // binding and no listeners.
        if (deviceId == -1) {
            return;
        }
        setRegisterEventBus(true);
        initView();
        // initData runs before initListener, so the first setChecked calls happen before any
        // listener is attached and do not send commands.
        initData();
        initListener();
    }

    public void initView() {
        energy_name = findViewById(R.id.energy_name);
        electric = findViewById(R.id.electric);
        voltage = findViewById(R.id.voltage);
        power = findViewById(R.id.power);

        power_key_switch = findViewById(R.id.power_key_switch);
        auto_open_switch = findViewById(R.id.auto_open_switch);

        refreshLayout = findViewById(R.id.refreshLayout);
    }

    public void initData() {
        // When no socket is found, the views keep their layout defaults.
        energySocket = GatewayManager.getEnergySocket(deviceId);
        if (energySocket == null) {
            return;
        }
        energy_name.setText(energySocket.getName());
        // Empty readings leave the text unchanged, so a refresh missing the voltage keeps the last
        // voltage shown.
        if (!TextUtils.isEmpty(energySocket.getCurrent())) {
            electric.setText(String.format(getString(R.string.energy_electric_unit), energySocket.getCurrent()));
        }
        if (!TextUtils.isEmpty(energySocket.getVoltage())) {
            voltage.setText(String.format(getString(R.string.energy_voltage_unit), energySocket.getVoltage()));
        }
        if (!TextUtils.isEmpty(energySocket.getPower())) {
            power.setText(String.format(getString(R.string.energy_power_unit), energySocket.getPower()));
        }
        // Enable_Btn（按键开关状态，0:开启，1:禁用）
        // Status_after_on	（断电后状态 0:不开启，1:自动开启）
        power_key_switch.setChecked(energySocket.getEnableBtn() == 0);
        auto_open_switch.setChecked(energySocket.getStatusAfterOn() == 1);
    }

    public void initListener() {
        // The key switch is inverted: checked sends key_enable 0 and unchecked sends 1, matching
        // Enable_Btn where 0 means enabled; the auto-open switch sends 1 when checked.
        power_key_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> MqttManager.operate(energySocket, new MqttOperate("key_enable", !isChecked ? 1 : 0)));
        auto_open_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> MqttManager.operate(energySocket, new MqttOperate("switch_attr", isChecked ? 1 : 0)));
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // para_read asks the socket for fresh readings; the refresh indicator ends at once,
            // and new values arrive later through the EventBus handler.
            MqttManager.operate(energySocket, new MqttOperate("para_read", 1));
            refreshLayout.finishRefresh(true);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage eventMessage) {
        switch (eventMessage.getAction()) {
            case "RECEIVE_ENERGY_SOCKET_DATA":
                // This local deviceId shadows the field; events for any other socket are ignored.
                // As in onCreate, the switches are set with no listener, so a reported state is
                // not sent back to the socket.
                int deviceId = eventMessage.getInt("deviceId", -1);
                if (energySocket != null && energySocket.getId() == deviceId) {
                    power_key_switch.setOnCheckedChangeListener(null);
                    auto_open_switch.setOnCheckedChangeListener(null);
                    initData();
                    initListener();
                }
                break;
        }
    }

    public static void startIntent(Context packageContext, int deviceId) {
        Intent intent = new Intent(packageContext, EnergySocketActivity.class);
        intent.putExtra("deviceId", deviceId);
        packageContext.startActivity(intent);
    }

    public void getIntentData() {
        this.deviceId = getIntent().getIntExtra("deviceId", -1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the energy socket recorded in DeviceManager when this screen is destroyed.
        DeviceManager.setClickEnergySocket(null);
    }
}
