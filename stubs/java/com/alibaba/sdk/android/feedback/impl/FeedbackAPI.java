// Stand-in for the Alibaba feedback SDK: there is no feedback service here, so no reply is ever unread (count 0,
// answered from a worker thread as the SDK does) and opening the feedback screen shows nothing.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

public class FeedbackAPI {
    private static String contactInfo;
    private static String userNick;

    public static void init(Application application) {
    }

    public static void getFeedbackUnreadCount(final IUnreadCountCallback callback) {
        new Thread(() -> callback.onSuccess(0), "feedback-unread").start();
    }

    public static void setTranslucent(boolean translucent) {
    }

    public static void setBackIcon(int resId) {
    }

    public static void setDefaultUserContactInfo(String info) {
        contactInfo = info;
    }

    public static void setUserNick(String nick) {
        userNick = nick;
    }

    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "feedback screen (stand-in, not shown) for " + userNick + " / " + contactInfo);
    }
}
