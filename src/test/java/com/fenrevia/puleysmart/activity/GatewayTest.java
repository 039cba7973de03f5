package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.widget.EditText;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gateways over the cloud stand-in (HTTP) and the gateway stand-in (MQTT, on mosquitto).
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    private String phone;
    private int familyId;

    /** A new account whose family holds a gateway with a one-channel switch; returns the gateway's uuid. */
    private String accountWithGateway() {
        phone = newPhone();
        register(phone, "secret1");
        int uid = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        familyId = get("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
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
}
