// Stand-in for the NetEase AVChat SDK: the local camera source of a video call (the stand-in captures nothing).
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCameraCapturer {
}
