/*
 * Decides at launch whether a stored session can be reused, without setting any layout of its own.
 * With a saved username and cookie string, it calls the auto-login endpoint. On success it sets
 * the current user, registers the push alias on a background thread and opens MainActivity.
 * Missing data or any failure opens LoginActivity with the username prefilled. Every path finishes
 * this activity, so it never stays on the back stack.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.LogUtil;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.User;

import retrofit2.Call;
import retrofit2.Response;

public class WelcomeActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.printTime("timePl", "WelcomeActivity onCreate start");
        autoLogin();
    }

    private void autoLogin() {
        String username = SPManager.getUsername();
        // The value sent as the password is the last stored cookie string. Both values must be
        // non-empty for auto-login to be attempted.
        String password = SPManager.getLastCookies();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Intent intent = new Intent(this, LoginActivity.class);
            // The username may be empty or null here; it is still passed so the login screen can
            // prefill whatever exists.
            intent.putExtra("phone", username);
            startActivity(intent);
            finish();
        } else {
            NetManager.autoLogin(username, password, new BaseCallback<User>() {
                @Override
                public void onSuccess(User user) {
                    UserManager.setCurrentUser(user);
                    // The push calls run off the main thread. The alias is the uid plus a language
                    // suffix, so a uid of 1001 gives 1001_zh for Chinese and 1001_en for any other
                    // language.
                    new Thread(() -> {
                        JPushInterface.resumePush(getApplicationContext());
                        if (Utils.isLanguageCH()) {
                            JPushInterface.setAlias(getApplicationContext(), user.getUid(), user.getUid() + "_zh");
                        } else {
                            JPushInterface.setAlias(getApplicationContext(), user.getUid(), user.getUid() + "_en");
                        }
                    }).start();
                    WelcomeActivity.this.startActivity(MainActivity.class);
                    LogUtil.printTime("timePl", "AutoLogin Complete");
                    finish();
                }

                @Override
                public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                    // The server rejected the saved session, so the user is told to log in again
                    // before the login screen opens.
                    ToastManager.showToast(R.string.re_login_plz);
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    intent.putExtra("phone", username);
                    WelcomeActivity.this.startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A request failure shows no re-login toast here and leaves any error message
                    // to the base callback.
                    super.onFailure(call, t);
                    Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    intent.putExtra("phone", username);
                    WelcomeActivity.this.startActivity(intent);
                    finish();
                }
            });
        }
    }


}
