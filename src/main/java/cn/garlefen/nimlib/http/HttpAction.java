/*
 * Runs the two asynchronous steps of the doorbell sign-in: fetching an account and token over HTTP
 * with OkHttp, then logging in to the NIM SDK with a LoginInfo. One lazily built shared instance
 * owns one OkHttpClient and one main-looper Handler. getToken reports every outcome through that
 * Handler; login forwards the SDK's callbacks to the listener directly.
 */
package cn.garlefen.nimlib.http;

import android.os.Handler;
import android.os.Looper;

import cn.garlefen.nimlib.constant.Config;
import cn.garlefen.nimlib.entity.TokenRequest;
import cn.garlefen.nimlib.entity.TokenResponse;
import cn.garlefen.nimlib.utils.GsonUtil;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 门铃模块的网络请求：获取云信 token、登录云信。结果都在主线程回调。
 */
public class HttpAction {
    /**
     * volatile lets the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile HttpAction httpAction;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * doorbell/token 的返回：code 200 为成功，data 为账号与 token
     */
    private static class TokenResult {
        int code;
        String msg;
        TokenResponse data;
    }

    public static HttpAction getHttpAction() {
        if (httpAction == null) {
            synchronized (HttpAction.class) {
                if (httpAction == null)
                    httpAction = new HttpAction();
            }
        }
        return httpAction;
    }

    /**
     * GET BASE_URL + "doorbell/token?username=..."
     */
    public void getToken(TokenRequest request, final OnHttpRequestListener<TokenResponse> listener) {
        // The path is appended directly, so BASE_URL needs its trailing slash; parse returns null
        // for text that is not an http or https URL.
        HttpUrl base = HttpUrl.parse(Config.BASE_URL + "doorbell/token");
        if (base == null) {
            handler.post(() -> listener.onFailure(-1, "bad url " + Config.BASE_URL));
            return;
        }
        // addQueryParameter percent-encodes the value, so a username such as a b is sent as a%20b.
        HttpUrl url = base.newBuilder().addQueryParameter("username", request.getUsername()).build();
        client.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors and timeouts arrive here on an OkHttp thread; a null message
                // becomes the text null.
                handler.post(() -> listener.onFailure(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code;
                String msg;
                TokenResponse data = null;
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    // A non-2xx status such as 404 becomes the code with its reason text, so it
                    // never equals 200.
                    if (!response.isSuccessful()) {
                        code = response.code();
                        msg = response.message();
                    } else {
                        // Gson returns null for an empty body, giving -1 and empty response;
                        // malformed JSON throws and is caught below as -1.
                        TokenResult result = GsonUtil.fromJson(body, TokenResult.class);
                        code = result == null ? -1 : result.code;
                        msg = result == null ? "empty response" : result.msg;
                        if (result != null) data = result.data;
                    }
                } catch (Exception e) {
                    code = -1;
                    msg = String.valueOf(e.getMessage());
                } finally {
                    response.close();
                }
                final int c = code;
                final String m = msg;
                final TokenResponse d = data;
                handler.post(() -> {
                    // Success depends only on the JSON code, so onSuccess can receive null when
                    // data is absent.
                    if (c == 200) listener.onSuccess(d);
                    else listener.onFailure(c, m);
                });
            }
        });
    }

    /**
     * 用 token 登录云信
     */
    public void login(final LoginInfo info, final OnHttpRequestListener<LoginInfo> listener) {
        // Each SDK outcome is forwarded as it arrives: failure codes unchanged, with a message
        // built from them, and an exception as -1 with its toString text.
        NIMClient.getService(AuthService.class).login(info).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                listener.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                listener.onFailure(code, "login failed: " + code);
            }

            @Override
            public void onException(Throwable exception) {
                listener.onFailure(-1, String.valueOf(exception));
            }
        });
    }
}
