/*
 * Sets a door lock's password. start passes the lock's mac; confirm checks the length and that
 * both entries match, then sends the password through NetManager.setDoorPass. On success, every
 * cached device with that mac is marked as having a password, and the screen closes.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.EditText;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.LoadingCallback;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

/**
 * 设置门锁的开门密码 (asked before the app opens the lock): 6 to 20 characters, typed twice.
 */
public class SetLockPasswordActivity extends BaseActivity {

    public static void start(Context context, String mac) {
        Intent starter = new Intent(context, SetLockPasswordActivity.class);
        starter.putExtra("mac", mac);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lock_password);
        String mac = getIntent().getStringExtra("mac");
        EditText etPassword = findViewById(R.id.etPassword);
        EditText etPasswordAgain = findViewById(R.id.etPasswordAgain);
        HorizontalTitleLayout titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setRightOnclick(v -> {
            String password = etPassword.getText().toString().trim();
            // The trimmed length must be 6 to 20 inclusive: a 5-character entry is rejected, a
            // 20-character one accepted. Spaces at either end are not counted.
            if (password.length() < 6 || password.length() > 20) {
                ToastManager.showToast(R.string.lock_password_length);
            } else if (!password.equals(etPasswordAgain.getText().toString().trim())) {
                ToastManager.showToast(R.string.lock_password_differ);
            } else {
                // LoadingCallback is tied to this activity, and only onData is overridden, so
                // failures get its default handling.
                NetManager.setDoorPass(mac, password, new LoadingCallback<BaseResult>(this) {
                    @Override
                    public void onData(BaseResult result) {
                        // Each device getDevice returns for this mac gets pass "true", so the
                        // local cache matches the lock without a reload.
                        for (BaseDevice device : GatewayManager.getDevice(mac)) {
                            device.setPass("true");
                        }
                        ToastManager.showToast(R.string.lock_password_set);
                        finish();
                    }
                });
            }
        });
    }
}
