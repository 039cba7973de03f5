// Stand-in for the NetEase IM SDK: per-message switches (roaming, unread count, storage, history, self sync).
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enableRoaming = true;
    public boolean enableUnreadCount = true;
    public boolean enablePersist = true;
    public boolean enableHistory = true;
    public boolean enableSelfSync = true;
}
