/*
 * Robolectric tests that drive the device screens through clicks, against a backend reached over
 * HTTP by TestSupport.get and an MQTT broker whose address is the system property
 * puleysmart.device.server. Most tests first call withDevices, which sets the uuid and familyId
 * fields that mac, device and standIn depend on, so it must run before any of them. A screen
 * opened by a click is followed by taking the next started intent from the launching activity's
 * shadow and building that activity with Robolectric. Commands and their answers travel
 * asynchronously, so results are polled with waitUntil rather than checked right after a click.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.media.AudioRecord;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ManageBaseAdapter;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.EnergySocket;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.SecurityDevice;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import static com.fenrevia.puleysmart.TestSupport.clickRow;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.loginToMain;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device screens opened from the home tiles, the mine tab and the daily tab, against the cloud stand-in
 * and the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Set by withDevices: uuid names the gateway added to the family and is the prefix of every
     * device MAC built by mac.
     */
    private String phone, uuid;
    /**
     * Id of the new user's first family; later used to list its gateways and to check the family
     * id passed on by the alert family list.
     */
    private int familyId;

    /** A new account whose family holds a second room and a gateway with these devices ("type:name", one channel each). */
    private MainActivity withDevices(String... devices) {
        phone = newPhone();
        register(phone, "secret1");
        // The login answer's data.uid is needed to list families, and the first family in that
        // list is the one given the room and the gateway.
        int uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        familyId = get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        // A random UUID gives each call its own gateway and, through mac, its own device MACs.
        uuid = UUID.randomUUID().toString();
        get("room/add?family_id=" + familyId + "&room_name=Bedroom");
        get("gateway/add?family_id=" + familyId + "&uuid=" + uuid + "&name=Hall");
        for (int i = 0; i < devices.length; i++) {
            // Each spec splits on ':' into dev_type and name, e.g. "light_sw_1:Lamp" gives
            // dev_type light_sw_1 and name Lamp; index i becomes the MAC suffix, so device(i)
            // finds the i-th spec, and every device is added on channel 0.
            String[] d = devices[i].split(":");
            get("dev/device_add?uuid=" + uuid + "&mac=" + mac(i) + "&index=0&dev_type=" + d[0] + "&name=" + d[1]);
        }
        // Login comes after the server holds the room, gateway and devices, so the app loads them
        // in one pass.
        MainActivity main = loginToMain(phone);
        // Waits until the gateway is known, holds as many devices as were added, and its first
        // device is online; with no devices only the gateway must be present, and devices after
        // the first are not checked for being online.
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().size() == devices.length
                && (devices.length == 0 || GatewayManager.getGateway(uuid).getDevices().get(0).isOnline()));
        return main;
    }

    private String mac(int i) {
        // First six characters of the uuid upper-cased, then "0" and the index: a uuid starting
        // "3f9a1c" with i = 2 gives "3F9A1C02".
        return uuid.substring(0, 6).toUpperCase() + "0" + i;
    }

    private BaseDevice device(int i) {
        // Reads the app's in-memory GatewayManager state on channel 0, not the server, so after a
        // delete it returns null.
        return GatewayManager.getDevice(mac(i), 0);
    }

    /** What befalls device i at the gateway stand-in: "alarm" (a sensor senses) or "unplug" (it loses its power). */
    private void standIn(String what, int i) throws Exception {
        // A one-off client with a random client id and memory persistence, separate from the app's
        // own connection.
        MqttClient device = new MqttClient(System.getProperty("puleysmart.device.server"), UUID.randomUUID().toString(), new MemoryPersistence());
        device.connect();
        // Topic standin/rf/<gateway uuid>/<what> with the device MAC as JSON; QoS 1 and retained
        // false, so the message is not kept by the broker for later subscribers.
        device.publish("standin/rf/" + uuid + "/" + what, ("{\"mac\":\"" + mac(i) + "\"}").getBytes(), 1, false);
        // MqttClient's publish blocks until the QoS 1 delivery completes, so disconnecting right
        // after does not lose the message.
        device.disconnect();
    }

    /** Taps the home screen's tile of the device with this name. */
    private static void tapTile(MainActivity main, String name) {
        // The home list fills asynchronously; tile returns null until a row with the name is laid
        // out.
        waitUntil(() -> tile(main, name) != null);
        tile(main, name).performClick();
    }

    private static View tile(MainActivity main, String name) {
        ViewGroup pager = main.findViewById(R.id.device_viewpager);
        // Every page of the device pager is searched, and the first row whose name matches is
        // returned.
        for (int p = 0; p < pager.getChildCount(); p++) {
            RecyclerView list = pager.getChildAt(p).findViewById(R.id.dev_list);
            // Measuring 480 px wide exactly and at most 1920 px tall, then laying out, makes the
            // RecyclerView create its rows; without it getChildCount is 0, and rows beyond 1920 px
            // are never found.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.dev_name);
                // contentEquals compares against the CharSequence text without building a String;
                // a null dev_name view skips the row.
                if (text != null && name.contentEquals(text.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        // Null means not shown yet, which tapTile's waitUntil relies on.
        return null;
    }

    /** The curtain's tile opens its panel; open, stop and close reach the curtain, whose state shows. */
    @Test
    public void curtain() {
        MainActivity main = withDevices("curtain:Blind");
        tapTile(main, "Blind");
        // The tile tap only records the started intent; building with setup runs create, start and
        // resume on the curtain screen.
        CurtainActivity curtain = Robolectric.buildActivity(CurtainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView state = curtain.findViewById(R.id.tvState);
        // A new curtain shows the stopped state before any command.
        assertEquals(curtain.getString(R.string.curtain_stopped), state.getText().toString());
        curtain.findViewById(R.id.btnOpen).performClick();
        // The state text changes only once the command's answer comes back, hence the poll after
        // each button.
        waitUntil(() -> curtain.getString(R.string.curtain_opened).contentEquals(state.getText()));
        curtain.findViewById(R.id.btnStop).performClick();
        waitUntil(() -> curtain.getString(R.string.curtain_stopped).contentEquals(state.getText()));
        curtain.findViewById(R.id.btnClose).performClick();
        waitUntil(() -> curtain.getString(R.string.curtain_closed).contentEquals(state.getText()));
    }

    /** The master sets the lock's password, then opens the lock with it; a wrong one is refused. */
    @Test
    public void doorLock() throws Exception {
        MainActivity main = withDevices("door_lock_1:Front door");
        tapTile(main, "Front door");
        // The first tap on the lock tile shows a dialog whose positive button starts the password
        // screen built next.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        SetLockPasswordActivity set = Robolectric.buildActivity(SetLockPasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Five digits are refused for length and mismatched entries for differing; only the
        // matching six-digit pair finishes the screen.
        setPassword(set, "12345", "12345");
        assertEquals(set.getString(R.string.lock_password_length), ShadowToast.getTextOfLatestToast());
        setPassword(set, "246810", "246811");
        assertEquals(set.getString(R.string.lock_password_differ), ShadowToast.getTextOfLatestToast());
        setPassword(set, "246810", "246810");
        waitUntil(set::isFinishing);

        // the lock's record of "Tom10" opening by password: his name, its unused bytes zero, ends in "0" (0x30)
        get("dev/lock_record?mac=" + device(0).getMac() + "&record=F500000000546F6D313000000000000100000000000000000000");
        // A wrong password is answered with a "Wrong password" toast and leaves the lock's value
        // at 0.
        openLock(main, "135790");
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, device(0).getValue());
        openLock(main, "246810");
        // The correct password sets the device value to 1 once the gateway answers.
        waitUntil(() -> device(0).getValue() == 1);
        assertEquals(main.getString(R.string.finger_pw_success), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.cv_lock).performClick();
        DoorRecordActivity records = Robolectric.buildActivity(DoorRecordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Two rows: row 0 the opening through the app, row 1 the posted password record with its
        // user name.
        waitUntil(() -> records.rvList.getAdapter().getItemCount() == 2);
        assertEquals(main.getString(R.string.open_remote) + "Front door", rowText(records.rvList, 0, R.id.tvTitle));
        assertEquals("Tom10" + main.getString(R.string.open_pass) + "Front door", rowText(records.rvList, 1, R.id.tvTitle));
        // Tapping a record shows a dialog titled with the device name.
        clickRow(records.rvList, 0, false);
        assertEquals("Front door", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_title)).getText().toString());
    }

    /**
     * Fills both fields and taps the title bar's right text to submit.
     */
    private static void setPassword(SetLockPasswordActivity set, String password, String again) {
        ((EditText) set.findViewById(R.id.etPassword)).setText(password);
        ((EditText) set.findViewById(R.id.etPasswordAgain)).setText(again);
        set.findViewById(R.id.widget_title_right_text).performClick();
        // Runs the main looper's queued tasks so the validation toast is shown before the caller
        // asserts on it.
        ShadowLooper.idleMainLooper();
    }

    /** A sensor's alarm marks its tile; the tile and the mine tab lead to the family's alerts. */
    @Test
    public void alerts() throws Exception {
        MainActivity main = withDevices("smoke:Kitchen");
        // The alarm reaches the app over MQTT, not through any click.
        standIn("alarm", 0);
        // The toast is the device name, a space and the smoke alert text.
        String alert = "Kitchen " + main.getString(R.string.smoke_alert);
        waitUntil(() -> alert.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((SecurityDevice) device(0)).isAlert());

        main.findViewById(R.id.mine_alarm_msg).performClick();
        // The alert family screen is started for a result, which is checked at the end.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<AlertFamilyActivity> families = Robolectric.buildActivity(AlertFamilyActivity.class, request.intent).setup();
        RecyclerView familyList = families.get().rvList;
        waitUntil(() -> familyList.getAdapter().getItemCount() == 1);
        // One unread alert for the family after a single alarm.
        assertEquals(main.getString(R.string.unread_alert_count, 1), rowText(familyList, 0, R.id.tvContent));
        clickRow(familyList, 0, false);
        // Tapping the family row passes the family id as the "familyId" extra; 0 would mean the
        // extra is absent.
        assertEquals(familyId, shadowOf(families.get()).getNextStartedActivity().getIntExtra("familyId", 0));

        // Tapping the alerted tile clears the device's alert flag at once and opens the alert
        // list.
        tapTile(main, "Kitchen");
        assertFalse(((SecurityDevice) device(0)).isAlert());
        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> alerts.rvList.getAdapter().getItemCount() == 1);
        assertEquals(alert, rowText(alerts.rvList, 0, R.id.tvTitle));

        // Pausing and resuming makes the family screen reload, and the unread count falls to 0
        // because the alert list was opened.
        families.pause().resume();
        waitUntil(() -> main.getString(R.string.unread_alert_count, 0).equals(rowText(familyList, 0, R.id.tvContent)));
        families.get().finish();
        // Finishing the family screen hands RESULT_OK back to the main screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(families.get()).getResultCode());
    }

    /** The security screen arms a sensor by its switch, then all and none; a dangerous sensor stays armed. */
    @Test
    public void security() {
        MainActivity main = withDevices("pir:Motion", "door:Door sensor", "smoke:Kitchen");
        main.findViewById(R.id.mine_security).performClick();
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView percent = security.findViewById(R.id.tvPercent);
        // One of three sensors is armed at the start: 1/3 shows as 33.
        assertEquals(security.getString(R.string.security_percent, 33), percent.getText().toString());
        RecyclerView list = security.findViewById(R.id.rvSecurity);
        assertEquals("Motion", rowText(list, 0, R.id.tvDeviceName));

        // Arming the motion sensor gives 2/3, shown as 66 rather than 67, so the share is
        // truncated.
        touch(list, 0);
        waitUntil(() -> security.getString(R.string.security_percent, 66).contentEquals(percent.getText()));
        assertEquals(1, device(0).getValue());
        // The row at index 2 refuses to be disarmed and answers with the not_close_sensor toast.
        touch(list, 2);
        waitUntil(() -> security.getString(R.string.not_close_sensor).equals(ShadowToast.getTextOfLatestToast()));

        security.findViewById(R.id.btnOpenAll).performClick();
        waitUntil(() -> security.getString(R.string.security_percent, 100).contentEquals(percent.getText()));
        // Close all leaves only the sensor that refuses disarming armed, back to 33, with the door
        // sensor at value 0.
        security.findViewById(R.id.btnCloseAll).performClick();
        waitUntil(() -> security.getString(R.string.security_percent, 33).contentEquals(percent.getText()));
        assertEquals(0, device(1).getValue());
    }

    /** The socket's info icon reads its meter and opens its screen; key lock and power-loss state are set at once. */
    @Test
    public void energySocket() {
        MainActivity main = withDevices("energy_sw:Heater");
        tapTile(main, "Heater");
        // Tapping the socket's tile switches it on before its meter is read.
        waitUntil(() -> device(0).getValue() == 1);
        tile(main, "Heater").findViewById(R.id.energy_info).performClick();
        // The screen starts only after the meter reading comes back, so it is awaited before
        // reading the intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        EnergySocketActivity screen = Robolectric.buildActivity(EnergySocketActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Current, voltage and power are the server's readings, formatted into each unit string.
        assertEquals(screen.getString(R.string.energy_electric_unit, "0.45"), ((TextView) screen.findViewById(R.id.electric)).getText().toString());
        assertEquals(screen.getString(R.string.energy_voltage_unit, "220.0"), ((TextView) screen.findViewById(R.id.voltage)).getText().toString());
        assertEquals(screen.getString(R.string.energy_power_unit, "99.0"), ((TextView) screen.findViewById(R.id.power)).getText().toString());

        Switch keyLock = screen.findViewById(R.id.power_key_switch), autoOpen = screen.findViewById(R.id.auto_open_switch);
        // The key-lock switch is inverted: it is checked while getEnableBtn is 0, and after the
        // click the value is 1 with the switch unchecked.
        assertTrue(keyLock.isChecked());
        EnergySocket socket = (EnergySocket) device(0);
        keyLock.performClick();
        waitUntil(() -> socket.getEnableBtn() == 1);
        ShadowLooper.idleMainLooper(); // the screen redraws from the answer before the next switch
        autoOpen.performClick();
        waitUntil(() -> socket.getStatusAfterOn() == 1);
        assertFalse(keyLock.isChecked());
        assertTrue(autoOpen.isChecked());
        // Neither switch starts another screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** From the device management a device is renamed, moved to another room and deleted. */
    @Test
    public void manageDevice() {
        MainActivity main = withDevices("light_sw_1:Lamp");
        main.findViewById(R.id.mine_manager_all).performClick();
        ManageAllActivity all = Robolectric.buildActivity(ManageAllActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Row 1 of the management list holds the lamp; the test opens its detail by tapping that
        // row.
        assertEquals("Lamp", rowText(all.findViewById(R.id.manage_all_list), 1, R.id.brand_name));
        clickRow(all.findViewById(R.id.manage_all_list), 1, false);
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        BaseDevice lamp = device(0);

        ((EditText) detail.findViewById(R.id.etDeviceName)).setText("Desk lamp");
        RecyclerView rooms = detail.findViewById(R.id.rvRoom);
        // Row 1 of the room list is the Bedroom that withDevices added.
        assertEquals("Bedroom", rowText(rooms, 1, R.id.tvRoomName));
        clickRow(rooms, 1, false);
        detail.findViewById(R.id.widget_title_right_text).performClick();
        // Saving updates the cached device model's name and room, then the home tile is redrawn
        // under the new name.
        waitUntil(() -> "Desk lamp".equals(lamp.getName()) && "Bedroom".equals(lamp.getRoom().getName()));
        waitUntil(() -> tile(main, "Desk lamp") != null);
        // The server's gateway list holds the new name too, so the rename was sent, not only
        // cached.
        assertEquals("Desk lamp", get("gateway/list?family_id=" + familyId).getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonArray("equipment").get(0).getAsJsonObject().get("name").getAsString());

        detail.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        // Confirming the delete finishes the detail screen and removes the device from
        // GatewayManager, so device(0) becomes null.
        waitUntil(() -> detail.isFinishing() && device(0) == null);
        // The server's equipment list for the gateway is empty afterwards.
        assertEquals(0, get("gateway/list?family_id=" + familyId).getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("equipment").size());
    }

    /** A camera row shown in the holder of an offline device's row has no room text and no offline icon. */
    @Test
    public void cameraRowAfterDeviceRow() {
        // A bare Activity is enough as the adapter's context and the holder's parent.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDevice lamp = new BaseDevice("Lamp", "light_sw_1", "M0", new Gateway("gw", "Hall"), "rf");
        lamp.setRoom(new Room(1, "Hall", 1));
        ManageBaseAdapter adapter = new ManageBaseAdapter(screen, Arrays.<Object>asList(lamp, new HxCamera(screen, "CAM1", "Door", "pw")));
        // One holder is made for the lamp's view type and bound first to the lamp, then to the
        // camera, so the camera's binding must reset the room text and offline icon that the
        // lamp's left behind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(screen), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.room_name)).getText().toString());
        assertEquals(View.INVISIBLE, holder.itemView.findViewById(R.id.ivOffline).getVisibility());
    }

    /** A paired light is connected from the daily tab and takes the colours tapped, then follows the sound. */
    @Test
    public void bluetoothLight() throws Exception {
        // No devices: withDevices only waits for the gateway, and the test uses the Bluetooth
        // shadow alone.
        MainActivity main = withDevices();
        BluetoothDevice light = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(light).setName("Light");
        // The adapter must be enabled and report the light as bonded for the light screen to list
        // it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(light));
        main.findViewById(R.id.cv_blu_light).performClick();
        BluetoothLightActivity screen = Robolectric.buildActivity(BluetoothLightActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView lights = screen.findViewById(R.id.rvLight);
        assertEquals("Light", rowText(lights, 0, R.id.tvTitle));
        // Tapping the row starts a GATT connection, which the shadow records on the device.
        clickRow(lights, 0, false);

        BluetoothGatt gatt = shadowOf(light).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting the connection drives the screen's callback, which then discovers the added
        // service with its one writable characteristic.
        shadowOf(gatt).notifyConnection(light.getAddress());
        waitUntil(() -> screen.getString(R.string.light_connected).contentEquals(((TextView) screen.findViewById(R.id.tvLightState)).getText()));
        ((ViewGroup) screen.findViewById(R.id.layoutColors)).getChildAt(1).performClick();
        // Tapping the second colour swatch writes exactly these three bytes.
        assertArrayEquals(new byte[]{(byte) 0xF9, 0x09, 0x2B}, shadowOf(gatt).getLatestWrittenBytes());

        Switch mic = screen.findViewById(R.id.mic_switch);
        // A source filling every read with 10000 gives loud input, so the written colour must
        // change from the last swatch.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 10000);
                return size;
            }
        });
        mic.setChecked(true);
        waitUntil(() -> !Arrays.equals(new byte[]{(byte) 0xF9, 0x09, 0x2B}, shadowOf(gatt).getLatestWrittenBytes()));
        // Silence follows, and the screen must then write three zero bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 0);
                return size;
            }
        });
        waitUntil(() -> Arrays.equals(new byte[3], shadowOf(gatt).getLatestWrittenBytes()));
        // The mic is turned off so its recording stops before the test ends.
        mic.setChecked(false);
    }

    /** The sound mode switched off and at once on again, then off: no recorder is left to the phone. */
    @Test
    public void micOffAndOnAgain() {
        // A concurrent set because the provider is called from the recording thread while the test
        // thread reads the size.
        Set<AudioRecord> records = ConcurrentHashMap.newKeySet();
        // Holds every read blocked until countDown; once opened it stays open, so later reads
        // return at once.
        CountDownLatch gate = new CountDownLatch(1);
        // Called once per new AudioRecord, so the set counts how many recorders the screen
        // created.
        ShadowAudioRecord.setSourceProvider(record -> {
            records.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                    try {
                        gate.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                    return size;
                }
            };
        });
        // Built without an intent: the sound mode needs no connected light.
        BluetoothLightActivity screen = Robolectric.buildActivity(BluetoothLightActivity.class).setup().get();
        Switch mic = screen.findViewById(R.id.mic_switch);
        mic.setChecked(true);
        waitUntil(() -> records.size() == 1);
        // the first recording is still in its read when the switch goes off and on
        mic.setChecked(false);
        mic.setChecked(true);
        // Releases the first recorder's blocked read only after the switch has gone off and on.
        gate.countDown();
        // The second switch-on made its own recorder, so two are counted.
        waitUntil(() -> records.size() == 2);
        mic.setChecked(false);
        // Every recorder, the first one too, must be released, which leaves it
        // STATE_UNINITIALIZED.
        waitUntil(() -> records.stream().allMatch(r -> r.getState() == AudioRecord.STATE_UNINITIALIZED));
        // The source provider is static shadow state, so it is cleared to keep the blocking read
        // out of later tests.
        ShadowAudioRecord.clearSource();
    }

    /** An offline device is refused: its tile's command, the socket's meter and the security switch say it is offline. */
    @Test
    public void offlineDeviceRefused() throws Exception {
        MainActivity main = withDevices("light_sw_1:Lamp", "energy_sw:Heater", "pir:Motion");
        for (int i = 0; i < 3; i++) {
            // Unplugs all three devices over MQTT.
            standIn("unplug", i);
        }
        waitUntil(() -> !device(0).isOnline() && !device(1).isOnline() && !device(2).isOnline());
        String offline = main.getString(R.string.device_offline);
        tapTile(main, "Lamp");
        // showedToast checks every toast shown so far, so ShadowToast.reset is called before each
        // later check.
        waitUntil(() -> ShadowToast.showedToast(offline));
        assertEquals(View.VISIBLE, tile(main, "Lamp").findViewById(R.id.dev_offline).getVisibility());

        ShadowToast.reset();
        tile(main, "Heater").findViewById(R.id.energy_info).performClick();
        waitUntil(() -> ShadowToast.showedToast(offline));
        // The offline socket is not stored as the clicked energy socket, so its screen has nothing
        // to show.
        assertNull(DeviceManager.getClickEnergySocket());

        ShadowToast.reset();
        main.findViewById(R.id.mine_security).performClick();
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        touch(security.findViewById(R.id.rvSecurity), 0);
        waitUntil(() -> ShadowToast.showedToast(offline));
        // The offline sensor's value stays 0 after the refused switch.
        assertEquals(0, device(2).getValue());
    }

    /** Touches the switch of a row. */
    private static void touch(RecyclerView list, int row) {
        // Called for its measure and layout, so the row's view holder exists before it is looked
        // up.
        rowText(list, row, R.id.tvDeviceName);
        View sw = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.swDevice);
        // Only an ACTION_DOWN at (0, 0) is sent, and the tests expect the row's switch to react to
        // it alone.
        sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The text of a view in a row of a list. */
    private static String rowText(RecyclerView list, int row, int id) {
        // Same forced layout as tile; a row beyond the laid-out height has no view holder, and the
        // lookup then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static void openLock(MainActivity main, String password) throws InterruptedException {
        Thread.sleep(400);
        // The tile tap opens the password dialog, which is then the latest dialog.
        tapTile(main, "Front door");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etFingerPw)).setText(password);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
    }
}
