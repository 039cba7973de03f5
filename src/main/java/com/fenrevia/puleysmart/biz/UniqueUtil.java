package com.fenrevia.puleysmart.biz;

import android.content.Context;

/**
 * Id of this phone, sent with each login so the cloud can tell devices apart.
 */
public class UniqueUtil {

    public static String getUniqueId(Context context) {
        return Utils.getUniqueId();
    }
}
