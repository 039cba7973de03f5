// Stand-in for the doorbell vendor's module: DoorbellHomeActivity, its home screen. The stand-in shows the user that
// ControlCenter was given, and closes on the app's logout broadcast ("cn.garlefen.eagleking_logo_out").
package com.szjcyh.demo.function.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import cn.garlefen.nimlib.entity.UserRequest;

import com.szjcyh.demo.control.ControlCenter;

public class DoorbellHomeActivity extends Activity {
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserRequest user = ControlCenter.getUserManager().getUser();
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(user == null ? "Doorbell: no user" : "Doorbell user: " + user.getUserId());
        setContentView(text);
        registerReceiver(logoutReceiver, new IntentFilter("cn.garlefen.eagleking_logo_out"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
