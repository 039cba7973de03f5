// Stand-in for the camera vendor's native library behind PlayLocal (its JNI readers of local recordings), served
// by Robolectric, the app's host here, as a shadow of PlayLocal's native methods (src/test/resources/
// robolectric.properties). The raw-stream reader (H264*) reads a StubRecordFile; the AVI reader reads a RIFF AVI
// file: the first video stream ('00dc'/'00db', key frames from idx1) and audio stream ('01wb').
package com.velrevia.sdk;

import com.velrevia.tools.StubRecordFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PlayLocal.class, isInAndroidSdk = false)
public class ShadowPlayLocal {
    private static StubRecordFile raw;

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
