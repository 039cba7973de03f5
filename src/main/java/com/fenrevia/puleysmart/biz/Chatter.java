package com.fenrevia.puleysmart.biz;

import android.app.Activity;

/**
 * The screen a voice conversation is shown on and spoken through.
 */
public interface Chatter {

    /**
     * @param sentences 句子
     * @param style     0 the user's words, 1 a reply that is also spoken, 2 a reply shown only
     */
    void chat(String[] sentences, int style);

    /**
     * Shows a hint line, e.g. "speak now" or "recognizing".
     */
    void instruct(String s);

    /**
     * 0 shows the cancel zone, 1 removes it, 2 turns it off.
     */
    void toggleChatIndicator(int style);

    /**
     * true when the mic may be held again.
     */
    void toggleChatLong(boolean isLong);

    Activity getActivity();
}
