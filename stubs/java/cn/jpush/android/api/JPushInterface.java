// Stand-in for the JPush push SDK (no registry serves the API the app calls): there is no push service here, so
// the calls only log what the app asks for and keep whether push is stopped.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static boolean stopped;

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void resumePush(Context context) {
        Log.i(TAG, "resumePush");
        stopped = false;
    }

    public static void stopPush(Context context) {
        Log.i(TAG, "stopPush");
        stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /** sequence identifies the request in the SDK's answer; the stand-in sends none. */
    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "setAlias " + sequence + " " + alias);
    }
}
