/*
 * Gives short (60 ms) or long (400 ms) vibration feedback through the system Vibrator, and does
 * nothing when the saved vibrate setting is off or the service is unavailable.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.os.Vibrator;

import com.fenrevia.puleysmart.App;

/**
 * 操作反馈的震动, only when the user has turned vibration on (SPManager.getVibrateMode).
 */
public class VibrateManager {

    /** 操作成功 */
    public static void vibrateShort() {
        vibrate(60);
    }

    /** 操作失败 */
    public static void vibrateLong() {
        vibrate(400);
    }

    private static void vibrate(long millis) {
        if (!SPManager.getVibrateMode()) {
            return;
        }
        Vibrator vibrator = (Vibrator) App.getApp().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }
}
