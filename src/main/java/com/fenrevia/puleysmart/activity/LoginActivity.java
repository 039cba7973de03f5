/*
 * Login screen. It signs in with a username and password, or with a WeChat unionId, sending the
 * device's unique id to NetManager. On success it stores the current user and sets the JPush alias
 * on a background thread. It then saves the username and cookies and switches to MainActivity.
 * Intent extras can prefill a phone number, report that another device logged in, or start a
 * WeChat login right away. The username field is otherwise prefilled with the last saved username.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.UniqueUtil;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.biz.manager.WeChatManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.User;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etUsername;
    private EditText etPassword;
    private ImageView ivHidePass;
    private ImageView ivDelete;
    private Button btnLogin;
    private TextView tvQuickLogin;
    private Button btnWeChatLogin;
    private Button btnRegister;
    private Button btnForgetPass;
    private TextView tvPrivacyPolicy;
    private CheckBox cbPrivacyPolicy;

    /**
     * Starts false, which matches the password field being hidden at first; setPasswordVisible
     * flips it.
     */
    private boolean passwordVisible = false;

    /**
     * Taken from the "unionId" extra and used straight away for the WeChat login call.
     */
    private String unionId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Done before anything else, so that requestWeChatLogin has a ready WeChatManager.
        WeChatManager.init(this);

        initUI();

        // Runs after initUI because it writes into etUsername and ivDelete, which initUI looks up.
        getIntentData();

        initListener();
    }

    private void initUI() {
        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        ivHidePass = findViewById(R.id.ivHidePass);
        ivDelete = findViewById(R.id.ivDelete);
        btnLogin = findViewById(R.id.btnLogin);
        tvQuickLogin = findViewById(R.id.tvQuickLogin);
        btnWeChatLogin = findViewById(R.id.btnWeChatLogin);
        btnRegister = findViewById(R.id.btnRegister);
        btnForgetPass = findViewById(R.id.btnForgetPass);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        tvPrivacyPolicy.setOnClickListener(this);
        cbPrivacyPolicy = findViewById(R.id.cbPrivacyPolicy);

        // The saved value is the username written by loginSuccess on the last successful login.
        etUsername.setText(SPManager.getUsername());
        if (!TextUtils.isEmpty(SPManager.getUsername())) {
            ivDelete.setVisibility(View.VISIBLE);
        }
    }

    private void getIntentData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            // A "phone" extra replaces the saved username, puts the cursor at its end and asks for
            // the keyboard on the password field.
            if (intent.hasExtra("phone")) {
                String phone = intent.getStringExtra("phone");
                etUsername.setText(phone);
                etUsername.setSelection(phone.length());
                ivDelete.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) etPassword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etPassword, 0);
            }
            // The ip is shown in parentheses after the message that another device logged into the
            // account.
            if (intent.hasExtra("ip")) {
                String ip = intent.getStringExtra("ip");
                MAlertDialog.baseShowMessageDialog(R.string.duplicate_login,
                        getString(R.string.account_login_by_other_device) + "(" + ip + ")", this);
            }
            // With a unionId present, login starts at once without a button press.
            if (intent.hasExtra("unionId")) {
                unionId = intent.getStringExtra("unionId");
                weChatLogin(unionId);
            }
        }
    }

    /**
     * Every outcome hides the loading indicator. The super calls keep BaseCallback's own failure
     * handling. Success goes through the same loginSuccess path as password login.
     */
    private void weChatLogin(String unionId) {
        showLoading();
        NetManager.weChatLogin(unionId, UniqueUtil.getUniqueId(this), new BaseCallback<User>() {
            @Override
            public void onSuccess(User result) {
                hideLoading();
                loginSuccess(result);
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

    /**
     * Each field shows its icon only when its trimmed text is non-empty. For example, "   " in the
     * username field hides the delete icon.
     */
    public void initListener() {
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = etUsername.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ivDelete.setVisibility(View.GONE);
                } else {
                    ivDelete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ivHidePass.setVisibility(View.GONE);
                } else {
                    ivHidePass.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Swaps the eye icon and the input type together. Visible combines text class with the
     * visible-password variation; hidden with the password variation so the characters are masked.
     */
    public void setPasswordVisible(boolean visible) {
        this.passwordVisible = visible;
        ivHidePass.setImageResource(visible ? R.mipmap.btn_pass_show : R.mipmap.btn_pass_hide);
        etPassword.setInputType(visible ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD :
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivDelete:
                etUsername.setText("");
                break;
            case R.id.ivHidePass:
                setPasswordVisible(!passwordVisible);
                break;
            case R.id.tvPrivacyPolicy:
                checkPrivacyPolicy();
                break;
            case R.id.btnWeChatLogin:
                requestWeChatLogin();
                break;
            case R.id.btnLogin:
                // Checks run in order: either field empty, then password length outside 6..20,
                // then the privacy checkbox. For example, a 5-character password is rejected,
                // while one of 6 or 20 characters passes.
                String username = etUsername.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                    ToastManager.showToast(R.string.username_password_empty);
                    return;
                }
                if (password.length() < 6 || password.length() > 20) {
                    ToastManager.showToast(R.string.password_tips);
                    return;
                }
                if (!cbPrivacyPolicy.isChecked()) {
                    ToastManager.showToast(R.string.agree_privacy_policy_first);
                    return;
                }
                login(username, password);
                break;
            case R.id.btnRegister:
                // VerifyCodeActivity is started with 1 from the register button and 2 from the
                // forget-password button.
                VerifyCodeActivity.start(this, VerifyCodeActivity.TYPE_REGISTER);
                break;
            case R.id.btnForgetPass:
                VerifyCodeActivity.start(this, VerifyCodeActivity.TYPE_FORGET_PASSWORD);
                break;
        }
    }

    /**
     * Opens the privacy policy page in whatever app handles ACTION_VIEW for that address.
     */
    private void checkPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://app.example/Privacy/app.html"));
        startActivity(intent);
    }

    /**
     * Returns false without sending a request when the WeChat app is not installed; otherwise
     * returns WeChatManager's result.
     */
    private boolean requestWeChatLogin() {
        if (!WeChatManager.isWXAppInstalled()) {
            ToastManager.showToast(R.string.wx_not_installed);
            return false;
        }
        return WeChatManager.requestWeChatLogin();
    }

    private void login(String username, String password) {
        showLoading();
        NetManager.login(username, password, UniqueUtil.getUniqueId(this), new BaseCallback<User>() {
            @Override
            public void onSuccess(User result) {
                hideLoading();
                loginSuccess(result);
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

    /**
     * Sets the current user first, then moves the push setup onto a new thread so those JPush
     * calls stay off the UI thread. The alias is the uid with "_zh" for Chinese or "_en" for
     * anything else. finish() removes this screen, so Back from MainActivity does not return to
     * login.
     */
    private void loginSuccess(User user) {
        UserManager.setCurrentUser(user);
        new Thread(() -> {
            JPushInterface.resumePush(getApplicationContext());
            if (Utils.isLanguageCH()) { //中文
                JPushInterface.setAlias(getApplicationContext(), user.getUid(), user.getUid() + "_zh");
            } else {
                JPushInterface.setAlias(getApplicationContext(), user.getUid(), user.getUid() + "_en");
            }
        }).start();
        SPManager.setUsername(user.getUsername());
        SPManager.setLastCookies(user.getCookies());
        startActivity(MainActivity.class);
        finish();
    }
}
