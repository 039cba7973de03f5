/*
 * Adds an infrared remote center in two stages: Esptouch, run by AddRemoteManager with the typed
 * SSID and password, puts the device on the Wi-Fi, and each result is handed to onEsptouchResult
 * on the UI thread. The first successful result sends its BSSID and the typed name to
 * NetManager.addRemote for the current family; success posts RELOAD_REMOTE_DATA and closes the
 * screen.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.AddRemoteManager;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.IrRemoteAdd;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 添加红外遥控中心: 用 Esptouch 把它连上手机所在的 Wi-Fi, 再以它的 MAC 加入当前家庭
 */
public class AddRemoteActivity extends BaseActivity implements View.OnClickListener {

    private EditText add_remote_ssid;
    private EditText add_remote_pwd;
    private EditText add_remote_name;
    private EspWifiAdminSimple wifiAdmin;
    /**
     * 一次配网只加入一个遥控中心
     */
    private boolean adding = false;

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, AddRemoteActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote);
        add_remote_ssid = findViewById(R.id.add_remote_ssid);
        add_remote_pwd = findViewById(R.id.add_remote_pwd);
        add_remote_name = findViewById(R.id.add_remote_name);
        wifiAdmin = new EspWifiAdminSimple(this);
        // The SSID field is pre-filled with the phone's current network and left empty when none
        // is reported.
        String ssid = wifiAdmin.getWifiConnectedSsid();
        if (!TextUtils.isEmpty(ssid)) {
            add_remote_ssid.setText(ssid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_remote_start:
                String ssid = add_remote_ssid.getText().toString().trim();
                if (TextUtils.isEmpty(ssid)) {
                    ToastManager.showToast(R.string.add_remote_ssid_empty);
                    return;
                }
                if (TextUtils.isEmpty(add_remote_name.getText().toString().trim())) {
                    ToastManager.showToast(R.string.add_remote_name_empty);
                    return;
                }
                // Without a current family the tap does nothing and no toast is shown.
                if (FamilyManager.getCurrentFamily() == null) {
                    return;
                }
                // Cleared on each start so the new run may add a remote again.
                adding = false;
                showLoading();
                // The password is not trimmed and may be empty, so it is passed exactly as typed.
                AddRemoteManager.getInstance().startNetWorking(ssid, add_remote_pwd.getText().toString(), wifiAdmin, this,
                        result -> runOnUiThread(() -> onEsptouchResult(result)));
                break;
        }
    }

    private void onEsptouchResult(IEsptouchResult result) {
        // A failed result ends the attempt: loading is hidden and the user can start again.
        if (!result.isSuc()) {
            hideLoading();
            ToastManager.showToast(R.string.add_remote_net_fail);
            return;
        }
        // Once one success has started the request, later successes from the same run are dropped
        // until the next start, whatever that request's outcome.
        if (adding) {
            return;
        }
        adding = true;
        // The device is identified by the BSSID Esptouch reports, sent with the trimmed name.
        NetManager.addRemote(FamilyManager.getCurrentFamily().getId() + "", result.getBssid(),
                add_remote_name.getText().toString().trim(), new BaseCallback<IrRemoteAdd>() {
                    @Override
                    public void onSuccess(IrRemoteAdd irRemoteAdd) {
                        hideLoading();
                        ToastManager.showToast(R.string.add_remote_success);
                        // 首页重新读取房间和遥控中心
                        EventBus.getDefault().post(new EventMessage("RELOAD_REMOTE_DATA"));
                        finish();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                        hideLoading();
                    }

                    @Override
                    public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                        super.onFail(call, response);
                        hideLoading();
                    }
                });
    }
}
