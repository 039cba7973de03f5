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
 * Local recordings: PlayLocal on a raw stream the test writes (the stand-in's layout, StubRecordFile) and on the
 * mp4 it converts that into.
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

    /** 20 video frames 100 ms apart from 100 ms on (SPS, PPS and an I-frame at 0.1 and 1.1 s, P-frames between), each with audio. */
    private static String recording() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(20000).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(640).putInt(360).putInt(2000).putInt(10).putInt(1).putInt(4);
        for (int i = 0; i < 20; i++) {
            if (i % 10 == 0) {
                record(b, 1180063816, 0x67, 100 + i * 100, 1);
                record(b, 1180063816, 0x68, 100 + i * 100, 1);
            }
            record(b, 1180063816, i % 10 == 0 ? 0x65 : 0x41, 100 + i * 100, i % 10 == 0 ? 1 : 0);
            record(b, 1178687560, 0, 100 + i * 100, 0);
        }
        record(b, 1229346888, -1, 2000, 0);
        File file = File.createTempFile("record", ".h264");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array(), 0, b.position());
        }
        return file.getPath();
    }

    /** A record with a 40-byte payload: a NAL unit of this header byte after a start code, or (nal 0) audio; none for -1. */
    private static void record(ByteBuffer b, int type, int nal, int ts, int key) {
        int size = nal < 0 ? 0 : 40;
        b.putInt(type).putInt(size).putInt(ts).putInt(key);
        for (int i = 0; i < size; i++) b.put((byte) (i == 3 && nal > 0 ? 1 : i == 4 ? nal : 0));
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

    /** Job 7: a raw recording plays: open, first I-frame, frames (decoded to the monitor), end. */
    @Test
    public void playsRawRecording() throws Exception {
        String path = recording();
        Monitor monitor = new Monitor(RuntimeEnvironment.getApplication());
        PlayLocal play = player(monitor);
        assertEquals(2, play.GetFileTime(path));
        assertEquals(0, play.StartPlayLocal(path));
        waitUntil(() -> last() == 3);
        assertEquals("[0, 1, 2, 3]", states().toString());
        assertTrue(monitor.frames > 0);
        assertEquals(0, play.StopPlayLocal());
    }

    /** Start2Mp4 converts the raw recording (10, 12..., 13); the mp4 plays with its time in seconds throughout. */
    @Test
    public void convertsToMp4AndPlaysIt() throws Exception {
        String mp4 = File.createTempFile("converted", ".mp4").getPath();
        PlayLocal play = player(null);
        assertEquals(0, play.Start2Mp4(recording(), mp4));
        waitUntil(() -> last() == 13);
        assertEquals("[10, 12, 13]", states().toString());
        play.Stop2Mp4();

        calls.clear();
        Monitor monitor = new Monitor(RuntimeEnvironment.getApplication());
        play = player(monitor);
        assertEquals(0, play.StartPlayLocal(mp4));
        waitUntil(() -> last() == 3);
        assertEquals("[0, 1, 2, 3]", states().toString());
        assertTrue(monitor.frames > 0);
        for (int[] c : calls) assertEquals(2, c[1]);
        play.StopPlayLocal();
    }

    /** Pause holds the picture, a seek goes on from the key frame at 1 s, and a stop ends with 4. */
    @Test
    public void pauseSeekStop() throws Exception {
        PlayLocal play = player(new Monitor(RuntimeEnvironment.getApplication()));
        assertEquals(0, play.StartPlayLocal(recording()));
        waitUntil(() -> last() == 2);
        play.PlayLocal_pause();
        Thread.sleep(300);
        int frames = calls.size();
        Thread.sleep(500);
        assertEquals(frames, calls.size());
        play.PlayLocal_Seek(1, true);
        play.PlayLocal_Resume();
        waitUntil(() -> last() == 2 && calls.get(calls.size() - 1)[2] >= 1000);
        play.StopPlayLocal();
        waitUntil(() -> last() == 4);
    }
}
