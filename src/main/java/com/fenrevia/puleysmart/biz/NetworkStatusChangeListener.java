/*
 * Retries the MQTT connection after a broadcast, polling NetManager once per second from 1 s until
 * 8 s and calling MqttManager.reconnect at the first poll that finds the network available; one
 * lazily created Handler runs every delayed step, and the reconnect flag ends the polling.
 */
package com.fenrevia.puleysmart.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;

public class NetworkStatusChangeListener extends BroadcastReceiver {
    private Handler handler;
    /**
     * Set at the 1 s mark and cleared at the 8 s mark; retries continue only while it is true.
     */
    private boolean reconnect;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handler == null) {
            handler = new Handler();
        }
        // A later broadcast starts the window again: the earlier one's checks and closer are dropped.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(() -> {
            reconnect = true;
            reconnect(1000);
        }, 1000);

        handler.postDelayed(() -> {
            reconnect = false;
        }, 8000);
    }
    private void reconnect(int duration) {
        if (NetManager.isNetworkAvailable()) {
            MqttManager.reconnect();
        } else if (reconnect) {
            handler.postDelayed(() -> {
                reconnect(duration);
            }, duration);
        }
    }

}
