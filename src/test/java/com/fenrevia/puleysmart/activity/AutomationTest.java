/*
 * Runs scenes, timers and linkages end to end: logging in over the test server, then driving the
 * screens while the gateway answers over MQTT. Screens are not launched for real. open() takes the
 * intent the previous screen started and builds it, and back() returns a finished screen's result
 * by hand, so each step chains from the one before. The managers' lists are reached through static
 * calls and persist between tests. Because of this, each test clears them beforehand, and logging
 * out afterwards closes the connections so late messages from one account cannot reach the next.
 * The helper otherPhone publishes straight to the gateway's topic to stand for a second user.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ChooseSceneAdapter;
import com.fenrevia.puleysmart.adapter.LinkageAdapter;
import com.fenrevia.puleysmart.adapter.SceneDeviceAdapter;
import com.fenrevia.puleysmart.adapter.TimerAdapter;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.LinkageManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.TimerManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.fragment.SceneFragment;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.Linkage;
import com.fenrevia.puleysmart.model.MultiTimer;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.Scene;
import com.fenrevia.puleysmart.model.Timer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.UUID;

import static com.fenrevia.puleysmart.TestSupport.accountWithGateway;
import static com.fenrevia.puleysmart.TestSupport.clickRow;
import static com.fenrevia.puleysmart.TestSupport.freshEventBus;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.loginToMain;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scenes, timers and linkages, kept by the gateway stand-in (MQTT, on mosquitto).
 */
@RunWith(RobolectricTestRunner.class)
public class AutomationTest {

    /** A fresh EventBus, and the lists of a new process. */
    @Before
    public void before() throws Exception {
        // The bus is replaced first, so subscribers left by an earlier test's screens get no
        // events. The lists are emptied so size waits such as "== 1" count only this test's items.
        freshEventBus();
        SceneManager.getScenes().clear();
        TimerManager.getTimers().clear();
        LinkageManager.getLinkages().clear();
    }

    /** Logs out in Settings and waits for the links to close: no list an account's gateway sends late reaches the next test. */
    @After
    public void logout() {
        // A throwaway Settings screen is built only to reach its logout button. The confirmation
        // then becomes the latest dialog, and its positive button completes the logout.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_logout).performClick();
        dialogView(R.id.widget_dialog_positive).performClick();
        // The wait ends only once the IR link reports it is disconnected.
        waitUntil(() -> !IrSupport.irConnected());
    }

    private static String mac() {
        // The hex string is built from the nanosecond clock, so each test's devices get
        // identifiers not used before on the shared server.
        return Long.toHexString(System.nanoTime()).toUpperCase();
    }

    /** Logs in to an account whose gateway holds these devices; waits for them over MQTT. */
    private static MainActivity main(String... devices) {
        // Each device string reads "mac,index,type,name". Of the returned array, [0] is the login
        // name, [1] the gateway uuid and [2] the family id, as the callers use them.
        String[] account = accountWithGateway(devices);
        MainActivity main = loginToMain(account[0], "secret1");
        // All three conditions must hold before clicks begin: the gateway is known, every device
        // has arrived, and the first device is online. Without them, the picker rows race the MQTT
        // device list.
        waitUntil(() -> GatewayManager.getGateway(account[1]) != null
                && GatewayManager.getGateway(account[1]).getDevices().size() == devices.length
                && GatewayManager.getGateway(account[1]).getDevices().get(0).isOnline());
        return main;
    }

    /** Opens the screen `from` started last. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Robolectric removes the intent from its queue here, so each started screen is opened
        // once. Checking the class makes a wrong screen fail at this point rather than later.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it. */
    private static void back(Activity to, Activity from) {
        // The result code and data are read from the finished screen and handed to the starter,
        // standing in for onActivityResult.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Clicks `opener`, picks these rows on the pick screen it opens (confirming if asked) and hands the pick back. */
    private static void pick(Activity from, int opener, Class<? extends TitleListActivity> screen, boolean confirm, int... rows) {
        // Single-choice pickers return on a row click, so confirm is false for them; multi-choice
        // pickers need the title button. When no rows are given, the screen is confirmed exactly
        // as it opens.
        from.findViewById(opener).performClick();
        TitleListActivity pick = open(from, screen);
        for (int row : rows) {
            clickRow(pick.findViewById(R.id.rvList), row, false);
        }
        if (confirm) {
            titleButton(pick);
        }
        back(from, pick);
    }

    private static void titleButton(Activity screen) {
        // The right-hand title text serves as save, confirm or menu, depending on the screen.
        screen.findViewById(R.id.widget_title_right_text).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Looking up from the decor view lets the activity overload share the View one.
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The view must be a TimePicker, whether it comes from a screen or from a dialog.
     */
    private static void setTime(View picker, int hour, int minute) {
        ((TimePicker) picker).setCurrentHour(hour);
        ((TimePicker) picker).setCurrentMinute(minute);
    }

    private static View sceneTab(MainActivity main) {
        // The fragment is looked up only after the tab click has added it. If no SceneFragment is
        // present, the method fails with an AssertionError.
        main.findViewById(R.id.tab_scene).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SceneFragment) {
                return f.getView();
            }
        }
        throw new AssertionError();
    }

