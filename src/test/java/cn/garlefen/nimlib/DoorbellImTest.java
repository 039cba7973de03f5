/*
 * Checks the doorbell IM layer end to end under Robolectric. imLogin registers a fresh account,
 * fetches its IM token and logs in with it, and each test then drives one area. Result turns both
 * callback styles used by the layer into one object that a test blocks on through waitUntil. The
 * tests cover the IM login's link to app start and to the settings logout, the JSON carried by
 * each doorbell command message, and a video call with its in-call controls and a room join.
 */
package cn.garlefen.nimlib;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.SettingActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.szjcyh.demo.function.ui.DoorbellHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.garlefen.nimlib.command.manager.ObserverManager;
import cn.garlefen.nimlib.command.manager.VideoManager;
import cn.garlefen.nimlib.command.ndk.CommandControl;
import cn.garlefen.nimlib.command.ndk.NIMSDK;
import cn.garlefen.nimlib.entity.DoorbellModelParam;
import cn.garlefen.nimlib.entity.DoorbellSensorParam;
import cn.garlefen.nimlib.entity.TokenRequest;
import cn.garlefen.nimlib.entity.TokenResponse;
import cn.garlefen.nimlib.http.HttpAction;
import cn.garlefen.nimlib.http.OnHttpRequestListener;

