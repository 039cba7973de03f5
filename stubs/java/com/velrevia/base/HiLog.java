// Stand-in for the camera vendor's SDK (com.velrevia, no registry serves it): HiLog, the SDK's log.
package com.velrevia.base;

import android.util.Log;

public class HiLog {
    public static void e(String msg) {
        Log.e("HiLog", msg);
    }
}
