/*
 * Tests how the app handles gateways: loading them at login, adding one from a QR picture or the
 * scan screen, pairing new devices, renaming, upgrading and deleting a gateway, recovering the
 * MQTT connection, and reading gateway replies. Accounts and gateways are created on the server
 * through TestSupport. Gateway state and devices then reach the app over MQTT, and some tests
 * publish raw MQTT messages or call the app's JSON parser directly. Each test sets phone through
 * account() or accountWithGateway() before loginToMain, which reads it. Native graphics mode lets
 * Bitmap.compress write a real PNG for the album scan.
 */
package com.fenrevia.puleysmart.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.TestSupport;
import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.MqttJSONManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.widget.MAlertDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fenrevia.puleysmart.TestSupport.clickRow;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gateways over the cloud stand-in (HTTP) and the gateway stand-in (MQTT, on mosquitto).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatewayTest {

    /**
     * Set by account() or accountWithGateway(), and read by loginToMain(), so one of those must
     * run first.
     */
    private String phone;

    /** A new account with its own family. */
    private void account() {
        phone = newPhone();
        register(phone, "secret1");
    }

    /** A new account whose family holds a gateway "Hall" with a one-channel switch "Lamp"; returns the gateway's uuid. */
    private String accountWithGateway() {
        // A comma-separated device entry starting with a fresh MAC. The helper returns the phone
        // first and the gateway's uuid second.
        String[] account = TestSupport.accountWithGateway(newMac() + ",0,light_sw_1,Lamp");
        phone = account[0];
        return account[1];
    }

    private static String newMac() {
        // A random UUID's first eight characters are hex digits, because its first hyphen sits at
        // index 8.
        return UUID.randomUUID().toString().substring(0, 8).toUpperCase();
    }

    private MainActivity loginToMain() {
        return TestSupport.loginToMain(phone);
    }

    /** After login the family's gateways come from the server, their state and devices over MQTT. */
    @Test
    public void gatewayListAfterLogin() {
        String uuid = accountWithGateway();
        loginToMain();
        // The device only shows online once the gateway's device state has arrived over MQTT, not
        // just the gateway list from the server.
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().get(0).isOnline());
        Gateway gateway = GatewayManager.getGateway(uuid);
        assertEquals("Hall", gateway.getName());
        assertEquals(1, gateway.getOnline());
        assertEquals("1.2.0", gateway.getSoftwareVer());
        BaseDevice lamp = gateway.getDevices().get(0);
        assertEquals("Lamp", lamp.getName());
        assertEquals(0, lamp.getValue());
    }

    /** Clicks a row of the drop-down menu the screen shows. */
    private static void clickMenuRow(int row) {
        // The drop-down's content view is a RecyclerView. The latest popup window is the menu
        // opened just before.
        clickRow((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), row, false);
    }

    /** A picture file holding the QR code of text. */
    private static Uri qrPicture(String text) throws Exception {
        // A 300×300 module matrix. Each pixel is set black or white from it.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major order: index i is column i % 300 and row i / 300. For example, i = 301 is
            // (1, 1).
            pixels[i] = matrix.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** A gateway's QR code, picked from the album on the scan screen, adds the gateway to the family. */
    @Test
    public void addGatewayByQrCode() throws Exception {
        account();
        String uuid = UUID.randomUUID().toString();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the scan screen and album open without permission prompts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = loginToMain();
        waitUntil(() -> main.findViewById(R.id.main_add_cl).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_add_cl).performClick();
        // Row 0 of the add menu opens the QR scanner for a result.
        clickMenuRow(0);

        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        ZxingActivity zxing = Robolectric.buildActivity(ZxingActivity.class, scan.intent).setup().get();
        zxing.findViewById(R.id.linear4).performClick();
        ShadowActivity.IntentForResult album = shadowOf(zxing).getNextStartedActivityForResult();
        PickPictureTotalActivity pick = Robolectric.buildActivity(PickPictureTotalActivity.class, album.intent).setup().get();
        // The album screen itself asks the system chooser for a picture, and the file Uri is
        // handed back in its place.
        Intent chooser = shadowOf(pick).getNextStartedActivityForResult().intent;
        shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(qrPicture("{\"type\":\"gw\",\"uuid\":\"" + uuid + "\"}")));
        // Results travel back in the order the screens were opened: chooser to album, album to
        // scanner, scanner to main.
        shadowOf(zxing).receiveResult(album.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // Clears earlier starts, so the peek below sees only what main starts after reading the
        // scan.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(zxing).getResultIntent());

        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(uuid, next.getStringExtra("uuid"));
        AddGatewayActivity add = Robolectric.buildActivity(AddGatewayActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.etGatewayName)).setText("Hall");
        add.findViewById(R.id.widget_title_right_text).performClick();
        waitUntil(add::isFinishing);
        // The MAC arrives only with the gateway's own state over MQTT, so waiting for it shows the
        // new gateway is connected.
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getMac() != null);
        assertEquals("Hall", GatewayManager.getGateway(uuid).getName());
        assertEquals(1, GatewayManager.getGateway(uuid).getOnline());
    }

    /** The system's permission prompt the screen opened last gets this answer. */
    private static void answer(Activity screen, int result) {
        ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        // Fails at once if the screen opened anything other than the permission prompt.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.intent.getAction());
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    /** Storage denied once: the explaining dialog's confirm asks for it again, and the album opens on the grant. */
    @Test
    public void albumAsksAgainAfterDenial() {
        ZxingActivity zxing = Robolectric.buildActivity(ZxingActivity.class).setup().get();
        // With the rationale flag set, a denial shows the explaining dialog instead of giving up.
        shadowOf(zxing.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        zxing.findViewById(R.id.linear4).performClick();
        answer(zxing, PackageManager.PERMISSION_DENIED);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        answer(zxing, PackageManager.PERMISSION_GRANTED);
        assertEquals(PickPictureTotalActivity.class.getName(), shadowOf(zxing).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The message of the dialog the screen shows next; the dialog is closed. */
    private static String dialogMessage() {
        // Waits for an MAlertDialog in particular, because other dialogs may be shown meanwhile.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The dialog's views can still be read after it is dismissed.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message)).getText().toString();
    }

    /** "scan for gateway" reads the gateway's code into its id field and adds the gateway. */
    @Test
    public void scanGatewayAddsIt() {
        account();
        String uuid = UUID.randomUUID().toString();
        MainActivity main = loginToMain();
        waitUntil(() -> main.findViewById(R.id.main_add_cl).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_add_cl).performClick();
        // Row 1 of the add menu opens the scan-gateway screen.
        clickMenuRow(1);
        ScanGatewayActivity scanScreen = Robolectric.buildActivity(ScanGatewayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        scanScreen.findViewById(R.id.btnScan).performClick();
        Intent scan = shadowOf(scanScreen).getNextStartedActivityForResult().intent;
        assertEquals(ZxingActivity.class.getName(), scan.getComponent().getClassName());
        // A result in the form the scanner returns: the type and the decoded text.
        shadowOf(scanScreen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1)
                .putExtra("result_string", "{\"type\":\"gw\",\"uuid\":\"" + uuid + "\"}"));
        assertEquals(uuid, ((EditText) scanScreen.findViewById(R.id.etGatewayId)).getText().toString());
        scanScreen.findViewById(R.id.widget_title_right_text).performClick();
        ShadowActivity.IntentForResult next = shadowOf(scanScreen).getNextStartedActivityForResult();
        AddGatewayActivity add = Robolectric.buildActivity(AddGatewayActivity.class, next.intent).setup().get();
        ((EditText) add.findViewById(R.id.etGatewayName)).setText("Study");
        add.findViewById(R.id.widget_title_right_text).performClick();
        waitUntil(add::isFinishing);
        // Hands back the add screen's result code with no data. On that result the scan screen
        // finishes too.
        shadowOf(scanScreen).receiveResult(next.intent, shadowOf(add).getResultCode(), null);
        assertTrue(scanScreen.isFinishing());
        waitUntil(() -> GatewayManager.getGateway(uuid) != null);
        assertEquals("Study", GatewayManager.getGateway(uuid).getName());
    }

    /** Networking puts the gateway into join mode; a device that joins then appears in the family. */
    @Test
    public void networkingAddsNewDevice() throws Exception {
        String uuid = accountWithGateway();
        MainActivity main = loginToMain();
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().get(0).isOnline());
        main.findViewById(R.id.main_add_cl).performClick();
        clickMenuRow(2);
        GatewayNetworkingActivity networking = Robolectric.buildActivity(GatewayNetworkingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Row 0 is the account's only gateway. Tapping it puts that gateway into join mode, and
        // the toast confirms it.
        clickRow(networking.findViewById(R.id.rvList), 0, false);
        waitUntil(() -> main.getString(R.string.gateway_networking).equals(ShadowToast.getTextOfLatestToast()));

        MqttClient device = new MqttClient(System.getProperty("puleysmart.device.server"), UUID.randomUUID().toString(), new MemoryPersistence());
        device.connect();
        String mac = newMac();
        // A two-channel switch joining through the gateway's pairing topic.
        device.publish("standin/rf/" + uuid + "/pair", ("{\"mac\":\"" + mac + "\",\"dev_type\":\"light_sw_2\",\"name\":\"Hall light\"}").getBytes(), 1, false);
        device.disconnect();
        waitUntil(() -> GatewayManager.getDevice(mac, 1) != null && GatewayManager.getDevice(mac, 1).isOnline());
        // Channel 1 of the new switch is expected to carry the pairing name with a 2 appended.
        assertEquals("Hall light2", GatewayManager.getDevice(mac, 1).getName());
        // Three devices: Lamp plus the new switch's two channels.
        assertEquals(3, GatewayManager.getGateway(uuid).getDevices().size());
    }

    /** From the device management, a gateway is renamed, upgraded to the server's firmware and reset. */
    @Test
    public void manageGateway() {
        String uuid = accountWithGateway();
        get("version/publish?kind=gateway&version_code=130&version_name=1.3.0&md5=4f2a9c&url=" + TestSupport.API + "fw/gw-1.3.0.bin");
        MainActivity main = loginToMain();
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getMac() != null);
        main.findViewById(R.id.mine_manager_all).performClick();
        ManageAllActivity all = Robolectric.buildActivity(ManageAllActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        all.findViewById(R.id.widget_title_right_text).performClick();
        ManageGatewayActivity list = Robolectric.buildActivity(ManageGatewayActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        clickRow(list.findViewById(R.id.rvList), 0, false);
        GatewayDetailActivity detail = Robolectric.buildActivity(GatewayDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Gateway gateway = GatewayManager.getGateway(uuid);

        ((EditText) detail.findViewById(R.id.etGatewayName)).setText("Attic");
        detail.findViewById(R.id.widget_title_right_text).performClick();
        waitUntil(() -> "Attic".equals(gateway.getName()));
        assertEquals("Attic", get("gateway/list?family_id=" + FamilyManager.getCurrentFamily().getId()).getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());

        detail.findViewById(R.id.btnUpgrade).performClick();
        // The version changes only once the gateway reports the new firmware.
        waitUntil(() -> "1.3.0".equals(gateway.getSoftwareVer()));
        waitUntil(() -> main.getString(R.string.gateway_upgrade_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((TextView) detail.findViewById(R.id.tvInfo)).getText().toString().contains("1.3.0"));

        detail.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> detail.isFinishing() && GatewayManager.getGateway(uuid) == null);
        // Deleting removes the gateway from the server too, not only from GatewayManager.
        assertEquals(0, get("gateway/list?family_id=" + FamilyManager.getCurrentFamily().getId()).getAsJsonArray("data").size());
    }

    /** Version order: the door lock and the firmware upgrade rest on it. */
    @Test
    public void versionCompare() {
        // compareVersions is true only when the first version is strictly newer, comparing part by
        // part.
        assertTrue(GatewayManager.compareVersions("1.1.5", "1.1.4"));
        assertTrue(GatewayManager.compareVersions("1.1.4.1", "1.1.4"));
        assertTrue(GatewayManager.compareVersions("1.5", "1"));
        // A trailing .0 does not count as newer, while a shorter prefix counts as older, as the
        // line after next shows.
        assertFalse(GatewayManager.compareVersions("1.1.4.0", "1.1.4"));
        assertFalse(GatewayManager.compareVersions("1.1.4", "1.1.4"));
        assertFalse(GatewayManager.compareVersions("1.1", "1.1.4"));
        // Door operation needs a gateway newer than 1.1.4.
        assertFalse(GatewayManager.canOperateDoor("1.1.4"));
    }

    /** The same account logs in on another phone; the cloud's push 9006 sends this one to the login screen. */
    @Test
    public void loginElsewhereEndsSession() {
        String uuid = accountWithGateway();
        MainActivity main = loginToMain();
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().get(0).isOnline());
        get("user/login?username=" + phone + "&password=secret1&unique=other-phone");
        waitUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(UserManager.getCurrentUser());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        // The dialog names, in parentheses, the address the other login came from.
        assertTrue(dialogMessage().endsWith("(" + next.getStringExtra("ip") + ")"));
        // The other login came from this machine, so the address is loopback.
        assertEquals("127.0.0.1", next.getStringExtra("ip"));
    }

    /** Collects the actions posted on the EventBus. */
    public static class Events {
        /**
         * The test thread reads this list while EventBus may deliver on MQTT threads, so a
         * copy-on-write list avoids concurrent modification.
         */
        final List<String> actions = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(EventMessage message) {
            actions.add(message.getAction());
        }
    }

    private static MqttClient appClient() throws Exception {
        // The app's MQTT client is a private static field, so it is read by reflection, with null
        // as the target.
        Field field = MqttManager.class.getDeclaredField("deviceMqtt");
        field.setAccessible(true);
        return (MqttClient) field.get(null);
    }

    /** A lost connection comes back with the gateways, on a new client (the lost one closed); so does a stopped one when the network changes; a first connect in progress is not lost. */
    @Test
    public void reconnects() throws Exception {
        String uuid = accountWithGateway();
        MainActivity main = loginToMain();
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().get(0).isOnline());
        Events events = new Events();
        EventBus.getDefault().register(events);
        BaseDevice lamp = GatewayManager.getGateway(uuid).getDevices().get(0);
        // Marked offline, so a later isOnline shows the gateway state was fetched again after the
        // reconnect.
        lamp.setOnline(0);

        MqttClient lost = appClient();
        // Same client id as the app. An MQTT broker drops the existing session with that id when a
        // new client connects with it.
        MqttClient kicker = new MqttClient(System.getProperty("puleysmart.device.server"), lost.getClientId(), new MemoryPersistence());
        kicker.connect();
        waitUntil(() -> events.actions.contains("DEVICE_RECONNECT_COMPLETE") && lamp.isOnline() && events.actions.contains("LINKAGE_CHANGE"));
        kicker.disconnect();
        assertTrue(events.actions.contains("DEVICE_RECONNECTING"));
        try {
            // The app must have closed the lost client. A closed client refuses connect with
            // REASON_CODE_CLIENT_CLOSED.
            lost.connect();
            fail();
        } catch (MqttException e) {
            assertEquals(MqttException.REASON_CODE_CLIENT_CLOSED, e.getReasonCode());
        }

        MqttManager.disconnect();
        // Waits for the stop to take effect, so the broadcast below meets a disconnected client.
        waitUntil(() -> {
            try {
                return !appClient().isConnected();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        events.actions.clear();
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Advances the main looper by two seconds, so any delayed reconnect posted by the
        // broadcast runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> events.actions.contains("DEVICE_RECONNECT_COMPLETE"));

        events.actions.clear();
        MqttManager.initConn();
        MqttManager.reconnect(); // as the home tab's refreshSubscribeIr does while the first connects are in progress
        // A reconnect while the first connect is still in progress must not post reconnecting
        // events.
        assertFalse(events.actions.contains("DEVICE_RECONNECTING") || events.actions.contains("IR_RECONNECTING"));
    }

    /** What the app makes of the gateway's answers: commands, other gateways' and other users' replies, res codes. */
    @Test
    public void gatewayAnswers() throws Exception {
        String uuid = accountWithGateway();
        loginToMain();
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().get(0).isOnline());
        BaseDevice lamp = GatewayManager.getGateway(uuid).getDevices().get(0);
        // The first command to switch on is sent and answered with SUCCESS. The value updates
        // asynchronously.
        assertEquals(OperateResult.SUCCESS, MqttManager.operate(new DeviceOperate(lamp, 1)).getCode());
        waitUntil(() -> lamp.getValue() == 1);
        OperateResult again = MqttManager.operate(new DeviceOperate(lamp, 1));
        // Asking for the value the lamp already has is refused without being sent.
        assertEquals(OperateResult.ALREADY_OPEN, again.getCode());
        assertEquals(string(R.string.already_open), again.getDescription());

        String report = "{\"cmd\":1012,\"uuid\":\"%s\",\"sensor_data\":{\"mac\":\"" + lamp.getMac() + "\",\"dev_type\":\"light_sw_1\",\"switch\":0}}";
        // A report naming another gateway's uuid is ignored, so the lamp keeps 1. The same report
        // under this gateway's uuid sets it to 0.
        MqttJSONManager.resolveGatewayJSON(new JSONObject(String.format(report, UUID.randomUUID())));
        assertEquals(1, lamp.getValue());
        MqttJSONManager.resolveGatewayJSON(new JSONObject(String.format(report, uuid)));
        assertEquals(0, lamp.getValue());

        // Clears earlier toasts, so the null check below sees only what these answers cause.
        ShadowToast.reset();
        String answer = "{\"cmd\":%d,\"uuid\":\"" + uuid + "\",\"seq\":%d,\"res\":%d}";
        int me = UserManager.getCurrentUserId();
        // A seq other than the current user's id marks another user's reply, which shows no toast.
        MqttJSONManager.resolveGatewayJSON(new JSONObject(String.format(answer, 2017, me + 1, 0)));
        // Runs the main looper, so any toast posted by the answer is visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        MqttJSONManager.resolveGatewayJSON(new JSONObject(String.format(answer, 2017, me, -1)));
        shadowOf(Looper.getMainLooper()).idle();
        // A failed res is reported with a message that depends on the command: the scene one for
        // this cmd, the operation one for the next.
        assertEquals(string(R.string.execute_scene_fail), ShadowToast.getTextOfLatestToast());
        MqttJSONManager.resolveGatewayJSON(new JSONObject(String.format(answer, 2001, me, -1)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.operate_exception), ShadowToast.getTextOfLatestToast());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
