/*
 * Controls one curtain found in GatewayManager by mac and channel. Button taps are sent through
 * MqttManager.operate, and a vibration reports whether that call succeeded. The status text is
 * redrawn only from the device's value, at start and on each DEVICE_STATUS_CHANGE event.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.VibrateManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 窗帘控制: open (1), stop (2) and close (0) for the curtain with the given mac and channel; shows the
 * state the curtain reports.
 */
public class CurtainActivity extends BaseActivity implements View.OnClickListener {

    private BaseDevice device;

    public static void startIntent(Context context, String mac, int devIndex) {
        Intent starter = new Intent(context, CurtainActivity.class);
        starter.putExtra("mac", mac);
        starter.putExtra("devIndex", devIndex);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain);
        // A missing devIndex defaults to channel 0.
        device = GatewayManager.getDevice(getIntent().getStringExtra("mac"), getIntent().getIntExtra("devIndex", 0));
        if (device == null) {
            ToastManager.showToast(R.string.device_not_exist);
            finish();
            return;
        }
        HorizontalTitleLayout titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setTitleContent(device.getName());
        // EventBus is registered only after the device is found, so onEvent never runs with a null
        // device.
        setRegisterEventBus(true);
        showState();
    }

    private void showState() {
        // 1 shows opened, 2 shows stopped, and any other value, including 0, shows closed.
        int value = device.getValue();
        ((TextView) findViewById(R.id.tvState)).setText(value == 1 ? R.string.curtain_opened : value == 2 ? R.string.curtain_stopped : R.string.curtain_closed);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if ("DEVICE_STATUS_CHANGE".equals(message.getAction())) {
            showState();
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than btnOpen and btnStop maps to 0, which is close.
        int operate = v.getId() == R.id.btnOpen ? 1 : v.getId() == R.id.btnStop ? 2 : 0;
        // The status text is not changed here; it waits for the curtain's reported state to arrive
        // as an event.
        OperateResult result = MqttManager.operate(new DeviceOperate(device, operate));
        // Success gives a short vibration. Failure gives a long vibration plus the result's
        // description as a toast.
        if (result.getCode() == OperateResult.SUCCESS) {
            VibrateManager.vibrateShort();
        } else {
            VibrateManager.vibrateLong();
            ToastManager.showToast(result.getDescription());
        }
    }
}
