// Stand-in for the camera vendor's SDK: EncMp4, the mp4 reader and writer (native in the SDK). The stand-in has no
// mp4 muxer or demuxer, so opening a reader or a writer fails (-1) and the other calls do nothing.
package com.velrevia.coder;

public class EncMp4 {
    public static int HIEncMp4init(int[] handle, int width, int height, String path, int flag) {
        return -1;
    }

    public static int HIEncMp4write(int handle, byte[] data, int len, int type, int timestamp) {
        return -1;
    }

    public static int HIEncMp4deinit(int handle) {
        return 0;
    }

    public static int HIEncMp4CreateReader2(String path, int[] info) {
        return -1;
    }

    public static int HIEncMp4DestroyReader2() {
        return 0;
    }

    public static int HIEncMp4SeekFrame2(int second) {
        return -1;
    }

    public static int HIEncMp4Read2(byte[] buffer, int[] info) {
        return -1;
    }
}
