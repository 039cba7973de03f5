package com.fenrevia.puleysmart.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.LoginActivity;
import com.fenrevia.puleysmart.activity.MainActivity;
import com.fenrevia.puleysmart.biz.manager.HomeRefreshManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.model.HomeRefresh;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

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
}
