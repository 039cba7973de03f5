// Stand-in for the NetEase IM SDK: FriendServiceObserve, the observers of friend-list changes.
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.NimStub;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.model.FriendChangedNotify;

public class FriendServiceObserve {
    private final NimStub.Observers<FriendChangedNotify> changed = new NimStub.Observers<>();

    public void observeFriendChangedNotify(Observer<FriendChangedNotify> observer, boolean register) {
        changed.set(observer, register);
    }
}
