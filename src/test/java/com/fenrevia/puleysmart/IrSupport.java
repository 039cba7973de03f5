package com.fenrevia.puleysmart;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevia.puleysmart.activity.MainActivity;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.fragment.HomeFragment;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.Room;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the IR and Wi-Fi device tests: a new account whose things are made through the API as another phone would,
 * its main screen, and a listener on the IR broker that hears what the app and a device send.
 */
public class IrSupport {

    private static String phone;

    /** Registers a new account (password secret1); its family id. */
    public static int newFamily() {
        phone = TestSupport.newPhone();
        TestSupport.register(phone, "secret1");
        int uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        return get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
    }

    /** Logs the account in and opens the main screen, once it has loaded the family's rooms. */
    public static MainActivity home(int familyId) {
        int firstRoom = get("room/list?family_id=" + familyId).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        int remotes = get("remote/list?family_id=" + familyId).getAsJsonArray("data").size();
        MainActivity main = TestSupport.loginToMain(phone);
        waitUntil(() -> FamilyManager.getCurrentFamily() != null && FamilyManager.getCurrentFamily().getId() == familyId
                && !RoomManager.getRooms().isEmpty() && RoomManager.getRooms().get(0).getId() == firstRoom
                && IrRemoteManager.getIrRemotes().size() == remotes && irConnected());
        return main;
    }

    /** Whether the app's link to the IR broker is up: until then the app refuses to send ("not connected"). */
    public static boolean irConnected() {
        try {
            Field field = MqttManager.class.getDeclaredField("irMqtt");
            field.setAccessible(true);
            MqttClient client = (MqttClient) field.get(null);
            return client != null && client.isConnected();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen an activity started last, set up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The screen an item of the home screen's "+" menu opens. */
    public static <T extends Activity> T plusMenu(MainActivity main, int item, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).onMenuItemModelClick(item);
            }
        }
        return next(main, type);
    }

    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
    }

    public static void waitForToast(int id) {
        waitUntil(() -> RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    public static int addRemote(int familyId, String uuid) {
        return get("remote/add?family_id=" + familyId + "&uuid=" + uuid + "&name=Hall").getAsJsonObject("data").get("id").getAsInt();
    }

    public static int addIr(int remoteId, String name, int tid, String modelId) {
        return get("ir/add?remote_id=" + remoteId + "&name=" + name + "&tid=" + tid + "&model_id=" + modelId).get("data").getAsInt();
    }

    /** The n-th model of a type in the library, over its brands (air conditioners: tables 14, 3000, 15000). */
    public static String model(int tid, int n) {
        for (JsonElement b : get("ir/brand/list?tid=" + tid).getAsJsonArray("data")) {
            JsonArray models = get("ir/model/list?tid=" + tid + "&brand_id=" + b.getAsJsonObject().get("id")).getAsJsonArray("data");
            if (n < models.size()) {
                return models.get(n).getAsJsonObject().get("model_id").getAsString();
            }
            n -= models.size();
        }
        return null;
    }

    /** The library's code of a model for a key (or an air conditioner's index). */
    public static String code(String modelId, String key) {
        for (JsonElement c : get("ir/model/codes?model_id=" + modelId).getAsJsonArray("data")) {
            if (c.getAsJsonObject().get("kfid").getAsString().equals(key)) {
                return c.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }

    /** The IR device of this name in the home screen's rooms, once there. */
    public static IrDevice irDevice(String name) {
        waitUntil(() -> findIrDevice(name) != null);
        return findIrDevice(name);
    }

    public static IrDevice findIrDevice(String name) {
        for (Room room : RoomManager.getRooms()) {
            if (room.findIrDevice(name) != null) {
                return room.findIrDevice(name);
            }
        }
        return null;
    }

    /** Taps the item of a list view whose text starts so, once it is listed. */
    public static void pick(ListView list, String text) {
        waitUntil(() -> position(list, text) >= 0);
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static int position(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the row of a list that shows this text. */
    public static void clickRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail("no row " + text);
    }

    /** Clicks the text views that show this text. */
    public static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            clickText(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /** Whether a view or one under it shows this text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Hears what is sent on a device's IR topics, and points an old remote at the device. */
    public static class Sniffer implements MqttCallback {
        public final List<JSONObject> todev = new CopyOnWriteArrayList<>();
        private final List<String> acks = new CopyOnWriteArrayList<>();
        private final String uuid;
        private int beams;

        public Sniffer(String uuid) {
            this.uuid = uuid;
            try {
                MqttClient client = new MqttClient(System.getProperty("puleysmart.ir.server"), MqttClient.generateClientId(), new MemoryPersistence());
                client.setCallback(this);
                client.connect();
                client.subscribe("2017/ir/" + uuid + "/#");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        public void messageArrived(String topic, MqttMessage message) throws Exception {
            JSONObject json = new JSONObject(new String(message.getPayload(), "UTF-8"));
            if (topic.endsWith("/todev")) {
                todev.add(json);
            } else if (json.optJSONObject("record_data") != null) {
                acks.add(json.getJSONObject("record_data").getString("record"));
            }
        }

        public void connectionLost(Throwable cause) {
        }

        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        /** Whether the app sent this IR record (a code) or this cmd. */
        public boolean sent(String record) {
            return todev.stream().anyMatch(j -> record.equals(j.optJSONObject("record_data") == null
                    ? j.optString("cmd") : j.optJSONObject("record_data").optString("record")));
        }

        /** Asserts that the app sent nothing more after it had sent this many messages. */
        public void nothingAfter(int count) throws InterruptedException {
            Thread.sleep(300);
            assertEquals(count, todev.size());
        }

        public void waitForCode(String code) {
            try {
                waitUntil(() -> sent(code));
            } catch (AssertionError e) {
                IrRemote remote = IrRemoteManager.getIrRemote(uuid);
                throw new AssertionError("no " + code + "; remote online: " + (remote == null ? null : remote.getOnline())
                        + ", toast: " + ShadowToast.getTextOfLatestToast() + ", sent: " + todev, e);
            }
        }

        /** Once the device took the app's next learn (or match) start, a key with this code is pressed in front of it. */
        public void beam(String code) {
            int n = ++beams;
            waitUntil(() -> acks.stream().filter("IRSTART"::equals).count() >= n);
            get("dev/ir_beam?uuid=" + uuid + "&code=" + code);
        }
    }
}
