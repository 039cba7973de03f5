package com.fenrevia.puleysmart.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.CameraManager;
import com.fenrevia.puleysmart.model.HxCamera;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cameras: a user's family on the cloud stand-in, cameras on the camera SDK stand-in's LAN (puleysmart.camera.uids).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private String phone;
    private int familyId;

    @After
    public void noCameras() {
        System.clearProperty("puleysmart.camera.uids");
    }

    private void account(String lanCameras) {
        System.setProperty("puleysmart.camera.uids", lanCameras);
        phone = newPhone();
        register(phone, "secret1");
        int uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        familyId = get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
    }

    private MainActivity loginToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.cbPrivacyPolicy).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // rooms, then cameras loaded
        waitUntil(() -> !text(main, R.id.camera_number).isEmpty());
        return main;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickRow(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** The phone on Wi-Fi ssid, which a scan finds at frequency MHz. */
    private static void wifi(String ssid, int frequency) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        ScanResult scan = new ScanResult();
        scan.SSID = ssid;
        scan.frequency = frequency;
        shadowOf(wm).setScanResults(Collections.singletonList(scan));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AddHxCameraWaveOneActivity waveOne(String password) {
        AddHxCameraWaveOneActivity one = Robolectric.buildActivity(AddHxCameraWaveOneActivity.class).setup().get();
        ((EditText) one.findViewById(R.id.wifi_password)).setText(password);
        one.findViewById(R.id.camera_next).performClick();
        return one;
    }

    /** Job 1: Wi-Fi name and password -> "did it speak?" -> sound wave -> complete -> LAN list -> the add screen. */
    @Test
    public void addBySoundWave() {
        String uid = "HXW-" + newPhone();
        System.setProperty("puleysmart.camera.uids", uid);
        wifi("Home", 2437);
        AddHxCameraWaveOneActivity one = waveOne("wifi-pass");
        assertEquals("Home", text(one, R.id.wifi_name));
        AddHxCameraWaveTwoActivity two = next(one, AddHxCameraWaveTwoActivity.class);
        two.findViewById(R.id.camera_status_no_voice).performClick();
        AddHxCameraWaveNoVoiceActivity noVoice = next(two, AddHxCameraWaveNoVoiceActivity.class);
        noVoice.findViewById(R.id.camera_no_voice_retry).performClick();
        assertTrue(noVoice.isFinishing());
        two.findViewById(R.id.camera_status_voice).performClick();
        AddHxCameraWaveThreeActivity three = next(two, AddHxCameraWaveThreeActivity.class);
        assertEquals("Home", three.getIntent().getStringExtra("wifissid"));
        assertEquals("wifi-pass", three.getIntent().getStringExtra("wifipwd"));
        three.findViewById(R.id.camera_add_complete).performClick();
        assertTrue(three.isFinishing());
        AddHxCameraWifiListActivity list = next(three, AddHxCameraWifiListActivity.class);
        RecyclerView rows = list.findViewById(R.id.camera_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0);
        AddHxCameraNetActivity add = next(list, AddHxCameraNetActivity.class);
        assertEquals(uid, text(add, R.id.camera_uid));
    }

    /** Step one refuses an empty password and a 5 GHz network, and goes on for 2.4 GHz. */
    @Test
    public void waveRefusesEmptyPasswordAnd5GHz() {
        wifi("Home5G", 5180);
        AddHxCameraWaveOneActivity one = waveOne(" ");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.camera_add_wifi_no_pwd), ShadowToast.getTextOfLatestToast());
        one = waveOne("wifi-pass");
        waitUntil(() -> string(R.string.camera_add_no_support_5G).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Job 2: "+" -> camera -> by network; the LAN search fills the uid; the server stores the camera; home counts it. */
    @Test
    public void addByNetwork() {
        String uid = "HXA-" + newPhone();
        account(uid + ":pw1");
        MainActivity main = loginToMain();
        main.findViewById(R.id.main_add_cl).performClick();
        clickRow((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 3);
        Dialog type = ShadowDialog.getLatestDialog();
        type.findViewById(R.id.camera_net).performClick();
        AddHxCameraNetActivity add = Robolectric.buildActivity(AddHxCameraNetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        add.findViewById(R.id.camera_search).performClick();
        ShadowActivity.IntentForResult search = shadowOf(add).getNextStartedActivityForResult();
        AddHxCameraWifiListActivity list = Robolectric.buildActivity(AddHxCameraWifiListActivity.class, search.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.camera_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0);
        assertEquals(8001, shadowOf(list).getResultCode());
        shadowOf(add).receiveResult(search.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(uid, text(add, R.id.camera_uid));

        ((EditText) add.findViewById(R.id.camera_name)).setText("Door");
        ((EditText) add.findViewById(R.id.camera_password)).setText("pw1");
        add.findViewById(R.id.camera_add).performClick();
        waitUntil(add::isFinishing);
        JsonArray stored = get("camera/list?family_id=" + familyId).getAsJsonArray("data");
        assertEquals(1, stored.size());
        assertEquals("Door", stored.get(0).getAsJsonObject().get("name").getAsString());
        waitUntil(() -> text(main, R.id.camera_number).startsWith("1"));
        HxCamera camera = (HxCamera) CameraManager.getCameras().get(0);
        assertEquals(uid, camera.getUid());
        waitUntil(() -> camera.getOnline() == 1);
    }
}
