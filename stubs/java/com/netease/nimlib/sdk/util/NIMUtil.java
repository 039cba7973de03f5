// Stand-in for the NetEase IM SDK: NIMUtil.isMainProcess, true in the process named after the package.
package com.netease.nimlib.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class NIMUtil {
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == Process.myPid()) return context.getPackageName().equals(info.processName);
            }
        }
        // The process is not listed (no process list here): it is the only one, the main one.
        return true;
    }
}
