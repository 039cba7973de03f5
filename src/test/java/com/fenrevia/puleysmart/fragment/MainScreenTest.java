package com.fenrevia.puleysmart.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.AddHxCameraNetActivity;
import com.fenrevia.puleysmart.activity.AddHxCameraWaveOneActivity;
import com.fenrevia.puleysmart.activity.AddIrDeviceOneActivity;
import com.fenrevia.puleysmart.activity.AddRemoteActivity;
import com.fenrevia.puleysmart.activity.AirConditionActivity;
import com.fenrevia.puleysmart.activity.BluetoothLightActivity;
import com.fenrevia.puleysmart.activity.DoorRecordActivity;
import com.fenrevia.puleysmart.activity.EnergySocketActivity;
import com.fenrevia.puleysmart.activity.FamilyManageActivity;
import com.fenrevia.puleysmart.activity.FanActivity;
import com.fenrevia.puleysmart.activity.GatewayNetworkingActivity;
import com.fenrevia.puleysmart.activity.IrDeviceCustomActivity;
import com.fenrevia.puleysmart.activity.LinkageActivity;
import com.fenrevia.puleysmart.activity.LoginActivity;
import com.fenrevia.puleysmart.activity.MainActivity;
import com.fenrevia.puleysmart.activity.ProjectorActivity;
import com.fenrevia.puleysmart.activity.ScanGatewayActivity;
import com.fenrevia.puleysmart.activity.TimerActivity;
import com.fenrevia.puleysmart.activity.TvActivity;
import com.fenrevia.puleysmart.activity.TvBoxActivity;
import com.fenrevia.puleysmart.activity.ZxingActivity;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.HomeRefreshManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.EnergySocket;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.HomeRefresh;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.SecurityDevice;
import com.fenrevia.puleysmart.service.CameraOverlayService;
import com.fenrevia.puleysmart.shengbike.ui.activity.JdDeviceListActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.greenrobot.eventbus.EventBus;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import static com.fenrevia.puleysmart.TestSupport.freshEventBus;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs (home, daily) from the login on, against the cloud, gateway and camera stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<MainActivity> controller;
    private String phone;
    private int uid, familyId;

    @Before
    public void setUp() throws Exception {
        freshEventBus();
    }

    /** Closes the main screen (its tabs leave EventBus, MQTT disconnects) and drops the room as logout does. */
    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        RoomManager.clearCurrentRoom();
    }

    /** A new account, through the API: its uid and its first family. */
    private void account() {
        phone = newPhone();
        register(phone, "secret1");
        uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        familyId = get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** Living room: a gateway light, a camera, an IR TV, a Wi-Fi socket; an empty bedroom; a study with a light and a fan. */
    private void seed() {
        get("room/add?family_id=" + familyId + "&room_name=Bedroom");
        String study = get("room/add?family_id=" + familyId + "&room_name=Study").get("data").getAsString();
        get("gateway/add?family_id=" + familyId + "&uuid=gw" + phone + "&name=Hall");
        get("dev/device_add?uuid=gw" + phone + "&mac=M0" + phone + "&index=0&dev_type=light_sw_1&name=Lamp");
        get("dev/device_add?uuid=gw" + phone + "&mac=M1" + phone + "&index=0&dev_type=light_sw_1&name=Bulb");
        get("room/move?room_id=" + study + "&type=equipment&mac=M1" + phone + "&index=0");
        get("camera/add?family_id=" + familyId + "&id=CAM" + phone + "&name=Door&password=pw");
        int remote = get("remote/add?family_id=" + familyId + "&uuid=ir" + phone + "&name=Box").getAsJsonObject("data").get("id").getAsInt();
        get("ir/add?remote_id=" + remote + "&name=TV&tid=2");
        remote = get("remote/add?family_id=" + familyId + "&uuid=ir2" + phone + "&name=Box2").getAsJsonObject("data").get("id").getAsInt();
        get("ir/add?remote_id=" + remote + "&name=Fan&tid=5&room_id=" + study);
        get("wifi_dev/add?family_id=" + familyId + "&uuid=wf" + phone + "&type=wifi_socket&name=Plug");
    }

    /** Logs in on the login screen and opens the main screen, waiting for the home tab's rooms. */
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
        waitUntil(() -> tabs.getAdapter().getItemCount() > 0);
        return main;
    }

    /** The gateway "gw"+phone in the first room with these devices ("type:name"); waits until they show online. */
    private MainActivity mainWithGateway(String... devices) {
        account();
        get("gateway/add?family_id=" + familyId + "&uuid=gw" + phone + "&name=Hall");
        for (int i = 0; i < devices.length; i++) {
            String[] d = devices[i].split(":");
            get("dev/device_add?uuid=gw" + phone + "&mac=M" + i + phone + "&index=0&dev_type=" + d[0] + "&name=" + d[1]);
        }
        MainActivity main = main();
        waitUntil(() -> device(devices.length - 1) != null && device(devices.length - 1).isOnline());
        return main;
    }

    private BaseDevice device(int i) {
        return GatewayManager.getDevice("M" + i + phone, 0);
    }

    /** A tap as a finger gives it: after the app's double-tap guard has passed. */
    private static void tap(View view) {
        tap(view, null);
    }

    /** The same tap; with a list, the list is laid out again in place of the main looper's turn. */
    private static void tap(View view, RecyclerView list) {
        try {
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        if (list == null) {
            ShadowLooper.idleMainLooper();
        } else {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The pager's page of the room at this index, as the page registered itself for redraws. */
    private static View page(int room) {
        int id = RoomManager.getRooms().get(room).getId();
        for (HomeRefresh refresh : HomeRefreshManager.getRefreshes()) {
            if (refresh.getRoom().getId() == id) {
                return (View) refresh.getRecyclerView().getParent();
            }
        }
        throw new AssertionError("no page " + room);
    }

    /** The tile named so on the first room's page, once it is drawn. */
    private static View tile(String name) {
        View[] found = new View[1];
        waitUntil(() -> {
            RecyclerView list = page(0).findViewById(R.id.dev_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(R.id.dev_name);
                if (name.contentEquals(label.getText())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The image a tile's view shows (its drawable, else its background). */
    private static int image(String tile, int id) {
        ImageView view = tile(tile).findViewById(id);
        Drawable d = view.getDrawable() != null ? view.getDrawable() : view.getBackground();
        return shadowOf(d).getCreatedFromResId();
    }

    private static long vibrated(MainActivity main) {
        return shadowOf((Vibrator) main.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /** The next screen the main screen started is this one; it is opened, so that it is seen to start. */
    private static void opens(MainActivity main, Class<? extends Activity> screen) {
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(screen, intent).setup();
    }

    /** Sends an MQTT message, as another phone or the user of a device would. */
    private static void publish(String topic, String message) throws Exception {
        MqttClient client = new MqttClient(System.getProperty("puleysmart.device.server"), "test-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        client.publish(topic, message.getBytes(), 1, false);
        client.disconnect();
    }

    /** Home loads: the family's name, a tab per room, the camera count, the tiles, the empty room's add-device link; a room more gets a page at the next redraw. */
    @Test
    public void homeLoads() {
        account();
        seed();
        MainActivity main = main();
        assertEquals("My home", text(main, R.id.main_family_tv));
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        waitUntil(() -> text(main, R.id.camera_number).equals("1 cameras"));
        RecyclerView living = page(0).findViewById(R.id.dev_list);
        waitUntil(() -> living.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, page(1).findViewById(R.id.dev_list).getVisibility());
        assertEquals(View.VISIBLE, page(1).findViewById(R.id.add_device).getVisibility());
        ((ViewPager) main.findViewById(R.id.device_viewpager)).setCurrentItem(2);
        RecyclerView study = page(2).findViewById(R.id.dev_list);
        waitUntil(() -> study.getAdapter().getItemCount() == 2);
        RoomManager.getRooms().add(new Room(0, "Attic", 0));
        EventBus.getDefault().post(new EventMessage("DEVICE_STATUS_CHANGE"));
        ViewPager pager = main.findViewById(R.id.device_viewpager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.cl_no_device).getVisibility());
    }

    /** Room switch: a tap on a tab turns the pager and the camera count; a swipe moves the tab back. */
    @Test
    public void roomSwitchByTabAndSwipe() {
        account();
        seed();
        MainActivity main = main();
        waitUntil(() -> text(main, R.id.camera_number).equals("1 cameras"));
        ViewPager pages = main.findViewById(R.id.device_viewpager);
        tap(((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(1));
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Bedroom", RoomManager.getCurrentRoom().getName());
        assertEquals("0 cameras", text(main, R.id.camera_number));
        pages.beginFakeDrag();
        pages.fakeDragBy(pages.getWidth() * 0.6f);
        pages.endFakeDrag();
        waitUntil(() -> pages.getCurrentItem() == 0);
        assertTrue(RoomManager.getRooms().get(0).isCurrent());
        assertEquals("Living room", RoomManager.getCurrentRoom().getName());
        assertEquals("1 cameras", text(main, R.id.camera_number));
    }

    /** Family dialog: a tap loads the other family's rooms and devices; family management opens from it. */
    @Test
    public void familySwitchAndManage() {
        account();
        String cottage = get("family/add?uid=" + uid + "&family_name=Cottage&room_names=%5B%22Garage%22%2C%22Attic%22%5D")
                .get("data").getAsString();
        get("gateway/add?family_id=" + cottage + "&uuid=gw" + phone + "&name=Hall");
        get("dev/device_add?uuid=gw" + phone + "&mac=M0" + phone + "&index=0&dev_type=light_sw_1&name=Lamp");
        MainActivity main = main();
        tap(main.findViewById(R.id.main_family_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView families = dialog.findViewById(R.id.main_family_list);
        assertEquals(2, families.getAdapter().getItemCount());
        tap(families.getChildAt(1));
        assertFalse(dialog.isShowing());
        assertEquals("Cottage", text(main, R.id.main_family_tv));
        waitUntil(() -> RoomManager.getRooms().size() == 2 && "Garage".equals(RoomManager.getRooms().get(0).getName()));
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Cottage", FamilyManager.getCurrentFamily().getName());
        waitUntil(() -> tile("Lamp").findViewById(R.id.dev_offline).getVisibility() == View.GONE);
        tap(main.findViewById(R.id.main_family_tv));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.main_family_manage));
        opens(main, FamilyManageActivity.class);
    }

    /** Pull to refresh: a pull past the header reloads the rooms and the header closes. */
    @Test
    public void pullToRefreshReloads() {
        account();
        MainActivity main = main();
        RecyclerView tabs = main.findViewById(R.id.recyclerView);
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
                AddHxCameraNetActivity.class, AddRemoteActivity.class, AddIrDeviceOneActivity.class, AddHxCameraWaveOneActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(main.findViewById(R.id.main_add_cl));
            PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
            RecyclerView rows = (RecyclerView) menu.getContentView();
            assertEquals(6, rows.getAdapter().getItemCount());
            tap(rows.getChildAt(i == 6 ? 3 : i));
            assertFalse(menu.isShowing());
            if (i == 3 || i == 6) {
                tap(ShadowDialog.getLatestDialog().findViewById(i == 3 ? R.id.camera_net : R.id.camera_wave));
            }
            opens(main, screens[i].asSubclass(Activity.class));
        }
    }

    /** A scan that fails comes back from the scanner as a toast. */
    @Test
    public void failedScanToast() {
        account();
        MainActivity main = main();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(main.findViewById(R.id.main_add_cl));
        tap(((RecyclerView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0));
        Intent scanner = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result_type", 2));
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.fail_scan_qr_code), ShadowToast.getTextOfLatestToast());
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
        waitUntil(() -> main.getString(R.string.widget_camera_online).contentEquals(state.getText()));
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
            opens(main, screens[i].asSubclass(Activity.class));
        }
    }

    /** IR tiles: each kind of IR device opens its remote screen. */
    @Test
    public void irTilesOpenTheirRemotes() {
        account();
        int remote = get("remote/add?family_id=" + familyId + "&uuid=ir" + phone + "&name=Box").getAsJsonObject("data").get("id").getAsInt();
        int[] kinds = {0, 1, 2, 3, 5, 8};
        Class<?>[] screens = {IrDeviceCustomActivity.class, AirConditionActivity.class, TvActivity.class,
                TvBoxActivity.class, FanActivity.class, ProjectorActivity.class};
        for (int kind : kinds) {
            get("ir/add?remote_id=" + remote + "&name=IR" + kind + "&tid=" + kind);
        }
        MainActivity main = main();
        for (int i = 0; i < kinds.length; i++) {
            tap(tile("IR" + kinds[i]));
            opens(main, screens[i].asSubclass(Activity.class));
        }
    }

    /** Light, socket and energy socket tiles toggle through the gateway and show its new state, with a short buzz. */
    @Test
    public void switchTilesToggle() {
        MainActivity main = mainWithGateway("light_sw_1:Lamp", "power_sw:Plug", "energy_sw:Meter");
        SPManager.setVibrateMode(true);
        for (String name : new String[]{"Lamp", "Plug", "Meter"}) {
            tap(tile(name));
            waitUntil(() -> image(name, R.id.dev_switch) == R.mipmap.switch_on);
            assertEquals(60, vibrated(main));
        }
        tap(tile("Lamp"));
        waitUntil(() -> image("Lamp", R.id.dev_switch) == R.mipmap.switch_off);
        assertEquals(0, device(0).getValue());
    }

    /** A motion sensor arms and disarms (a spinner while asked); a smoke sensor's tile switches its linkage mode. */
    @Test
    public void sensorTiles() {
        mainWithGateway("pir:Motion", "smoke:Smoke");
        // the list is laid out at once, before the gateway's fast answer can end the spinner
        RecyclerView list = (RecyclerView) tile("Motion").getParent();
        tap(tile("Motion"), list);
        assertEquals(View.VISIBLE, tile("Motion").findViewById(R.id.progressBar).getVisibility());
        waitUntil(() -> image("Motion", R.id.dev_security) == R.mipmap.dev_security_on);
        assertEquals(View.GONE, tile("Motion").findViewById(R.id.progressBar).getVisibility());
        tap(tile("Motion"));
        waitUntil(() -> image("Motion", R.id.dev_security) == R.mipmap.dev_security_off);
        assertEquals(R.mipmap.dev_voice_on, image("Smoke", R.id.dev_voice));
        tap(tile("Smoke"));
        waitUntil(() -> image("Smoke", R.id.dev_voice) == R.mipmap.dev_voice_off);
        tap(tile("Smoke"));
        waitUntil(() -> ((SecurityDevice) device(1)).getLinkageMode() == 0);
    }

    /** The energy socket's info icon asks for its reading and opens the energy screen when it arrives. */
    @Test
    public void energyInfoOpensEnergyScreen() {
        MainActivity main = mainWithGateway("energy_sw:Meter");
        tap(tile("Meter").findViewById(R.id.energy_info));
        opens(main, EnergySocketActivity.class);
        assertEquals("220.0", ((EnergySocket) device(0)).getVoltage());
    }

    /** An unplugged device shows offline; a tap on it gives the long buzz and the offline toast. */
    @Test
    public void offlineDeviceToast() throws Exception {
        MainActivity main = mainWithGateway("light_sw_1:Lamp");
        SPManager.setVibrateMode(true);
        publish("standin/rf/gw" + phone + "/unplug", "{\"mac\":\"M0" + phone + "\"}");
        waitUntil(() -> tile("Lamp").findViewById(R.id.dev_offline).getVisibility() == View.VISIBLE);
        tap(tile("Lamp"));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.device_offline)));
        assertEquals(400, vibrated(main));
    }

    /** A state another phone sets reaches the tile in place: the same page, redrawn. */
    @Test
    public void pushedStatusRedrawsTile() throws Exception {
        mainWithGateway("light_sw_1:Lamp");
        View page = page(0);
        publish("2017/rf/gw" + phone + "/todev",
                "{\"cmd\":2001,\"seq\":7,\"set_dat\":{\"mac\":\"M0" + phone + "\",\"dev_type\":\"light_sw_1\",\"switch\":1}}");
        waitUntil(() -> image("Lamp", R.id.dev_switch) == R.mipmap.switch_on);
        assertSame(page, page(0));
    }
}
