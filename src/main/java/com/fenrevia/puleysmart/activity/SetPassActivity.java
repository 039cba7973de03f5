/*
 * Final step of registering or resetting a password. confirm validates the two entries, then picks
 * one of three NetManager requests based on type and unionId. All three share one callback, which
 * opens LoginActivity on success.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Last step after VerifyCodeActivity: the user sets a password for the verified phone. Type 1
 * registers a new account, type 2 resets the password; with a WeChat unionId the new account is
 * registered bound to it. On success the login screen opens, with the phone filled in, or, for
 * WeChat, logging in with the unionId at once.
 */
public class SetPassActivity extends BaseActivity {

    private EditText etPassword;
    private EditText etPasswordAgain;
    private String phone;
    /**
     * Defaults to TYPE_REGISTER when the starter put no "type".
     */
    private int type;
    /**
     * Null unless the WeChat start overload was used; null or non-null decides both the request
     * and the extra passed to login.
     */
    private String unionId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass);
        phone = getIntent().getStringExtra("phone");
        type = getIntent().getIntExtra("type", VerifyCodeActivity.TYPE_REGISTER);
        unionId = getIntent().getStringExtra("unionId");
        etPassword = findViewById(R.id.etPassword);
        etPasswordAgain = findViewById(R.id.etPasswordAgain);
        Button btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> confirm());
    }

    private void confirm() {
        String password = etPassword.getText().toString().trim();
        String again = etPasswordAgain.getText().toString().trim();
        // Empty input is tested first so it gets its own message rather than the length message.
        if (TextUtils.isEmpty(password)) {
            ToastManager.showToast(R.string.password_empty);
            return;
        }
        // Same rule as before: 6 to 20 characters after trimming, inclusive.
        if (password.length() < 6 || password.length() > 20) {
            ToastManager.showToast(R.string.password_tips);
            return;
        }
        if (!password.equals(again)) {
            ToastManager.showToast(R.string.password_not_same);
            return;
        }
        showLoading();
        // One callback shared by the reset, WeChat-register and plain-register requests.
        BaseCallback<BaseResult> callback = new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                Intent intent = new Intent(SetPassActivity.this, LoginActivity.class);
                // A WeChat registration hands the unionId to login; every other case hands over
                // the phone.
                if (unionId != null) {
                    intent.putExtra("unionId", unionId);
                } else {
                    intent.putExtra("phone", phone);
                }
                startActivity(intent);
                // Finishing removes the password form from the back stack.
                finish();
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        };
        // Reset is tested before unionId. The WeChat overload sets TYPE_REGISTER_BIND_WECHAT,
        // which skips this branch and reaches the unionId test. Plain type 1 without a unionId
        // goes to register.
        if (type == VerifyCodeActivity.TYPE_FORGET_PASSWORD) {
            NetManager.resetPassword(phone, password, callback);
        } else if (unionId != null) {
            NetManager.registerWeChat(phone, password, unionId, callback);
        } else {
            NetManager.register(phone, password, callback);
        }
    }

    /**
     * For plain registration or password reset; no unionId extra is put, so it stays null.
     */
    public static void start(Context context, String phone, int type) {
        Intent intent = new Intent(context, SetPassActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Registration for a WeChat user: the new account is bound to unionId.
     */
    public static void start(Context context, String phone, String unionId) {
        Intent intent = new Intent(context, SetPassActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("type", VerifyCodeActivity.TYPE_REGISTER_BIND_WECHAT);
        intent.putExtra("unionId", unionId);
        context.startActivity(intent);
    }
}
