/*
 * Holds the latest NIM login data-sync status in one shared instance: once registered, the
 * observer copies each reported status into syncStatus, and reset puts it back to NO_BEGIN.
 * Unregistering must pass the same observer object that was registered, which the final field
 * provides.
 */
package cn.garlefen.nimlib.observer;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

/**
 * 登录云信后的数据同步状态
 */
public class LoginSyncDataStatusObserver {
    private static final LoginSyncDataStatusObserver instance = new LoginSyncDataStatusObserver();

    private volatile LoginSyncStatus syncStatus = LoginSyncStatus.NO_BEGIN;

    private final Observer<LoginSyncStatus> loginSyncStatusObserver = status -> syncStatus = status;

    public static LoginSyncDataStatusObserver getInstance() {
        return instance;
    }

    /**
     * @param register true 注册，false 注销
     */
    public void registerLoginSyncDataStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncStatusObserver, register);
    }

    /**
     * 退出登录时清空同步状态
     */
    public void reset() {
        syncStatus = LoginSyncStatus.NO_BEGIN;
    }
}
