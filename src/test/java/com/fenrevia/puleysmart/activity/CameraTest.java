/*
 * Robolectric tests drive the app's camera screens end to end against the test server and a LAN
 * camera list. Each test that needs an account calls account, which registers a fresh phone and
 * seeds the server's family with rooms and cameras through TestSupport.get. The system property
 * lists which camera uids answer on the LAN and with which password. loginToMain logs in through
 * LoginActivity and waits until CameraManager holds the server's cameras; tests then click views,
 * follow each started intent with next and poll with waitUntil. CameraManager and RoomManager are
 * reached statically, so their state outlives a test; account and noCameras reset it.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.CameraManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.constant.EventAction;
import com.fenrevia.puleysmart.fragment.HomeFragment;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.service.CameraOverlayService;
import com.fenrevia.puleysmart.widget.CameraLayout;
import com.velrevia.control.HiCamera;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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

    /**
     * The account's phone, set by account and typed into the login screen by loginToMain.
     */
    private String phone;
    /**
     * The first family of the account, set by account; every server helper below queries or adds
     * under this id, so account must run before them.
     */
    private int familyId;

    /**
     * Runs after every test, including addBySoundWave, which sets the property without account, so
     * LAN cameras of one test never reach the next.
     */
    @After
    public void noCameras() {
        System.clearProperty("puleysmart.camera.uids");
    }

    /**
     * The argument is a comma-separated list of uid:password pairs, or empty for no LAN cameras.
     * The property is set before login so the camera loading that follows sees it.
     */
    private void account(String lanCameras) {
        RoomManager.clearCurrentRoom(); // as in a new process: no room of an earlier test's account
        System.setProperty("puleysmart.camera.uids", lanCameras);
        phone = newPhone();
        register(phone, "secret1");
        // Login is the only call here that yields the uid, and family/list needs it; the test then
        // takes the first family the list returns.
        int uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        familyId = get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** The server's room of this name, or null. */
    private JsonObject serverRoom(String name) {
        // Scans the family's rooms linearly and matches room_name with exact, case-sensitive
        // equality, returning the first match.
        for (JsonElement r : get("room/list?family_id=" + familyId).getAsJsonArray("data")) {
            if (r.getAsJsonObject().get("room_name").getAsString().equals(name)) return r.getAsJsonObject();
        }
        return null;
    }

    /** The id of the family's room of this name, added if new. */
    private int room(String name) {
        JsonObject r = serverRoom(name);
        // Reuses an existing room so a name is never added twice. For example, camerasInTheirRooms
        // adds Bedroom for the crib and then finds it for the yard. room/add answers with the new
        // id in data.
        return r != null ? r.get("id").getAsInt() : get("room/add?family_id=" + familyId + "&room_name=" + name).get("data").getAsInt();
    }

    private JsonArray serverCameras() {
        // The tests compare this array's toString with literal JSON, so both the field order and
        // the element order the server returns matter.
        return get("camera/list?family_id=" + familyId).getAsJsonArray("data");
    }

    /** A camera the family had added before (type 3), in a room. */
    private void camera(String uid, String name, String password, String room) {
        get("camera/add?family_id=" + familyId + "&id=" + uid + "&name=" + name + "&password=" + password + "&type=3&room_id=" + room(room));
    }

    /**
     * findCameraById can give null, as manageCamera checks after a delete; casting null passes and
     * yields null.
     */
    private static HxCamera camera(String uid) {
        return (HxCamera) CameraManager.findCameraById(uid);
    }

    private MainActivity loginToMain() {
        // setup runs the activity through create, start and resume so its views exist before they
        // are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        // The privacy box is ticked before the login click so the login attempt sees it checked.
        login.findViewById(R.id.cbPrivacyPolicy).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        // The login screen's started intent is passed on, so MainActivity gets whatever extras
        // login put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        List<String> ids = new ArrayList<>();
        // Collects the server's camera ids in list order for the wait below.
        for (JsonElement c : serverCameras()) ids.add(c.getAsJsonObject().get("id").getAsString());
        waitUntil(() -> {
            List<String> loaded = new ArrayList<>();
            for (Object c : CameraManager.getCameras()) loaded.add(((HxCamera) c).getUid());
            // Both the count and the order of uids must match the server, and home must show a
            // camera count. With no cameras, both lists are empty at once, yet the wait still
            // holds until the count text appears.
            return loaded.equals(ids) && !text(main, R.id.camera_number).isEmpty();
        });
        return main;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Walks every dialog shown so far and keeps the last one still showing, so an older dialog
     * that stays open is passed over; null when none shows.
     */
    private static Dialog showingDialog() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) last = d;
        }
        return last;
    }

    private static View row(RecyclerView list, int row) {
        // A RecyclerView makes no view holders until it is measured and laid out. The width is
        // fixed at 480 pixels and the height is capped at 1920, so only rows that fit in that
        // height get a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        // findViewHolderForAdapterPosition gives null for a row that was not laid out, so a row
        // past the cap fails here.
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private static void clickRow(RecyclerView list, int row) {
        row(list, row).performClick();
    }

    /** The phone on Wi-Fi ssid, found by a scan at frequency MHz. */
    private static void wifi(String ssid, int frequency) {
        // The Wi-Fi manager, its scan results and the connectivity manager are all faked, so
        // screens that read the SSID, the band or the connection state agree.
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        ScanResult scan = new ScanResult();
        scan.SSID = ssid;
        // The frequency is in MHz. addBySoundWave uses 2437 (2.4 GHz band) and
        // waveRefusesEmptyPasswordAnd5GHz uses 5180 (5 GHz band).
        scan.frequency = frequency;
        shadowOf(wm).setScanResults(Collections.singletonList(scan));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the two class names when the screen started is not the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent itself, so extras such as wifissid reach
        // it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AddHxCameraWaveOneActivity waveOne(String password) {
        // Each call builds a new step-one screen, so a toast or start from an earlier call does
        // not carry over.
        AddHxCameraWaveOneActivity one = Robolectric.buildActivity(AddHxCameraWaveOneActivity.class).setup().get();
        ((EditText) one.findViewById(R.id.wifi_password)).setText(password);
        one.findViewById(R.id.camera_next).performClick();
        return one;
    }

    /** Wi-Fi name and password -> "did it speak?" -> sound wave -> complete -> LAN list -> the add screen. */
    @Test
    public void addBySoundWave() {
        // A newPhone suffix gives each run a uid that no other camera shares.
        String uid = "HXW-" + newPhone();
        // Only this uid answers on the LAN, so the list screen below ends with exactly one row.
        System.setProperty("puleysmart.camera.uids", uid);
        wifi("Home", 2437);
        AddHxCameraWaveOneActivity one = waveOne("wifi-pass");
        assertEquals("Home", text(one, R.id.wifi_name));
        AddHxCameraWaveTwoActivity two = next(one, AddHxCameraWaveTwoActivity.class);
        // Takes the no-voice branch first to check that its retry button just finishes that screen
        // and returns to step two.
        two.findViewById(R.id.camera_status_no_voice).performClick();
        AddHxCameraWaveNoVoiceActivity noVoice = next(two, AddHxCameraWaveNoVoiceActivity.class);
        noVoice.findViewById(R.id.camera_no_voice_retry).performClick();
        assertTrue(noVoice.isFinishing());
        two.findViewById(R.id.camera_status_voice).performClick();
        AddHxCameraWaveThreeActivity three = next(two, AddHxCameraWaveThreeActivity.class);
        // The SSID comes from the faked Wi-Fi and the password from step one, carried through the
        // intent extras.
        assertEquals("Home", three.getIntent().getStringExtra("wifissid"));
        assertEquals("wifi-pass", three.getIntent().getStringExtra("wifipwd"));
        three.findViewById(R.id.camera_add_complete).performClick();
        // Completing step three finishes it before the LAN list opens, so back does not return to
        // the wave screens.
        assertTrue(three.isFinishing());
        AddHxCameraWifiListActivity list = next(three, AddHxCameraWifiListActivity.class);
        RecyclerView rows = list.findViewById(R.id.camera_list);
        // The LAN search runs asynchronously, so the test polls until the single camera is listed.
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0);
        AddHxCameraNetActivity add = next(list, AddHxCameraNetActivity.class);
        assertEquals(uid, text(add, R.id.camera_uid));
    }

    /** Step one refuses an empty password and a 5 GHz network, and goes on for 2.4 GHz. */
    @Test
    public void waveRefusesEmptyPasswordAnd5GHz() {
        wifi("Home5G", 5180);
        // A password of one space draws the no-password toast, so whitespace alone counts as
        // empty.
        AddHxCameraWaveOneActivity one = waveOne(" ");
        // Waits for any toast to appear, then checks its text.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(string(R.string.camera_add_wifi_no_pwd), ShadowToast.getTextOfLatestToast());
        // With a real password the screen moves on to the band check, which refuses the 5180 MHz
        // network.
        one = waveOne("wifi-pass");
        waitUntil(() -> string(R.string.camera_add_no_support_5G).equals(ShadowToast.getTextOfLatestToast()));
        // No next screen was started, so step one stays put on a 5 GHz network.
        assertNull(shadowOf(one).getNextStartedActivity());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The server's cameras become HxCameras in their rooms; home counts the current room's; each connects. */
    @Test
    public void camerasInTheirRooms() {
        String door = "HXL-" + newPhone(), crib = "HXL-" + newPhone(), yard = "HXL-" + newPhone();
        // Door answers with the password the server holds, crib answers with a different one, and
        // yard is not on the LAN.
        account(door + ":pw," + crib + ":other");
        camera(door, "Door", "pw", "Living room");
        camera(crib, "Crib", "pw", "Bedroom");
        camera(yard, "Yard", "pw", "Bedroom");
        MainActivity main = loginToMain();
        // The first page is the Living room, holding Door alone; the count is the number followed
        // by a suffix string.
        assertEquals("1" + string(R.string.main_camera_size), text(main, R.id.camera_number));
        ((ViewPager) main.findViewById(R.id.device_viewpager)).setCurrentItem(1);
        // Paging to the second room, Bedroom, switches the count to its two cameras, Crib and
        // Yard.
        assertEquals("2" + string(R.string.main_camera_size), text(main, R.id.camera_number));
        assertEquals("Bedroom", camera(crib).getRoom().getName());
        // The LAN password differs from the stored one, so the connection ends in the
        // wrong-password state.
        waitUntil(() -> camera(crib).getConnectState() == HiCamera.CAMERA_CONNECTION_STATE_WRONG_PASSWORD);
        assertEquals(1, camera(door).getOnline());
        // Yard never answers on the LAN and stays disconnected.
        assertEquals(HiCamera.CAMERA_CONNECTION_STATE_DISCONNECTED, camera(yard).getConnectState());
    }

    private static HomeFragment home(MainActivity main) {
        // Finds the first HomeFragment among the activity's fragments and throws AssertionError
        // when none is attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no home");
    }

    /** The camera button asks for the overlay permission, then picks one of the room's cameras and plays it. */
    @Test
    public void liveView() throws InterruptedException {
        String door = "HXV-" + newPhone(), gate = "HXV-" + newPhone();
        account(door + ":pw," + gate + ":pw");
        camera(door, "Door", "pw", "Living room");
        camera(gate, "Gate", "pw", "Living room");
        MainActivity main = loginToMain();
        main.findViewById(R.id.main_camera_cl).performClick();
        // Without overlay permission the first tap only opens the system permission screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        Intent bind = new Intent(main, CameraOverlayService.class);
        CameraOverlayService service = Robolectric.buildService(CameraOverlayService.class, bind).create().get();
        // Makes a bindService call with this intent connect to the service's own binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = bind.getComponent();
        // Reports the overlay service as running, in case the app checks ActivityManager before
        // binding.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Thread.sleep(500); // a second tap, past the double-tap guard
        main.findViewById(R.id.main_camera_cl).performClick();
        // Row 1 of the picker is Gate, the room's second camera.
        clickRow(showingDialog().findViewById(R.id.remote_list), 1);
        waitUntil(() -> home(main).cameraLayout != null);
        CameraLayout layout = home(main).cameraLayout;
        assertTrue(layout.isAttachedToWindow());
        assertEquals("Gate", ((TextView) layout.findViewById(R.id.widget_hx_name)).getText().toString());
        // Waits until the monitor view has a background before checking the state text.
        waitUntil(() -> layout.findViewById(R.id.widget_hx_monitor).getBackground() != null);
        assertEquals(string(R.string.widget_camera_online), ((TextView) layout.findViewById(R.id.widget_hx_state)).getText().toString());

        layout.findViewById(R.id.widget_hx_close).performClick();
        waitUntil(() -> !layout.isAttachedToWindow());
        // Closing the layout detaches it and unbinds, leaving exactly one unbound connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    private CameraManageDetailActivity manage(int row) {
        // Opens a new management list and returns the detail screen started by clicking the given
        // row.
        CameraManageListActivity list = Robolectric.buildActivity(CameraManageListActivity.class).setup().get();
        clickRow(list.findViewById(R.id.camera_manage_list), row);
        return next(list, CameraManageDetailActivity.class);
    }

    private static void rename(CameraManageDetailActivity detail, String name) {
        ((EditText) detail.findViewById(R.id.camera_detail_name)).setText(name);
        detail.findViewById(R.id.camera_detail_save).performClick();
    }

    private static void delete(CameraManageDetailActivity detail) {
        detail.findViewById(R.id.camera_detail_delete).performClick();
        // Confirms the delete dialog with its positive button, then waits until the detail screen
        // finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(detail::isFinishing);
    }

    /**
     * After a reload of the list (GET_CAMERA), a camera's screen: a name in the room refused, move to a room,
     * delete; the deleted camera's name is then free for another.
     */
    @Test
    public void manageCamera() {
        String door = "HXM-" + newPhone(), gate = "HXM-" + newPhone();
        // An empty list puts no camera on the LAN; this test needs only the server.
        account("");
        camera(door, "Door", "pw", "Living room");
        camera(gate, "Gate", "pw", "Living room");
        // Adds an empty Bedroom so the room picker has a second entry.
        room("Bedroom");
        loginToMain();
        Object before = CameraManager.findCameraById(door);
        EventBus.getDefault().post(new EventMessage(EventAction.GET_CAMERA));
        // The reload replaces the camera objects, so an identity check against the old one shows
        // that it ran.
        waitUntil(() -> CameraManager.findCameraById(door) != before);
        CameraManageDetailActivity detail = manage(0);
        assertEquals(door, text(detail, R.id.camera_detail_uid));
        // Gate already names a camera in the same room, so the rename is refused with
        // camera_name_same.
        rename(detail, "Gate");
        waitUntil(() -> string(R.string.camera_name_same).equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.camera_detail_room).performClick();
        // Item 1 of the room dialog is Bedroom, added after Living room.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> "Bedroom".equals(text(detail, R.id.camera_detail_room)));
        // The move is checked on the server: Bedroom's camera field now contains door's uid.
        assertTrue(serverRoom("Bedroom").get("camera").toString().contains(door));
        assertEquals("Bedroom", camera(door).getRoom().getName());
        delete(detail);
        assertNull(CameraManager.findCameraById(door));

        // After the delete, row 0 is Gate; renaming it Door now succeeds because the deleted
        // camera no longer holds that name.
        rename(manage(0), "Door");
        waitUntil(() -> string(R.string.camera_save_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[{\"id\":\"" + gate + "\",\"name\":\"Door\",\"password\":\"pw\",\"type\":3}]", serverCameras().toString());
    }

    private static void touchSwitch(RecyclerView rows, int row) {
        // Sends only an ACTION_DOWN with zero times and coordinates; the switch rows react to that
        // touch rather than to a click.
        row(rows, row).findViewById(R.id.swDevice).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The security screen arms an online camera (not an offline one); the camera's own screen disarms it; the camera keeps it. */
    @Test
    public void cameraAlarm() {
        String door = "HXS-" + newPhone(), yard = "HXS-" + newPhone();
        // Only door is on the LAN, so yard stays offline and cannot be armed.
        account(door + ":pw");
        camera(door, "Door", "pw", "Living room");
        camera(yard, "Yard", "pw", "Living room");
        MainActivity main = loginToMain();
        waitUntil(() -> camera(door).getOnline() == 1);
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.mine_security).performClick();
        SecurityActivity security = next(main, SecurityActivity.class);
        RecyclerView rows = security.findViewById(R.id.rvSecurity);
        touchSwitch(rows, 0);
        touchSwitch(rows, 1);
        // Row 0 (door, online) is armed to 1; row 1 (yard, offline) stays 0.
        assertEquals(1, camera(door).getValue());
        assertEquals(0, camera(yard).getValue());
        // One of two cameras armed gives 50 percent.
        assertEquals(security.getString(R.string.security_percent, 50), text(security, R.id.tvPercent));

        EventBus.getDefault().post(new EventMessage(EventAction.GET_CAMERA));
        // After a reload door still reads 1, so the camera keeps its armed state.
        waitUntil(() -> camera(door).getValue() == 1);
        row(rows, 0).findViewById(R.id.btnSecuritySetting).performClick();
        HxCameraSecurityActivity alarm = next(security, HxCameraSecurityActivity.class);
        Switch on = alarm.findViewById(R.id.hx_security_switch);
        assertTrue(on.isChecked());
        // Clicking the checked switch disarms door, turning its value back to 0.
        on.performClick();
        assertEquals(0, camera(door).getValue());
    }

    /** "+" -> camera -> by network; the LAN search fills the uid; the server stores the camera; home counts it. */
    @Test
    public void addByNetwork() {
        String uid = "HXA-" + newPhone();
        account(uid + ":pw1");
        MainActivity main = loginToMain();
        main.findViewById(R.id.main_add_cl).performClick();
        // Row 3 of the "+" popup is the camera entry; it opens a dialog that offers adding by
        // network.
        clickRow((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 3);
        showingDialog().findViewById(R.id.camera_net).performClick();
        AddHxCameraNetActivity add = next(main, AddHxCameraNetActivity.class);

        add.findViewById(R.id.camera_search).performClick();
        // The search screen is started for a result, so its intent carries the request code the
        // reply must match.
        ShadowActivity.IntentForResult search = shadowOf(add).getNextStartedActivityForResult();
        AddHxCameraWifiListActivity list = Robolectric.buildActivity(AddHxCameraWifiListActivity.class, search.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.camera_list);
        waitUntil(() -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0);
        // Clicking a LAN row sets result code 8001, and the add screen reads the uid from the
        // result intent.
        assertEquals(8001, shadowOf(list).getResultCode());
        // Delivers the list's result back to the add screen by hand.
        shadowOf(add).receiveResult(search.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(uid, text(add, R.id.camera_uid));

        ((EditText) add.findViewById(R.id.camera_name)).setText("Door");
        ((EditText) add.findViewById(R.id.camera_password)).setText("pw1");
        add.findViewById(R.id.camera_add).performClick();
        waitUntil(add::isFinishing);
        // The server now holds exactly this camera, with the typed name and password and type 3.
        assertEquals("[{\"id\":\"" + uid + "\",\"name\":\"Door\",\"password\":\"pw1\",\"type\":3}]", serverCameras().toString());
        waitUntil(() -> text(main, R.id.camera_number).startsWith("1"));
        // The typed password matches the LAN one, so the new camera comes online.
        waitUntil(() -> camera(uid).getOnline() == 1);
    }
}
