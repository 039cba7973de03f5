/*
 * Lists the lights already paired with the phone and connects to one through the shared
 * LightManager when tapped. Colour views call onColorClick with the colour of their own
 * background. The status text follows LIGHT_STATE_CHANGE events on the main thread. MicFragment is
 * placed in layoutMic and marked visible in onStart.
 */
package com.fenrevia.puleysmart.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.TwoLineAdapter;
import com.fenrevia.puleysmart.biz.manager.LightManager;
import com.fenrevia.puleysmart.fragment.MicFragment;
import com.fenrevia.puleysmart.model.EventMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 蓝牙灯: connects to a light paired with the phone, sets its colour (black is off) and hosts the
 * mode in which the light follows the sound (MicFragment).
 */
public class BluetoothLightActivity extends BaseActivity {

    /**
     * devices and the adapter's rows are filled in the same order, so a tapped position indexes
     * this list.
     */
    private List<BluetoothDevice> devices = new ArrayList<>();
    private TextView tvLightState;
    /**
     * One instance is both committed in onCreate and made visible in onStart.
     */
    private MicFragment micFragment = new MicFragment();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_light);
        setRegisterEventBus(true);
        tvLightState = findViewById(R.id.tvLightState);
        RecyclerView rvLight = findViewById(R.id.rvLight);
        rvLight.setLayoutManager(new LinearLayoutManager(this));
        TwoLineAdapter adapter = new TwoLineAdapter(this, position -> {
            tvLightState.setText(R.string.light_connecting);
            LightManager.getLightManager().connect(this, devices.get(position));
        });
        rvLight.setAdapter(adapter);
        List<String[]> rows = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // With no Bluetooth adapter, or with Bluetooth switched off, nothing is listed and the
            // "none paired" text is shown.
            if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    devices.add(device);
                    rows.add(new String[]{device.getName(), device.getAddress()});
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        adapter.setData(rows);
        // The state is written first, so the "none paired" text that follows replaces it when the
        // list is empty.
        showState();
        if (devices.isEmpty()) {
            tvLightState.setText(R.string.light_none_paired);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.layoutMic, micFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the fragment has its view from here on; it sets itself up on the first call only
        micFragment.setUserVisibleHint(true);
    }

    public void onColorClick(View v) {
        // Each view wired to this method must have a plain colour background; any other drawable
        // fails the ColorDrawable cast.
        LightManager.getLightManager().setLightColor(((ColorDrawable) v.getBackground()).getColor());
    }

    private void showState() {
        tvLightState.setText(LightManager.getLightManager().isConnected() ? R.string.light_connected : R.string.light_disconnected);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Other actions are ignored.
        if ("LIGHT_STATE_CHANGE".equals(message.getAction())) {
            showState();
        }
    }
}
