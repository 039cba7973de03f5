// Stand-in for the NetEase IM SDK: AuthService, login and logout of the IM account.
// The stand-in has no IM server: a login with a non-empty account and token succeeds (the token was issued by the
// app's token endpoint), anything else fails with code 302 (wrong account or token), as the SDK reports it.
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStub;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

public class AuthService {

    public InvocationFuture<LoginInfo> login(final LoginInfo info) {
        final RequestCallback<LoginInfo>[] callback = new RequestCallback[1];
        final AuthServiceObserver observers = NIMClient.getService(AuthServiceObserver.class);
        observers.onlineStatus.emit(StatusCode.LOGINING);
        NimStub.post(() -> {
            boolean ok = info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
            if (ok) {
                NimStub.account = info.getAccount();
                observers.onlineStatus.emit(StatusCode.LOGINED);
                observers.syncStatus.emit(LoginSyncStatus.BEGIN_SYNC);
                observers.syncStatus.emit(LoginSyncStatus.SYNC_COMPLETED);
            } else {
                observers.onlineStatus.emit(StatusCode.PWD_ERROR);
            }
            if (callback[0] == null) return;
            if (ok) callback[0].onSuccess(info);
            else callback[0].onFailed(302);
        });
        return cb -> callback[0] = cb;
    }

    public void logout() {
        NimStub.account = null;
        NIMClient.getService(AuthServiceObserver.class).onlineStatus.emit(StatusCode.UNLOGIN);
    }
}
