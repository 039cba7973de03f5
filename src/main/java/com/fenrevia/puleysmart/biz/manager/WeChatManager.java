package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenrevia.puleysmart.biz.RetrofitRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 微信管理器: WeChat login through the WeChat OpenSDK. The WeChat app answers with an auth code at
 * wxapi.WXEntryActivity, which exchanges it on WeChat's open platform (getRequest) for the unionId.
 */
public class WeChatManager {

    public static final String APP_ID = System.getProperty("puleysmart.wechat.appid", "WECHAT_APP_ID_PLACEHOLDER");
    public static final String APP_SECRET = System.getProperty("puleysmart.wechat.secret", "WECHAT_APP_SECRET_PLACEHOLDER");
    public static final String SERVER = System.getProperty("puleysmart.wechat.server", "https://api.weixin.qq.com/sns/");

    private static IWXAPI api;
    private static RetrofitRequest request;

    public static void init(Context ctx) {
        api = WXAPIFactory.createWXAPI(ctx.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static boolean isWXAppInstalled() {
        return api != null && api.isWXAppInstalled();
    }

    public static boolean requestWeChatLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        return api != null && api.sendReq(req);
    }

    /**
     * For WXEntryActivity, which WeChat starts with its answer.
     */
    public static boolean handleIntent(Context ctx, Intent intent, IWXAPIEventHandler handler) {
        init(ctx);
        return api.handleIntent(intent, handler);
    }

    /**
     * WeChat's open platform: oauth2/access_token and userinfo; callbacks on the main thread.
     */
    public static synchronized RetrofitRequest getRequest() {
        if (request == null) {
            request = new Retrofit.Builder()
                    .baseUrl(SERVER)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(RetrofitRequest.class);
        }
        return request;
    }
}
