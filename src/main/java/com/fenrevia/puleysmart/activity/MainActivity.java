package com.fenrevia.puleysmart.activity;

import android.Manifest;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.MainAdapter;
import com.fenrevia.puleysmart.biz.NetworkStatusChangeListener;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.EventMessage;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.greenrobot.eventbus.EventBus;

/**
 * Main screen after login: the four tabs of MainAdapter (home, scene, daily, mine) in a ViewPager
 * with a tab bar and a voice button. It opens the MQTT connections for the logged-in user and
 * reconnects them when the network comes back.
 */
public class MainActivity extends BaseActivity {

    private ViewPager mainViewpager;
    private TextView[] tabs;
    private NetworkStatusChangeListener networkListener;
    /**
     * Time of the last back press on the home tab; a second one within 2 s leaves the app.
     */
    private long lastBackTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initMqtt();
        networkListener = new NetworkStatusChangeListener();
        registerReceiver(networkListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void initView() {
        mainViewpager = findViewById(R.id.main_viewpager);
        // All four tabs stay alive, so the mine tab keeps receiving its unread-count events.
        mainViewpager.setOffscreenPageLimit(3);
        mainViewpager.setAdapter(new MainAdapter(getSupportFragmentManager()));
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_scene),
                findViewById(R.id.tab_daily), findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i].setOnClickListener(v -> mainViewpager.setCurrentItem(position, false));
        }
        mainViewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // The mine tab shows its unread alert and message counts afresh.
                if (position == 3) {
                    EventBus.getDefault().post(new EventMessage("GET_UNREAD_ALERT_COUNT"));
                    EventBus.getDefault().post(new EventMessage("GET_UNREAD_MESSAGE_COUNT"));
                }
            }
        });
        selectTab(0);
        ImageView mainMic = findViewById(R.id.main_mic);
        mainMic.setOnClickListener(v -> requestPermission((permission, isAccept) -> {
            if (isAccept) {
                SpeakActivity.startIntent(this);
            } else {
                ToastManager.showToast(R.string.permission_plz);
            }
        }, Manifest.permission.RECORD_AUDIO));
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.home_orange : R.color.home_grey));
        }
    }

    /**
     * MQTT needs the user id for its topics, so it starts only with a logged-in user.
     */
    private void initMqtt() {
        if (UserManager.getCurrentUser() == null) {
            return;
        }
        MqttManager.setShouldReconnect(true);
        try {
            MqttManager.initConn();
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back on another tab returns to the home tab; on the home tab it must be pressed twice.
     */
    @Override
    public void onBackPressed() {
        if (mainViewpager.getCurrentItem() != 0) {
            mainViewpager.setCurrentItem(0, false);
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime > 2000) {
            lastBackTime = now;
            ToastManager.showToast(R.string.exit_press_again);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkListener);
        MqttManager.setShouldReconnect(false);
        MqttManager.disconnect();
        super.onDestroy();
    }
}
