// Stand-in for the camera vendor's SDK: FrameData, one frame read from a header (VelreViaDefines.HI_P2P_S_AVFrame)
// and its payload; frmData holds a copy of the payload.
package com.velrevia.data;

import com.velrevia.content.VelreViaDefines;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class FrameData {
    public byte[] frmData;
    private final int frameFlag;
    private final int frmSize;
    private final int timeStamp;
    private final int frameType;

    public FrameData(byte[] buf, int len) {
        ByteBuffer b = ByteBuffer.wrap(buf, 0, len).order(ByteOrder.LITTLE_ENDIAN);
        frameFlag = b.getInt();
        int size = b.getInt();
        timeStamp = b.getInt();
        frameType = b.getInt();
        int head = VelreViaDefines.HI_P2P_S_AVFrame.SIZE;
        frmSize = Math.max(0, Math.min(size, len - head));
        frmData = Arrays.copyOfRange(buf, head, head + frmSize);
    }

    public int getFrmSize() {
        return frmSize;
    }

    public int getFrameFlag() {
        return frameFlag;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public boolean isIFrame() {
        return frameType == 1;
    }
}
