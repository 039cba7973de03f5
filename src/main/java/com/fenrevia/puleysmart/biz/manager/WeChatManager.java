package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 微信管理器: WeChat login starts in the WeChat app; it hands back a unionId, with which
 * LoginActivity (extra "unionId") logs in.
 */
public class WeChatManager {

    private static final String WX_PACKAGE = "com.tencent.mm";

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean isWXAppInstalled() {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the WeChat app for the user to authorise the login; false when it cannot be opened.
     */
    public static boolean requestWeChatLogin() {
        if (context == null) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
