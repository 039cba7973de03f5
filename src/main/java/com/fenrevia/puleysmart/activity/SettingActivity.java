/*
 * Settings screen. The vibration switch reads and writes SPManager's vibrate flag directly. Logout
 * asks for confirmation, then clears the local session state step by step and hands over to the
 * login screen.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Switch;

import cn.garlefen.nimlib.command.ndk.NIMSDK;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.ActivityManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.fragment.HomeFragment;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import cn.jpush.android.api.JPushInterface;

/**
 * Settings: vibration on device operation, and logging out (the saved session is dropped, MQTT and
 * the doorbell's IM login are closed, push is stopped and every screen gives way to the login screen).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Switch settingVibrate = findViewById(R.id.setting_vibrate);
        settingVibrate.setChecked(SPManager.getVibrateMode());
        // Each toggle is saved at once; there is no separate confirm.
        settingVibrate.setOnCheckedChangeListener((buttonView, isChecked) -> SPManager.setVibrateMode(isChecked));
        findViewById(R.id.setting_logout).setOnClickListener(v -> new MAlertDialog.Builder(this)
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_msg)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    logout();
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show());
    }

    private void logout() {
        // Empties the saved cookies and drops the current user, room and family data held in
        // memory.
        SPManager.setLastCookies("");
        UserManager.setCurrentUser(null);
        RoomManager.clearCurrentRoom();
        HomeFragment.clearFamilyData();
        // Reconnecting is turned off before the disconnect call, so these two calls keep this
        // order.
        MqttManager.setShouldReconnect(false);
        MqttManager.disconnect();
        NIMSDK.logout();
        JPushInterface.stopPush(getApplicationContext());
        Intent intent = new Intent(this, LoginActivity.class);
        // The saved username is not cleared, so the login form can be prefilled with it.
        intent.putExtra("phone", SPManager.getUsername());
        startActivity(intent);
        // Login is started before all existing screens are finished, so the task still has a
        // screen when they close.
        ActivityManager.finishAllActivity();
    }
}
