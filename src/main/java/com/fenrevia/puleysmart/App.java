package com.fenrevia.puleysmart;

import android.app.Application;

import cn.garlefen.nimlib.command.ndk.NIMSDK;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

/**
 * 应用入口。The instance is set first in onCreate, because SPManager, DeviceType and OperateResult
 * read it when they load.
 */
public class App extends Application {

    private static App app;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        JPushInterface.init(this);
        FeedbackAPI.init(this);
        // 门铃的云信SDK
        NIMSDK.init(this);
    }
}
