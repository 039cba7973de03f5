/*
 * Static entry point that initialises the NIM SDK and keeps the Application for later use. The
 * init overloads funnel into init(Context, MixPushConfig), which stores the Application, builds
 * options through SDKOptionConfig and, in the main process only, starts the online-state and
 * sync-status listeners; the appKey overloads then call Config.initConfig. getApp returns the
 * stored Application or finds it by reflection and initialises with it, and logout resets the sync
 * flag before signing out.
 */
package cn.garlefen.nimlib.command.ndk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import cn.garlefen.nimlib.SDKOptionConfig;
import cn.garlefen.nimlib.constant.Config;
import cn.garlefen.nimlib.observer.LoginSyncDataStatusObserver;
import cn.garlefen.nimlib.observer.event.OnlineStateEventManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.util.NIMUtil;

import java.lang.reflect.InvocationTargetException;

public class NIMSDK {

    @SuppressLint("StaticFieldLeak")
    private static Application sApplication;

    private NIMSDK() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 在主进程的Application中进行初始化
     *
     * @param appKey        云信后台注册应用生成
     * @param appSecret     云信后台注册应用生成
     * @param mixPushConfig 推送配置
     */
    public static void init(@NonNull Context context, String appKey, String appSecret,
                            MixPushConfig mixPushConfig) {
        // 初始化SDK
        init(context, mixPushConfig);
        // Config.initConfig runs after the SDK is initialised; the Application and MixPushConfig
        // overloads never call it.
        Config.initConfig(appKey, appSecret);
    }

    /**
     * 在主进程的Application中进行初始化
     *
     * @param appKey    云信后台注册应用生成
     * @param appSecret 云信后台注册应用生成
     */
    public static void init(@NonNull Context context, String appKey, String appSecret) {
        // Uses the application context and passes no push config.
        init(context.getApplicationContext(), appKey, appSecret, null);
    }

    /**
     * 在主进程的Application中进行初始化
     */
    public static void init(@NonNull Application application) {
        init(application, null);
    }

    public static void init(@NonNull Context context, MixPushConfig mixPushConfig) {
        // The first Application stored is kept on later calls. It is set before getSDKOptions runs
        // because that method's fallback path calls getApp(), which would otherwise re-enter init.
        // The cast requires the application context to be an Application.
        if (sApplication == null)
            sApplication = (Application) context.getApplicationContext();
        // 初始化SDK
        NIMClient.init(context, null, SDKOptionConfig.getSDKOptions(context, mixPushConfig));
        if (NIMUtil.isMainProcess(context)) {
            // 注册在线状态事件管理
            OnlineStateEventManager.init();
            // 注册登陆云服务器后的同步数据状态监听器
            LoginSyncDataStatusObserver.getInstance().registerLoginSyncDataStatus(true);
        }
    }

    /**
     * 获取Application实例
     *
     * @return Application
     */
    public static Application getApp() {
        if (sApplication != null) return sApplication;
        try {
            // 反射ActivityThread获取当前的Application
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object at = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(at);
            // A null Application means the process has none yet; this NullPointerException is not
            // among the caught types, so it leaves the method directly.
            if (app == null) {
                throw new NullPointerException("u should init first");
            }
            init((Application) app);
            return sApplication;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached only after a reflection failure has been printed.
        throw new NullPointerException("u should init first");
    }


    /**
     * 退出时调用
     */
    public static void logout() {
        // 清空记录同步标记
        LoginSyncDataStatusObserver.getInstance().reset();
        NIMClient.getService(AuthService.class).logout();
    }
}
