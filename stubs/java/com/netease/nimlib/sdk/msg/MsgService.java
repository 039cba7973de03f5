// Stand-in for the NetEase IM SDK: MsgService.sendMessage. The stand-in's IM network is this process: a message sent
// while logged in is delivered to the observers registered with MsgServiceObserve.observeReceiveMessage; without a
// login the send fails with code 1000, as the SDK reports it.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimStub;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Collections;

public class MsgService {

    public InvocationFuture<Void> sendMessage(final IMMessage message, boolean resend) {
        final RequestCallback<Void>[] callback = new RequestCallback[1];
        final String from = NimStub.account;
        if (from != null) {
            message.setFromAccount(from);
            NIMClient.getService(MsgServiceObserve.class).receive.emit(Collections.singletonList(message));
        }
        NimStub.post(() -> {
            if (callback[0] == null) return;
            if (from != null) callback[0].onSuccess(null);
            else callback[0].onFailed(1000);
        });
        return cb -> callback[0] = cb;
    }
}
