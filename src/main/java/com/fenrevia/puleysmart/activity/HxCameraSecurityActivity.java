/*
 * Security settings of one HX camera (extra "cameraId"): arms or disarms its alarm.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.CameraManager;
import com.fenrevia.puleysmart.constant.EventAction;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.HxCamera;

import org.greenrobot.eventbus.EventBus;

/**
 * The switch shows and edits the camera's value: 1 means armed and 0 disarmed.
 */
public class HxCameraSecurityActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hx_camera_security);
        Object o = CameraManager.findCameraById(getIntent().getStringExtra("cameraId"));
        // instanceof also fails on null, so an unknown id or a camera of another kind closes the
        // screen.
        if (!(o instanceof HxCamera)) {
            finish();
            return;
        }
        HxCamera camera = (HxCamera) o;
        TextView hx_security_name = findViewById(R.id.hx_security_name);
        Switch hx_security_switch = findViewById(R.id.hx_security_switch);
        hx_security_name.setText(camera.getName());
        // Any value other than 1 shows the switch as off.
        hx_security_switch.setChecked(camera.getValue() == 1);
        hx_security_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The new value is set on the camera object, and a DEVICE_STATUS_CHANGE event is
            // posted for the screens that subscribe to it.
            camera.setValue(isChecked ? 1 : 0);
            EventBus.getDefault().post(new EventMessage(EventAction.DEVICE_STATUS_CHANGE));
        });
    }

    public static void startIntent(Context context, String cameraId) {
        Intent intent = new Intent(context, HxCameraSecurityActivity.class);
        intent.putExtra("cameraId", cameraId);
        context.startActivity(intent);
    }
}
