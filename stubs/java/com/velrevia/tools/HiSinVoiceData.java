// Stand-in for the camera vendor's SDK: HiSinVoiceData, which plays the Wi-Fi name and password as sound for a
// camera being set up. The stand-in has no speaker: it plays nothing.
package com.velrevia.tools;

import android.content.Context;

public class HiSinVoiceData {
    public HiSinVoiceData(Context context) {
    }

    public void setValue(String ssid, String password) {
    }

    public void startSinVoice() {
    }

    public void stopSinVoice() {
    }
}
