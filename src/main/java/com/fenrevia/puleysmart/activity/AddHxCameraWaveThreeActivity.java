/*
 * Sends the network name and password to the camera two ways at once: a HiSmartWifiSet smart
 * connection and a HiSinVoiceData sound wave, with a countdown shown on screen. A Timer thread
 * counts lim_time down each second and posts messages to MHandler, which changes the views on the
 * main thread. When the count runs out, both senders stop and a failure dialog offers to retry or
 * leave the flow. The complete button and onDestroy both stop the senders and cancel the timer;
 * the button then opens the camera list.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.velrevia.tools.HiSinVoiceData;
import com.velrevia.tools.HiSmartWifiSet;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.ActivityManager;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class AddHxCameraWaveThreeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins the camera-wave group that the failure dialog's second button closes as a whole.
        ActivityManager.addCameraWaveActivity(this);
        setContentView(R.layout.activity_hx_add_camera_wave_three);
        getIntentData();
        initView();
        initData();
        initListener();
    }

    private HiSinVoiceData sv;
    private String wifiSsid;
    private String wifiPwd;

    private TextView camera_time_limit, camera_add_complete;
    /**
     * True from initData until the timeout, so the task posts the failure message only once and
     * then goes quiet.
     */
    private boolean isNeedSendWave;
    /**
     * Seconds left. Starting at 120, tick k leaves 120 - k, so tick 119 shows "1s" and tick 120
     * posts the failure, about 120 s after start.
     */
    private int lim_time = 120;
    /**
     * Created with the field and cancelled in both exit paths; a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer timer = new Timer();
    private MAlertDialog.Builder build;
    private MHandler mHandler;

    public void initView() {
        camera_time_limit = findViewById(R.id.camera_time_limit);
        camera_add_complete = findViewById(R.id.camera_add_complete);
    }

    public void initData() {
        sv = new HiSinVoiceData(this);
        isNeedSendWave = true;
        // The handler must exist before the timer is scheduled, because the task sends its
        // messages through mHandler.
        mHandler = new MHandler(this);
        // First tick after one second, then one tick every second.
        timer.schedule(task, 1000, 1000);
        HiSmartWifiSet.HiStartSmartConnection(wifiSsid, wifiPwd, (byte) 0x04);
        // The values are set before the sound wave starts playing.
        sv.setValue(wifiSsid, wifiPwd);
        sv.startSinVoice();
    }

    // Counts down once a second and reports failure when the time is used up
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (isNeedSendWave) {
                if (lim_time > 1) {
                    lim_time--;
                    // The task runs on the Timer thread, so it only posts messages and leaves all
                    // view changes to the handler.
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                } else {
                    isNeedSendWave = false;
                    Message message = new Message();
                    message.what = 2;
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    public void initListener() {
        camera_add_complete.setOnClickListener(view -> {
            // Stops both senders and the countdown before leaving, so no failure dialog can appear
            // on top of the next screen.
            HiSmartWifiSet.HiStopSmartConnection();
            sv.stopSinVoice();
            if (build != null) {
                build.create().dismiss();
            }
            if (task != null) {
                task.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            // This startIntent puts type 0, so choosing a camera there opens
            // AddHxCameraNetActivity instead of returning a result.
            AddHxCameraWifiListActivity.startIntent(this);
            finish();
        });
    }

    public static void startIntent(Context context, String wifiSsid, String wifiPwd) {
        Intent intent = new Intent(context, AddHxCameraWaveThreeActivity.class);
        intent.putExtra("wifissid", wifiSsid);
        intent.putExtra("wifipwd", wifiPwd);
        context.startActivity(intent);
    }

    public void getIntentData() {
        Intent intent = getIntent();
        wifiSsid = intent.getStringExtra("wifissid");
        wifiPwd = intent.getStringExtra("wifipwd");
    }

    @Override
    public void onDestroy() {
        if (build != null) {
            build.create().dismiss();
        }
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        HiSmartWifiSet.HiStopSmartConnection();
        sv.stopSinVoice();
        super.onDestroy();
    }

    /**
     * Static, holding the activity only through a WeakReference, so queued messages do not keep a
     * strong reference to the activity.
     */
    static class MHandler extends Handler {
        WeakReference<AddHxCameraWaveThreeActivity> weakReference;

        public MHandler(AddHxCameraWaveThreeActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddHxCameraWaveThreeActivity activity = weakReference.get();
            switch (msg.what) {
                case 1:
                    // Shows the remaining count, for example "87s".
                    activity.camera_time_limit.setText(activity.lim_time + "s");
                    break;
                case 2:
                    HiSmartWifiSet.HiStopSmartConnection();
                    activity.sv.stopSinVoice();
                    activity.build = new MAlertDialog.Builder(activity);
                    activity.build.setTitle(R.string.camera_add_conn_fail);
                    activity.build.setMessage(R.string.camera_add_connect_failed_reason);
                    // Closes only this screen and returns to step two, where the user can start
                    // sending again.
                    activity.build.setPositiveButton(R.string.camera_add_try_again, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        activity.finish();
                    });
                    activity.build.setNegativeButton(activity.getResources().getString(R.string.camera_add_connect_net), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        // Closes all three wave screens and leaves the add-camera flow.
                        ActivityManager.finishCameraWaveActivity(AddHxCameraWaveOneActivity.class, AddHxCameraWaveTwoActivity.class, AddHxCameraWaveThreeActivity.class);
                    });
                    // Shown only while the activity is not finishing, since its window may already
                    // be gone.
                    if (!activity.isFinishing()) {
                        activity.build.create().show();
                    }
                    break;
            }
        }
    }

}
