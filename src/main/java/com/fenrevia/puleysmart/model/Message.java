package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

/**
 * A family message for the user.
 */
public class Message {
    private String content;
    /** 秒 */
    @SerializedName("create_time")
    private int time;

    public String getContent() {
        return content;
    }

    public int getTime() {
        return time;
    }
}