    private static View row(RecyclerView list, int row) {
        // The row is clicked before its holder is read. findViewHolderForAdapterPosition returns
        // null for a row that is not laid out, which would fail here.
        clickRow(list, row, false);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** The text of the last toast shown. */
    private static String toast() {
        // Idling first lets a toast posted to the main thread show before it is read. If no toast
        // was shown, the result is null.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last dialog's view with this id. */
    private static View dialogView(int id) {
        // Only the most recent dialog is searched, so callers must open it just before.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Another user's phone sends this command (JSON members after "cmd") to the family's gateway. */
    private static void otherPhone(String members) throws Exception {
        // The seq is this user's id plus 1000, so it cannot match the logged-in user. For example,
        // id 7 with members "\"cmd\":2016,..." gives {"seq":1007,"cmd":2016,...}.
        int other = UserManager.getCurrentUserId() + 1000;
        MqttClient phone = new MqttClient(System.getProperty("puleysmart.device.server"), UUID.randomUUID().toString(), new MemoryPersistence());
        phone.connect();
        // The message goes to the first gateway's todev topic at QoS 2, not retained, so it is
        // delivered once and does not linger for later subscribers.
        phone.publish("2017/rf/" + GatewayManager.getGateways().get(0).getUuid() + "/todev", ("{\"seq\":" + other + "," + members + "}").getBytes(), 2, false);
        phone.disconnect();
    }

    /** A scene is added with a picture and a device state, run, renamed (while another user adds one) and deleted. */
    @Test
    public void scenes() throws Exception {
        String lampMac = mac();
        MainActivity main = main(lampMac + ",0,light_sw_1,Lamp");
        View tab = sceneTab(main);
        // The image on the scene tab's title bar opens a new scene editor.
        tab.findViewById(R.id.widget_title_right_img).performClick();
        EditSceneActivity edit = open(main, EditSceneActivity.class);
        ((EditText) edit.findViewById(R.id.etSceneName)).setText("Evening");
        pick(edit, R.id.tvScenePic, ScenePicActivity.class, true, 2);
        // In the editor's device list, row 0 is the room header. Switching row 1 sets the lamp to
        // on, which the assert on operate 1 checks after the rename.
        pick(edit, R.id.tvSceneDevice, PickDeviceActivity.class, true, 1);
        row(edit.findViewById(R.id.rvDevice), 1).findViewById(R.id.swDevice).performClick();
        titleButton(edit);
        assertTrue(edit.isFinishing());

        RecyclerView list = tab.findViewById(R.id.rvList);
        // Both the manager and the list adapter must have the scene, since the rows clicked next
        // come from the adapter.
        waitUntil(() -> SceneManager.getScene("Evening", 2) != null && list.getAdapter().getItemCount() == 1);
        // A short click runs the scene. The gateway then reports the lamp's value as 1.
        clickRow(list, 0, false);
        waitUntil(() -> GatewayManager.getDevice(lampMac, 0).getValue() == 1);

        // A long click opens the scene dialog: positive edits the scene, and negative (below)
        // deletes it.
        clickRow(list, 0, true);
        dialogView(R.id.widget_dialog_positive).performClick();
        edit = open(main, EditSceneActivity.class);
        assertEquals("Evening", text(edit, R.id.etSceneName));
        // A second user adds a scene while the editor is open. The rename must leave both scenes,
        // checked by the count of 2.
        otherPhone("\"cmd\":2016,\"scene_name\":\"Guest_1\",\"set_dat\":[]");
        waitUntil(() -> SceneManager.getScene("Guest", 0) != null);
        ((EditText) edit.findViewById(R.id.etSceneName)).setText("Night");
        titleButton(edit);
        waitUntil(() -> SceneManager.getScene("Night", 2) != null && SceneManager.getScenes().size() == 2);
        assertEquals(1, SceneManager.getScene("Night", 2).getScenes().get(0).getDevices().get(0).getOperate());

        clickRow(list, 0, true);
        dialogView(R.id.widget_dialog_negative).performClick();
        // Only the other user's scene is left after the delete.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    /** Refused while unnamed or without devices; over two gateways a scene is one of two parts, run and deleted on both. */
    @Test
    public void sceneOverTwoGateways() {
        String hallMac = mac(), studyMac = mac(), study = UUID.randomUUID().toString();
        String[] account = accountWithGateway(hallMac + ",0,light_sw_1,Hall lamp");
        get("gateway/add?family_id=" + account[2] + "&uuid=" + study + "&name=Study");
        get("dev/device_add?uuid=" + study + "&mac=" + studyMac + "&index=0&dev_type=light_sw_1&name=Desk lamp");
        MainActivity main = loginToMain(account[0], "secret1");
        waitUntil(() -> GatewayManager.getDevice(hallMac, 0) != null && GatewayManager.getDevice(hallMac, 0).isOnline()
                && GatewayManager.getDevice(studyMac, 0) != null && GatewayManager.getDevice(studyMac, 0).isOnline());
        View tab = sceneTab(main);
        tab.findViewById(R.id.widget_title_right_img).performClick();
        EditSceneActivity edit = open(main, EditSceneActivity.class);
        // The first save has no name and the second has no devices, which shows that the name is
        // checked first.
        titleButton(edit);
        assertEquals(main.getString(R.string.name_empty), toast());
        ((EditText) edit.findViewById(R.id.etSceneName)).setText("All");
        titleButton(edit);
        assertEquals(main.getString(R.string.not_choose_dev), toast());
        pick(edit, R.id.tvSceneDevice, PickDeviceActivity.class, true, 1, 3);
        row(edit.findViewById(R.id.rvDevice), 1).findViewById(R.id.swDevice).performClick();
        row(edit.findViewById(R.id.rvDevice), 3).findViewById(R.id.swDevice).performClick();
        titleButton(edit);
        // One scene spread over both gateways is saved as two parts, one for each.
        waitUntil(() -> SceneManager.getScenes().size() == 1 && SceneManager.getScenes().get(0).getScenes().size() == 2);

        RecyclerView list = tab.findViewById(R.id.rvList);
        clickRow(list, 0, false);
        // Running the scene once switches the lamps on both gateways.
        waitUntil(() -> GatewayManager.getDevice(hallMac, 0).getValue() == 1 && GatewayManager.getDevice(studyMac, 0).getValue() == 1);
        clickRow(list, 0, true);
        dialogView(R.id.widget_dialog_negative).performClick();
        waitUntil(() -> SceneManager.getScenes().isEmpty());
    }

    /** A save stopped by an offline gateway leaves nothing behind: the next save holds the devices then listed. */
    @Test
    public void sceneAfterOfflineGateway() {
        String hallMac = mac(), studyMac = mac(), study = UUID.randomUUID().toString();
        String[] account = accountWithGateway(hallMac + ",0,light_sw_1,Hall lamp");
        get("gateway/add?family_id=" + account[2] + "&uuid=" + study + "&name=Study");
        get("dev/device_add?uuid=" + study + "&mac=" + studyMac + "&index=0&dev_type=light_sw_1&name=Desk lamp");
        MainActivity main = loginToMain(account[0], "secret1");
        waitUntil(() -> GatewayManager.getDevice(studyMac, 0) != null && GatewayManager.getDevice(studyMac, 0).isOnline());
        sceneTab(main).findViewById(R.id.widget_title_right_img).performClick();
        EditSceneActivity edit = open(main, EditSceneActivity.class);
        ((EditText) edit.findViewById(R.id.etSceneName)).setText("All");
        pick(edit, R.id.tvSceneDevice, PickDeviceActivity.class, true, 1, 3);
        // The study gateway is marked offline only on this phone, and that alone stops the save.
        GatewayManager.getGateway(study).setOnline(0);
        titleButton(edit);
        assertEquals(main.getString(R.string.gateway_offline), toast());
        GatewayManager.getGateway(study).setOnline(1);
        // Only row 1 is picked again for the next save. The saved scene must then have exactly one
        // part, on the study gateway, so nothing of the refused two-lamp save remains.
        pick(edit, R.id.tvSceneDevice, PickDeviceActivity.class, true, 1);
        titleButton(edit);
        waitUntil(() -> SceneManager.getScene("All", 0) != null && SceneManager.getScene("All", 0).getScene(study) != null);
        assertEquals(1, SceneManager.getScene("All", 0).getScenes().size());
    }

    /** Logs in to an account with a gateway (a lamp, or these devices) and a remote centre with an air conditioner "AC" of this model. */
    private static MainActivity mainWithAirConditioner(String model, String... devices) throws Exception {
        // If no devices are passed, a single lamp is used, so the gateway has something to come
        // online with.
        String[] account = accountWithGateway(devices.length > 0 ? devices : new String[]{mac() + ",0,light_sw_1,Lamp"});
        // The remote centre gets a new uuid under the account's family, and the air conditioner
        // "AC" is added to it with type 1.
        IrSupport.addIr(IrSupport.addRemote(Integer.parseInt(account[2]), "ac" + System.nanoTime()), "AC", 1, model);
        MainActivity main = loginToMain(account[0], "secret1");
        waitUntil(() -> GatewayManager.getGateway(account[1]) != null && GatewayManager.getGateway(account[1]).getOnline() == 1
                && IrRemoteManager.getIrRemotes().size() == 1);
        return main;
    }

    /** A scene holds an air conditioner picked under its remote centre, switched on and set to heat at 24 °C. */
    @Test
    public void sceneWithAirConditioner() throws Exception {
        String model = IrSupport.model(1, 1);
        MainActivity main = mainWithAirConditioner(model);
        View tab = sceneTab(main);
        tab.findViewById(R.id.widget_title_right_img).performClick();
        EditSceneActivity edit = open(main, EditSceneActivity.class);
        ((EditText) edit.findViewById(R.id.etSceneName)).setText("Warm");
        // Picker row 3 is the air conditioner under its remote centre. The editor then lists 2
        // rows, and the air conditioner is in row 1.
        pick(edit, R.id.tvSceneDevice, PickDeviceActivity.class, true, 3);
        RecyclerView devices = edit.findViewById(R.id.rvDevice);
        waitUntil(() -> devices.getAdapter().getItemCount() == 2);
        View ac = row(devices, 1);
        assertEquals("AC", text(ac, R.id.tvDeviceName));
        // A newly added air conditioner starts switched on.
        assertTrue(((Switch) ac.findViewById(R.id.swDevice)).isChecked());
        ac.findViewById(R.id.tvMore).performClick();
        IrSceneSettingActivity setting = open(edit, IrSceneSettingActivity.class);
        setting.findViewById(R.id.rbHot).performClick();
        ((SeekBar) setting.findViewById(R.id.sbDegree)).setProgress(8);
        titleButton(setting);
        back(edit, setting);
        titleButton(edit);
        assertTrue(edit.isFinishing());

        waitUntil(() -> SceneManager.getScene("Warm", 0) != null && tab.<RecyclerView>findViewById(R.id.rvList).getAdapter().getItemCount() == 1);
        IrDeviceOperate saved = SceneManager.getScene("Warm", 0).getScenes().get(0).getIrDevices().get(0);
        assertEquals("AC", saved.getIrDevice().getName());
        assertEquals(IrSupport.code(model, String.valueOf(1 + 3 * 300 + 8 * 20)), saved.getCode());
        assertEquals(3, new JSONObject(saved.getIrDesc()).getInt("mode"));
        assertEquals(24, new JSONObject(saved.getIrDesc()).getInt("temp"));
    }

    /** Opens the timers screen from the daily tab. */
    private static TimerActivity timers(MainActivity main) {
        // The daily tab has to be shown before its timer card can be clicked.
        main.findViewById(R.id.tab_daily).performClick();
        main.findViewById(R.id.cv_time).performClick();
        return open(main, TimerActivity.class);
    }

    /** A device timer is added from the timers screen, switched off and deleted. */
    @Test
    public void deviceTimer() {
        MainActivity main = main(mac() + ",0,light_sw_1,Lamp");
        TimerActivity timers = timers(main);
        // The title button opens a menu dialog that offers device, scene and clear entries.
        titleButton(timers);
        dialogView(R.id.tvAddDevTimer).performClick();
        AddTimerActivity add = open(timers, AddTimerActivity.class);
        pick(add, R.id.btnChooseDevice, PickDeviceActivity.class, false, 1);
        assertEquals("Lamp", text(add, R.id.tvDeviceName));
        setTime(add.findViewById(R.id.timePicker), 7, 5);
        add.findViewById(R.id.cbMon).performClick();
        add.findViewById(R.id.cbFri).performClick();
        // Switching the device on makes the timer's operation 1, as checked below.
        add.findViewById(R.id.swDevice).performClick();
        titleButton(add);
        assertTrue(add.isFinishing());

        RecyclerView list = timers.findViewById(R.id.rvList);
        waitUntil(() -> TimerManager.getTimers().size() == 1);
        View row = row(list, 0);
        assertEquals("07:05", text(row, R.id.tvTime));
        // The day string starts with Sunday, so Monday plus Friday gives "0100010".
        assertEquals(LinkageManager.getLinkageDay(main, "0100010"), text(row, R.id.tvRepeatDay));
        assertEquals(1, TimerManager.getTimers().get(0).getTimers().get(0).getDeviceOperate().getOperate());
        Switch on = row.findViewById(R.id.swTimer);
        assertTrue(on.isChecked());
        MultiTimer shown = TimerManager.getTimers().get(0);
        // A touch-down event on the row's switch turns the timer off. The wait then sees status 0
        // come back from the gateway.
        on.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitUntil(() -> TimerManager.getTimers().get(0).getStatus() == 0);
        assertEquals(1, shown.getTimers().size()); // the list binds it until TIMER_CHANGE comes
        // Once the list is bound again, the row shows the switch off.
        assertFalse(((Switch) row(list, 0).findViewById(R.id.swTimer)).isChecked());

        // A short click on a timer row asks for confirmation before deleting it.
        row.performClick();
        dialogView(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> TimerManager.getTimers().isEmpty());
        // The empty-state view is updated in a posted step, so the looper is idled before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, timers.findViewById(R.id.layoutNoData).getVisibility());
    }

    /** A timer switches an air conditioner on; it is saved with the code of that state. */
    @Test
    public void airConditionerTimer() throws Exception {
        String model = IrSupport.model(1, 1);
        TimerActivity timers = timers(mainWithAirConditioner(model));
        titleButton(timers);
        dialogView(R.id.tvAddDevTimer).performClick();
        AddTimerActivity add = open(timers, AddTimerActivity.class);
        pick(add, R.id.btnChooseDevice, PickDeviceActivity.class, false, 3);
        assertEquals("AC", text(add, R.id.tvDeviceName));
        add.findViewById(R.id.swDevice).performClick();
        // The air conditioner just picked is taken from the remote manager's selection.
        IrDevice ac = IrRemoteManager.getSelectIr().get(0);
        // Saving waits until the code for this model and key "1" is in the local database, because
        // the saved code is read from there.
        waitUntil(() -> DaoHelper.getHelper().queryAir(add, ac.getId() + "", model, "1") != null);
        titleButton(add);
        assertTrue(add.isFinishing());

        waitUntil(() -> TimerManager.getTimers().size() == 1);
        View row = row(timers.findViewById(R.id.rvList), 0);
        assertTrue(text(row, R.id.tvTimerName).startsWith("AC"));
        // A timer that switches the air conditioner on stores the code for key "1" of its model.
        assertEquals(IrSupport.code(model, "1"), TimerManager.getTimers().get(0).getTimers().get(0).getIrDeviceOperate().getCode());
        row.performClick();
        dialogView(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> TimerManager.getTimers().isEmpty());
    }

    /** A scene (picture 4) switching the gateway's first device on, saved as another phone would. */
    private static void scene(String name) throws Exception {
        // The scene uses the first device of the first gateway and sets it to on.
        BaseDevice device = GatewayManager.getGateways().get(0).getDevices().get(0);
        Scene scene = new Scene();
        scene.setUuid(device.getGateway().getUuid());
        scene.addDevice(new DeviceOperate(device, 1));
        MqttManager.addScene(name, 4, scene);
        // Publishing from this phone still goes through the gateway. The wait finishes only when
        // the scene is back in SceneManager.
        waitUntil(() -> SceneManager.getScene(name, 3) != null);
        // Idling lets any posted list updates run before the screens read the scene.
        ShadowLooper.idleMainLooper();
    }

    /** A scene timer is refused without a scene, then added; "clear" deletes all. */
    @Test
    public void sceneTimer() throws Exception {
        MainActivity main = main(mac() + ",0,light_sw_1,Lamp");
        scene("Morning");
        TimerActivity timers = timers(main);
        titleButton(timers);
        dialogView(R.id.tvAddSceneTimer).performClick();
        AddTimerActivity add = open(timers, AddTimerActivity.class);
        // Saving with no scene chosen is refused with a toast.
        titleButton(add);
        assertEquals(main.getString(R.string.choose_scene_plz), toast());
        // The scene picker is single choice, so picking row 0 returns straight away.
        pick(add, R.id.btnChooseDevice, PickSceneActivity.class, false, 0);
        assertEquals("Morning", text(add, R.id.tvSceneName));
        setTime(add.findViewById(R.id.timePicker), 21, 30);
        add.findViewById(R.id.cbSun).performClick();
        titleButton(add);
        assertTrue(add.isFinishing());

        waitUntil(() -> TimerManager.getTimers().size() == 1);
        View row = row(timers.findViewById(R.id.rvList), 0);
        assertEquals("Morning", text(row, R.id.tvTimerName));
        assertEquals("21:30", text(row, R.id.tvTime));
        titleButton(timers);
        // The clear entry deletes every timer, once the dialog confirms it.
        dialogView(R.id.tvClearTimer).performClick();
        dialogView(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> TimerManager.getTimers().isEmpty());
    }

    /** Opens the linkages screen from the daily tab. */
    private static LinkageActivity linkages(MainActivity main) {
        // The daily tab has to be shown before its linkage card can be clicked.
        main.findViewById(R.id.tab_daily).performClick();
        main.findViewById(R.id.cv_linkage).performClick();
        return open(main, LinkageActivity.class);
    }

    /** From the linkages screen's menu, the gateway choice for a new linkage, with the gateway chosen. */
    private static LinkageGatewayActivity chooseGateway(LinkageActivity linkages, int menuItem) {
        titleButton(linkages);
        dialogView(menuItem).performClick();
        LinkageGatewayActivity gateways = open(linkages, LinkageGatewayActivity.class);
        // layoutChoose opens a list dialog, and its first row selects the only gateway. tvConfirm
        // then starts the add screen, which the caller opens.
        gateways.findViewById(R.id.layoutChoose).performClick();
        clickRow((RecyclerView) dialogView(R.id.widget_choose_list), 0, false);
        gateways.findViewById(R.id.tvConfirm).performClick();
        return gateways;
    }

    private static void chooseTime(AddLinkageActivity add, int button, int hour, int minute) {
        // Each time button opens a dialog with its own TimePicker, confirmed with the positive
        // button.
        add.findViewById(button).performClick();
        setTime(dialogView(R.id.timePicker), hour, minute);
        dialogView(R.id.widget_dialog_positive).performClick();
    }

    /** A device linkage (door opens -> lamp on, 18:30-23:59 on Mondays) is added, viewed and deleted. */
    @Test
    public void deviceLinkage() {
        MainActivity main = main(mac() + ",0,light_sw_1,Lamp", mac() + ",0,door,Door");
        LinkageActivity linkages = linkages(main);
        LinkageGatewayActivity gateways = chooseGateway(linkages, R.id.tvAddDevLinkage);
        AddLinkageActivity add = open(gateways, AddLinkageActivity.class);
        // Row 2 of the condition picker is the door, and row 1 of the device picker is the lamp.
        pick(add, R.id.layoutChooseCondition, PickDeviceActivity.class, false, 2);
        assertEquals("Door", text(add, R.id.tvConditionName));
        pick(add, R.id.layoutChooseDevice, PickDeviceActivity.class, false, 1);
        assertEquals("Lamp", text(add, R.id.tvDeviceName));
        add.findViewById(R.id.swDevice).performClick();
        chooseTime(add, R.id.btnStartTime, 18, 30);
        chooseTime(add, R.id.btnEndTime, 23, 59);
        // Two saves are refused first: with no day chosen, then with no name. This shows that days
        // are checked before the name.
        titleButton(add);
        assertEquals(main.getString(R.string.choose_day_plz), toast());
        add.findViewById(R.id.cbMon).performClick();
        titleButton(add);
        assertEquals(main.getString(R.string.name_empty), toast());
        ((EditText) add.findViewById(R.id.etLinkageName)).setText("Door light");
        titleButton(add);
        // The add screen's result goes to the gateway screen, which then closes itself.
        back(gateways, add);
        assertTrue(gateways.isFinishing());
        waitUntil(() -> main.getString(R.string.add_linkage_success).equals(toast()));

        RecyclerView list = linkages.findViewById(R.id.rvLinkage);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        View row = row(list, 0);
        assertEquals("18:30-23:59", text(row, R.id.tvTime));
        row.performClick();
        // The row dialog offers both view and delete. View opens the detail screen, which
        // describes the condition and the action.
        dialogView(R.id.tvCheckLinkage).performClick();
        LinkageDetailActivity detail = open(linkages, LinkageDetailActivity.class);
        assertEquals("Door light", text(detail, R.id.tvLinkageName));
        assertEquals(String.format(main.getString(R.string.condition_sensor_desc), "Door"), text(detail, R.id.tvCondition));
        assertEquals(main.getString(R.string.turn_on) + "Lamp", text(detail, R.id.tvExecute));

        // The same row's dialog is used again to delete the linkage. An empty list then shows the
        // no-data view.
        row.performClick();
        dialogView(R.id.tvDeleteLinkage).performClick();
        dialogView(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> main.getString(R.string.delete_linkage_success).equals(toast()));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, linkages.findViewById(R.id.layoutNoData).getVisibility());
    }

    /** A linkage switches an air conditioner on when the door opens; it is saved with the code of that state. */
    @Test
    public void airConditionerLinkage() throws Exception {
        String model = IrSupport.model(1, 1);
        LinkageActivity linkages = linkages(mainWithAirConditioner(model, mac() + ",0,light_sw_1,Lamp", mac() + ",0,door,Door"));
        LinkageGatewayActivity gateways = chooseGateway(linkages, R.id.tvAddDevLinkage);
        AddLinkageActivity add = open(gateways, AddLinkageActivity.class);
        pick(add, R.id.layoutChooseCondition, PickDeviceActivity.class, false, 2);
        // Row 3 of the device picker is the air conditioner, while the door remains the condition
        // at row 2.
        pick(add, R.id.layoutChooseDevice, PickDeviceActivity.class, false, 3);
        assertEquals("AC", text(add, R.id.tvDeviceName));
        add.findViewById(R.id.swDevice).performClick();
        IrDevice ac = IrRemoteManager.getSelectIr().get(0);
        waitUntil(() -> DaoHelper.getHelper().queryAir(add, ac.getId() + "", model, "1") != null);
        // All day with Sunday meets the day rule without picking any times.
        add.findViewById(R.id.swAllDay).performClick();
        add.findViewById(R.id.cbSun).performClick();
        ((EditText) add.findViewById(R.id.etLinkageName)).setText("Cool");
        titleButton(add);
        assertTrue(add.isFinishing());

        waitUntil(() -> LinkageManager.getLinkages().size() == 1);
        // The linkage stores the code for key "1" of the model, the same as a timer does.
        assertEquals(IrSupport.code(model, "1"), LinkageManager.getLinkages().get(0).getIrDeviceOperate().getCode());
        View row = row(linkages.findViewById(R.id.rvLinkage), 0);
        row.performClick();
        dialogView(R.id.tvDeleteLinkage).performClick();
        dialogView(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> LinkageManager.getLinkages().isEmpty());
    }

    /** Adds a scene linkage "Welcome" (door opens -> Morning, all day on Sundays): Evening is picked too, then taken off the list. */
    private static void addSceneLinkage(LinkageActivity linkages) {
        LinkageGatewayActivity gateways = chooseGateway(linkages, R.id.tvAddSceneLinkage);
        AddLinkageActivity add = open(gateways, AddLinkageActivity.class);
        pick(add, R.id.layoutChooseCondition, PickDeviceActivity.class, false, 2);
        // Morning and Evening are both picked. The picker is then opened again and confirmed with
        // no clicks, and the editor still lists Evening in row 1. Deleting that row leaves only
        // Morning.
        pick(add, R.id.layoutChooseScene, PickSceneActivity.class, true, 0, 1);
        pick(add, R.id.layoutChooseScene, PickSceneActivity.class, true);
        RecyclerView scenes = add.findViewById(R.id.rvScene);
        assertEquals("Evening", text(row(scenes, 1), R.id.tvDeviceName));
        row(scenes, 1).findViewById(R.id.btnDelete).performClick();
        add.findViewById(R.id.swAllDay).performClick();
        add.findViewById(R.id.cbSun).performClick();
        ((EditText) add.findViewById(R.id.etLinkageName)).setText("Welcome");
        titleButton(add);
        assertTrue(add.isFinishing());
    }

    /** A scene linkage runs the scenes left on its list; a second of the same name is refused by the gateway; "clear" deletes all. */
    @Test
    public void sceneLinkage() throws Exception {
        MainActivity main = main(mac() + ",0,light_sw_1,Lamp", mac() + ",0,door,Door");
        scene("Morning");
        scene("Evening");
        // The pick screen is opened directly in linkage mode for the first gateway.
        PickSceneActivity pick = Robolectric.buildActivity(PickSceneActivity.class, new Intent().putExtra("type", PickSceneActivity.TYPE_LINKAGE)
                .putExtra("uuid", GatewayManager.getGateways().get(0).getUuid())).setup().get();
        clickRow(pick.findViewById(R.id.rvList), 0, false);
        clickRow(pick.findViewById(R.id.rvList), 0, false);
        // Clicking the same row twice deselects it, so nothing is left chosen.
        assertFalse(((ChooseSceneAdapter) pick.<RecyclerView>findViewById(R.id.rvList).getAdapter()).isChoosed());
        LinkageActivity linkages = linkages(main);
        addSceneLinkage(linkages);
        RecyclerView list = linkages.findViewById(R.id.rvLinkage);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Only Morning is kept, because Evening was removed from the list before saving.
        assertEquals(1, LinkageManager.getLinkages().get(0).getScenes().size());
        View row = row(list, 0);
        assertEquals(main.getString(R.string.all_day), text(row, R.id.tvTime));
        row.performClick();
        dialogView(R.id.tvCheckLinkage).performClick();
        assertEquals("Morning", text(open(linkages, LinkageDetailActivity.class), R.id.tvExecute));

        // A second linkage with the same name is refused by the gateway, and the list keeps one.
        addSceneLinkage(linkages);
        waitUntil(() -> main.getString(R.string.linkage_same_name).equals(toast()));
        assertEquals(1, LinkageManager.getLinkages().size());
        titleButton(linkages);
        dialogView(R.id.tvClearLinkage).performClick();
        dialogView(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> LinkageManager.getLinkages().isEmpty());
    }

    /** A linkage another user adds reaches this phone as a new list, without the answer meant for him. */
    @Test
    public void linkageOfAnotherUser() throws Exception {
        String lampMac = mac(), doorMac = mac();
        MainActivity main = main(lampMac + ",0,light_sw_1,Lamp", doorMac + ",0,door,Door");
        LinkageActivity linkages = linkages(main);
        // The linkage is sent under another user's seq. This phone should get the new list with
        // its notice, and not the reply meant for the sender.
        otherPhone("\"cmd\":2026,\"linkage_name\":\"Guest\",\"is_allday\":1,\"start_time\":\"00:00\",\"end_time\":\"23:59\","
                + "\"linkage_day\":\"1111111\",\"condition_dev\":[{\"mac\":\"" + doorMac + "\",\"dev_type\":\"door\",\"door_value\":1}],"
                + "\"mac\":\"" + lampMac + "\",\"dev_type\":\"light_sw_1\",\"switch\":1");
        waitUntil(() -> main.getString(R.string.linkage_list_updated).equals(toast()));
        waitUntil(() -> linkages.<RecyclerView>findViewById(R.id.rvLinkage).getAdapter().getItemCount() == 1);
        // The linkage's device resolves to the lamp that GatewayManager holds, not to a detached
        // copy.
        assertEquals(GatewayManager.getDevice(lampMac, 0), LinkageManager.getLinkages().get(0).getOperateDevice().getDevice());
    }

    /** A logout, then a login elsewhere (9006), leave the next account none of the scenes and linkages. */
    @Test
    public void nothingLeftForNextAccount() throws Exception {
        // The first pass logs out through Settings. The second logs the same account in from
        // another client through the server, which closes the main screen.
        for (boolean elsewhere : new boolean[]{false, true}) {
            String lampMac = mac(), doorMac = mac();
            MainActivity main = main(lampMac + ",0,light_sw_1,Lamp", doorMac + ",0,door,Door");
            otherPhone("\"cmd\":2016,\"scene_name\":\"Guest_1\",\"set_dat\":[]");
            otherPhone("\"cmd\":2026,\"linkage_name\":\"Guest\",\"is_allday\":1,\"start_time\":\"00:00\",\"end_time\":\"23:59\","
                    + "\"linkage_day\":\"1111111\",\"condition_dev\":[{\"mac\":\"" + doorMac + "\",\"dev_type\":\"door\",\"door_value\":1}],"
                    + "\"mac\":\"" + lampMac + "\",\"dev_type\":\"light_sw_1\",\"switch\":1");
            // Both lists are filled by the other user's messages before leaving, so an empty
            // result shows they were cleared.
            waitUntil(() -> SceneManager.getScenes().size() == 1 && LinkageManager.getLinkages().size() == 1);
            if (elsewhere) {
                get("user/login?username=" + UserManager.getCurrentUser().getUsername() + "&password=secret1&unique=other-phone");
                waitUntil(main::isFinishing);
            } else {
                Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.setting_logout).performClick();
                dialogView(R.id.widget_dialog_positive).performClick();
            }
            // The check runs right after the logout or the close, with no wait.
            assertTrue(SceneManager.getScenes().isEmpty() && LinkageManager.getLinkages().isEmpty());
        }
    }

    /** Binds a new holder to row `from`, then to row `to`: its view as row `to` shows. */
    private static View rebind(RecyclerView.Adapter adapter, int from, int to) {
        // The holder is bound to `from` and then to `to`. Anything left on the view by row `from`
        // and not reset by row `to` stays visible in the result.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity()), adapter.getItemViewType(from));
        adapter.bindViewHolder(holder, from);
        adapter.bindViewHolder(holder, to);
        return holder.itemView;
    }

    private static Activity activity() {
        // A throwaway screen supplies a context for the adapters and the parent FrameLayout.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A row shown in the holder of a row whose device is gone gets back its switch, day and time, and no air conditioner panel. */
    @Test
    public void rowAfterMissingDevice() {
        Room room = new Room(1, "Hall", 1);
        // The gone device has no name and no room, while the lamp belongs to the Hall room.
        BaseDevice gone = new BaseDevice(null, "light_sw_1", "M0", new Gateway("gw", "Hall"), "rf");
        BaseDevice lamp = new BaseDevice("Lamp", "light_sw_1", "M1", gone.getGateway(), "rf");
        lamp.setRoom(room);
        Linkage[] linkages = {new Linkage(1, "A", "08:00", "09:00", "1000000", "gw", 0), new Linkage(2, "B", "08:00", "09:00", "1000000", "gw", 0)};
        MultiTimer[] timers = {new MultiTimer("08:00", "1000000", 1), new MultiTimer("09:00", "1000000", 1)};
        for (int i = 0; i < 2; i++) {
            // In each pair, item 0 uses the gone device and item 1 the lamp, so rebinding from 0
            // to 1 passes from a missing device to a present one.
            linkages[i].setOperateDevice(new DeviceOperate(i == 0 ? gone : lamp));
            timers[i].getTimers().add(new Timer(i, "gw"));
            timers[i].getTimers().get(0).setDeviceOperate(new DeviceOperate(i == 0 ? gone : lamp));
        }
        // The permission dialog hook is overridden to do nothing, as is the code editing hook
        // below, so binding calls none of the real behaviour.
        View row = rebind(new LinkageAdapter(Arrays.asList(linkages), activity()) {
            public void showPermissionDialogAdmin() {
            }
        }, 0, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDay).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvTime).getVisibility());
        assertEquals(View.VISIBLE, rebind(new TimerAdapter(activity(), Arrays.asList(timers)) {
            public void showPermissionDialogAdmin() {
            }
        }, 0, 1).findViewById(R.id.swTimer).getVisibility());

        IrRemote box = new IrRemote();
        IrDevice ac = new IrDevice(), goneAc = new IrDevice();
        ac.setName("AC");
        ac.setType(1);
        ac.setRoom(room);
        ac.setIrRemote(box);
        goneAc.setIrRemote(box);
        SceneDeviceAdapter scene = new SceneDeviceAdapter(null, null, activity()) {
            public void requestEditCode(IrDeviceOperate operate) {
            }
        };
        // rows: Hall, Lamp, (gone), box, (gone), AC switched on
        scene.setCompletedData(Arrays.asList(new DeviceOperate(gone), new DeviceOperate(lamp)),
                Arrays.asList(new IrDeviceOperate(ac, "c", "{\"power\":0}"), new IrDeviceOperate(goneAc, "c", null)));
        // Each pair checks one direction. A gone lamp row then the lamp row must show the switch
        // again. A gone air conditioner row then the AC row must show the switch.
        assertEquals(View.VISIBLE, rebind(scene, 2, 1).findViewById(R.id.swDevice).getVisibility());
        assertEquals(View.VISIBLE, rebind(scene, 4, 5).findViewById(R.id.swDevice).getVisibility());
        // Going from the AC row to the gone air conditioner row, the air conditioner panel must be
        // hidden again.
        row = rebind(scene, 5, 4);
        assertEquals(View.GONE, row.findViewById(R.id.tvMore).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.layoutParam).getVisibility());
    }

