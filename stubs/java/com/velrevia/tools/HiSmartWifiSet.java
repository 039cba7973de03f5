// Stand-in for the camera vendor's SDK: HiSmartWifiSet, which sends the Wi-Fi name and password over the air to a
// camera being set up. The stand-in has no radio: it sends nothing and reports success (0).
package com.velrevia.tools;

public class HiSmartWifiSet {
    public static int HiStartSmartConnection(String ssid, String password, byte authMode) {
        return 0;
    }

    public static int HiStopSmartConnection() {
        return 0;
    }
}
