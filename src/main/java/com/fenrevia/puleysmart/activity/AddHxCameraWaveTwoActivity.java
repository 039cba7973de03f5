/*
 * Middle step of the sound-wave setup. It carries the network name and password received from step
 * one and asks whether the camera played its voice prompt. The voice answer passes both values on
 * to step three. The no-voice answer opens AddHxCameraWaveNoVoiceActivity without them.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.ActivityManager;

public class AddHxCameraWaveTwoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins the camera-wave group so step three's failure dialog can close this screen too.
        ActivityManager.addCameraWaveActivity(this);
        setContentView(R.layout.activity_hx_add_camera_wave_two);
        getIntentData();
        initView();
        initListener();
    }

    private TextView camera_status_voice, camera_status_no_voice;
    private String wifiSsid;
    private String wifiPwd;

    public void initView() {
        camera_status_voice = findViewById(R.id.camera_status_voice);
        camera_status_no_voice = findViewById(R.id.camera_status_no_voice);
    }

    public void initListener() {
        camera_status_voice.setOnClickListener(view -> AddHxCameraWaveThreeActivity.startIntent(this, wifiSsid, wifiPwd));
        camera_status_no_voice.setOnClickListener(view -> AddHxCameraWaveNoVoiceActivity.startIntent(this));
    }

    public static void startIntent(Context context, String wifiSsid, String wifiPwd) {
        Intent intent = new Intent(context, AddHxCameraWaveTwoActivity.class);
        // The "wifissid" and "wifipwd" keys must match the ones read in getIntentData here and in
        // step three.
        intent.putExtra("wifissid", wifiSsid);
        intent.putExtra("wifipwd", wifiPwd);
        context.startActivity(intent);
    }

    public void getIntentData() {
        Intent intent = getIntent();
        wifiSsid = intent.getStringExtra("wifissid");
        wifiPwd = intent.getStringExtra("wifipwd");
    }

}
