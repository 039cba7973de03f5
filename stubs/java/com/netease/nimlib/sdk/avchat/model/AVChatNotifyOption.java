// Stand-in for the NetEase AVChat SDK: what goes with a call invitation.
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNotifyOption {
    public String extendMessage;
    public boolean forceKeepCalling = true;
}
