/*
 * Starts an Esptouch provisioning run on a background AsyncTask to send Wi-Fi credentials to
 * nearby devices. startNetWorking stores the Wi-Fi helper, context and listener on the single
 * shared instance and reads the connected access point's BSSID. It then hands the ssid, BSSID,
 * password and an expected result count to the task, which reads the stored fields when it runs.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.demo_activity.EspWifiAdminSimple;

import java.util.List;

/**
 * 通过 Esptouch 配网
 */

public class AddRemoteManager {
    private static volatile AddRemoteManager addRemoteManager;
    private EspWifiAdminSimple mWifiAdmin;
    private IEsptouchListener myListener;
    private Context context;

    /**
     * Double-checked locking on the volatile field creates the instance only once, even when
     * several threads make the first call.
     */
    public static AddRemoteManager getInstance() {
        if (addRemoteManager == null) {
            synchronized (AddRemoteManager.class) {
                if (addRemoteManager == null)
                    addRemoteManager = new AddRemoteManager();
            }
        }
        return addRemoteManager;
    }

    public void startNetWorking(String ssid, String psd, EspWifiAdminSimple mWifiAdmin, Context context, IEsptouchListener listener) {
        this.mWifiAdmin = mWifiAdmin;
        this.context = context;
        myListener = listener;
        String bssid = this.mWifiAdmin.getWifiConnectedBssid();
        // Parameters travel as strings in a fixed order: ssid, bssid, password, then the result
        // count. The count "1" makes the task wait for a single device result.
        new EsptouchAsyncTask().execute(ssid, bssid, psd, "1");
    }

    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<IEsptouchResult>> {
        private IEsptouchTask mEsptouchTask;

        private final Object mLock = new Object();

        @Override
        protected List<IEsptouchResult> doInBackground(String... params) {
            int taskResultCount;
            synchronized (mLock) {
                // The typed SSID is converted through the Wi-Fi helper before it is handed to
                // EsptouchTask.
                String apSsid = mWifiAdmin
                        .getWifiConnectedSsidAscii(params[0]);
                String apBssid = params[1];
                String apPassword = params[2];
                taskResultCount = Integer.parseInt(params[3]);
                mEsptouchTask = new EsptouchTask(apSsid, apBssid, apPassword, context);
                mEsptouchTask.setEsptouchListener(myListener);
            }
            // Blocks the background thread until the requested number of results arrives or the
            // task ends. The listener set above receives each result as it is added.
            return mEsptouchTask.executeForResults(taskResultCount);
        }

        @Override
        protected void onPostExecute(List<IEsptouchResult> results) {
            // 配网失败也告诉监听者 (成功的结果已由任务逐个告知)
            if (!results.isEmpty() && !results.get(0).isSuc()) {
                myListener.onEsptouchResultAdded(results.get(0));
            }
        }
    }

}
