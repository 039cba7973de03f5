package com.fenrevia.puleysmart.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.TestSupport;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The voice assistant, speaking through the iFlytek stand-in (it hears puleysmart.speech.words), with the
 * gateway and IR stand-ins behind MQTT.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakTest {

    private String uuid;
    private final String prefix = Long.toHexString(System.nanoTime()).toUpperCase();
    private IrSupport.Sniffer sniffer;

    @Before
    public void before() throws Exception {
        TestSupport.freshEventBus();
    }

    /** The scene list outlives the test, as no one logs out; the next test's user must not see it. */
    @After
    public void after() {
        SceneManager.getScenes().clear();
    }

    /**
     * A new account whose family's gateway holds the given devices (type:name each; a lock's password is 123456);
     * the main screen after login.
     */
    private MainActivity homeWith(String... devices) {
        String[] specs = new String[devices.length];
        for (int i = 0; i < devices.length; i++) {
            specs[i] = mac(i) + ",0," + devices[i].replace(':', ',');
        }
        String[] account = TestSupport.accountWithGateway(specs);
        uuid = account[1];
        for (int i = 0; i < devices.length; i++) {
            if (devices[i].startsWith("door_lock_1")) {
                get("device/set_door_pass?mac=" + mac(i) + "&password=123456");
            }
        }
        MainActivity main = TestSupport.loginToMain(account[0]);
        waitUntil(() -> GatewayManager.getGateway(uuid) != null && GatewayManager.getGateway(uuid).getDevices().size() == devices.length
                && GatewayManager.getGateway(uuid).getDevices().stream().allMatch(d -> d.isOnline())
                && !RoomManager.getRooms().isEmpty() && RoomManager.getRooms().get(0).getDevices().size() == devices.length);
        return main;
    }

    private String mac(int i) {
        return prefix + i;
    }

    /** A new user's remote centre with these IR devices (name:tid:n-th model of the type); the main screen. */
    private MainActivity irHome(String... irs) {
        String remote = "sp" + prefix;
        int familyId = IrSupport.newFamily();
        int remoteId = IrSupport.addRemote(familyId, remote);
        sniffer = new IrSupport.Sniffer(remote);
        for (String ir : irs) {
            String[] d = ir.split(":");
            IrSupport.addIr(remoteId, d[0], Integer.parseInt(d[1]), IrSupport.model(Integer.parseInt(d[1]), Integer.parseInt(d[2])));
        }
        MainActivity main = IrSupport.home(familyId);
        for (String ir : irs) {
            IrSupport.irDevice(ir.split(":")[0]);
        }
        return main;
    }

    /** Opens the assistant from the main screen's mic. */
    private SpeakActivity openAssistant(MainActivity main) {
        return openAssistant(main, SpeakActivity.class);
    }

    private <T extends SpeakActivity> T openAssistant(MainActivity main, Class<T> screen) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.main_mic).performClick();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The assistant, noting the thread that adds each line to its chat. */
    public static class Watched extends SpeakActivity {
        final List<Thread> threads = new CopyOnWriteArrayList<>();

        @Override
        public void chat(String[] sentences, int style) {
            threads.add(Thread.currentThread());
            super.chat(sentences, style);
        }
    }

    /** Holds the mic while the words are said, then lets go; waits until the assistant has answered with n more lines. */
    private static void say(SpeakActivity speak, String words, int answers) {
        System.setProperty("puleysmart.speech.words", words);
        int before = speak.getListContent().size();
        long t = SystemClock.uptimeMillis();
        speak.findViewById(R.id.speak_mic).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        speak.findViewById(R.id.speak_mic).dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil(() -> speak.getListContent().size() >= before + 1 + answers);
    }

    private static String line(SpeakActivity speak, int fromEnd) {
        List<HashMap<String, Object>> list = speak.getListContent();
        return (String) list.get(list.size() - 1 - fromEnd).get("content");
    }

    /** The main screen's mic opens the assistant, which shows its welcome line and greets. */
    @Test
    public void openAssistant() {
        MainActivity main = homeWith("light_sw_1:Lamp");
        SpeakActivity speak = openAssistant(main);
        assertEquals(speak.getString(R.string.tv_speak_welcome), speak.getListContent().get(0).get("content"));
        assertEquals(2, speak.getListContent().get(0).get("sender"));
        assertEquals("Hello", speak.getListContent().get(1).get("content"));
        assertEquals(speak.getString(R.string.btn_speak_ready), ((android.widget.TextView) speak.findViewById(R.id.speak_hint)).getText().toString());
    }

    /** "打开客厅灯" switches the gateway's light on (2001); the reply is shown. */
    @Test
    public void switchDeviceByName() {
        MainActivity main = homeWith("light_sw_1:客厅灯", "power_sw:Socket");
        SpeakActivity speak = openAssistant(main);
        say(speak, "打开客厅灯", 1);
        assertEquals("打开客厅灯", line(speak, 1));
        assertEquals(1, speak.getListContent().get(speak.getListContent().size() - 1).get("sender"));
        waitUntil(() -> GatewayManager.getDevice(mac(0), 0).getValue() == 1);
        assertEquals(0, GatewayManager.getDevice(mac(1), 0).getValue());
    }

    /** An unknown device: nothing is switched and the not-found reply comes. */
    @Test
    public void unknownDeviceNotFound() {
        MainActivity main = homeWith("light_sw_1:客厅灯");
        SpeakActivity speak = openAssistant(main);
        say(speak, "打开书房灯", 1);
        assertEquals("I can't find this device", line(speak, 0));
        assertEquals(0, GatewayManager.getDevice(mac(0), 0).getValue());
    }

    /** "关闭门锁" is refused; "打开门锁" asks for the lock's password; the server checks it and the lock opens. */
    @Test
    public void doorLockByVoice() {
        MainActivity main = homeWith("door_lock_1:门锁");
        Watched speak = openAssistant(main, Watched.class);
        say(speak, "关闭门锁", 1);
        assertEquals(speak.getString(R.string.finger_no_open), line(speak, 0));
        // the refusal comes from a worker thread, and reaches the chat on the main thread alone
        assertTrue(speak.threads.stream().allMatch(t -> t == Thread.currentThread()));
        say(speak, "打开门锁", 1);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFingerPw)).setText("123456");
        dialog.findViewById(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> speak.getString(R.string.finger_pw_success).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> GatewayManager.getDevice(mac(0), 0).getValue() == 1);
    }

    /** "打开安防系统" arms every alert sensor, "关闭安防系统" disarms them. */
    @Test
    public void securityOnOff() {
        MainActivity main = homeWith("pir:Motion", "door:Door", "light_sw_1:Lamp");
        SpeakActivity speak = openAssistant(main);
        say(speak, "打开安防系统", 0);
        waitUntil(() -> GatewayManager.getDevice(mac(0), 0).getValue() == 1 && GatewayManager.getDevice(mac(1), 0).getValue() == 1);
        say(speak, "关闭安防系统", 0);
        waitUntil(() -> GatewayManager.getDevice(mac(0), 0).getValue() == 0 && GatewayManager.getDevice(mac(1), 0).getValue() == 0);
        assertEquals(0, GatewayManager.getDevice(mac(2), 0).getValue());
    }

    /** A mixed result asks about details (Chinese); "是" replays each device's result; a second "是" no more. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void detailsReplay() throws Exception {
        MainActivity main = homeWith("light_sw_1:客厅灯", "light_sw_1:卧室灯");
        MqttClient device = new MqttClient(System.getProperty("puleysmart.device.server"), UUID.randomUUID().toString(), new MemoryPersistence());
        device.connect();
        device.publish("standin/rf/" + uuid + "/unplug", ("{\"mac\":\"" + mac(1) + "\"}").getBytes(), 1, false);
        device.disconnect();
        waitUntil(() -> !GatewayManager.getDevice(mac(1), 0).isOnline());
        SpeakActivity speak = openAssistant(main);
        say(speak, "打开所有灯", 1);
        assertEquals("1个设备操作成功，1个设备操作失败，需要查看详情吗？", line(speak, 0));
        say(speak, "是", 2);
        assertEquals("客厅灯：Done", line(speak, 1));
        assertEquals("卧室灯：The device is offline", line(speak, 0));
        assertEquals(2, speak.getListContent().get(speak.getListContent().size() - 1).get("sender"));
        say(speak, "是", 1);
        assertFalse(line(speak, 0).contains("卧室灯"));
    }

    /** The room, family and camera screens open by voice; small talk is answered; "bye" closes. */
    @Test
    public void screensSmallTalkAndBye() {
        MainActivity main = homeWith("light_sw_1:Lamp");
        SpeakActivity speak = openAssistant(main);
        say(speak, "房间管理", 1);
        assertEquals(RoomManageActivity.class.getName(), shadowOf(speak).getNextStartedActivity().getComponent().getClassName());
        say(speak, "我的家庭", 1);
        assertEquals(FamilyManageActivity.class.getName(), shadowOf(speak).getNextStartedActivity().getComponent().getClassName());
        say(speak, "看看摄像头", 1);
        assertEquals(CameraManageListActivity.class.getName(), shadowOf(speak).getNextStartedActivity().getComponent().getClassName());
        say(speak, "hello", 1);
        assertEquals("Hello", line(speak, 0));
        say(speak, "你是谁", 1);
        assertTrue(line(speak, 0).startsWith("我是"));
        say(speak, "今天天气", 1);
        assertEquals(1, speak.getListContent().get(speak.getListContent().size() - 1).get("sender"));
        say(speak, "bye", 1);
        assertEquals("Bye", line(speak, 0));
        assertFalse(speak.isFinishing());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(speak.isFinishing());
    }

    /** The air conditioner's mode, sweep and temperature (16-30) by voice; a TV by its power key. */
    @Test
    public void airConditionerByVoice() {
        MainActivity main = irHome("空调:1:1", "电视:2:0");
        String ac = IrSupport.model(1, 1);
        SpeakActivity speak = openAssistant(main);
        // the first command loads the model's code table, then sends: cool (1), mode key: 1 + 300
        say(speak, "空调制冷", 0);
        sniffer.waitForCode(IrSupport.code(ac, "301"));
        say(speak, "空调上下扫风", 1);
        sniffer.waitForCode(IrSupport.code(ac, "2"));
        // cool, 26 °C (10): 1 + 300 + 200
        say(speak, "空调二十六度", 1);
        sniffer.waitForCode(IrSupport.code(ac, "501"));
        int sent = sniffer.todev.size();
        say(speak, "空调三十五度", 1);
        assertEquals(speak.getString(R.string.speak_temp_range), line(speak, 0));
        assertEquals(sent, sniffer.todev.size());
        say(speak, "关闭电视", 1);
        sniffer.waitForCode(IrSupport.code(IrSupport.model(2, 0), "电源"));
    }

    /** A name that only sounds alike gets the question; "不" drops it, "是" runs it on the device. */
    @Test
    public void similarDeviceQuestion() {
        MainActivity main = irHome("卧室空调:1:1");
        SpeakActivity speak = openAssistant(main);
        say(speak, "玩石空调制热", 1);
        assertTrue(line(speak, 0).contains("卧室空调"));
        say(speak, "不", 1);
        assertEquals("好吧", line(speak, 0));
        say(speak, "玩石空调制热", 1);
        say(speak, "是", 0);
        // heat (4), mode key: 1 + 4 * 300
        sniffer.waitForCode(IrSupport.code(IrSupport.model(1, 1), "1201"));
    }

    /** A scene runs by "情景<name>" and by its name alone. */
    @Test
    public void sceneByName() throws Exception {
        MainActivity main = homeWith("light_sw_1:Lamp");
        MqttClient phone = new MqttClient(System.getProperty("puleysmart.device.server"), UUID.randomUUID().toString(), new MemoryPersistence());
        phone.connect();
        phone.publish("2017/rf/" + uuid + "/todev", ("{\"cmd\":2016,\"seq\":1,\"uuid\":\"" + uuid + "\",\"scene_name\":\"回家_1\",\"set_dat\":"
                + "[{\"mac\":\"" + mac(0) + "\",\"dev_type\":\"light_sw_1\",\"uuid\":\"" + uuid + "\",\"switch\":1}]}").getBytes("UTF-8"), 1, false);
        phone.disconnect();
        waitUntil(() -> SceneManager.getScenes().size() == 1);
        SpeakActivity speak = openAssistant(main);
        say(speak, "情景回家", 1);
        waitUntil(() -> GatewayManager.getDevice(mac(0), 0).getValue() == 1);
        say(speak, "关闭Lamp", 1);
        waitUntil(() -> GatewayManager.getDevice(mac(0), 0).getValue() == 0);
        say(speak, "回家", 1);
        assertEquals("回家", line(speak, 1));
        waitUntil(() -> GatewayManager.getDevice(mac(0), 0).getValue() == 1);
    }
}
