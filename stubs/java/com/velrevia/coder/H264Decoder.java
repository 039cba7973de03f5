// Stand-in for the camera vendor's SDK: H264Decoder (native in the SDK). The stand-in has no codec: a decode hands
// back one frame of the size given (YUV420, width * height * 3 / 2 bytes), mid-grey, for every non-empty input.
package com.velrevia.coder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class H264Decoder {
    private static final Set<Integer> handles = new HashSet<>();
    private static int nextHandle = 1;

    /** mode 0 software, 1 hardware; codec 4 H.264, 5 H.265. Fills handle[0]; 0 is success. */
    public static synchronized int HIH264Dec_init(int[] handle, int mode, int codec) {
        if (codec != 4 && codec != 5) return -1;
        handle[0] = nextHandle++;
        handles.add(handle[0]);
        return 0;
    }

    public static int HIH264Dec_decoder(int handle, byte[] in, int len, int width, int height, byte[] yuv) {
        synchronized (H264Decoder.class) {
            if (!handles.contains(handle)) return -1;
        }
        int size = width * height * 3 / 2;
        if (in == null || len <= 0 || width <= 0 || height <= 0 || yuv == null || yuv.length < size) return -1;
        Arrays.fill(yuv, 0, size, (byte) 0x80);
        return 0;
    }

    public static synchronized int HIH264Dec_uninit(int handle) {
        return handles.remove(handle) ? 0 : -1;
    }
}
