/*
 * Links a username-and-password account to a WeChat union id and then logs in with that id. The
 * union id comes from the launching intent. If a bind request carrying it and the typed
 * credentials succeeds, a WeChat login follows with the same id plus the device's unique id, and a
 * successful login stores the user and opens MainActivity. Text watchers show the clear and
 * show-password icons only while their field has text, and onClick handles those icons and the
 * bind button.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.UniqueUtil;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.User;

import retrofit2.Call;
import retrofit2.Response;

public class BindWeChatActivity extends BaseActivity implements View.OnClickListener {
    private EditText etUsername, etPassword;
    private ImageView ivDeleteUsername, ivDeletePass, ivHidePass;
    private boolean passwordVisible = false;//密码是否可见
    /**
     * Read once in onCreate; it is null if the intent carried no "unionId" extra, and it is passed
     * unchanged to both the bind request and the login request.
     */
    private String unionId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_we_chat);
        getIntentData();
        initUI();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        unionId = intent.getStringExtra("unionId");
    }

    private void initUI() {
        etUsername = findViewById(R.id.etUsername);
        // The watchers use icon fields that are assigned further down; they only run on later text
        // changes, after initUI has finished.
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivDeleteUsername.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPassword = findViewById(R.id.etPassword);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear and show-password icons share visibility, so both are hidden while the
                // password field is empty.
                ivDeletePass.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                ivHidePass.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivDeleteUsername = findViewById(R.id.ivDeleteUsername);
        ivDeleteUsername.setOnClickListener(this);
        ivDeletePass = findViewById(R.id.ivDeletePass);
        ivDeletePass.setOnClickListener(this);
        ivHidePass = findViewById(R.id.ivHidePass);
        ivHidePass.setOnClickListener(this);
    }

    /**
     * Switches the input type between the visible-password and password variations of plain text
     * and swaps the eye icon to match; the stored flag is what the next click inverts.
     */
    public void setPasswordVisible(boolean isVisible) {
        this.passwordVisible = isVisible;
        ivHidePass.setImageResource(isVisible ? R.mipmap.btn_pass_show : R.mipmap.btn_pass_hide);
        etPassword.setInputType(isVisible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDeleteUsername:
                etUsername.setText("");
                break;
            case R.id.ivDeletePass:
                etPassword.setText("");
                break;
            case R.id.ivHidePass:
                setPasswordVisible(!passwordVisible);
                break;
            case R.id.btnBind:
                // Both fields are trimmed before the check, so input made only of spaces counts as
                // empty and stops with a toast before any request is made.
                String username = etUsername.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastManager.showToast(R.string.username_empty);
                    return;
                }
                String password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ToastManager.showToast(R.string.password_empty);
                    return;
                }
                bindWeChat(username, password, unionId);
                break;
        }
    }

    private void bindWeChat(final String username, String password, final String unionId) {
        // Each network step shows its own loading indicator and hides it on success, on an error
        // response and on a failed call; after a successful bind the indicator is hidden before
        // the login step shows it again.
        showLoading();
        NetManager.bindWeChatAccount(username, password, unionId, new BaseCallback<BaseResult>() {


            @Override
            public void onSuccess(BaseResult baseResult) {
                hideLoading();
                // Binding alone does not log in; the same union id is used right away for a login.
                weChatLogin(unionId);
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                // Here the indicator is hidden before the base error handling runs, while
                // weChatLogin hides it afterwards; either way it ends hidden.
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }

    private void weChatLogin(final String unionId) {
        showLoading();
        // The device's unique id is sent alongside the union id.
        NetManager.weChatLogin(unionId, UniqueUtil.getUniqueId(this), new BaseCallback<User>() {

            @Override
            public void onSuccess(User user) {
                hideLoading();
                loginSuccess(user);
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                super.onFail(call, response);
                hideLoading();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
            }
        });
    }

    private void loginSuccess(User user) {
        // Saves the user, username and cookies before MainActivity starts, so they are already
        // stored when it opens.
        UserManager.setCurrentUser(user);
        SPManager.setUsername(user.getUsername());
        SPManager.setLastCookies(user.getCookies());
        startActivity(MainActivity.class);
        // Finishing removes the bind screen, so back does not return to it after login.
        finish();
    }
}
