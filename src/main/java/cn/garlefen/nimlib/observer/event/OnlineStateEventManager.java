/*
 * Logs each NIM online-status change under the OnlineStateEvent tag. init registers the single
 * static observer, and the synchronized inited flag makes later calls return at once, so init
 * never adds it twice.
 */
package cn.garlefen.nimlib.observer.event;

import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

/**
 * 云信账号在线状态
 */
public class OnlineStateEventManager {
    private static final String TAG = "OnlineStateEvent";

    private static final Observer<StatusCode> onlineStatusObserver = status -> Log.i(TAG, "online status: " + status);

    private static boolean inited;

    /**
     * 注册在线状态监听，只注册一次
     */
    public static synchronized void init() {
        if (inited) return;
        inited = true;
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
    }
}
