/*
 * Receives the speech synthesizer's callbacks for the assistant's spoken replies and acts only on
 * completion. When speaking ends with an error, the error text is logged, prefixed with the class
 * name of the chatter's activity. Every other progress and event callback is left empty.
 */
package com.fenrevia.puleysmart.biz;

import android.os.Bundle;
import android.util.Log;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * Follows the assistant's spoken replies; a reply that cannot be spoken is still shown, so only
 * the error is logged.
 */
public class MySynthesizerListener implements SynthesizerListener {
    private static final String TAG = "MySynthesizerListener";
    private Chatter chatter;

    public MySynthesizerListener(Chatter chatter) {
        this.chatter = chatter;
    }

    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    @Override
    public void onCompleted(SpeechError error) {
        // A null error means the reply finished without an error.
        if (error != null) {
            Log.e(TAG, chatter.getActivity().getClass().getSimpleName() + ": " + error.getPlainDescription(false));
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
