package com.velrevia.sdk;

import android.content.Context;

import com.velrevia.control.HiGLMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Local recordings: PlayLocal on a raw stream (the stand-in's layout, StubRecordFile) and an AVI file that the test
 * writes, and on the mp4 it converts the AVI into.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLocalTest {

    /** state, fileTime, timestamp of each callback */
    private final List<int[]> calls = Collections.synchronizedList(new ArrayList<>());

    static class Monitor extends HiGLMonitor {
        volatile int frames;

        Monitor(Context context) {
            super(context);
        }

        @Override
        public int setYuvFrameData(byte[] yuv, int width, int height) {
            if (width == 640 && height == 360) frames++;
            return super.setYuvFrameData(yuv, width, height);
        }
    }

    /**
     * 20 video frames 100 ms apart from 100 ms on (SPS, PPS and an I-frame at 0.1 and 1.1 s, P-frames between), each
     * with audio: {video, NAL header byte (0 audio), timestamp, key}.
     */
    private static List<int[]> frames() {
        List<int[]> f = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            int ts = 100 + i * 100;
            if (i % 10 == 0) {
                f.add(new int[]{1, 0x67, ts, 1});
                f.add(new int[]{1, 0x68, ts, 1});
            }
            f.add(new int[]{1, i % 10 == 0 ? 0x65 : 0x41, ts, i % 10 == 0 ? 1 : 0});
            f.add(new int[]{0, 0, ts, 0});
        }
        return f;
    }

    /** A 40-byte payload: a NAL unit of this header byte after a start code, or (0) audio. */
    private static byte[] payload(int nal) {
        byte[] p = new byte[40];
        p[3] = (byte) (nal > 0 ? 1 : 0);
        p[4] = (byte) nal;
        return p;
    }

    private static String write(String suffix, byte[] data, int length) throws Exception {
        File file = File.createTempFile("record", suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data, 0, length);
        }
        return file.getPath();
    }

    /** The frames as a raw stream in the stand-in's layout (StubRecordFile), ending with an end record. */
    private static String rawRecording() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(20000).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(640).putInt(360).putInt(2000).putInt(10).putInt(1).putInt(4);
        for (int[] f : frames()) {
            b.putInt(f[0] == 1 ? 1180063816 : 1178687560).putInt(40).putInt(f[2]).putInt(f[3]).put(payload(f[1]));
        }
        b.putInt(1229346888).putInt(0).putInt(2000).putInt(0);
        return write(".h264", b.array(), b.position());
    }

    private static ByteBuffer chunk(ByteBuffer b, String id, byte[] data, int from, int length) {
        return b.put(id.getBytes()).putInt(length).put(data, from, length);
    }

    /** The frames as an AVI file: header, H.264 stream, '00dc' and '01wb' chunks, idx1 marking key frames. */
    private static String aviRecording() throws Exception {
        ByteBuffer movi = ByteBuffer.allocate(20000).order(ByteOrder.LITTLE_ENDIAN).put("movi".getBytes());
        ByteBuffer idx = ByteBuffer.allocate(2000).order(ByteOrder.LITTLE_ENDIAN);
        for (int[] f : frames()) {
            String id = f[0] == 1 ? "00dc" : "01wb";
            idx.put(id.getBytes()).putInt(f[3] == 1 ? 0x10 : 0).putInt(movi.position()).putInt(40);
            chunk(movi, id, payload(f[1]), 0, 40);
        }
        ByteBuffer avih = ByteBuffer.allocate(56).order(ByteOrder.LITTLE_ENDIAN).putInt(0, 100000).putInt(32, 640).putInt(36, 360);
        ByteBuffer strh = ByteBuffer.allocate(56).put("vidsH264".getBytes());
        ByteBuffer hdrl = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN).put("hdrl".getBytes());
        chunk(hdrl, "avih", avih.array(), 0, 56);
        chunk(hdrl, "LIST", chunk(ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN).put("strl".getBytes()), "strh", strh.array(), 0, 56).array(), 0, 68);
        ByteBuffer avi = ByteBuffer.allocate(30000).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes()).putInt(0).put("AVI ".getBytes());
        chunk(avi, "LIST", hdrl.array(), 0, hdrl.position());
        chunk(avi, "LIST", movi.array(), 0, movi.position());
        chunk(avi, "idx1", idx.array(), 0, idx.position());
        return write(".avi", avi.putInt(4, avi.position() - 8).array(), avi.position());
    }

    private PlayLocal player(Monitor monitor) {
        PlayLocal play = new PlayLocal();
        play.registerPlayLocalStateListener((w, h, fileTime, ts, audio, state) -> calls.add(new int[]{state, fileTime, ts}));
        play.setLiveShowMonitor(monitor);
        return play;
    }

    private int last() {
        return calls.isEmpty() ? Integer.MIN_VALUE : calls.get(calls.size() - 1)[0];
    }

    private List<Integer> states() {
        List<Integer> s = new ArrayList<>();
        synchronized (calls) {
            for (int[] c : calls) if (s.isEmpty() || s.get(s.size() - 1) != c[0]) s.add(c[0]);
        }
        return s;
    }

    /**
     * A raw recording plays: open, first I-frame, frames (decoded to the monitor), end; pause holds the
     * picture and a seek goes on from the key frame at 1.1 s.
     */
    @Test
    public void playsRawRecording() throws Exception {
        String path = rawRecording();
        Monitor monitor = new Monitor(RuntimeEnvironment.getApplication());
        PlayLocal play = player(monitor);
        assertEquals(2, play.GetFileTime(path));
        assertEquals(0, play.StartPlayLocal(path));
        waitUntil(() -> last() == 2);
        play.PlayLocal_pause();
        Thread.sleep(300);
        int frames = calls.size();
        Thread.sleep(500);
        assertEquals(frames, calls.size());
        play.PlayLocal_Seek(1, true);
        play.PlayLocal_Resume();
        waitUntil(() -> last() == 2 && calls.get(calls.size() - 1)[2] >= 1000);
        waitUntil(() -> last() == 3);
        assertEquals("[0, 1, 2, 3]", states().toString());
        assertTrue(monitor.frames > 0);
        assertEquals(0, play.StopPlayLocal());
    }

    /** A recording that does not open, and an mp4 given to Start2Mp4, fail without keeping the player busy. */
    @Test
    public void failedOpenLeavesPlayerFree() throws Exception {
        String path = rawRecording();
        PlayLocal play = player(null);
        assertEquals(-1, play.StartPlayLocal(path + ".mp4"));
        assertEquals(2, play.GetFileTime(path));
        assertEquals(-1, play.Start2Mp4(path + ".mp4", path + "2.mp4"));
        assertEquals(2, play.GetFileTime(path));
    }

    /** Start2Mp4 converts an AVI recording (10, 12..., 13); the mp4 plays, its time in seconds in every callback; a stop gives 4. */
    @Test
    public void convertsToMp4AndPlaysIt() throws Exception {
        String mp4 = File.createTempFile("converted", ".mp4").getPath();
        PlayLocal play = player(null);
        assertEquals(0, play.Start2Mp4(aviRecording(), mp4));
        waitUntil(() -> last() == 13);
        assertEquals("[10, 12, 13]", states().toString());
        play.Stop2Mp4();

        calls.clear();
        Monitor monitor = new Monitor(RuntimeEnvironment.getApplication());
        play = player(monitor);
        assertEquals(0, play.StartPlayLocal(mp4));
        waitUntil(() -> last() == 2);
        play.StopPlayLocal();
        assertEquals("[0, 1, 2, 4]", states().toString());
        assertTrue(monitor.frames > 0);
        for (int[] c : calls) assertEquals(2, c[1]);
    }
}
