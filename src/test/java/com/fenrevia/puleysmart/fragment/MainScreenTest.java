package com.fenrevia.puleysmart.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.AddGatewayActivity;
import com.fenrevia.puleysmart.activity.AddHxCameraNetActivity;
import com.fenrevia.puleysmart.activity.AddHxCameraWaveOneActivity;
import com.fenrevia.puleysmart.activity.AddIrDeviceOneActivity;
import com.fenrevia.puleysmart.activity.AddRemoteActivity;
import com.fenrevia.puleysmart.activity.AirConditionActivity;
import com.fenrevia.puleysmart.activity.FanActivity;
import com.fenrevia.puleysmart.activity.IrDeviceCustomActivity;
import com.fenrevia.puleysmart.activity.ProjectorActivity;
import com.fenrevia.puleysmart.activity.TvActivity;
import com.fenrevia.puleysmart.activity.TvBoxActivity;
import com.fenrevia.puleysmart.activity.BluetoothLightActivity;
import com.fenrevia.puleysmart.activity.DoorRecordActivity;
import com.fenrevia.puleysmart.activity.FamilyManageActivity;
import com.fenrevia.puleysmart.activity.LinkageActivity;
import com.fenrevia.puleysmart.activity.TimerActivity;
import com.fenrevia.puleysmart.shengbike.ui.activity.JdDeviceListActivity;
import com.fenrevia.puleysmart.activity.GatewayNetworkingActivity;
import com.fenrevia.puleysmart.activity.LoginActivity;
import com.fenrevia.puleysmart.activity.MainActivity;
import com.fenrevia.puleysmart.activity.ScanGatewayActivity;
import com.fenrevia.puleysmart.activity.ScanResultActivity;
import com.fenrevia.puleysmart.activity.ZxingActivity;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.HomeRefreshManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.model.HomeRefresh;
import com.fenrevia.puleysmart.service.CameraOverlayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;
    private String phone;
    private int uid;
    private int familyId;

    /** A new account, logged in through the API: its uid and its first family. */
    private void account() {
        phone = newPhone();
        register(phone, "secret1");
        uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        familyId = get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** Living room: a gateway light, a camera, an IR remote's TV and a Wi-Fi socket; a second room stays empty. */
    private void seed() {
        get("room/add?family_id=" + familyId + "&room_name=Bedroom");
        String gw = "gw" + phone;
        get("dev/gateway_report?uuid=" + gw + "&mac=" + gw + "&version=1.0&online=1");
        get("gateway/add?family_id=" + familyId + "&uuid=" + gw + "&name=Hall");
        get("dev/device_add?uuid=" + gw + "&mac=L" + phone + "&index=0&dev_type=light_sw_1&name=Lamp");
        get("camera/add?family_id=" + familyId + "&id=CAM" + phone + "&name=Door&password=pw");
        int remote = get("remote/add?family_id=" + familyId + "&uuid=ir" + phone + "&name=Box")
                .getAsJsonObject("data").get("id").getAsInt();
        get("ir/add?remote_id=" + remote + "&name=TV&tid=2");
        get("wifi_dev/add?family_id=" + familyId + "&uuid=wf" + phone + "&type=wifi_socket&name=Plug");
    }

    /** Logs in through the login screen and opens the main screen, waiting for the home tab's rooms. */
    private MainActivity main() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.cbPrivacyPolicy).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().visible();
        MainActivity main = controller.get();
        RecyclerView tabs = main.findViewById(R.id.recyclerView);
        waitUntil(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() > 0);
        return main;
    }

    /** Closes the main screen (its tabs leave EventBus, MQTT disconnects) and drops the room as logout does. */
    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        RoomManager.clearCurrentRoom();
    }

    /** A tap as a finger gives it: after the app's double-tap guard has passed. */
    static void tap(View view) {
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The pager's page of the room at this index, as the page registered itself for redraws. */
    private static View page(MainActivity main, int room) {
        int id = RoomManager.getRooms().get(room).getId();
        for (HomeRefresh refresh : HomeRefreshManager.getRefreshes()) {
            if (refresh.getRoom().getId() == id) {
                return (View) refresh.getRecyclerView().getParent();
            }
        }
        throw new AssertionError("no page " + room);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Home loads: the family's name, a tab per room, a camera count, the empty room's add-device link. */
    @Test
    public void homeLoads() {
        account();
        seed();
        MainActivity main = main();
        assertEquals("My home", text(main, R.id.main_family_tv));
        RecyclerView tabs = main.findViewById(R.id.recyclerView);
        assertEquals(2, tabs.getAdapter().getItemCount());
        waitUntil(() -> text(main, R.id.camera_number).equals("1 cameras"));
        RecyclerView living = page(main, 0).findViewById(R.id.dev_list);
        waitUntil(() -> living.getAdapter().getItemCount() == 3);
        View bedroom = page(main, 1);
        assertEquals(View.GONE, bedroom.findViewById(R.id.dev_list).getVisibility());
        assertEquals(View.VISIBLE, bedroom.findViewById(R.id.add_device).getVisibility());
    }

    /** Room switch: a tap on a tab turns the pager and the camera count; a swipe moves the tab. */
    @Test
    public void roomSwitchByTabAndSwipe() {
        account();
        seed();
        MainActivity main = main();
        waitUntil(() -> text(main, R.id.camera_number).equals("1 cameras"));
        RecyclerView tabs = main.findViewById(R.id.recyclerView);
        ViewPager pages = main.findViewById(R.id.device_viewpager);
        tap(tabs.getChildAt(1));
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Bedroom", RoomManager.getCurrentRoom().getName());
        assertEquals("0 cameras", text(main, R.id.camera_number));
        pages.beginFakeDrag();
        pages.fakeDragBy(pages.getWidth() * 0.6f);
        pages.endFakeDrag();
        ShadowLooper.idleMainLooper();
        waitUntil(() -> pages.getCurrentItem() == 0);
        assertEquals("Living room", RoomManager.getCurrentRoom().getName());
        assertTrue(RoomManager.getRooms().get(0).isCurrent());
        assertEquals("1 cameras", text(main, R.id.camera_number));
    }

    /** The next screen the main screen started; it is opened, so that it is seen to start. */
    private static String next(MainActivity main) {
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        try {
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return intent.getComponent().getClassName();
    }

    /** Family dialog: another family's rooms load on a tap; family management opens from it. */
    @Test
    public void familySwitchAndManage() {
        account();
        get("family/add?uid=" + uid + "&family_name=Cottage&room_names=%5B%22Garage%22%2C%22Attic%22%5D");
        MainActivity main = main();
        RecyclerView tabs = main.findViewById(R.id.recyclerView);
        tap(main.findViewById(R.id.main_family_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView families = dialog.findViewById(R.id.main_family_list);
        assertEquals(2, families.getAdapter().getItemCount());
        tap(families.getChildAt(1));
        assertFalse(dialog.isShowing());
        assertEquals("Cottage", text(main, R.id.main_family_tv));
        waitUntil(() -> tabs.getAdapter().getItemCount() == 2 && "Garage".equals(RoomManager.getRooms().get(0).getName()));
        assertEquals("Cottage", FamilyManager.getCurrentFamily().getName());
        tap(main.findViewById(R.id.main_family_tv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.main_family_manage));
        assertEquals(FamilyManageActivity.class.getName(), next(main));
    }

    /** Pull to refresh: a pull past the header reloads the rooms and the header closes. */
    @Test
    public void pullToRefreshReloads() {
        account();
        MainActivity main = main();
        RecyclerView tabs = main.findViewById(R.id.recyclerView);
        assertEquals(1, tabs.getAdapter().getItemCount());
        get("room/add?family_id=" + familyId + "&room_name=Study");
        View refresh = main.findViewById(R.id.refreshLayout);
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(0f, main.findViewById(R.id.device_viewpager).getTranslationY(), 0f);
        waitUntil(() -> tabs.getAdapter().getItemCount() == 2);
    }

    /** The + menu: each of its six rows opens its screen (the camera row through its two-way dialog). */
    @Test
    public void plusMenuOpensEachScreen() {
        account();
        MainActivity main = main();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Class<?>[] screens = {ZxingActivity.class, ScanGatewayActivity.class, GatewayNetworkingActivity.class,
                AddHxCameraNetActivity.class, AddRemoteActivity.class, AddIrDeviceOneActivity.class};
        for (int row = 0; row < 6; row++) {
            tap(main.findViewById(R.id.main_add_cl));
            PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            RecyclerView rows = (RecyclerView) menu.getContentView();
            assertEquals(6, rows.getAdapter().getItemCount());
            tap(rows.getChildAt(row));
            assertFalse(menu.isShowing());
            if (row == 3) {
                tap(ShadowDialog.getLatestDialog().findViewById(R.id.camera_net));
            }
            assertEquals(screens[row].getName(), next(main));
        }
        tap(main.findViewById(R.id.main_add_cl));
        tap(((RecyclerView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(3));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.camera_wave));
        assertEquals(AddHxCameraWaveOneActivity.class.getName(), next(main));
    }

    /** Camera button: without the overlay right it asks for it; with it the room's camera plays floating. */
    @Test
    public void cameraButtonPlaysLiveView() {
        account();
        seed();
        System.setProperty("puleysmart.camera.uids", "CAM" + phone + ":pw");
        MainActivity main = main();
        waitUntil(() -> text(main, R.id.camera_number).equals("1 cameras"));
        ShadowSettings.setCanDrawOverlays(false);
        tap(main.findViewById(R.id.main_camera_cl));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The system's part of bindService: the service is created and hands over its binder.
        Intent bind = new Intent(main, CameraOverlayService.class);
        IBinder binder = Robolectric.buildService(CameraOverlayService.class, bind).create().get().onBind(bind);
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
        tap(main.findViewById(R.id.main_camera_cl));
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        waitUntil(() -> home.cameraLayout != null && home.cameraLayout.isAttachedToWindow());
        TextView state = home.cameraLayout.findViewById(R.id.widget_hx_state);
        waitUntil(() -> main.getString(R.string.widget_camera_online).equals(state.getText().toString()));
        assertEquals("Door", ((TextView) home.cameraLayout.findViewById(R.id.widget_hx_name)).getText().toString());
    }

    /** Tab bar and back: back on another tab returns home; on home a first back only warns, a second leaves. */
    @Test
    public void tabsAndBack() {
        account();
        MainActivity main = main();
        ViewPager tabs = main.findViewById(R.id.main_viewpager);
        tap(main.findViewById(R.id.tab_mine));
        assertEquals(3, tabs.getCurrentItem());
        main.onBackPressed();
        assertEquals(0, tabs.getCurrentItem());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.exit_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Daily tab: each card opens its screen (the doorbell card has its own test). */
    @Test
    public void dailyCardsOpenTheirScreens() {
        account();
        MainActivity main = main();
        tap(main.findViewById(R.id.tab_daily));
        assertEquals(View.GONE, main.findViewById(R.id.vTitleLayout).findViewById(R.id.widget_title_left_img).getVisibility());
        int[] cards = {R.id.cv_lock, R.id.cv_time, R.id.cv_blu_light, R.id.cv_linkage, R.id.cv_sbk};
        Class<?>[] screens = {DoorRecordActivity.class, TimerActivity.class, BluetoothLightActivity.class,
                LinkageActivity.class, JdDeviceListActivity.class};
        for (int i = 0; i < cards.length; i++) {
            tap(main.findViewById(cards[i]));
            assertEquals(screens[i].getName(), next(main));
        }
    }

    /** Hands the + menu's scanner a result, as the scanner screen returns it. */
    private static void scanned(MainActivity main, int type, String text) {
        tap(main.findViewById(R.id.main_add_cl));
        tap(((RecyclerView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0));
        Intent scanner = shadowOf(main).getNextStartedActivity();
        Intent result = new Intent().putExtra("result_type", type).putExtra("result_string", text);
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, result);
    }

    /** Scan results: plain text, a new gateway, a gateway or a device already in a family, a failed scan. */
    @Test
    public void scanResults() {
        account();
        seed();
        MainActivity main = main();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scanned(main, 1, "hello");
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("hello", shown.getStringExtra("result"));
        scanned(main, 1, "{\"type\":\"gw\",\"uuid\":\"new" + phone + "\",\"mac\":\"m\"}");
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddGatewayActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("new" + phone, add.getStringExtra("uuid"));
        scanned(main, 1, "{\"type\":\"gw\",\"uuid\":\"gw" + phone + "\"}");
        waitUntil(() -> message(main.getString(R.string.join_family_to_use_gateway)));
        scanned(main, 1, "{\"type\":\"dev\",\"ma\":\"L" + phone + "\"}");
        waitUntil(() -> message(main.getString(R.string.join_family_to_use_device)));
        scanned(main, 1, "{\"type\":\"dev\",\"ma\":\"none" + phone + "\"}");
        waitUntil(() -> message(main.getString(R.string.add_device_now)));
        scanned(main, 2, "");
        waitUntil(() -> main.getString(R.string.fail_scan_qr_code).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The latest dialog shows and holds this text. */
    private static boolean message(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The tile named so on the page of the room at this index, once it is drawn. */
    private static View tile(MainActivity main, int room, String name) {
        View[] found = new View[1];
        waitUntil(() -> {
            RecyclerView list = page(main, room).findViewById(R.id.dev_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.dev_name);
                if (label != null && name.equals(label.getText().toString())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** IR tiles: each kind of IR device opens its remote screen. */
    @Test
    public void irTilesOpenTheirRemotes() {
        account();
        int remote = get("remote/add?family_id=" + familyId + "&uuid=ir" + phone + "&name=Box")
                .getAsJsonObject("data").get("id").getAsInt();
        int[] kinds = {0, 1, 2, 3, 5, 8};
        Class<?>[] screens = {IrDeviceCustomActivity.class, AirConditionActivity.class, TvActivity.class,
                TvBoxActivity.class, FanActivity.class, ProjectorActivity.class};
        for (int kind : kinds) {
            get("ir/add?remote_id=" + remote + "&name=IR" + kind + "&tid=" + kind);
        }
        MainActivity main = main();
        for (int i = 0; i < kinds.length; i++) {
            tap(tile(main, 0, "IR" + kinds[i]));
            assertEquals(screens[i].getName(), next(main));
        }
    }
}