import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DoorbellImTest {

    /** Result of an asynchronous call: its value, or its failure code. */
    private static class Result<T> implements OnHttpRequestListener<T>, AVChatCallback<T> {
        /**
         * done is written after value or failed, and all three are volatile, so a thread that sees
         * done true also sees the outcome.
         */
        volatile boolean done;
        volatile T value;
        /**
         * Stays null unless a failure arrives, so tests assert null to prove success.
         */
        volatile Integer failed;

        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        public void onFailure(int code, String msg) {
            failed = code;
            done = true;
        }

        public void onFailed(int code) {
            onFailure(code, null);
        }

        public void onException(Throwable e) {
            // An exception is recorded as failure code -1 with no message.
            onFailure(-1, null);
        }

        T await() {
            // Blocks until either callback path sets done; after a failure it returns null.
            waitUntil(() -> done);
            return value;
        }
    }

    /** A new account: its doorbell token from the cloud and the IM login, as the daily tab does it. */
    private String imLogin() {
        String phone = newPhone();
        register(phone, "secret1");
        Result<TokenResponse> token = new Result<>();
        // The token is requested for the account "pl" plus the phone number, which the login
        // assertion below checks against.
        HttpAction.getHttpAction().getToken(new TokenRequest("pl" + phone), token);
        TokenResponse t = token.await();
        Result<LoginInfo> login = new Result<>();
        HttpAction.getHttpAction().login(new LoginInfo(t.getUserId(), t.getAccessToken()), login);
        assertEquals("pl" + phone, login.await().getAccount());
        return t.getUserId();
    }

    /** IM set up by the app at start; the settings' logout ends the IM login and closes the doorbell screen. */
    @Test
    public void imStartsWithAppAndEndsOnLogout() {
        assertTrue(NIMSDK.getApp() instanceof App);
        // The IM SDK options built for the app must keep their storage under a path ending in
        // /jcyh.
        assertTrue(SDKOptionConfig.getSDKOptions(NIMSDK.getApp(), null).sdkStorageRootPath.endsWith("/jcyh"));
        List<StatusCode> states = new ArrayList<>();
        // The status observer is registered before login so the LOGINED change is not missed.
        ObserverManager.observeOnlineStatus(states::add, true);
        imLogin();
        waitUntil(() -> states.contains(StatusCode.LOGINED));
        // The doorbell screen is opened first so the test can see the logout close it.
        DoorbellHomeActivity doorbell = Robolectric.buildActivity(DoorbellHomeActivity.class).setup().get();

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_logout).performClick();
        // Logout asks for confirmation, and clicking the dialog's positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> states.contains(StatusCode.UNLOGIN));
        waitUntil(doorbell::isFinishing);
    }

    /** Each doorbell command goes out as an unstored P2P text message and reaches the message observers. */
    @Test
    public void commandsReachMessageObservers() {
        imLogin();
        List<IMMessage> got = new ArrayList<>();
        // Registered before any command is sent; true subscribes here and false unsubscribes after
        // the wait.
        ObserverManager.observeReceiveMessage(got::addAll, true);
        // A new device id on each run keeps these messages apart from those of other runs.
        String bell = "doorbell-" + newPhone();
        DoorbellModelParam mode = new DoorbellModelParam();
        mode.setMode(2);
        DoorbellSensorParam sensor = new DoorbellSensorParam();
        sensor.setEnable(1);
        sensor.setSensitivity(3);
        CommandControl.getDoorbellParamsCommand(bell);
        CommandControl.sendDoorbellModeParamsCommand(bell, mode);
        CommandControl.sendDoorbellSensorParamsCommand(bell, sensor);
        CommandControl.sendBindCommand(bell, "dev-7");
        CommandControl.sendRefreshDoorbellCommand(bell);
        CommandControl.sendMultiVideoRequest(bell);
        CommandControl.sendDoorbellCreateRoomRequest(bell);
        CommandControl.sendDoorbellSwitchCameraRequest(bell);
        // Eight sends produce one message each.
        waitUntil(() -> got.size() == 8);
        ObserverManager.observeReceiveMessage(got::addAll, false);

        List<String> types = new ArrayList<>();
        List<JsonObject> json = new ArrayList<>();
        for (IMMessage m : got) {
            assertEquals(bell, m.getSessionId());
            assertEquals(SessionTypeEnum.P2P, m.getSessionType());
            // Command messages must not be stored, roamed or kept in history.
            assertFalse(m.getConfig().enablePersist || m.getConfig().enableRoaming || m.getConfig().enableHistory);
            JsonObject o = new JsonParser().parse(m.getContent()).getAsJsonObject();
            json.add(o);
            types.add(o.get("commandType").getAsString());
        }
        // The order follows the send order; the mode and sensor settings share one command type,
        // as do room creation and camera switching.
        assertEquals(Arrays.asList("doorbell_params_get_request", "doorbell_params_request", "doorbell_params_request",
                "bind_doorbell_request", "bind_doorbell_refresh", "multi_video_doorbell_request",
                "doorbell_create_room_request", "doorbell_create_room_request"), types);
        // flag carries the parameter object as a JSON string, or the bare device id for binding.
        assertEquals("{\"mode\":2}", json.get(1).get("flag").getAsString());
        assertEquals("{\"enable\":1,\"sensitivity\":3}", json.get(2).get("flag").getAsString());
        assertEquals("dev-7", json.get(3).get("flag").getAsString());
    }

    /** A video call to the doorbell: call, in-call controls, hang up; then a room join and its hang-up. */
    @Test
    public void videoCallConnectsAndHangsUp() {
        imLogin();
        String bell = "doorbell-" + newPhone();
        VideoManager video = VideoManager.getVideoManager();
        video.initVideo();
        Result<AVChatData> call = new Result<>();
        video.call(bell, call);
        // A failed call makes await return null, so this dereference also fails the test.
        long chatId = call.await().getChatId();
        assertEquals(chatId, video.getCurrentChatId());
        video.switchRemoteCamera();
        video.unlock();
        video.muteLocalAudio(true);
        video.muteRemoteAudio(bell, true);
        assertTrue(video.isLocalAudioMuted() && video.isRemoteAudioMuted(bell));
        video.takeSnapshot(bell);
        // Recording must both start and stop successfully while the call is up.
        assertTrue(video.startAVRecording(bell));
        assertTrue(video.stopAVRecording(bell));
        Result<Void> hangUp = new Result<>();
        video.hangUp(video.getCurrentChatId(), hangUp);
        hangUp.await();
        assertEquals(null, hangUp.failed);
        // Hanging up resets the current chat id to 0.
        assertEquals(0, video.getCurrentChatId());

        Result<AVChatData> room = new Result<>();
        video.joinRoom("room-1", room);
        // Joining a room must give a chat id different from the earlier call's.
        assertTrue(room.await().getChatId() != chatId);
        Result<Void> leave = new Result<>();
        video.hangUp(video.getCurrentChatId(), leave);
        leave.await();
        assertEquals(null, leave.failed);
        // Pairs with the initVideo call at the start of the test.
        video.endVideo();
    }
}
