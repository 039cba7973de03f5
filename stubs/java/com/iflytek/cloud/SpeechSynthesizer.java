// Stand-in for the iFlytek speech SDK: SpeechSynthesizer. There is no speech cloud or speaker here: speaking a text
// reports, on the main Looper, its begin, full progress and completion (no error) to the listener.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) synthesizer.handler.post(() -> listener.onInit(0));
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startSpeaking(final String text, final SynthesizerListener listener) {
        if (listener == null) return 0;
        final int len = text == null ? 0 : text.length();
        handler.post(() -> {
            listener.onSpeakBegin();
            listener.onBufferProgress(100, 0, len, null);
            listener.onSpeakProgress(100, 0, len);
            listener.onCompleted(null);
        });
        return 0;
    }

    /** Drops what is still to be reported and frees the synthesizer. */
    public boolean destroy() {
        handler.removeCallbacksAndMessages(null);
        return true;
    }
}
