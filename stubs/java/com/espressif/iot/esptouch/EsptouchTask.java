// Stand-in for Espressif's Esptouch library: EsptouchTask. There is no radio here: the devices "in reach" are the
// BSSIDs in the system property puleysmart.esptouch.bssid (comma-separated; a device joins at 127.0.0.1). A run
// with an SSID joins up to the count asked of them, telling the listener of each (on the calling thread, as the
// library does from its own); with none joined it returns one failed result.
package com.espressif.iot.esptouch;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    private final String apSsid;
    private IEsptouchListener listener;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        this.apSsid = apSsid;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        if (!TextUtils.isEmpty(apSsid)) {
            for (String bssid : System.getProperty("puleysmart.esptouch.bssid", "").split(",")) {
                bssid = bssid.trim();
                if (bssid.isEmpty() || (expectTaskResultCount > 0 && results.size() >= expectTaskResultCount)) continue;
                Result r = new Result(true, bssid);
                results.add(r);
                if (listener != null) listener.onEsptouchResultAdded(r);
            }
        }
        if (results.isEmpty()) results.add(new Result(false, null));
        return results;
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final String bssid;

        Result(boolean suc, String bssid) {
            this.suc = suc;
            this.bssid = bssid;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public InetAddress getInetAddress() {
            return suc ? InetAddress.getLoopbackAddress() : null;
        }
    }
}
