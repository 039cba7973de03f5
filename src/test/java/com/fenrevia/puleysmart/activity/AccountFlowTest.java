/*
 * Walks the account screens (welcome, login, code entry, new password) against the test server,
 * with accounts made beforehand through TestSupport's API calls. Each test builds its first
 * activity, clicks its buttons, waits on the main looper until that activity finishes, and builds
 * the next screen from the intent it sent, checking that screen's class. The auto-login tests put
 * a username and cookie into SPManager before the welcome screen starts, which is what it acts on.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.lastCode;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Auto-login, register and forgotten password, through the real screens against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    /** The screen the activity opened, built from the intent it sent; fails on another one. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Robolectric removes the intent from its queue, so the next call gets the following
        // start, not this one again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the class here makes a wrong screen fail at once rather than at a later view
        // lookup.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Resolves the app's string so toast checks compare against the same resource the app shows.
     */
    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** On the code screen: number, privacy box when shown, "get code"; then the code texted to the number. */
    static void verify(VerifyCodeActivity verify, String phone, boolean agree) {
        type(verify, R.id.etUsername, phone);
        if (agree) {
            verify.findViewById(R.id.cbPrivacyPolicy).performClick();
        }
        verify.findViewById(R.id.btnGetVerifyCode).performClick();
        // The code boxes appear only after the request went through, so lastCode reads the inbox
        // after the new code was sent rather than too early.
        waitUntil(() -> verify.findViewById(R.id.layoutCode).getVisibility() == View.VISIBLE);
        typeCode(verify, lastCode(phone));
    }

    static void typeCode(VerifyCodeActivity verify, String code) {
        // One character per box, in order: a code "4821" puts 4, 8, 2 and 1 into the four boxes.
        int[] boxes = {R.id.etCode1, R.id.etCode2, R.id.etCode3, R.id.etCode4};
        for (int i = 0; i < 4; i++) {
            type(verify, boxes[i], code.substring(i, i + 1));
        }
    }

    /**
     * Returns the screen so the caller can wait for it to finish and take its next intent.
     */
    static SetPassActivity setPass(SetPassActivity setPass, String password, String again) {
        type(setPass, R.id.etPassword, password);
        type(setPass, R.id.etPasswordAgain, again);
        setPass.findViewById(R.id.btnConfirm).performClick();
        return setPass;
    }

    /** Logs in on this login screen; true when the main screen opened. */
    static boolean login(LoginActivity login, String password) {
        // Clears earlier toasts so the wait below reacts only to this attempt's answer, such as a
        // refused password.
        ShadowToast.reset();
        type(login, R.id.etPassword, password);
        CheckBox agree = login.findViewById(R.id.cbPrivacyPolicy);
        // A click toggles the box, so clicking only when unchecked keeps it checked when the same
        // login screen is used twice.
        if (!agree.isChecked()) {
            agree.performClick();
        }
        login.findViewById(R.id.btnLogin).performClick();
        // Success finishes the login screen and failure shows a toast; either ends the wait.
        waitUntil(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        // next asserts that the started screen is the main one and consumes that intent.
        return login.isFinishing() && next(login, MainActivity.class) != null;
    }

    /** A saved session is taken up again at start: the main screen opens. */
    @Test
    public void autoLoginOpensMain() {
        String phone = newPhone();
        register(phone, "secret1");
        // The session cookie an API login returns is what the app would have saved from its own
        // login.
        String cookie = get("user/login?username=" + phone + "&password=secret1").getAsJsonObject("data").get("cookie").getAsString();
        // Both values are written before the welcome screen is built, so its start sees them.
        SPManager.setUsername(phone);
        SPManager.setLastCookies(cookie);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil(welcome::isFinishing);
        next(welcome, MainActivity.class);
        assertEquals(phone, UserManager.getCurrentUser().getUsername());
    }

    /** A session the server no longer knows: the re-login toast and the login screen with the number filled in. */
    @Test
    public void rejectedSessionGoesToLogin() {
        String phone = newPhone();
        register(phone, "secret1");
        SPManager.setUsername(phone);
        // A cookie the server never issued, so it rejects the session.
        SPManager.setLastCookies("stale");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitUntil(welcome::isFinishing);
        assertEquals(text(R.string.re_login_plz), ShadowToast.getTextOfLatestToast());
        LoginActivity login = next(welcome, LoginActivity.class);
        assertEquals(phone, ((TextView) login.findViewById(R.id.etUsername)).getText().toString());
        assertTrue(login(login, "secret1"));
    }

    /** Register: number, code, password; the new account logs in. */
    @Test
    public void registerThenLogin() {
        String phone = newPhone();
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.btnRegister).performClick();
        VerifyCodeActivity verify = next(start, VerifyCodeActivity.class);
        // The register path shows the privacy box, so it has to be ticked before asking for a
        // code.
        verify(verify, phone, true);
        waitUntil(verify::isFinishing);
        SetPassActivity setPass = setPass(next(verify, SetPassActivity.class), "secret1", "secret1");
        waitUntil(setPass::isFinishing);
        // After a new password the app returns to login with the number already entered.
        LoginActivity login = next(setPass, LoginActivity.class);
        assertEquals(phone, ((TextView) login.findViewById(R.id.etUsername)).getText().toString());
        assertTrue(login(login, "secret1"));
    }

    /** Forgotten password: after the reset the new password works and the old one no longer does. */
    @Test
    public void resetPassword() {
        String phone = newPhone();
        register(phone, "secret1");
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        start.findViewById(R.id.btnForgetPass).performClick();
        VerifyCodeActivity verify = next(start, VerifyCodeActivity.class);
        // On the forgotten-password path the privacy box is hidden, so verify is called without
        // ticking it.
        assertEquals(View.GONE, verify.findViewById(R.id.layoutPrivacyPolicy).getVisibility());
        verify(verify, phone, false);
        waitUntil(verify::isFinishing);
        SetPassActivity setPass = setPass(next(verify, SetPassActivity.class), "secret2", "secret2");
        waitUntil(setPass::isFinishing);
        LoginActivity login = next(setPass, LoginActivity.class);
        // The old password fails, and the second call reuses the same login screen, which is still
        // open.
        assertFalse(login(login, "secret1"));
        assertTrue(login(login, "secret2"));
    }
}
