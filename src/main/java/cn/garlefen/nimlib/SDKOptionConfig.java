/*
 * Builds the SDKOptions handed to NIMClient.init, fixing the storage root, database key,
 * attachment preloading and read-receipt behaviour, and attaching push settings when they are
 * given. getSDKOptions gets the storage root from getAppCacheDir, which prefers the external cache
 * directory and otherwise falls back to a package-named folder on external storage.
 */
package cn.garlefen.nimlib;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import cn.garlefen.nimlib.command.ndk.NIMSDK;

import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;

import java.io.IOException;

public class SDKOptionConfig {

    public static SDKOptions getSDKOptions(Context context, MixPushConfig mixPushConfig) {
        SDKOptions sdkOptions = new SDKOptions();
        // The SDK's storage root is a "jcyh" subfolder of whatever getAppCacheDir returns, so both
        // the cache path and the fallback path gain it.
        sdkOptions.sdkStorageRootPath = getAppCacheDir(context) + "/jcyh"; // 配置存储根目录

        // A system property can override the database key; without it a fixed default is used.
        sdkOptions.databaseEncryptKey = System.getProperty("puleysmart.im.dbkey", "NETEASE"); // 配置数据库加密秘钥

        // 配置进入应用后自动登录以后是否需要预下载附件
        sdkOptions.preloadAttach = true; // 如果不需要预下载附件，这里可以设置为false。

        sdkOptions.sessionReadAck = false; // 设置已读回执是否发送

        sdkOptions.animatedImageThumbnailEnabled = true; //是否开启 gif 表情的缩略图模式

        sdkOptions.asyncInitSDK = true; //设置初始化SDK过程中加载信息是否异步处理

        sdkOptions.reducedIM = false;//设置客户端是否裁剪内存

        sdkOptions.checkManifestConfig = false;//是否检查AndroidManifest里面的配置，true为检查

        sdkOptions.enableTeamMsgAck = false;//是否开启群消息已读回执

        sdkOptions.shouldConsiderRevokedMessageUnreadCount = false;//是否对已被删除或撤回的消息计入未读计数。

        // With a null config the field keeps its default, so no push settings are applied.
        if (mixPushConfig != null) {
            // 配置推送
            sdkOptions.mixPushConfig = mixPushConfig;
        }

        return sdkOptions;
    }

    /**
     * 配置 APP 保存图片/语音/文件/log等数据的目录
     * 这里用SD卡的应用扩展缓存目录
     */
    private static String getAppCacheDir(Context context) {
        String storageRootPath = null;
        try {
            if (context.getExternalCacheDir() != null) {
                storageRootPath = context.getExternalCacheDir().getCanonicalPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when there is no external cache directory or getCanonicalPath failed; the
        // fallback calls NIMSDK.getApp(), which NIMSDK.init has already set by the time options
        // are built.
        if (TextUtils.isEmpty(storageRootPath)) {
            // 如果获取上面的目录为空，则用外部存储根目录下以包名命名的目录
            storageRootPath = Environment.getExternalStorageDirectory() + "/" + NIMSDK.getApp().getPackageName();
        }
        return storageRootPath;
    }

}
