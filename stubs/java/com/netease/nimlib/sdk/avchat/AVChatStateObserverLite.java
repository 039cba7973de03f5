// Stand-in for the NetEase AVChat SDK: the call state observer (only the states the stand-in reports).
package com.netease.nimlib.sdk.avchat;

public interface AVChatStateObserverLite {
    /** This side joined the call's channel; code 200 is success. */
    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onLeaveChannel();

    void onCallEstablished();
}
