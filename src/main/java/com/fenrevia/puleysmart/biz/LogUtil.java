package com.fenrevia.puleysmart.biz;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d("puleysmart", msg);
    }

    /**
     * Start-up timing: the message with the current time in milliseconds.
     */
    public static void printTime(String tag, String msg) {
        Log.d(tag, msg + " " + System.currentTimeMillis());
    }
}
