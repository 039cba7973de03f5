package com.fenrevia.puleysmart;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevia.puleysmart.activity.LoginActivity;
import com.fenrevia.puleysmart.activity.MainActivity;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.Room;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.fail;

/**
 * For the IR and Wi-Fi device tests: a new user logged in through the login screen, the family's things made
 * through the API as another phone would, and a listener on the IR broker that hears what the app sends.
 */
public class IrSupport {

    /** Registers a new user and logs in on the login screen; the user's family id. */
    public static int login() {
        String phone = newPhone();
        register(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.cbPrivacyPolicy).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        return get("family/list?uid=" + UserManager.getCurrentUserId()).getAsJsonArray("data").get(0)
                .getAsJsonObject().get("id").getAsInt();
    }

    /** The main screen, once it has loaded the family and its rooms. */
    public static MainActivity home(int familyId) {
        int firstRoom = get("room/list?family_id=" + familyId).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> FamilyManager.getCurrentFamily() != null && FamilyManager.getCurrentFamily().getId() == familyId
                && !RoomManager.getRooms().isEmpty() && RoomManager.getRooms().get(0).getId() == firstRoom);
        return main;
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

    private static boolean shows(View view, String text) {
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

    /** Adds a remote centre to the family through the API; its id. */
    public static int addRemote(int familyId, String uuid) {
        return get("remote/add?family_id=" + familyId + "&uuid=" + uuid + "&name=Hall").getAsJsonObject("data").get("id").getAsInt();
    }

    /** The n-th model of a type in the library, counting over its brands (air conditioners: 14, 3000, 15000). */
    public static String model(int tid, int n) {
        for (JsonElement b : get("ir/brand/list?tid=" + tid).getAsJsonArray("data")) {
            JsonArray models = get("ir/model/list?tid=" + tid + "&brand_id=" + b.getAsJsonObject().get("id").getAsString()).getAsJsonArray("data");
            if (n < models.size()) {
                return models.get(n).getAsJsonObject().get("model_id").getAsString();
            }
            n -= models.size();
        }
        return null;
    }

    /** Adds an IR device of a type and model to a remote through the API; its id. */
    public static int addIr(int remoteId, String name, int tid, String modelId) {
        return get("ir/add?remote_id=" + remoteId + "&name=" + name + "&tid=" + tid + "&model_id=" + modelId).get("data").getAsInt();
    }

    /** The code a model's library holds for a key (or an AC index). */
    public static String code(String modelId, String key) {
        JsonArray codes = get("ir/model/codes?model_id=" + modelId).getAsJsonArray("data");
        for (JsonElement c : codes) {
            if (c.getAsJsonObject().get("kfid").getAsString().equals(key)) {
                return c.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }

    /** Hears what the app and the devices send on a device's IR topics. */
    public static class Sniffer {
        public final List<JSONObject> todev = new CopyOnWriteArrayList<>();
        public final List<JSONObject> toapp = new CopyOnWriteArrayList<>();

        public Sniffer(String uuid) {
            try {
                MqttClient client = new MqttClient(System.getProperty("puleysmart.ir.server"), MqttClient.generateClientId(), new MemoryPersistence());
                client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
                    public void connectionLost(Throwable cause) {
                    }

                    public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) throws Exception {
                        (topic.endsWith("/todev") ? todev : toapp).add(new JSONObject(new String(message.getPayload(), "UTF-8")));
                    }

                    public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {
                    }
                });
                client.connect();
                client.subscribe("2017/ir/" + uuid + "/#");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** Waits for the app to send this IR code (cmd 1012). */
        public void waitForCode(String code) {
            waitUntil(() -> todev.stream().anyMatch(j -> code.equals(j.optJSONObject("record_data") == null ? null
                    : j.optJSONObject("record_data").optString("record"))));
        }
    }
}
