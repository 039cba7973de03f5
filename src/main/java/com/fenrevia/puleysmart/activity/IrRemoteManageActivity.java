/*
 * Manages one IR remote, found by the "uuid" extra: renames it, starts a firmware upgrade, deletes
 * it, and lists its IR devices, each opening IrDeviceManageActivity. The remotes can be reloaded
 * into new objects, so follow swaps the held irRemote for the one now listed under the same uuid
 * before each redraw and each button action. showRemote redraws the info and device list on resume
 * and on IR_REMOTE_CHANGE events. Each server call shows a loading dialog that closes on success,
 * and on failure through the inner Callback or the matching overrides.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.IrRemoteFwVersion;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理一个红外遥控中心: 改名, 固件升级, 删除; 列出它的红外设备, 点击进入设备管理
 */
public class IrRemoteManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * May be replaced by follow, so code should read this field fresh rather than keep an older
     * reference.
     */
    private IrRemote irRemote;
    private EditText ir_remote_name;
    private TextView ir_remote_info;
    private ListView ir_remote_devices;

    public static void startIntent(Context context, String uuid) {
        Intent intent = new Intent(context, IrRemoteManageActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_remote_manage);
        irRemote = IrRemoteManager.getIrRemote(getIntent().getStringExtra("uuid"));
        if (irRemote == null) {
            finish();
            return;
        }
        setRegisterEventBus(true);
        ir_remote_name = findViewById(R.id.ir_remote_name);
        ir_remote_info = findViewById(R.id.ir_remote_info);
        ir_remote_devices = findViewById(R.id.ir_remote_devices);
        // The position indexes the current irRemote's device list, the same list and order
        // showRemote used to build the names.
        ir_remote_devices.setOnItemClickListener((parent, view, position, id) ->
                IrDeviceManageActivity.startIntent(this, irRemote.getIrDevices().get(position).getId()));
        ir_remote_name.setText(irRemote.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against the lookup having failed in onCreate.
        if (irRemote != null) {
            showRemote();
        }
    }

    /** A reload of the remotes (9999) makes new objects: the screen follows the one now listed. */
    private void follow() {
        IrRemote listed = IrRemoteManager.getIrRemote(irRemote.getUuid());
        // A remote that is no longer listed keeps the old object, so the screen still shows its
        // last known data.
        if (listed != null) {
            irRemote = listed;
        }
    }

    private void showRemote() {
        follow();
        // A firmware version not yet reported shows as empty text.
        ir_remote_info.setText(getString(R.string.ir_remote_info, irRemote.getMac(),
                getString(irRemote.isOnline() ? R.string.remote_online : R.string.remote_offline),
                irRemote.getFwVer() == null ? "" : irRemote.getFwVer()));
        List<String> names = new ArrayList<>();
        for (IrDevice irDevice : irRemote.getIrDevices()) {
            names.add(irDevice.getName());
        }
        ir_remote_devices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        if ("IR_REMOTE_CHANGE".equals(message.getAction())) {
            showRemote();
        }
    }

    @Override
    public void onClick(View v) {
        // Runs before every action, so rename, upgrade and delete use the object and id that are
        // listed now.
        follow();
        switch (v.getId()) {
            case R.id.ir_remote_rename:
                rename();
                break;
            case R.id.ir_remote_upgrade:
                upgrade();
                break;
            case R.id.ir_remote_delete:
                new MAlertDialog.Builder(this)
                        .setTitle(R.string.remind_msg)
                        .setMessage(R.string.ir_remote_delete_ask)
                        .setPositiveButton(R.string.confirm, (dialog, i) -> {
                            dialog.dismiss();
                            delete();
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                break;
        }
    }

    private void rename() {
        final String name = ir_remote_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastManager.showToast(R.string.add_remote_name_empty);
            return;
        }
        showLoading();
        // The request uses the remote's numeric id, not its uuid.
        NetManager.editRemoteName(irRemote.getId() + "", name, new Callback() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // The local name changes only after the server accepts it. RELOAD_REMOTE_NAME then
                // tells other screens to refresh.
                irRemote.setName(name);
                ToastManager.showToast(R.string.ir_manage_saved);
                EventBus.getDefault().post(new EventMessage("RELOAD_REMOTE_NAME"));
            }
        });
    }

    /**
     * 服务器上的固件比遥控中心的新时, 让遥控中心下载升级 (结果见 IrRemoteManager.onUpgrade)
     */
    private void upgrade() {
        // An offline remote is refused before any request is made.
        if (!irRemote.isOnline()) {
            ToastManager.showToast(R.string.remote_offline);
            return;
        }
        showLoading();
        NetManager.getIrRemoteFwVersion(new BaseCallback<IrRemoteFwVersion>() {
            @Override
            public void onSuccess(IrRemoteFwVersion version) {
                hideLoading();
                // A remote with no reported version is compared as "0", so a server version such
                // as "1.0.3" is treated as newer and sent.
                String current = irRemote.getFwVer() == null ? "0" : irRemote.getFwVer();
                if (!GatewayManager.compareVersions(version.getVersion(), current)) {
                    ToastManager.showToast(R.string.ir_remote_newest);
                    return;
                }
                try {
                    // Only the sending happens here. An exception is printed, and no toast is
                    // shown for it.
                    MqttManager.irRemoteUpgrade(irRemote, version.getUrl());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This callback is a plain BaseCallback for the firmware version, not the inner
            // Callback, so it must close the loading dialog itself on both kinds of failure.
            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }

            @Override
            public void onFail(retrofit2.Call<BaseResult> call, retrofit2.Response<BaseResult> response) {
                super.onFail(call, response);
                hideLoading();
            }
        });
    }

    private void delete() {
        showLoading();
        NetManager.deleteRemote(irRemote.getId() + "", new Callback() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // follow ran in onClick before the confirmation, so the object removed is the one
                // listed now.
                IrRemoteManager.getIrRemotes().remove(irRemote);
                // 首页重新读取房间和遥控中心
                EventBus.getDefault().post(new EventMessage("RELOAD_REMOTE_DELETE"));
                finish();
            }
        });
    }

    /**
     * 失败时关闭加载框
     */
    private abstract class Callback extends BaseCallback<BaseResult> {
        /**
         * Each request above overrides only onSuccess. This class keeps the base failure handling
         * and adds closing the loading dialog.
         */
        @Override
        public void onFailure(retrofit2.Call call, Throwable t) {
            super.onFailure(call, t);
            hideLoading();
        }

        @Override
        public void onFail(retrofit2.Call<BaseResult> call, retrofit2.Response<BaseResult> response) {
            super.onFail(call, response);
            hideLoading();
        }
    }
}
