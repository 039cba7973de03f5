package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static com.fenrevia.puleysmart.activity.AccountFlowTest.next;
import static com.fenrevia.puleysmart.activity.AccountFlowTest.setPass;
import static com.fenrevia.puleysmart.activity.AccountFlowTest.type;
import static com.fenrevia.puleysmart.activity.AccountFlowTest.verify;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat sign-in: the WeChat stand-in hands back the account set in puleysmart.wechat.user. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /** The WeChat button, as the WeChat account wx: WeChat's answer reaches WXEntryActivity, which goes on. */
    private static Activity weChatButton(String wx) {
        System.setProperty("puleysmart.wechat.user", wx);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnWeChatLogin).performClick();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitUntil(entry::isFinishing);
        return entry;
    }

    private static void loggedIn(Activity screen, String phone) {
        waitUntil(screen::isFinishing);
        next(screen, MainActivity.class);
        assertEquals(phone, UserManager.getCurrentUser().getUsername());
    }

    /** A WeChat account bound to a number: the login screen logs in with its unionId. */
    @Test
    public void boundWeChatLogsIn() {
        String phone = newPhone();
        String wx = "wx" + phone;
        register(phone, "secret1");
        get("user/wechat_bind?username=" + phone + "&password=secret1&union_id=unionid_" + wx);
        LoginActivity login = next(weChatButton(wx), LoginActivity.class);
        loggedIn(login, phone);
    }

    /** A new WeChat account registers a number (code screen type 3, then a password) and is logged in with WeChat. */
    @Test
    public void newWeChatRegistersNumber() {
        String phone = newPhone();
        String wx = "wx" + phone;
        VerifyCodeActivity verify = next(weChatButton(wx), VerifyCodeActivity.class);
        assertTrue(((TextView) verify.findViewById(R.id.tvBindTips)).getText().toString().contains(wx));
        verify(verify, phone, true);
        waitUntil(verify::isFinishing);
        SetPassActivity setPass = setPass(next(verify, SetPassActivity.class), "secret1", "secret1");
        waitUntil(setPass::isFinishing);
        loggedIn(next(setPass, LoginActivity.class), phone);
        // the number also logs in with its password
        assertEquals(1, get("user/login?username=" + phone + "&password=secret1").get("status").getAsInt());
    }

    /** A new WeChat account binds an existing number instead; a wrong password is refused with the server's message. */
    @Test
    public void newWeChatBindsExistingNumber() {
        String phone = newPhone();
        String wx = "wx" + phone;
        register(phone, "secret1");
        VerifyCodeActivity verify = next(weChatButton(wx), VerifyCodeActivity.class);
        verify.findViewById(R.id.tvBindLogin).performClick();
        BindWeChatActivity bind = next(verify, BindWeChatActivity.class);
        type(bind, R.id.etUsername, phone);
        type(bind, R.id.etPassword, "secret2");
        bind.findViewById(R.id.btnBind).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
        type(bind, R.id.etPassword, "secret1");
        bind.findViewById(R.id.btnBind).performClick();
        loggedIn(bind, phone);
    }
}
