package com.fenrevia.puleysmart;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fenrevia.puleysmart.activity.LoginActivity;
import com.fenrevia.puleysmart.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: talks to the cloud stand-in the way a second phone would (to make accounts and read verify codes),
 * and runs the main looper until the app's asynchronous answers have arrived.
 */
public class TestSupport {

    public static final String API = System.getProperty("puleysmart.api.server", "http://127.0.0.1:8080/");
    private static final OkHttpClient client = new OkHttpClient();

    /** A phone number no other test has used on this server run. */
    public static String newPhone() {
        return "13" + String.format("%09d", (System.nanoTime() / 1000) % 1000000000L);
    }

    /** GET on the cloud stand-in; the answer's JSON envelope. */
    public static JsonObject get(String pathAndQuery) {
        try {
            String body = client.newCall(new Request.Builder().url(API + pathAndQuery).build()).execute().body().string();
            return new JsonParser().parse(body).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The last verify code the stand-in "texted" to this phone. */
    public static String lastCode(String phone) {
        JsonArray all = get("sms/inbox?username=" + phone).getAsJsonArray("data");
        String sms = all.get(all.size() - 1).getAsString();
        return sms.substring(sms.length() - 4);
    }

    /** Registers an account through the API, as another phone would. */
    public static void register(String phone, String password) {
        get("user/verify_code?username=" + phone + "&type=1");
        get("user/check_code?username=" + phone + "&code=" + lastCode(phone));
        JsonObject result = get("user/register?username=" + phone + "&password=" + password);
        if (result.get("status").getAsInt() != 1) {
            fail("register: " + result);
        }
    }

    /** Runs the main looper until the condition holds, at most 30 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A fresh default EventBus: the old one outlives a test with its poster to the main looper, which Robolectric empties. */
    public static void freshEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs in on the login screen and opens the main screen it leads to. */
    public static MainActivity loginToMain(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.cbPrivacyPolicy).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Logs in (password secret1) and opens the main screen, with a fresh EventBus. */
    public static MainActivity loginToMain(String phone) {
        try {
            freshEventBus();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return loginToMain(phone, "secret1");
    }

    /**
     * A new account (password secret1) whose family holds a gateway "Hall" with the given devices,
     * each "mac,index,dev_type,name"; returns {phone, gateway uuid, family id}.
     */
    public static String[] accountWithGateway(String... devices) {
        String phone = newPhone();
        register(phone, "secret1");
        int uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        int familyId = get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        String uuid = UUID.randomUUID().toString();
        get("gateway/add?family_id=" + familyId + "&uuid=" + uuid + "&name=Hall");
        for (String device : devices) {
            String[] d = device.split(",");
            get("dev/device_add?uuid=" + uuid + "&mac=" + d[0] + "&index=" + d[1] + "&dev_type=" + d[2] + "&name=" + d[3]);
        }
        return new String[]{phone, uuid, String.valueOf(familyId)};
    }

    /** Runs what the main looper holds, lays the list out and clicks (or long-clicks) its row. */
    public static void clickRow(RecyclerView list, int row, boolean longClick) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        if (longClick) {
            item.performLongClick();
        } else {
            item.performClick();
        }
    }
}
