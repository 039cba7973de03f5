// Stand-in for the NetEase IM SDK: MsgServiceObserve, the observers of arriving messages.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimStub;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class MsgServiceObserve {
    final NimStub.Observers<List<IMMessage>> receive = new NimStub.Observers<>();

    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        receive.set(observer, register);
    }
}
