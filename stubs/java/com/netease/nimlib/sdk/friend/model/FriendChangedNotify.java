// Stand-in for the NetEase IM SDK: a change of the friend list (the stand-in has no friend list, so none is sent).
package com.netease.nimlib.sdk.friend.model;

import java.io.Serializable;

public class FriendChangedNotify implements Serializable {
}
