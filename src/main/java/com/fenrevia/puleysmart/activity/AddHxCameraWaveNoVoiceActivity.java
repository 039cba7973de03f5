/*
 * Shown when the camera did not speak in step two: tells the user to reset the camera and offers
 * to try again (back to step two) or to add the camera over a network cable instead.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.ActivityManager;

public class AddHxCameraWaveNoVoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addCameraWaveActivity(this);
        setContentView(R.layout.activity_hx_add_camera_wave_no_voice);
        TextView retry = findViewById(R.id.camera_no_voice_retry);
        TextView net = findViewById(R.id.camera_no_voice_net);
        retry.setOnClickListener(view -> finish());
        net.setOnClickListener(view -> AddHxCameraNetActivity.startIntent(this));
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, AddHxCameraWaveNoVoiceActivity.class);
        context.startActivity(intent);
    }
}
