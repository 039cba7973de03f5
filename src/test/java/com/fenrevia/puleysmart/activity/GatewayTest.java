package com.fenrevia.puleysmart.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.TestSupport;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.widget.MAlertDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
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
import java.util.UUID;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gateways over the cloud stand-in (HTTP) and the gateway stand-in (MQTT, on mosquitto).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GatewayTest {

    private String phone;
    private int familyId;

    /**
     * A fresh EventBus: the default one outlives a test together with its poster to the main looper,
     * which Robolectric empties between tests.
     */
    @Before
    public void freshEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A new account with its own family. */
    private void account() {
        phone = newPhone();
        register(phone, "secret1");
        int uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        familyId = get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** A new account whose family holds a gateway with a one-channel switch; returns the gateway's uuid. */
    private String accountWithGateway() {
        account();
        String uuid = UUID.randomUUID().toString();
        get("gateway/add?family_id=" + familyId + "&uuid=" + uuid + "&name=Hall");
        get("dev/device_add?uuid=" + uuid + "&mac=" + mac(uuid) + "&index=0&dev_type=light_sw_1&name=Lamp");
        return uuid;
    }

    private static String mac(String uuid) {
        return uuid.substring(0, 8).toUpperCase();
    }

    /** Logs in on the login screen and opens the main screen it leads to. */
    private MainActivity loginToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.cbPrivacyPolicy).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Job 1: after login the family's gateways come from the server, their state and devices over MQTT. */
    @Test
    public void gatewayListAfterLogin() {
        String uuid = accountWithGateway();
        loginToMain();
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().get(0).isOnline());
        Gateway gateway = GatewayManager.getGateway(uuid);
        assertEquals("Hall", gateway.getName());
        assertEquals(1, gateway.getOnline());
        assertEquals("1.2.0", gateway.getSoftwareVer());
        BaseDevice lamp = gateway.getDevices().get(0);
        assertEquals(mac(uuid), lamp.getMac());
        assertEquals(0, lamp.getValue());
    }

    /** Clicks a row of the drop-down menu the screen shows. */
    private static void clickMenuRow(int row) {
        clickRow((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), row);
    }

    private static void clickRow(RecyclerView list, int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** A picture file holding the QR code of text. */
    private static Uri qrPicture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 300, i / 300) ? Color.BLACK : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Job 2: a gateway's QR code, picked from the album on the scan screen, adds the gateway to the family. */
    @Test
    public void addGatewayByQrCode() throws Exception {
        account();
        String uuid = UUID.randomUUID().toString();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = loginToMain();
        waitUntil(() -> main.findViewById(R.id.main_add_cl).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_add_cl).performClick();
        clickMenuRow(0);

        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        ZxingActivity zxing = Robolectric.buildActivity(ZxingActivity.class, scan.intent).setup().get();
        zxing.findViewById(R.id.linear4).performClick();
        ShadowActivity.IntentForResult album = shadowOf(zxing).getNextStartedActivityForResult();
        PickPictureTotalActivity pick = Robolectric.buildActivity(PickPictureTotalActivity.class, album.intent).setup().get();
        Intent chooser = shadowOf(pick).getNextStartedActivityForResult().intent;
        shadowOf(pick).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(qrPicture("{\"type\":\"gw\",\"uuid\":\"" + uuid + "\"}")));
        shadowOf(zxing).receiveResult(album.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(zxing).getResultIntent());

        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(uuid, next.getStringExtra("uuid"));
        AddGatewayActivity add = Robolectric.buildActivity(AddGatewayActivity.class, next).setup().get();
        ((EditText) add.findViewById(R.id.etGatewayName)).setText("Hall");
        add.findViewById(R.id.widget_title_right_text).performClick();
        waitUntil(add::isFinishing);
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getMac() != null);
        assertEquals("Hall", GatewayManager.getGateway(uuid).getName());
        assertEquals(1, GatewayManager.getGateway(uuid).getOnline());
    }

    /** Opens the scan screen from the home screen's menu and hands the home screen what it read. */
    private static void scanned(MainActivity main, String text) {
        main.findViewById(R.id.main_add_cl).performClick();
        clickMenuRow(0);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", text));
    }

    /** The message of the dialog the screen shows next; the dialog is closed. */
    private static String dialogMessage() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_message)).getText().toString();
    }

    /** What else a QR code may hold: a gateway of another family, a device code, text that is no JSON. */
    @Test
    public void otherQrCodes() {
        String taken = accountWithGateway();
        account();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = loginToMain();
        waitUntil(() -> main.findViewById(R.id.main_add_cl).getVisibility() == View.VISIBLE);

        scanned(main, "{\"type\":\"gw\",\"uuid\":\"" + taken + "\"}");
        assertEquals(main.getString(R.string.join_family_to_use_gateway), dialogMessage());

        scanned(main, "{\"type\":\"dev\",\"ma\":\"" + mac(taken) + "\"}");
        assertEquals(main.getString(R.string.join_family_to_use_device), dialogMessage());

        scanned(main, "{\"type\":\"dev\",\"ma\":\"00AA11BB\"}");
        assertEquals(main.getString(R.string.add_device_now), dialogMessage());

        scanned(main, "WIFI:S:home;;");
        Intent result = shadowOf(main).getNextStartedActivity();
        ScanResultActivity screen = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        assertEquals("WIFI:S:home;;", ((TextView) screen.findViewById(R.id.tvResult)).getText().toString());
    }

    /** Job 3: "scan for gateway" reads the gateway's code into its id field and adds the gateway. */
    @Test
    public void scanGatewayAddsIt() {
        account();
        String uuid = UUID.randomUUID().toString();
        MainActivity main = loginToMain();
        waitUntil(() -> main.findViewById(R.id.main_add_cl).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_add_cl).performClick();
        clickMenuRow(1);
        ScanGatewayActivity scanScreen = Robolectric.buildActivity(ScanGatewayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        scanScreen.findViewById(R.id.btnScan).performClick();
        Intent scan = shadowOf(scanScreen).getNextStartedActivityForResult().intent;
        assertEquals(ZxingActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(scanScreen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result_type", 1)
                .putExtra("result_string", "{\"type\":\"gw\",\"uuid\":\"" + uuid + "\"}"));
        assertEquals(uuid, ((EditText) scanScreen.findViewById(R.id.etGatewayId)).getText().toString());
        scanScreen.findViewById(R.id.widget_title_right_text).performClick();
        ShadowActivity.IntentForResult next = shadowOf(scanScreen).getNextStartedActivityForResult();
        AddGatewayActivity add = Robolectric.buildActivity(AddGatewayActivity.class, next.intent).setup().get();
        ((EditText) add.findViewById(R.id.etGatewayName)).setText("Study");
        add.findViewById(R.id.widget_title_right_text).performClick();
        waitUntil(add::isFinishing);
        shadowOf(scanScreen).receiveResult(next.intent, shadowOf(add).getResultCode(), null);
        assertTrue(scanScreen.isFinishing());
        waitUntil(() -> GatewayManager.getGateway(uuid) != null);
        assertEquals("Study", GatewayManager.getGateway(uuid).getName());
    }

    /** Job 4: networking puts the gateway into join mode; a device that joins then appears in the family. */
    @Test
    public void networkingAddsNewDevice() throws Exception {
        String uuid = accountWithGateway();
        MainActivity main = loginToMain();
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().get(0).isOnline());
        main.findViewById(R.id.main_add_cl).performClick();
        clickMenuRow(2);
        GatewayNetworkingActivity networking = Robolectric.buildActivity(GatewayNetworkingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        clickRow(networking.findViewById(R.id.rvList), 0);
        waitUntil(() -> main.getString(R.string.gateway_networking).equals(ShadowToast.getTextOfLatestToast()));

        MqttClient device = new MqttClient(System.getProperty("puleysmart.device.server"), UUID.randomUUID().toString(), new MemoryPersistence());
        device.connect();
        device.publish("standin/rf/" + uuid + "/pair", "{\"mac\":\"77AA01\",\"dev_type\":\"light_sw_2\",\"name\":\"Hall light\"}".getBytes(), 1, false);
        device.disconnect();
        waitUntil(() -> GatewayManager.getDevice("77AA01", 1) != null && GatewayManager.getDevice("77AA01", 1).isOnline());
        assertEquals("Hall light2", GatewayManager.getDevice("77AA01", 1).getName());
        assertEquals(3, GatewayManager.getGateway(uuid).getDevices().size());
    }

    /** Job 5: from the device management, a gateway is renamed, upgraded to the server's firmware and reset. */
    @Test
    public void manageGateway() {
        String uuid = accountWithGateway();
        get("version/publish?kind=gateway&version_code=130&version_name=1.3.0&url=" + TestSupport.API + "fw/gw-1.3.0.bin");
        MainActivity main = loginToMain();
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getMac() != null);
        main.findViewById(R.id.mine_manager_all).performClick();
        ManageAllActivity all = Robolectric.buildActivity(ManageAllActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        all.findViewById(R.id.widget_title_right_text).performClick();
        ManageGatewayActivity list = Robolectric.buildActivity(ManageGatewayActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        clickRow(list.findViewById(R.id.rvList), 0);
        GatewayDetailActivity detail = Robolectric.buildActivity(GatewayDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Gateway gateway = GatewayManager.getGateway(uuid);

        ((EditText) detail.findViewById(R.id.etGatewayName)).setText("Attic");
        detail.findViewById(R.id.widget_title_right_text).performClick();
        waitUntil(() -> "Attic".equals(gateway.getName()));
        assertEquals("Attic", get("gateway/list?family_id=" + familyId).getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());

        detail.findViewById(R.id.btnUpgrade).performClick();
        waitUntil(() -> "1.3.0".equals(gateway.getSoftwareVer()));
        waitUntil(() -> main.getString(R.string.gateway_upgrade_done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((TextView) detail.findViewById(R.id.tvInfo)).getText().toString().contains("1.3.0"));

        detail.findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> detail.isFinishing() && GatewayManager.getGateway(uuid) == null);
        assertEquals(0, get("gateway/list?family_id=" + familyId).getAsJsonArray("data").size());
    }

    /** Version order: the door lock and the firmware upgrade rest on it. */
    @Test
    public void versionCompare() {
        assertTrue(GatewayManager.compareVersions("1.1.5", "1.1.4"));
        assertTrue(GatewayManager.compareVersions("1.1.4.1", "1.1.4"));
        assertTrue(GatewayManager.compareVersions("1.5", "1"));
        assertFalse(GatewayManager.compareVersions("1.1.4.0", "1.1.4"));
        assertFalse(GatewayManager.compareVersions("1.1.4", "1.1.4"));
        assertFalse(GatewayManager.compareVersions("1.1", "1.1.4"));
        assertFalse(GatewayManager.canOperateDoor("1.1.4"));
    }
}
