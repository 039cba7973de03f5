package com.fenrevia.puleysmart.model;

import android.widget.TextView;

/**
 * Learn state of one key of an IR panel: its key code and the label showing the state.
 */
public class LearnModel {
    /** 0 未学习, 1 学习中, 2 已学习 */
    private int learnType;
    private String keyCode;
    private TextView textView;

    public LearnModel(TextView textView, String keyCode) {
        this.textView = textView;
        this.keyCode = keyCode;
    }

    public int getLearnType() {
        return learnType;
    }

    public void setLearnType(int learnType) {
        this.learnType = learnType;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }

    public TextView getTextView() {
        return textView;
    }
}
