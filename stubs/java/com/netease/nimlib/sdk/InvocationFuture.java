// Stand-in for the NetEase IM SDK: the handle of an asynchronous request; its result comes through the callback set here.
package com.netease.nimlib.sdk;

public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
