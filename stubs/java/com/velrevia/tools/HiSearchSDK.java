// Stand-in for the camera vendor's SDK: HiSearchSDK, the LAN search for cameras. A search finds the cameras of
// StubCameras (the system property puleysmart.camera.uids) and reports each on the main Looper; stop() drops the
// answers not yet reported.
package com.velrevia.tools;

import android.os.Handler;
import android.os.Looper;

public class HiSearchSDK {
    private final ISearchResult callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface ISearchResult {
        void onReceiveSearchResult(HiSearchResult result);
    }

    public static class HiSearchResult {
        public String uid;

        public HiSearchResult(String uid) {
            this.uid = uid;
        }
    }

    public HiSearchSDK(ISearchResult callback) {
        this.callback = callback;
    }

    public void search2() {
        for (final String uid : StubCameras.get().keySet()) {
            handler.post(() -> callback.onReceiveSearchResult(new HiSearchResult(uid)));
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}
