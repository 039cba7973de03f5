// Stand-in for the NetEase IM SDK: AuthServiceObserver, the login state and sync state observers.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimStub;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

/**
 * A class here, unlike the SDK's interface; AuthService fills its two lists.
 */
public class AuthServiceObserver {
    final NimStub.Observers<StatusCode> onlineStatus = new NimStub.Observers<>();
    final NimStub.Observers<LoginSyncStatus> syncStatus = new NimStub.Observers<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        onlineStatus.set(observer, register);
    }

    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) {
        syncStatus.set(observer, register);
    }
}
