/*
 * Tests the daily tab's doorbell card under Robolectric. Each test registers a fresh account, logs
 * in through the login screen, builds the main screen from the intent login started and switches
 * to the daily tab before clicking the card. The first test follows the card to the doorbell
 * module's home screen and checks the user id handed to that module. The second replaces the
 * stored username after login so that the token request is refused, then checks that the loading
 * dialog closes and no screen starts.
 */
package com.fenrevia.puleysmart.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.LoginActivity;
import com.fenrevia.puleysmart.activity.MainActivity;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.szjcyh.demo.control.ControlCenter;
import com.szjcyh.demo.function.ui.DoorbellHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyDoorbellTest {

    /** Logs in through the login screen and opens the main screen on the daily tab. */
    private MainActivity mainOnDailyTab(String phone) {
        // The privacy box is ticked before the login click, as a user would do.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.cbPrivacyPolicy).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        // The login answer arrives asynchronously, so the started intent is read only once the
        // login screen has finished itself.
        waitUntil(login::isFinishing);
        // getNextStartedActivity takes the intent off the queue, so the main screen is built with
        // whatever extras login put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.tab_daily).performClick();
        return main;
    }

    /** Doorbell card: token for "pl"+phone, IM login, the user handed to the doorbell module, its home screen. */
    @Test
    public void doorbellCardOpensDoorbellHome() {
        String phone = newPhone();
        register(phone, "secret1");
        MainActivity main = mainOnDailyTab(phone);
        main.findViewById(R.id.cv_doorbell).performClick();
        // peek leaves the intent queued, so the get on the next line still receives it; the token
        // and IM login behind the click are asynchronous, hence the wait.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DoorbellHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pl" + phone, ControlCenter.getUserManager().getUser().getUserId());
        DoorbellHomeActivity home = Robolectric.buildActivity(DoorbellHomeActivity.class, next).setup().get();
        ViewGroup content = home.findViewById(android.R.id.content);
        // The home screen's first content child is a text showing the same prefixed id as the user
        // manager above.
        assertEquals("Doorbell user: pl" + phone, ((TextView) content.getChildAt(0)).getText().toString());
    }

    /** No token for an account the cloud does not know: the loading ends and no doorbell screen opens. */
    @Test
    public void refusedTokenOpensNothing() {
        String phone = newPhone();
        register(phone, "secret1");
        MainActivity main = mainOnDailyTab(phone);
        // After login, the stored username becomes a fresh number with a digit appended, one that
        // was never registered here, so the token request names an unknown account.
        SPManager.setUsername(newPhone() + "9");
        main.findViewById(R.id.cv_doorbell).performClick();
        // Taken right after the click, the latest dialog is the card's loading dialog, before the
        // refusal can close it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        waitUntil(() -> !loading.isShowing());
        // Null means the refusal started neither the doorbell home nor any other screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
