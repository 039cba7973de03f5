/*
 * Wi-Fi device kinds as identifier and display-name pairs. The names are read from resources once,
 * on the first access of a _NAME field, and need App.getApp() to be ready at that point.
 */
package com.fenrevia.puleysmart.constant;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;

public interface WifiDeviceType {
    //wifi智能插座
    public static final String WIFI_SOCKET = "wifi_socket";
    public static final String WIFI_SOCKET_NAME = App.getApp().getString(R.string.wifi_socket);
    //空气净化器
    public static final String AIR_PURIFIER = "air_cleaner";
    public static final String AIR_PURIFIER_NAME = App.getApp().getString(R.string.air_purifier);
}
