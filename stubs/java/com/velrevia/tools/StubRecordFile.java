// Stand-in for the camera vendor's SDK, not an SDK class: the recording files of the stand-in, read and written by
// the raw-stream reader (PlayLocal's native H264* calls, stubs/robolectric) and by EncMp4 (its "mp4" files, which are
// this layout too, not ISO mp4). Little-endian: a header of 6 ints (width, height, duration ms, frame rate, audio
// type, video codec 4 H.264 / 5 H.265), then records of 4 ints (type HXVF video / HXAF audio / HXFI end, payload
// size, timestamp ms, 1 for a key frame) each followed by its payload.
package com.velrevia.tools;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StubRecordFile {
    public static final int VIDEO = 1180063816, AUDIO = 1178687560, END = 1229346888;

    private ByteBuffer in;
    private final int[] header = new int[6];
    private ByteArrayOutputStream out;
    private String path;

    /** The file at path, or null when it cannot be read as a recording. */
    public static StubRecordFile open(String path) {
        try {
            StubRecordFile f = new StubRecordFile();
            f.in = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 6; i++) f.header[i] = f.in.getInt();
            return f;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Width, height, duration (ms, or s when inSeconds), frame rate, audio type, video codec. */
    public void info(int[] info, boolean inSeconds) {
        System.arraycopy(header, 0, info, 0, 6);
        if (inSeconds) info[2] = header[2] / 1000;
    }

    /** The next record: payload into buf; info [0]*10000+[1] timestamp, [4] size, [5] type, [6] key. -1 at the end. */
    public synchronized int read(byte[] buf, int[] info) {
        if (in.remaining() < 16) return -1;
        int type = in.getInt(), size = in.getInt(), ts = in.getInt(), key = in.getInt();
        if (size < 0 || size > in.remaining() || size > buf.length) return -1;
        in.get(buf, 0, size);
        info[0] = ts / 10000;
        info[1] = ts % 10000;
        info[4] = size;
        info[5] = type;
        info[6] = key;
        return 0;
    }

    /** Moves to the first video key frame at or after second; -1 when there is none. */
    public synchronized int seek(int second) {
        for (int pos = 24; pos + 16 <= in.limit(); pos += 16 + in.getInt(pos + 4)) {
            if (in.getInt(pos) == VIDEO && in.getInt(pos + 12) == 1 && in.getInt(pos + 8) >= second * 1000) {
                in.position(pos);
                return 0;
            }
        }
        return -1;
    }

    /** A new recording that close() writes to path. */
    public static StubRecordFile create(String path, int width, int height, int rate, int audioType, int codec) {
        StubRecordFile f = new StubRecordFile();
        f.path = path;
        f.out = new ByteArrayOutputStream();
        int[] h = {width, height, 0, rate, audioType, codec};
        System.arraycopy(h, 0, f.header, 0, 6);
        return f;
    }

    public synchronized void append(int type, byte[] data, int len, int ts, boolean key) {
        out.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(type).putInt(len).putInt(ts).putInt(key ? 1 : 0).array(), 0, 16);
        out.write(data, 0, len);
        header[2] = Math.max(header[2], ts);
    }

    public synchronized int close() {
        ByteBuffer head = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : header) head.putInt(v);
        try (FileOutputStream file = new FileOutputStream(path)) {
            file.write(head.array());
            out.writeTo(file);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
