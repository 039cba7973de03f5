// Stand-in for Espressif's Esptouch (SmartConfig) library, which no registry serves: the outcome for one device.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    /** Whether a device joined the network. */
    boolean isSuc();

    /** The joined device's BSSID (its MAC, hex without colons). */
    String getBssid();

    boolean isCancelled();

    InetAddress getInetAddress();
}
