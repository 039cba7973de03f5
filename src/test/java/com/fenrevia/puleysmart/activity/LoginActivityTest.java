/*
 * Drives the login screen under Robolectric against a live test server: each test first registers
 * a fresh phone number through the shared test helpers, then fills in and submits the form through
 * `login`. Server replies arrive asynchronously, so every check first polls with `waitUntil`,
 * either until the activity finishes or until a toast appears. A successful login is checked by
 * the started `MainActivity`, the current user and the saved username and cookies. Local input
 * errors are checked by their toast text alone.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.widget.EditText;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Builds a new login screen, types both fields, optionally ticks the privacy box and presses
     * login. It returns at once, without waiting for any reply.
     */
    private LoginActivity login(String username, String password, boolean agree) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // A click toggles the box. The unticked case in `localChecksSendNoRequest` relies on the
        // box starting unticked, so `agree` false leaves it as built.
        if (agree) {
            login.findViewById(R.id.cbPrivacyPolicy).performClick();
        }
        // The press comes last, so both fields and the box are already set when the screen reads
        // them.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Password login: the user is stored, the session saved and the main screen opens. */
    @Test
    public void passwordLoginOpensMain() {
        String phone = newPhone();
        register(phone, "secret1");
        LoginActivity login = login(phone, "secret1", true);
        // The screen finishes only after the server has accepted the login, so the started intent
        // is read after that.
        waitUntil(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, UserManager.getCurrentUser().getUsername());
        assertEquals(phone, SPManager.getUsername());
        assertFalse(SPManager.getLastCookies().isEmpty());
    }

    /** A wrong password: the server's message is shown and the screen stays. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        String phone = newPhone();
        register(phone, "secret1");
        LoginActivity login = login(phone, "secret2", true);
        // A toast is the sign that the server's refusal has arrived; only then do the finishing
        // and no-next-screen checks mean anything.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Local checks come before any request: empty field, short password, unticked box. */
    @Test
    public void localChecksSendNoRequest() {
        login("", "secret1", true);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(getString(R.string.username_password_empty), ShadowToast.getTextOfLatestToast());
        login("13800000000", "12345", true);
        // The earlier toast is still the latest, so a plain non-null wait would pass at once; the
        // wait compares the text instead. Five characters ("12345") get the password tip, while
        // six ("123456") on the next call pass on to the privacy check.
        waitUntil(() -> getString(R.string.password_tips).equals(ShadowToast.getTextOfLatestToast()));
        LoginActivity login = login("13800000000", "123456", false);
        waitUntil(() -> getString(R.string.agree_privacy_policy_first).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /**
     * Reads strings from the app's resources, so the expected texts follow the same locale the
     * screens use.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
