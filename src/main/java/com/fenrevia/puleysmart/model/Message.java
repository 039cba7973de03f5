package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's family messages, newest first.
 */
public class Message {
    @SerializedName("family_message")
    private List<Item> messages;

    public List<Item> getMessages() {
        return messages;
    }

    /**
     * One message: its text and when it was made.
     */
    public static class Item {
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
}
