/*
 * Adds a custom key to an IR remote or edits one. The mode comes from the intent: startEditIntent
 * sends keyId, name and code, while startIntent sends only irDeviceId. The code is learned: the
 * study dialog sends an MQTT learn request for irRemote, and the learned code comes back as an
 * IR_REMOTE_LEARN_CODE EventBus event that fills the code field and shows the confirm button.
 * Confirm checks the name and code, then calls NetManager's add or edit. On success it updates
 * IrDeviceManager's custom list in place and closes the screen.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.IrDeviceCustom;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.widget.CustomEditText;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class AddIrCustomKeyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with EventBus is what lets onEventMainThread receive the learned code.
        setRegisterEventBus(true);
        setContentView(R.layout.activity_add_custom_ir_key);
        // Must run before initView, which reads keyId, keyName, keyCode and irDeviceId.
        getIntentData();
        initView();
        initListener();
    }

    private CustomEditText custom_key_name;
    private TextView custom_key_code;
    private HorizontalTitleLayout title_layout;
    private String irDeviceId;
    private String keyId;
    private String keyName;
    private String keyCode;

    public void initView() {
        custom_key_name = findViewById(R.id.custom_key_name);
        custom_key_code = findViewById(R.id.custom_key_code);
        title_layout = findViewById(R.id.title_layout);
        // Edit mode only: a non-empty keyId fills in the current values, and keyName must then be
        // non-null because its length is read.
        if (!TextUtils.isEmpty(keyId)) {
            title_layout.setTitleContent(R.string.custom_ir_edit_key);
            custom_key_name.setText(keyName);
            custom_key_name.setSelection(keyName.length());
            if (!TextUtils.isEmpty(keyCode)) {
                custom_key_code.setText(keyCode);
            }
        }
        // irDeviceId must hold a decimal integer for parseInt; the remote found here is the one
        // the study dialog asks to learn for.
        irRemote = IrRemoteManager.findIrRemote(Integer.parseInt(irDeviceId));
    }

    public void initListener() {
        // Confirm starts hidden. It is shown at once only when editing a key that already has a
        // code, and otherwise only after a code is learned.
        title_layout.setRightBackText(R.string.confirm, View.GONE);
        if (!TextUtils.isEmpty(keyId) && !TextUtils.isEmpty(keyCode)) {
            title_layout.setRightBackTextVis(View.VISIBLE);
        }
        title_layout.setRightOnclick(view -> {
            String keyNameStr = custom_key_name.getText().toString();
            String keyCodeStr = custom_key_code.getText().toString();
            if (TextUtils.isEmpty(keyNameStr)) {
                ToastManager.showToast(R.string.custom_ir_add_key_err);
                return;
            }
            if (!TextUtils.isEmpty(keyId)) {
                if (IrDeviceManager.isSameEditKeyName(keyNameStr, keyId, keyCodeStr)) {
                    finish();
                    return;
                }
            } else {
                // In add mode a name already used by another key stops the save with a toast.
                if (IrDeviceManager.isSameKeyName(keyNameStr)) {
                    ToastManager.showToast(R.string.custom_ir_add_key_err1);
                    return;
                }
            }
            // The code text comes only from the intent or from a learned-code event, so a new key
            // cannot be saved until learning succeeds.
            if (TextUtils.isEmpty(keyCodeStr)) {
                ToastManager.showToast(R.string.custom_ir_add_key_err2);
                return;
            }
            if (!TextUtils.isEmpty(keyId)) {
                editCustomKey(keyNameStr, keyCodeStr);
            } else {
                addCustomKey(keyNameStr, keyCodeStr);
            }
        });
    }

    /**
     * The parameters hide the keyName and keyCode fields, so the values saved are the ones typed
     * on screen.
     */
    public void addCustomKey(String keyName, String keyCode) {
        showLoading();
        NetManager.addCustomKey(irDeviceId, keyName, keyCode, new BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                // The String returned by the add call becomes the new key's id in the cached list.
                IrDeviceCustom custom = new IrDeviceCustom();
                custom.setId(result);
                custom.setKeyName(keyName);
                custom.setCode(keyCode);
                // Added only when the list holds no equal entry, so a repeated success does not
                // duplicate the key.
                if (!IrDeviceManager.getCustomList().contains(custom)) {
                    IrDeviceManager.getCustomList().add(custom);
                }
                finish();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Both failure paths only hide the loading view; the screen stays open with the
                // entered values so the user can try again.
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

    public void editCustomKey(String keyName, String keyCode) {
        showLoading();
        NetManager.editCustomKey(keyId, keyName, keyCode, new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // Updates the first cached key whose id equals keyId and stops there; if none
                // matches, the cache is left as it is.
                for (IrDeviceCustom custom : IrDeviceManager.getCustomList()) {
                    if (custom.getId().equals(keyId)) {
                        custom.setKeyName(keyName);
                        custom.setCode(keyCode);
                        break;
                    }
                }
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage message) {
        switch (message.getAction()) {
            case "IR_REMOTE_LEARN_CODE":
                // Falls back to an empty string when the event has no learnCode. A later event
                // overwrites an earlier code.
                String learnCode = (String) message.get("learnCode", "");
                custom_key_code.setText(learnCode);
                title_layout.setRightBackTextVis(View.VISIBLE);
                break;
        }
    }


    /**
     * Add mode: no keyId, so the title, fields and confirm button start empty and hidden.
     */
    public static void startIntent(Context context, String irDeviceId) {
        Intent intent = new Intent(context, AddIrCustomKeyActivity.class);
        intent.putExtra("irDeviceId", irDeviceId);
        context.startActivity(intent);
    }

    /**
     * Edit mode: the keyId sent here switches the confirm button to editCustomKey.
     */
    public static void startEditIntent(Context context, String keyId, String irDeviceId, String keyName, String keyCode) {
        Intent intent = new Intent(context, AddIrCustomKeyActivity.class);
        intent.putExtra("keyId", keyId);
        intent.putExtra("irDeviceId", irDeviceId);
        intent.putExtra("keyName", keyName);
        intent.putExtra("keyCode", keyCode);
        context.startActivity(intent);
    }

    public void getIntentData() {
        Intent intent = getIntent();
        irDeviceId = intent.getStringExtra("irDeviceId");
        keyId = intent.getStringExtra("keyId");
        keyName = intent.getStringExtra("keyName");
        keyCode = intent.getStringExtra("keyCode");
    }

    private IrRemote irRemote;

    /**
     * Study shows a bottom dialog first, and the learn request is sent only when the user taps the
     * I-know button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.custom_key_study: {
                MAlertDialog dialog = new MAlertDialog.Builder(this)
                        .setTitle(R.string.remind_msg)
                        .setMessage(R.string.custom_ir_tip1)
                        .setPositiveButton(R.string.btn_i_know, (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            try {
                                // A failure is printed and shown to the user, as no code will
                                // arrive.
                                if (!MqttManager.irRemoteLearn(irRemote)) {
                                    ToastManager.showToast(R.string.operate_exception);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastManager.showToast(R.string.operate_exception);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create();
                dialog.setGravity(Gravity.BOTTOM);
                dialog.setWidthType(ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.show();
            }
            break;
        }
    }
}
