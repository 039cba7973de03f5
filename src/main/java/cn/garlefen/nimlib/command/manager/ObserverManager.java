/*
 * Forwards observer registration to the NIM SDK's observer services for online status, incoming
 * messages and friend changes. Each method passes the observer and the flag straight through, so a
 * caller unregisters by calling again with the same observer and register set to false.
 */
package cn.garlefen.nimlib.command.manager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class ObserverManager {
    public static void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(observer, register);
    }

    public static void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(observer, register);
    }

    public static void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        NIMClient.getService(FriendServiceObserve.class).observeFriendChangedNotify(observer, register);
    }
}
