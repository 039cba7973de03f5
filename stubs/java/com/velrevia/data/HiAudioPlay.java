// Stand-in for the camera vendor's SDK: HiAudioPlay, the audio decoder and player. The stand-in has no codec and
// plays nothing: the payload is taken as PCM already, and at least 320 bytes come back when asked not to play.
package com.velrevia.data;

import java.util.Arrays;

public class HiAudioPlay {
    private boolean inited;

    public boolean init(int audioType) {
        inited = audioType >= 0;
        return inited;
    }

    public void uninit() {
        inited = false;
    }

    public byte[] audioPlay(byte[] data, int len, boolean play) {
        if (!inited || data == null) return new byte[320];
        return Arrays.copyOf(data, Math.max(320, Math.min(len, data.length)));
    }
}
