/*
 * Takes WeChat's reply to a login request and turns its auth code into an app login or a
 * registration step through three calls made one after another. onResp exchanges the code for an
 * access token and openid, getUserInfo uses them to fetch the unionId and nickname, and checkBound
 * asks the app's server whether that unionId is bound. A loading indicator shows from the first
 * call on. Every outcome after a reply finishes the activity, and failed() adds a toast for the
 * WeChat-side failures.
 */
package com.fenrevia.puleysmart.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.BaseActivity;
import com.fenrevia.puleysmart.activity.LoginActivity;
import com.fenrevia.puleysmart.activity.VerifyCodeActivity;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.WeChatManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.WeChatInfo;
import com.fenrevia.puleysmart.model.WeChatToken;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * WeChat answers a login request here with an auth code. The code is exchanged on WeChat's open
 * platform for the unionId and nickname; a unionId bound to an account logs in (LoginActivity,
 * extra "unionId"), another one goes on to register or bind a number (VerifyCodeActivity).
 */
public class WXEntryActivity extends BaseActivity implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When WeChatManager does not handle the incoming intent, the activity closes at once.
        if (!WeChatManager.handleIntent(this, getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // A cancelled or denied login, or a reply that is not an auth response, closes quietly
        // with no loading shown and no toast.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        showLoading();
        WeChatManager.getRequest().getWeChatToken(WeChatManager.APP_ID, WeChatManager.APP_SECRET,
                ((SendAuth.Resp) resp).code, "authorization_code").enqueue(new Callback<WeChatToken>() {
            @Override
            public void onResponse(Call<WeChatToken> call, Response<WeChatToken> response) {
                WeChatToken token = response.body();
                // A null body or a nonzero errcode counts as failure, the same as a network error.
                if (token == null || token.getErrcode() != 0) {
                    failed();
                } else {
                    getUserInfo(token);
                }
            }

            @Override
            public void onFailure(Call<WeChatToken> call, Throwable t) {
                failed();
            }
        });
    }

    private void getUserInfo(WeChatToken token) {
        WeChatManager.getRequest().getWeChatInfo(token.getAccessToken(), token.getOpenid()).enqueue(new Callback<WeChatInfo>() {
            @Override
            public void onResponse(Call<WeChatInfo> call, Response<WeChatInfo> response) {
                WeChatInfo info = response.body();
                // Without a unionId there is nothing to check the binding against, so this fails
                // like a network error.
                if (info == null || info.getUnionid() == null) {
                    failed();
                } else {
                    checkBound(info);
                }
            }

            @Override
            public void onFailure(Call<WeChatInfo> call, Throwable t) {
                failed();
            }
        });
    }

    private void checkBound(WeChatInfo info) {
        NetManager.checkWeChat(info.getUnionid(), new BaseCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean bound) {
                hideLoading();
                if (Boolean.TRUE.equals(bound)) {
                    Intent intent = new Intent(WXEntryActivity.this, LoginActivity.class);
                    intent.putExtra("unionId", info.getUnionid());
                    startActivity(intent);
                } else {
                    VerifyCodeActivity.start(WXEntryActivity.this, info.getUnionid(), info.getNickname());
                }
                // Finishing after starting the next screen keeps this activity off the back stack.
                finish();
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                // Here the base callback's own handling runs first, and no toast from failed() is
                // added.
                super.onFail(call, response);
                hideLoading();
                finish();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                hideLoading();
                finish();
            }
        });
    }

    private void failed() {
        hideLoading();
        ToastManager.showToast(R.string.net_request_fail);
        finish();
    }
}
