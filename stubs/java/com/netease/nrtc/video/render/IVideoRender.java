// Stand-in for the NetEase RTC SDK: IVideoRender, the view that shows a remote video (the stand-in sends no video).
package com.netease.nrtc.video.render;

public interface IVideoRender {
}
