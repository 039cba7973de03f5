/*
 * Drives the account screens under Robolectric against the test server, with no app flow leading
 * up to them. Each test builds a screen with the intent extras it reads, types and clicks through
 * the helpers shared from AccountFlowTest, and then checks the toast or view state that follows.
 * Local checks toast at once, while server refusals come back later. The toast helper therefore
 * waits for the first toast after a reset. Numbers, registrations and the SMS inbox that codes are
 * read from all come from TestSupport.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.lastCode;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static com.fenrevia.puleysmart.activity.AccountFlowTest.setPass;
import static com.fenrevia.puleysmart.activity.AccountFlowTest.text;
import static com.fenrevia.puleysmart.activity.AccountFlowTest.type;
import static com.fenrevia.puleysmart.activity.AccountFlowTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checks the account screens make, locally and through the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * The "type" extra selects between the register and forgot-password variants of the code
     * screen, and setup() runs the whole start lifecycle so the views can be clicked at once.
     */
    private static VerifyCodeActivity codeScreen(int type) {
        Intent intent = new Intent().putExtra("type", type);
        return Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
    }

    /**
     * The reset comes first, so a toast left by an earlier step cannot satisfy the wait. Waiting,
     * rather than reading at once, covers messages that only appear once the server has answered.
     */
    private static void toast(Runnable action, String expected) {
        ShadowToast.reset();
        action.run();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Getting a code: number and privacy box first, then the server's word on the number. */
    @Test
    public void codeRequestChecks() {
        // The number is registered before the code screen opens, so that the register variant's
        // request is refused by the server.
        String phone = newPhone();
        register(phone, "secret1");
        VerifyCodeActivity verify = codeScreen(VerifyCodeActivity.TYPE_REGISTER);
        View getCode = verify.findViewById(R.id.btnGetVerifyCode);
        // The local checks come in order: an empty number is refused first, then an unticked
        // privacy box, and only then does the request reach the server.
        toast(getCode::performClick, text(R.string.username_empty));
        type(verify, R.id.etUsername, phone);
        toast(getCode::performClick, text(R.string.agree_privacy_policy_first));
        verify.findViewById(R.id.cbPrivacyPolicy).performClick();
        toast(getCode::performClick, "The number is already registered");
        // A refused request leaves the number input visible, so the user can correct the number
        // and try again.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.layoutInput).getVisibility());

        VerifyCodeActivity forget = codeScreen(VerifyCodeActivity.TYPE_FORGET_PASSWORD);
        type(forget, R.id.etUsername, newPhone());
        // The forgot-password variant makes the opposite server check: a brand-new number is
        // refused there.
        toast(forget.findViewById(R.id.btnGetVerifyCode)::performClick, "The number is not registered");
    }

    /** A wrong code is refused and the boxes emptied; the resend link waits 60 s, then sends a new code. */
    @Test
    public void wrongCodeAndResend() {
        String phone = newPhone();
        VerifyCodeActivity verify = codeScreen(VerifyCodeActivity.TYPE_REGISTER);
        type(verify, R.id.etUsername, phone);
        verify.findViewById(R.id.cbPrivacyPolicy).performClick();
        verify.findViewById(R.id.btnGetVerifyCode).performClick();
        // The code boxes appear only after the server accepts the request, so the code is read
        // from the inbox after this wait.
        waitUntil(() -> verify.findViewById(R.id.layoutCode).getVisibility() == View.VISIBLE);
        String code = lastCode(phone);
        // This builds a code one off from the real one, wrapped to four digits. For example,
        // "1234" gives "1235" and "9999" gives (9999+1)%10000 = 0, which formats as "0000".
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        toast(() -> typeCode(verify, wrong), "Wrong verify code");
        assertFalse(verify.isFinishing());
        // After a refusal the screen stays open and the boxes are emptied; the last box is checked
        // as a sample.
        assertEquals("", ((EditText) verify.findViewById(R.id.etCode4)).getText().toString());

        TextView resend = verify.findViewById(R.id.reSend);
        assertFalse(resend.isEnabled());
        // The resend link is disabled during its countdown and shows the seconds left.
        assertEquals(text(R.string.resend_code) + "(59)", resend.getText().toString());
        // Advancing the main looper 61 s runs the whole 60 s countdown without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());
        resend.performClick();
        // The inbox must now hold two messages, the first code and the resent one; the newest one
        // is then typed and accepted.
        waitUntil(() -> get("sms/inbox?username=" + phone).getAsJsonArray("data").size() == 2);
        typeCode(verify, lastCode(phone));
        waitUntil(verify::isFinishing);
    }

    /** Setting a password: empty, length 6..20 and the repeat are checked before any request. */
    @Test
    public void setPasswordChecks() {
        Intent intent = new Intent().putExtra("phone", newPhone()).putExtra("type", 1);
        SetPassActivity screen = Robolectric.buildActivity(SetPassActivity.class, intent).setup().get();
        // Each call changes one thing, so each toast points to a single rule: empty, then too
        // short (5 characters), then a mismatched repeat.
        toast(() -> setPass(screen, "", ""), text(R.string.password_empty));
        toast(() -> setPass(screen, "12345", "12345"), text(R.string.password_tips));
        toast(() -> setPass(screen, "123456", "123457"), text(R.string.password_not_same));
        // the number was never verified: the server refuses
        toast(() -> setPass(screen, "123456", "123456"), "Verify the number first");
        // A refused request must not move on to any other screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Binding WeChat: both fields are needed. */
    @Test
    public void bindChecks() {
        Intent intent = new Intent().putExtra("unionId", "unionid_" + newPhone());
        BindWeChatActivity bind = Robolectric.buildActivity(BindWeChatActivity.class, intent).setup().get();
        View button = bind.findViewById(R.id.btnBind);
        // The number is checked before the password, so the second toast only appears once a
        // number is typed.
        toast(button::performClick, text(R.string.username_empty));
        type(bind, R.id.etUsername, newPhone());
        toast(button::performClick, text(R.string.password_empty));
    }

    /** Login screen: clear the number, show/hide the password, the privacy link; the duplicate-login notice names the ip. */
    @Test
    public void loginScreenControls() {
        Intent intent = new Intent().putExtra("phone", "13800000000").putExtra("ip", "10.1.2.3");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The phone and ip extras make the login screen show its duplicate-login dialog while it
        // is being created, so it is the latest dialog here.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(text(R.string.account_login_by_other_device) + "(10.1.2.3)",
                ((TextView) notice.findViewById(R.id.widget_dialog_message)).getText().toString());

        EditText password = login.findViewById(R.id.etPassword);
        type(login, R.id.etPassword, "secret1");
        login.findViewById(R.id.ivHidePass).performClick();
        // The eye icon switches the field between plain visible text and masked password input;
        // two clicks bring it back to masked.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        login.findViewById(R.id.ivHidePass).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        login.findViewById(R.id.ivDelete).performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.etUsername)).getText().toString());
        // Clearing the number also hides the clear icon, since there is nothing left to delete.
        assertEquals(View.GONE, login.findViewById(R.id.ivDelete).getVisibility());

        login.findViewById(R.id.tvPrivacyPolicy).performClick();
        // The privacy link leaves the app through an ACTION_VIEW intent rather than opening an
        // in-app screen.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://app.example/Privacy/app.html", browser.getDataString());
    }
}
