// Stand-in for the Alibaba feedback SDK (no registry serves it): the answer to FeedbackAPI.getFeedbackUnreadCount.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {
    void onSuccess(int count);

    void onError(int code, String message);
}
