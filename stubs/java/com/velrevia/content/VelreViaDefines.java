// Stand-in for the camera vendor's SDK: VelreViaDefines, the SDK's wire structures (only the frame header here).
package com.velrevia.content;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VelreViaDefines {

    /** The header before each audio/video frame: flag, payload size, timestamp, frame type (1 = key frame). */
    public static class HI_P2P_S_AVFrame {
        public static final int SIZE = 16;

        public static byte[] parseContent(int flag, int size, int pts, int frameType) {
            return ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(flag).putInt(size).putInt(pts).putInt(frameType).array();
        }
    }
}
