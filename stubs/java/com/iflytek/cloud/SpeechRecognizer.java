// Stand-in for the iFlytek speech SDK: SpeechRecognizer. There is no microphone or speech cloud here: a listening
// "hears" the words of the system property puleysmart.speech.words (read when listening starts), so a run can speak
// by typing. The listener then gets, on the main Looper: onBeginOfSpeech, onEndOfSpeech, the words as one piece
// (isLast false) and an empty final piece (isLast true), as the cloud ends a "plain" result; with no words, error
// 10118 (nothing heard) instead.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private static final String WORDS_PROPERTY = "puleysmart.speech.words";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> parameters = new HashMap<>();

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) recognizer.handler.post(() -> listener.onInit(0));
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        cancel();
        final String words = System.getProperty(WORDS_PROPERTY, "");
        handler.post(() -> {
            listener.onBeginOfSpeech();
            listener.onEndOfSpeech();
            if (TextUtils.isEmpty(words)) {
                listener.onError(new SpeechError(10118, "您好像没有说话哦."));
                return;
            }
            listener.onResult(new RecognizerResult(words), false);
            listener.onResult(new RecognizerResult(""), true);
        });
        return 0;
    }

    /** Ends the recording; what was heard is still recognized. */
    public void stopListening() {
    }

    /** Ends the listening without a result. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    /** Ends the listening and frees the recognizer. */
    public boolean destroy() {
        cancel();
        return true;
    }
}
