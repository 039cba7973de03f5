/*
 * Runs the phone verification step for three flows chosen by the type extra: registration,
 * password reset, and register-and-bind. The screen starts on a phone input. A successful code
 * request stores the number in phone, swaps to four single-digit boxes and starts a 60-second
 * resend countdown on the shared handler. The four boxes share one watcher that moves focus
 * forward; once the fourth box is filled, it sends the joined code to checkVerifyCode and resets
 * the boxes. A confirmed code opens SetPassActivity with the phone and either the type or unionId,
 * and then this screen finishes.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.widget.CodeEditText;
import com.fenrevia.puleysmart.widget.VerticalTitleLayout;

import retrofit2.Call;
import retrofit2.Response;

public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the type extra. getIntentData falls back to TYPE_REGISTER when the extra is
     * absent, and initUI, onClick, getVerifyCode and checkVerifyCode all branch on it.
     */
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_FORGET_PASSWORD = 2;
    public static final int TYPE_REGISTER_BIND_WECHAT = 3;

    private VerticalTitleLayout titleLayout;
    private CheckBox cbPrivacyPolicy;
    private TextView tvPrivacyPolicy;
    private EditText etUsername;
    private TextView tvReSend;
    private ConstraintLayout layoutInput;
    private ConstraintLayout layoutCode;
    private TextView tvBindTips;
    private TextView tvBindLogin;
    private CodeEditText etCode1;
    private CodeEditText etCode2;
    private CodeEditText etCode3;
    private CodeEditText etCode4;
    /**
     * Holds the same four boxes in screen order, so an index passed to focusEtCode maps directly
     * to box positions 0 to 3.
     */
    private CodeEditText[] etCodes;

    private ConstraintLayout layoutPrivacyPolicy;

    private int type;

    //微信登录参数
    private String unionId;
    private String nickname;

    /**
     * Number the last code was requested for. getVerifyCode sets it before the request goes out,
     * so it is already filled when the code boxes appear, and resend and checkVerifyCode both
     * reuse it.
     */
    private String phone;
    /**
     * Runs the resend countdown on the main thread; onDestroy clears it.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left in the countdown, written only by startCounting and its runnable.
     */
    private int restCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Intent data must be read before initUI, because initUI picks the title, the privacy row
        // and the bind tips text (with nickname) from type.
        getIntentData();
        initUI();
    }

    private void getIntentData() {
        type = getIntent().getIntExtra("type", TYPE_REGISTER);
        // unionId and nickname are read only for the bind type; for the other types they stay
        // null.
        if (type == TYPE_REGISTER_BIND_WECHAT) {
            unionId = getIntent().getStringExtra("unionId");
            nickname = getIntent().getStringExtra("nickname");
        }
    }

    private void initUI() {
        titleLayout = findViewById(R.id.titleLayout);
        cbPrivacyPolicy = findViewById(R.id.cbPrivacyPolicy);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);
        layoutPrivacyPolicy = findViewById(R.id.layoutPrivacyPolicy);
        tvPrivacyPolicy.setOnClickListener(this);
        etUsername = findViewById(R.id.etUsername);
        tvReSend = findViewById(R.id.reSend);
        tvReSend.setOnClickListener(this);
        layoutInput = findViewById(R.id.layoutInput);
        layoutCode = findViewById(R.id.layoutCode);
        etCode1 = findViewById(R.id.etCode1);
        etCode2 = findViewById(R.id.etCode2);
        etCode3 = findViewById(R.id.etCode3);
        etCode4 = findViewById(R.id.etCode4);
        etCodes = new CodeEditText[4];
        etCodes[0] = etCode1;
        etCodes[1] = etCode2;
        etCodes[2] = etCode3;
        etCodes[3] = etCode4;

        ImageView ivDelete = findViewById(R.id.ivDelete);
        tvBindTips = findViewById(R.id.tvBindTips);
        tvBindLogin = findViewById(R.id.tvBindLogin);
        tvBindLogin.setOnClickListener(this);

        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = etUsername.getText().toString().trim();
                // The delete icon shows only while the trimmed input is non-empty, so input made
                // only of spaces keeps it hidden.
                ivDelete.setVisibility(TextUtils.isEmpty(username) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The decor view is used to ask which box holds focus. The watcher below is shared by all
        // four boxes and receives no reference to the box that changed.
        View rootview = this.getWindow().getDecorView();
        TextWatcher codeTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is above 0 only on insertion. The setText("") calls in clearCode and the
                // delete listener report a count of 0, so they never advance focus or resubmit the
                // code.
                if (count > 0) {
                    View view = rootview.findFocus();
                    int id = view.getId();
                    switch (id) {
                        case R.id.etCode1:
                            focusEtCode(1);
                            break;
                        case R.id.etCode2:
                            focusEtCode(2);
                            break;
                        case R.id.etCode3:
                            focusEtCode(3);
                            break;
                        case R.id.etCode4:
                            // Fourth digit entered: the boxes are joined in order, so 1, 2, 3, 4
                            // gives "1234". The code is submitted, then all boxes are emptied and
                            // the first is refocused so a wrong code can be typed again.
                            String verifyCode = etCode1.getText().toString().trim()
                                    + etCode2.getText().toString().trim()
                                    + etCode3.getText().toString().trim()
                                    + etCode4.getText().toString().trim();
                            checkVerifyCode(verifyCode);
                            clearCode();
                            break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        for (CodeEditText codeEditText : etCodes) {
            codeEditText.addTextChangedListener(codeTextWatcher);
        }

        // CodeEditText calls this on a delete key. For boxes 2 to 4 it clears the previous box and
        // moves focus back; for example, delete in box 3 clears box 2 and focuses it. Box 1 has no
        // case, so nothing happens there.
        CodeEditText.OnDelKeyEventListener delKeyListener = new CodeEditText.OnDelKeyEventListener() {
            @Override
            public void onDeleteClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.etCode2:
                        etCode1.setText("");
                        focusEtCode(0);
                        break;
                    case R.id.etCode3:
                        etCode2.setText("");
                        focusEtCode(1);
                        break;
                    case R.id.etCode4:
                        etCode3.setText("");
                        focusEtCode(2);
                        break;
                }
            }
        };
        for (CodeEditText codeEditText : etCodes) {
            codeEditText.setDelKeyEventListener(delKeyListener);
        }
        // The first box takes focus and the soft keyboard is requested for it.
        focusEtCode(0);
        InputMethodManager imm = (InputMethodManager) etCode1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etCode1, 0);
        // The privacy checkbox row shows for both register types and is hidden for
        // forget-password, which matches the agreement check in onClick.
        switch (type) {
            case TYPE_REGISTER:
                titleLayout.setTitleContent(R.string.register);
                layoutPrivacyPolicy.setVisibility(View.VISIBLE);
                break;
            case TYPE_FORGET_PASSWORD:
                titleLayout.setTitleContent(R.string.forget_password);
                layoutPrivacyPolicy.setVisibility(View.GONE);
                break;
            case TYPE_REGISTER_BIND_WECHAT:
                titleLayout.setTitleContent(R.string.register_bind);
                tvBindLogin.setVisibility(View.VISIBLE);
                tvBindTips.setVisibility(View.VISIBLE);
                tvBindTips.setText(String.format(getString(R.string.register_bind_account_tips), nickname));
                layoutPrivacyPolicy.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Empties every box. Each setText reports a count of 0, so the shared watcher ignores these
     * changes.
     */
    private void clearCode() {
        for (CodeEditText codeEditText : etCodes) {
            codeEditText.setText("");
        }
        focusEtCode(0);
    }

    /**
     * Only the target box stays focusable, so the user cannot tap into another box and entry goes
     * left to right. For example, focusEtCode(2) enables box 3 and disables boxes 1, 2 and 4.
     */
    private void focusEtCode(int focusPosition) {
        for (int i = 0; i < etCodes.length; i++) {
            if (i == focusPosition) {
                etCodes[i].setFocusable(true);
                etCodes[i].setFocusableInTouchMode(true);
                etCodes[i].requestFocus();
                etCodes[i].performClick();
            } else {
                etCodes[i].setFocusable(false);
                etCodes[i].setFocusableInTouchMode(false);
            }
        }
    }

    /**
     * Sends phone with the entered code. phone was set by getVerifyCode, since the code boxes only
     * become visible after a successful code request.
     */
    private void checkVerifyCode(final String code) {
        showLoading();
        NetManager.checkVerifyCode(phone, code, new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult data) {
                hideLoading();
                // The bind flow hands unionId to SetPassActivity; the other flows pass type, so
                // the next screen can tell registration from reset.
                if (type == TYPE_REGISTER_BIND_WECHAT) {
                    SetPassActivity.start(VerifyCodeActivity.this, phone, unionId);
                } else {
                    SetPassActivity.start(VerifyCodeActivity.this, phone, type);
                }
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
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reSend:
                // Resend reuses the stored phone and does nothing until a code has been requested
                // at least once.
                if (!TextUtils.isEmpty(phone)) {
                    getVerifyCode(phone);
                }
                break;
            case R.id.btnGetVerifyCode:
                String username = etUsername.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastManager.showToast(R.string.username_empty);
                    break;
                }
                // Agreement to the policy is required only for the two register types.
                if ((type == TYPE_REGISTER_BIND_WECHAT || type == TYPE_REGISTER)
                        && !cbPrivacyPolicy.isChecked()) {
                    ToastManager.showToast(R.string.agree_privacy_policy_first);
                    break;
                }
                getVerifyCode(username);
                break;
            case R.id.tvBindLogin:
                // Switches to the bind-existing-account screen with the same unionId and closes
                // this one.
                Intent intent = new Intent(this, BindWeChatActivity.class);
                intent.putExtra("unionId", unionId);
                startActivity(intent);
                finish();
                break;
            case R.id.ivDelete:
                etUsername.setText("");
                break;
            case R.id.tvPrivacyPolicy:
                checkPrivacyPolicy();
                break;
        }
    }

    private void getVerifyCode(String username) {
        // Stored before the call, so resend and checkVerifyCode later use the exact number that
        // was requested.
        phone = username;
        showLoading();
        switch (type) {
            // Both register types use the registration code endpoint; password reset uses its own.
            case TYPE_REGISTER:
            case TYPE_REGISTER_BIND_WECHAT:
                NetManager.getRegVerifyCode(phone, new BaseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult data) {
                        hideLoading();
                        hideInputShowCode();
                        startCounting();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideLoading();
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                        hideLoading();
                        super.onFail(call, response);
                    }
                });
                break;
            case TYPE_FORGET_PASSWORD:
                NetManager.getForgetPassVerifyCode(phone, new BaseCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult data) {
                        hideLoading();
                        hideInputShowCode();
                        startCounting();
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        hideLoading();
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                        hideLoading();
                        super.onFail(call, response);
                    }
                });
                break;
        }
    }

    private void hideInputShowCode() {
        layoutInput.setVisibility(View.GONE);
        layoutCode.setVisibility(View.VISIBLE);
    }

    /**
     * Disables resend and ticks once per second. The first run is immediate and shows 59, then 58
     * down to 0. The run after 0 re-enables the button with its plain label, about 60 seconds
     * after the start.
     */
    private void startCounting() {
        tvReSend.setEnabled(false);
        restCount = 60;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (restCount > 0) {
                    restCount--;
                    tvReSend.setText(getString(R.string.resend_code) + "(" + restCount + ")");
                    handler.postDelayed(this, 1000);
                } else {
                    tvReSend.setEnabled(true);
                    tvReSend.setText(getString(R.string.resend_code));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown runs so none of them touches views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Starts the screen for register or forget-password; the bind flow uses the overload below.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * Entry for the bind flow. nickname fills the tips text, and unionId is forwarded after
     * verification.
     */
    public static void start(Context context, String unionId, String nickname) {
        Intent intent = new Intent(context, VerifyCodeActivity.class);
        intent.putExtra("type", TYPE_REGISTER_BIND_WECHAT);
        intent.putExtra("unionId", unionId);
        intent.putExtra("nickname", nickname);
        context.startActivity(intent);
    }

    /**
     * Opens the policy page with a generic VIEW intent, so whichever app handles web links shows
     * it.
     */
    private void checkPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://vendor.example/Privacy/app.html"));
        startActivity(intent);
    }
}
