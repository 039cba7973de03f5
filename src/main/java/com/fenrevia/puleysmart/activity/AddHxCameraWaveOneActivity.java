/*
 * Collects the password for the Wi-Fi network the phone is on and hands the network name and
 * password to the second setup step. The network name is read again in every onResume, so coming
 * back after switching networks shows the current one. The Next button rejects an empty password
 * and a network that Utils.is5GWIFI finds on 5 GHz, and only then starts
 * AddHxCameraWaveTwoActivity.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.ActivityManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;

public class AddHxCameraWaveOneActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hx_add_camera_wave_one);
        // Joins the camera-wave group so the failure dialog in step three can close this screen
        // together with steps two and three through finishCameraWaveActivity.
        ActivityManager.addCameraWaveActivity(this);
        initView();
        initListener();
    }

    private TextView wifi_name, camera_next;
    private EditText wifi_password;
    private CheckBox camera_pass_see_cb;
    private String wifi_ssid;

    public void initView() {
        wifi_name = findViewById(R.id.wifi_name);
        wifi_password = findViewById(R.id.wifi_password);
        camera_pass_see_cb = findViewById(R.id.camera_pass_see_cb);
        camera_next = findViewById(R.id.camera_next);
    }

    public void initListener() {
        // Switching the input type moves the cursor, so both branches then put it back at the end
        // of the text and typing carries on after the existing characters.
        camera_pass_see_cb.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                wifi_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                wifi_password.setSelection(wifi_password.getText().toString().length());
            } else {
                wifi_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                wifi_password.setSelection(wifi_password.getText().toString().length());
            }
        });
        camera_next.setOnClickListener(view -> {
            // Trimming means a password of only spaces counts as empty and gets the no-password
            // toast.
            String pass = wifi_password.getText().toString().trim();
            if (TextUtils.isEmpty(pass)) {
                ToastManager.showToast(R.string.camera_add_wifi_no_pwd);
                return;
            }
            // A 5 GHz network stops the flow with the unsupported-5G toast and the next screen is
            // never opened.
            if (Utils.is5GWIFI(this, wifi_ssid)) {
                ToastManager.showToast(R.string.camera_add_no_support_5G);
                return;
            }
            // wifi_ssid is whatever the last onResume read and may be null when no network was
            // found; it is passed on unchanged.
            AddHxCameraWaveTwoActivity.startIntent(this, wifi_ssid, pass);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null name shows the no-Wi-Fi text and keeps null in wifi_ssid.
        wifi_ssid = Utils.getCurWifiName(this);
        if (wifi_ssid != null) {
            wifi_name.setText(wifi_ssid);
        } else {
            wifi_name.setText(getText(R.string.camera_add_no_wifi));
        }
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, AddHxCameraWaveOneActivity.class);
        context.startActivity(intent);
    }
}
