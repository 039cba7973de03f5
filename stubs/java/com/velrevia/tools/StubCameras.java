// Stand-in for the camera vendor's SDK, not an SDK class: the cameras that the stand-in's LAN "has". They are the
// entries of the system property puleysmart.camera.uids, separated by commas, each "UID" or "UID:password"
// (a camera without a password takes any).
package com.velrevia.tools;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StubCameras {
    private StubCameras() {
    }

    /** uid -> password (null: any), in the order given. */
    public static Map<String, String> get() {
        Map<String, String> cameras = new LinkedHashMap<>();
        for (String entry : System.getProperty("puleysmart.camera.uids", "").split(",")) {
            entry = entry.trim();
            if (entry.isEmpty()) continue;
            int i = entry.indexOf(':');
            if (i < 0) cameras.put(entry, null);
            else cameras.put(entry.substring(0, i), entry.substring(i + 1));
        }
        return cameras;
    }
}
