// Stand-in for the camera vendor's native library behind PlayLocal (its JNI readers of local recordings), served
// by Robolectric, the app's host here, as a shadow of PlayLocal's native methods (src/test/resources/
// robolectric.properties). The raw-stream reader (H264*) reads a StubRecordFile; the AVI reader reads a RIFF AVI
// file: the first video stream ('00dc'/'00db', key frames from idx1) and audio stream ('01wb').
package com.velrevia.sdk;

import com.velrevia.tools.StubRecordFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@Implements(value = PlayLocal.class, isInAndroidSdk = false)
public class ShadowPlayLocal {
    private static StubRecordFile raw;
    private static Avi avi;

    /** An AVI file's header values and its chunks: {offset, size, 1 video / 2 audio, key, timestamp ms}. */
    static class Avi {
        ByteBuffer b;
        int width, height, usPerFrame, audioType = -1, codec = 4, next;
        boolean audioStream;
        final List<int[]> chunks = new ArrayList<>();

        String id(int pos) {
            return new String(b.array(), pos, 4, StandardCharsets.US_ASCII);
        }

        void walk(int pos, int end) {
            for (; pos + 8 <= end; pos += 8 + ((b.getInt(pos + 4) + 1) & ~1)) {
                String id = id(pos);
                int size = b.getInt(pos + 4), data = pos + 8;
                if (id.equals("LIST")) {
                    walk(data + 4, Math.min(end, data + size));
                } else if (id.equals("avih")) {
                    usPerFrame = b.getInt(data);
                    width = b.getInt(data + 32);
                    height = b.getInt(data + 36);
                } else if (id.equals("strh")) {
                    audioStream = id(data).equals("auds");
                    if (!audioStream && (id(data + 4).equals("H265") || id(data + 4).equals("HEVC"))) codec = 5;
                } else if (id.equals("strf") && audioStream) {
                    audioType = b.getShort(data);
                } else if (id.matches("00d[cb]|01wb")) {
                    boolean video = id.startsWith("00");
                    int frames = 0;
                    for (int[] c : chunks) if (c[2] == 1) frames++;
                    chunks.add(new int[]{data, size, video ? 1 : 2, 0, (video ? frames : Math.max(0, frames - 1)) * usPerFrame / 1000});
                } else if (id.equals("idx1")) {
                    for (int e = data, i = 0; e + 16 <= data + size && i < chunks.size(); e += 16, i++) {
                        chunks.get(i)[3] = (b.getInt(e + 4) & 0x10) != 0 ? 1 : 0;
                    }
                }
            }
        }
    }

    @Implementation
    protected static int AVICreateReader(String path) {
        try {
            Avi a = new Avi();
            a.b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
            if (!a.id(0).equals("RIFF") || !a.id(8).equals("AVI ")) return -1;
            a.walk(12, a.b.limit());
            avi = a;
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected static int AVIDestroyReader() {
        avi = null;
        return 0;
    }

    /** Width, height, duration s, frame rate, audio type, video codec. */
    @Implementation
    protected static int AVIGetInfo(String path, int[] info) {
        Avi a = avi;
        if (a == null || a.usPerFrame <= 0) return -1;
        int frames = 0;
        for (int[] c : a.chunks) if (c[2] == 1) frames++;
        int[] values = {a.width, a.height, (int) ((long) frames * a.usPerFrame / 1000000), 1000000 / a.usPerFrame, a.audioType, a.codec};
        System.arraycopy(values, 0, info, 0, 6);
        return 0;
    }

    /** Goes on from the first video key frame at or after second. */
    @Implementation
    protected static synchronized int AVISeek(int second) {
        Avi a = avi;
        for (int i = 0; a != null && i < a.chunks.size(); i++) {
            int[] c = a.chunks.get(i);
            if (c[2] == 1 && c[3] == 1 && c[4] >= second * 1000) {
                a.next = i;
                return 0;
            }
        }
        return -1;
    }

    /** The next chunk: info [0]+[1] timestamp, [4] size, [5] 1 video / 2 audio, [6] key. -1 at the end. */
    @Implementation
    protected static synchronized int AVIRead(byte[] buffer, int[] info) {
        Avi a = avi;
        if (a == null || a.next >= a.chunks.size()) return -1;
        int[] c = a.chunks.get(a.next++);
        if (c[1] > buffer.length) return -1;
        System.arraycopy(a.b.array(), c[0], buffer, 0, c[1]);
        info[0] = c[4];
        info[1] = 0;
        info[4] = c[1];
        info[5] = c[2];
        info[6] = c[3];
        return 0;
    }

    @Implementation
    protected static int H264CreateReader(String path) {
        raw = StubRecordFile.open(path);
        return raw == null ? -1 : 0;
    }

    @Implementation
    protected static int H264DestroyReader() {
        raw = null;
        return 0;
    }

    /** Width, height, duration s, frame rate, audio type, video codec. */
    @Implementation
    protected static int H264GetInfo(String path, int[] info) {
        StubRecordFile r = raw;
        if (r == null) return -1;
        r.info(info, true);
        return 0;
    }

    @Implementation
    protected static int H264Seek(int second) {
        StubRecordFile r = raw;
        return r == null ? -1 : r.seek(second);
    }

    @Implementation
    protected static int H264Read(byte[] buffer, int[] info) {
        StubRecordFile r = raw;
        return r == null ? -1 : r.read(buffer, info);
    }
}
