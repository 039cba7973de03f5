package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.SecurityDevice;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static com.fenrevia.puleysmart.TestSupport.freshEventBus;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.loginToMain;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device screens opened from the home tiles, the mine tab and the daily tab, against the cloud stand-in
 * and the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    private String phone, uuid;
    private int familyId;

    @Before
    public void setUp() throws Exception {
        freshEventBus();
    }

    /** A new account whose family holds a gateway with these devices ("type:name", one channel each). */
    private MainActivity withDevices(String... devices) {
        phone = newPhone();
        register(phone, "secret1");
        int uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        familyId = get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        uuid = UUID.randomUUID().toString();
        get("gateway/add?family_id=" + familyId + "&uuid=" + uuid + "&name=Hall");
        for (int i = 0; i < devices.length; i++) {
            String[] d = devices[i].split(":");
            get("dev/device_add?uuid=" + uuid + "&mac=" + mac(i) + "&index=0&dev_type=" + d[0] + "&name=" + d[1]);
        }
        MainActivity main = loginToMain(phone, "secret1");
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().size() == devices.length
                && GatewayManager.getGateway(uuid).getDevices().get(0).isOnline());
        return main;
    }

    private String mac(int i) {
        return uuid.substring(0, 6).toUpperCase() + "0" + i;
    }

    private BaseDevice device(int i) {
        return GatewayManager.getDevice(mac(i), 0);
    }

    /** Taps the home screen's tile of the device with this name. */
    private static void tapTile(MainActivity main, String name) {
        waitUntil(() -> tile(main, name) != null);
        tile(main, name).performClick();
    }

    private static View tile(MainActivity main, String name) {
        ViewGroup pager = main.findViewById(R.id.device_viewpager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            RecyclerView list = pager.getChildAt(p).findViewById(R.id.dev_list);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.dev_name);
                if (text != null && name.contentEquals(text.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Job 1: the curtain's tile opens its panel; open, stop and close reach the curtain, whose state shows. */
    @Test
    public void curtain() {
        MainActivity main = withDevices("curtain:Blind");
        tapTile(main, "Blind");
        CurtainActivity curtain = Robolectric.buildActivity(CurtainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView state = curtain.findViewById(R.id.tvState);
        assertEquals(curtain.getString(R.string.curtain_stopped), state.getText().toString());
        curtain.findViewById(R.id.btnOpen).performClick();
        waitUntil(() -> curtain.getString(R.string.curtain_opened).contentEquals(state.getText()));
        curtain.findViewById(R.id.btnStop).performClick();
        waitUntil(() -> curtain.getString(R.string.curtain_stopped).contentEquals(state.getText()));
        curtain.findViewById(R.id.btnClose).performClick();
        waitUntil(() -> curtain.getString(R.string.curtain_closed).contentEquals(state.getText()));
    }

    /** Job 2: the master sets the lock's password, then opens the lock with it; a wrong one is refused. */
    @Test
    public void doorLock() throws Exception {
        MainActivity main = withDevices("door_lock_1:Front door");
        tapTile(main, "Front door");
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        SetLockPasswordActivity set = Robolectric.buildActivity(SetLockPasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) set.findViewById(R.id.etPassword)).setText("246810");
        ((EditText) set.findViewById(R.id.etPasswordAgain)).setText("246810");
        set.findViewById(R.id.widget_title_right_text).performClick();
        waitUntil(set::isFinishing);

        openLock(main, "135790");
        waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, device(0).getValue());
        openLock(main, "246810");
        waitUntil(() -> device(0).getValue() == 1);
        assertEquals(main.getString(R.string.finger_pw_success), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.cv_lock).performClick();
        DoorRecordActivity records = Robolectric.buildActivity(DoorRecordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> records.rvList.getAdapter().getItemCount() == 1);
        assertEquals(main.getString(R.string.open_remote) + "Front door", rowText(records.rvList, 0, R.id.tvTitle));
    }

    /** Job 3: a sensor's alarm marks its tile; the tile and the mine tab lead to the family's alerts. */
    @Test
    public void alerts() throws Exception {
        MainActivity main = withDevices("smoke:Kitchen");
        MqttClient sensor = new MqttClient(System.getProperty("puleysmart.device.server"), UUID.randomUUID().toString(), new MemoryPersistence());
        sensor.connect();
        sensor.publish("standin/rf/" + uuid + "/alarm", ("{\"mac\":\"" + mac(0) + "\"}").getBytes(), 1, false);
        sensor.disconnect();
        String alert = "Kitchen " + main.getString(R.string.smoke_alert);
        waitUntil(() -> alert.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((SecurityDevice) device(0)).isAlert());

        main.findViewById(R.id.mine_alarm_msg).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<AlertFamilyActivity> families = Robolectric.buildActivity(AlertFamilyActivity.class, request.intent).setup();
        RecyclerView familyList = families.get().rvList;
        waitUntil(() -> familyList.getAdapter().getItemCount() == 1);
        assertEquals(main.getString(R.string.unread_alert_count, 1), rowText(familyList, 0, R.id.tvContent));

        tapTile(main, "Kitchen");
        assertFalse(((SecurityDevice) device(0)).isAlert());
        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> alerts.rvList.getAdapter().getItemCount() == 1);
        assertEquals(alert, rowText(alerts.rvList, 0, R.id.tvTitle));

        families.pause().resume();
        waitUntil(() -> main.getString(R.string.unread_alert_count, 0).equals(rowText(familyList, 0, R.id.tvContent)));
        families.get().finish();
        assertEquals(Activity.RESULT_OK, shadowOf(families.get()).getResultCode());
    }

    /** The text of a view in a row of a list. */
    private static String rowText(RecyclerView list, int row, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private static void openLock(MainActivity main, String password) throws InterruptedException {
        Thread.sleep(400);
        tapTile(main, "Front door");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etFingerPw)).setText(password);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
    }
}
