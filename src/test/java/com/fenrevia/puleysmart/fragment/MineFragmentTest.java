/*
 * Tests the mine tab of the main screen and the screens its rows open, against the HTTP API and
 * the MQTT server. Helpers register accounts, read uids and families through the API, log in
 * through the real login screen and click mine-tab rows, building each screen from the intent the
 * tab started. Each test then checks what the screen shows and what it leaves in the server's
 * records, the user manager, preferences or a downloaded file. Every test makes fresh accounts,
 * and the @After hook ends MQTT so that no session outlives its test.
 */
package com.fenrevia.puleysmart.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.AboutActivity;
import com.fenrevia.puleysmart.activity.CameraManageDetailActivity;
import com.fenrevia.puleysmart.activity.DeviceDetailActivity;
import com.fenrevia.puleysmart.activity.IrDeviceManageActivity;
import com.fenrevia.puleysmart.activity.LoginActivity;
import com.fenrevia.puleysmart.activity.MainActivity;
import com.fenrevia.puleysmart.activity.ManageAllActivity;
import com.fenrevia.puleysmart.activity.MessageEntryActivity;
import com.fenrevia.puleysmart.activity.SettingActivity;
import com.fenrevia.puleysmart.activity.UpdateActivity;
import com.fenrevia.puleysmart.activity.UserInfoActivity;
import com.fenrevia.puleysmart.biz.manager.CameraManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import cn.jpush.android.api.JPushInterface;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.fenrevia.puleysmart.TestSupport.API;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab of the main screen and the screens it opens, for a user logged in through the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * One shared client makes the raw multipart upload and byte downloads that the JSON get helper
     * does not cover.
     */
    private static final OkHttpClient http = new OkHttpClient();

    /** The main screen's MQTT connections end with the test, so no later account's session hears them. */
    @After
    public void closeMqtt() {
        // Reconnection is switched off before the disconnect, in that order, so the dropped
        // connection is not reopened under a later test's account.
        MqttManager.setShouldReconnect(false);
        MqttManager.disconnect();
    }

    private static JsonObject api(String pathAndQuery) {
        JsonObject result = get(pathAndQuery);
        // Every call made through this helper must answer status 1; the whole JSON is the
        // assertion message, so a refused call shows the server's reply.
        assertEquals(result.toString(), 1, result.get("status").getAsInt());
        return result;
    }

    /** A new account; returns its phone. */
    private static String account() {
        String phone = newPhone();
        register(phone, "secret1");
        return phone;
    }

    private static int uidOf(String phone) {
        // The API login is used only to read the uid from the answer's data object.
        return api("user/login?username=" + phone + "&password=secret1&unique=other").getAsJsonObject("data").get("uid").getAsInt();
    }

    /** The family the user made at registration. */
    private static int ownFamily(int uid) {
        // After an invitation the list also holds the inviting family, so the family whose parent
        // uid equals this user is picked rather than the first one.
        for (JsonElement f : api("family/list?uid=" + uid).getAsJsonArray("data")) {
            if (f.getAsJsonObject().getAsJsonObject("parent").get("uid").getAsInt() == uid) {
                return f.getAsJsonObject().get("id").getAsInt();
            }
        }
        // Reached only when no listed family has this user as its parent.
        throw new AssertionError("no family");
    }

    /** Another account adds this phone to its family: one message for the phone. */
    private static void invite(String phone) {
        // A second fresh account adds the phone to its own family as a non-admin member; this is
        // the one family message that the badge and message tests count.
        api("family/add_member?family_id=" + ownFamily(uidOf(account())) + "&username=" + phone + "&is_admin=0");
    }

    /** Logs in on the login screen, opens the main screen as login does and shows its mine tab. */
    private static MainActivity mine(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        login.findViewById(R.id.cbPrivacyPolicy).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The mine tab's data such as unread counts loads after this click, so callers wait for it
        // before reading.
        main.findViewById(R.id.tab_mine).performClick();
        return main;
    }

    /** Clicks a row of the mine tab and builds the screen it starts. */
    private static <T extends Activity> ActivityController<T> open(MainActivity main, int row, Class<T> screen) {
        // The click starts the screen; the started intent is taken off the queue, its class
        // checked, and the set-up controller returned so a caller can drive its lifecycle later.
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        // Clicks the positive button of whichever dialog was shown last.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
    }

    /**
     * The dialog's content frame holds the input field as its first child; the text is typed there
     * and the dialog is confirmed.
     */
    private static void answerDialog(String text) {
        ((EditText) ((FrameLayout) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_content)).getChildAt(0)).setText(text);
        confirmDialog();
    }

    private static byte[] download(String url) throws Exception {
        // A blocking call that returns the whole response body, used to compare stored files byte
        // for byte.
        return http.newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    /** Phone, version and the unread badges, the alert one capped at 999+. */
    @Test
    public void mineTabShowsUserAndUnreadBadges() {
        String phone = account();
        // The invitation gives this phone exactly one family message, hence the badge text "1"
        // below.
        invite(phone);
        int family = ownFamily(uidOf(phone));
        String uuid = "gw" + phone;
        api("gateway/add?family_id=" + family + "&uuid=" + uuid + "&name=Hall");
        // The door device gives the alerts below a mac to attach to.
        api("dev/device_add?uuid=" + uuid + "&mac=m" + phone + "&index=1&dev_type=door&name=Door");
        // 1000 alerts are more than the badge's 999, so the expected text is "999+" rather than a
        // count.
        for (int i = 0; i < 1000; i++) {
            api("dev/alert?mac=m" + phone);
        }
        MainActivity main = mine(phone);
        // Both badges fill asynchronously after the tab opens, so the test waits for both before
        // reading any text.
        waitUntil(() -> main.findViewById(R.id.mine_alert_unread).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.mine_msg_unread).getVisibility() == View.VISIBLE);
        assertEquals("999+", text(main, R.id.mine_alert_unread));
        assertEquals("1", text(main, R.id.mine_msg_unread));
        assertEquals(phone, text(main, R.id.user_number));
        assertEquals("V1.0", text(main, R.id.version_tv));
        assertEquals(View.GONE, main.findViewById(R.id.feed_back_unread).getVisibility());
    }

    /** A new nickname and an uploaded avatar are stored and the tab shows the nickname. */
    @Test
    public void profileChangesNicknameAndAvatar() throws Exception {
        String phone = account();
        MainActivity main = mine(phone);
        UserInfoActivity info = open(main, R.id.user_head_img, UserInfoActivity.class).get();
        assertEquals(phone, text(info, R.id.user_info_phone));

        info.findViewById(R.id.user_info_nick_cl).performClick();
        // The profile screen saves the nickname, and the still-open mine tab is expected to show
        // it as well.
        answerDialog("Ann");
        waitUntil(() -> "Ann".equals(text(main, R.id.user_nick)));
        info.findViewById(R.id.user_info_nick_cl).performClick();
        // A single space counts as blank: the hint toast appears, the dialog stays open and the
        // shown nickname stays "Ann".
        answerDialog(" ");
        waitUntil(() -> info.getString(R.string.user_nick_hint).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ann", text(info, R.id.user_info_nick));

        info.findViewById(R.id.user_info_head).performClick();
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Seed 1 makes the 3000 bytes the same on every run; they are compared as stored, never
        // decoded as an image.
        byte[] picture = new byte[3000];
        new Random(1).nextBytes(picture);
        File file = File.createTempFile("head", ".jpg");
        Files.write(file.toPath(), picture);
        // The picker result is delivered as if the user had chosen the temp file.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The head path is filled once the upload and the profile save have both finished.
        waitUntil(() -> !UserManager.getCurrentUser().getHead().isEmpty());

        int uid = UserManager.getCurrentUserId();
        // With no invitation, this user's only family is its own, whose parent record carries the
        // nickname and head path as the server stored them.
        JsonObject me = api("family/list?uid=" + uid).getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("parent");
        assertEquals("Ann", me.get("nickname").getAsString());
        assertEquals(UserManager.getCurrentUser().getHead(), me.get("head_img").getAsString());
        // HEAD plus the stored path gives the download URL; equal bytes show the file was stored
        // unchanged.
        assertArrayEquals(picture, download(UserManager.HEAD + me.get("head_img").getAsString()));
    }

    /** Logout drops the session, MQTT and push and opens login, where the changed password logs in. */
    @Test
    public void logoutReturnsToLoginWhereChangedPasswordWorks() throws Exception {
        String phone = account();
        MainActivity main = mine(phone);
        int uid = UserManager.getCurrentUserId();
        // The deviceMqtt field is static, as field.get(null) below requires, and is read
        // reflectively to watch the connection.
        Field field = MqttManager.class.getDeclaredField("deviceMqtt");
        field.setAccessible(true);
        // MQTT connects asynchronously after login; waiting here makes sure logout has a live
        // connection to drop.
        waitUntil(() -> mqttConnected(field));
        SettingActivity setting = open(main, R.id.mine_setting_cl, SettingActivity.class).get();
        setting.findViewById(R.id.setting_logout).performClick();
        confirmDialog();

        assertNull(UserManager.getCurrentUser());
        // Logout leaves the stored cookies as the empty string.
        assertEquals("", SPManager.getLastCookies());
        assertTrue(JPushInterface.isPushStopped(setting));
        assertTrue(main.isFinishing() && setting.isFinishing());
        // The disconnect may finish after the screens have closed, so it is polled.
        waitUntil(() -> !mqttConnected(field));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The password is changed on the server after logout, so the next login passes only with
        // "secret2".
        api("user/change_password?uid=" + uid + "&old_password=secret1&password=secret2");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen comes back with the last phone already filled in.
        assertEquals(phone, text(login, R.id.etUsername));
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret2");
        login.findViewById(R.id.cbPrivacyPolicy).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A null client counts as not connected; the access error is rethrown as an assertion failure
     * after setAccessible.
     */
    private static boolean mqttConnected(Field field) {
        try {
            MqttClient client = (MqttClient) field.get(null);
            return client != null && client.isConnected();
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** About shows the version. */
    @Test
    public void aboutShowsVersion() {
        AboutActivity about = open(mine(account()), R.id.mine_about_cl, AboutActivity.class).get();
        // About writes the version as "Version 1.0", while the tab writes "V1.0".
        assertEquals("Version 1.0", text(about, R.id.about_version));
    }

    /** A newer published version is downloaded with its progress and handed to the installer. */
    @Test
    public void updateDownloadsNewerVersion() throws Exception {
        // Seed 2 gives the same 100000 bytes on every run, used as the package file.
        byte[] apk = new byte[100000];
        new Random(2).nextBytes(apk);
        // The multipart field "file" carries the bytes as app.apk; the answer's data.path builds
        // the download URL below.
        String path = new JsonParser().parse(http.newCall(new Request.Builder().url(API + "upload_file")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "app.apk",
                        RequestBody.create(MediaType.parse("application/octet-stream"), apk)).build()).build())
                .execute().body().string()).getAsJsonObject().getAsJsonObject("data").get("path").getAsString();
        // Seconds since the epoch fit in an int and grow with each run, so this code is newer than
        // any version an earlier run published; for example 1700000000 s gives the code 1700000000
        // and the name "2.1700000000".
        int code = (int) (System.currentTimeMillis() / 1000);
        // The URL is encoded because its colon and slashes sit inside a query parameter.
        api("version/publish?version_code=" + code + "&version_name=2." + code + "&content=Fixes&url="
                + URLEncoder.encode(API + "upload/" + path, "UTF-8"));

        UpdateActivity update = open(mine(account()), R.id.mine_update_cl, UpdateActivity.class).get();
        // The download button appears only once the version check has answered.
        waitUntil(() -> update.findViewById(R.id.update_download).getVisibility() == View.VISIBLE);
        assertEquals("New version 2." + code + " is available", text(update, R.id.update_state));
        assertEquals("Fixes", text(update, R.id.update_content));
        update.findViewById(R.id.update_download).performClick();
        // The installer intent is started only after the download finishes, so it is waited for.
        waitUntil(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.update_progress)).getProgress());
        // The package is saved as update.apk in the cache directory, with exactly the uploaded
        // bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(update.getCacheDir(), "update.apk").toPath()));
    }

    /** A package that cannot be fetched is not handed to the installer; the button is back for a retry. */
    @Test
    public void updateDownloadFailureAllowsRetry() throws Exception {
        int code = (int) (System.currentTimeMillis() / 1000);
        // The published URL points at a path that was never uploaded, and no content text is
        // given.
        api("version/publish?version_code=" + code + "&version_name=3." + code + "&url=" + URLEncoder.encode(API + "upload/none", "UTF-8"));
        UpdateActivity update = open(mine(account()), R.id.mine_update_cl, UpdateActivity.class).get();
        waitUntil(() -> update.findViewById(R.id.update_download).getVisibility() == View.VISIBLE);
        update.findViewById(R.id.update_download).performClick();
        waitUntil(() -> update.getString(R.string.net_connect_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The button is enabled again for a retry, and no installer intent was started.
        assertTrue(update.findViewById(R.id.update_download).isEnabled());
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    /** The update screen when there is nothing newer than the installed version. */
    @Test
    public void updateSaysLatestWhenNothingNewer() {
        // With the installed versionCode at Integer.MAX_VALUE, no published code can be higher, so
        // the screen reports the latest version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = Integer.MAX_VALUE;
        UpdateActivity update = open(mine(account()), R.id.mine_update_cl, UpdateActivity.class).get();
        // The state text is empty until the version check answers.
        waitUntil(() -> text(update, R.id.update_state).length() > 0);
        assertEquals(update.getString(R.string.update_latest), text(update, R.id.update_state));
        assertEquals(View.GONE, update.findViewById(R.id.update_download).getVisibility());
    }

    /** The messages are listed and, back on the tab, the badge is gone. */
    @Test
    public void messagesListedAndBadgeCleared() {
        String phone = account();
        invite(phone);
        MainActivity main = mine(phone);
        waitUntil(() -> main.findViewById(R.id.mine_msg_unread).getVisibility() == View.VISIBLE);
        ActivityController<MessageEntryActivity> controller = open(main, R.id.mine_msg, MessageEntryActivity.class);
        MessageEntryActivity messages = controller.get();
        ListView list = messages.findViewById(R.id.msg_list);
        // The single message comes from the invitation above.
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().contains("added you to the family"));
        assertEquals("1", text(messages, R.id.msg_family_count));
        // Taking the message screen through pause, stop and destroy brings the tab back, where the
        // badge is expected to hide.
        controller.pause().stop().destroy();
        waitUntil(() -> main.findViewById(R.id.mine_msg_unread).getVisibility() == View.GONE);
    }

    /** Gateways with their devices, IR devices and cameras, each opening its manage screen. */
    @Test
    public void manageAllListsEverythingAndOpensEach() {
        String phone = account();
        int family = ownFamily(uidOf(phone));
        String uuid = "gw" + phone;
        api("gateway/add?family_id=" + family + "&uuid=" + uuid + "&name=Hall");
        api("dev/device_add?uuid=" + uuid + "&mac=m" + phone + "&index=1&dev_type=door&name=Door");
        // The remote is added without a name; the list below shows it as "Remote".
        int remote = api("remote/add?family_id=" + family + "&uuid=ir" + phone).getAsJsonObject("data").get("id").getAsInt();
        String ir = api("ir/add?remote_id=" + remote + "&name=TV&tid=2").get("data").getAsString();
        api("camera/add?family_id=" + family + "&id=cam" + phone + "&name=Porch&type=3");
        MainActivity main = mine(phone);
        // The gateway and camera managers fill asynchronously after login, so the manage-all
        // screen is opened only once both have data.
        waitUntil(() -> !GatewayManager.getGateways().isEmpty() && !CameraManager.getCameras().isEmpty());

        ManageAllActivity all = open(main, R.id.mine_manager_all, ManageAllActivity.class).get();
        RecyclerView rows = all.findViewById(R.id.manage_all_list);
        // measure(0, 0) passes unspecified specs, and laying out at 1000 by 3000 gives room for
        // every row to be bound as a child; without a layout the list has no children to read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        String[] texts = new String[rows.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            TextView name = rows.getChildAt(i).findViewById(R.id.letter_name);
            // Each row holds either a letter_name or a brand_name text; whichever it has is read.
            texts[i] = (name != null ? name : (TextView) rows.getChildAt(i).findViewById(R.id.brand_name)).getText().toString();
        }
        // Gateway then its device, the infrared heading, the remote then its TV, the camera
        // heading then the camera; the indexes 1, 4 and 6 below depend on this order.
        assertEquals(Arrays.asList("Hall", "Door", "Infrared devices", "Remote", "TV", "Cameras", "Porch"), Arrays.asList(texts));

        rows.getChildAt(1).performClick();
        Intent device = shadowOf(all).getNextStartedActivity();
        assertEquals(DeviceDetailActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("m" + phone, device.getStringExtra("mac"));
        rows.getChildAt(4).performClick();
        Intent irDevice = shadowOf(all).getNextStartedActivity();
        assertEquals(IrDeviceManageActivity.class.getName(), irDevice.getComponent().getClassName());
        // ir/add answers the new id as a string; -1 would mean the extra is missing.
        assertEquals(Integer.parseInt(ir), irDevice.getIntExtra("irDeviceId", -1));
        rows.getChildAt(6).performClick();
        assertEquals(CameraManageDetailActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
    }

    /** Help opens the browser on the help page; feedback opens the feedback SDK with the user's contact. */
    @Test
    public void helpOpensBrowserAndFeedbackOpensSdk() {
        String phone = account();
        MainActivity main = mine(phone);
        main.findViewById(R.id.mine_help_cl).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        // Help is an ACTION_VIEW intent on the fixed help page.
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://vendor.example/help/#/index", help.getDataString());
        main.findViewById(R.id.mine_feed_cl).performClick();
        // The feedback library's first log line under the tag FeedbackAPI ends with "_" plus the
        // phone, then " / " and the phone again, the contact it was given.
        assertTrue(ShadowLog.getLogsForTag("FeedbackAPI").get(0).msg.endsWith("_" + phone + " / " + phone));
    }
}