    /** Only the owner or an admin of the family changes its automation: a plain member gets the permission dialog. */
    @Test
    public void memberMayNotEdit() {
        String[] owner = accountWithGateway();
        String member = newPhone();
        // The member is registered and added to the owner's family with is_admin=0.
        register(member, "secret1");
        get("family/add_member?family_id=" + owner[2] + "&username=" + member + "&is_admin=0");
        MainActivity main = loginToMain(member, "secret1");
        // The member's family list must hold two families, with the owner's among them, before the
        // owner's family is made current.
        waitUntil(() -> FamilyManager.getFamilyList().size() == 2);
        FamilyManager.setCurrentFamily(Integer.parseInt(owner[2]));
        String permission = main.getString(R.string.permission_admin_only);
        // Each of the three entry points, linkages, timers and a new scene, must show the
        // admin-only dialog.
        titleButton(linkages(main));
        assertEquals(permission, ((TextView) dialogView(R.id.widget_dialog_message)).getText().toString());
        titleButton(timers(main));
        assertEquals(permission, ((TextView) dialogView(R.id.widget_dialog_message)).getText().toString());
        sceneTab(main).findViewById(R.id.widget_title_right_img).performClick();
        assertEquals(permission, ((TextView) dialogView(R.id.widget_dialog_message)).getText().toString());
        // No screen is started from the main screen. linkages() and timers() have already consumed
        // the intents they opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
