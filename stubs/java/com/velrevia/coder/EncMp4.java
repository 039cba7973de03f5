// Stand-in for the camera vendor's SDK: EncMp4, the mp4 reader and writer (native in the SDK). The stand-in has no
// mp4 muxer: its writer keeps the frames it is given in a StubRecordFile (video type 0 key / 1 other, 2 audio), and
// its reader (one at a time, as in the SDK) reads such a file back.
package com.velrevia.coder;

import com.velrevia.tools.StubRecordFile;

import java.util.HashMap;
import java.util.Map;

public class EncMp4 {
    private static final Map<Integer, StubRecordFile> writers = new HashMap<>();
    private static int nextHandle = 1;
    private static StubRecordFile reader;

    /** Fills handle[0]; 0 is success. */
    public static synchronized int HIEncMp4init(int[] handle, int width, int height, String path, int flag) {
        if (path == null || width <= 0 || height <= 0) return -1;
        handle[0] = nextHandle++;
        writers.put(handle[0], StubRecordFile.create(path, width, height, 25, 3, 4));
        return 0;
    }

    public static synchronized int HIEncMp4write(int handle, byte[] data, int len, int type, int timestamp) {
        StubRecordFile w = writers.get(handle);
        if (w == null || data == null || len < 0 || len > data.length) return -1;
        w.append(type == 2 ? StubRecordFile.AUDIO : StubRecordFile.VIDEO, data, len, timestamp, type == 0);
        return 0;
    }

    public static synchronized int HIEncMp4deinit(int handle) {
        StubRecordFile w = writers.remove(handle);
        return w == null ? -1 : w.close();
    }

    /** info: width, height, duration ms, video codec (slot 3, as the SDK's mp4 reader), audio type. */
    public static synchronized int HIEncMp4CreateReader2(String path, int[] info) {
        reader = StubRecordFile.open(path);
        if (reader == null) return -1;
        reader.info(info, false);
        info[3] = info[5];
        return 0;
    }

    public static synchronized int HIEncMp4DestroyReader2() {
        reader = null;
        return 0;
    }

    public static int HIEncMp4SeekFrame2(int second) {
        StubRecordFile r = reader;
        return r == null ? -1 : r.seek(second);
    }

    public static int HIEncMp4Read2(byte[] buffer, int[] info) {
        StubRecordFile r = reader;
        return r == null ? -1 : r.read(buffer, info);
    }
}
