// Stand-in for the NetEase IM SDK: NIMClient, the SDK entry (init and the service registry).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** A non-null LoginInfo logs in at once, as the SDK's auto-login does. */
    public static void init(Context context, LoginInfo info, SDKOptions sdkOptions) {
        if (info != null) getService(AuthService.class).login(info);
    }

    /** One instance per service class for the whole process. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object s = services.get(clazz);
        if (s == null) {
            try {
                s = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("no such service " + clazz, e);
            }
            services.put(clazz, s);
        }
        return (T) s;
    }
}
