package com.fenrevia.puleysmart.biz.manager;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fenrevia.puleysmart.App;

/**
 * Toast管理器, needs no Context of its caller; callers on MQTT threads are served on the main thread.
 */
public class ToastManager {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(int resId) {
        showToast(App.getApp().getString(resId));
    }

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        show(App.getApp().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        handler.post(() -> Toast.makeText(App.getApp(), msg, duration).show());
    }
}
