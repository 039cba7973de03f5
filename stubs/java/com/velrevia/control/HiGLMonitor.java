// Stand-in for the camera vendor's SDK: HiGLMonitor, the video view (an OpenGL view in the SDK). The stand-in is a
// plain View that takes each YUV420 frame and shows its luma as a grey level.
package com.velrevia.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class HiGLMonitor extends View {
    public HiGLMonitor(Context context) {
        super(context);
    }

    public HiGLMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows one frame; 0 on success, -1 when the buffer is smaller than width * height * 3 / 2. */
    public int setYuvFrameData(byte[] yuv, int width, int height) {
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) return -1;
        final int y = yuv[0] & 0xff;
        post(() -> setBackgroundColor(Color.rgb(y, y, y)));
        return 0;
    }
}
