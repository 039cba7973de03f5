/*
 * Keeps two Paho MQTT clients, one for gateway traffic and one for IR remotes and wifi devices,
 * and turns app requests into JSON messages published on per-device topics. Each init method
 * builds a fresh client with a random id, connects it on a background thread and then subscribes.
 * The shared connecting set marks clients whose connect is still running, so that reconnect and
 * closeIfDown leave them alone. Incoming payloads are parsed as JSON and handed to
 * MqttJSONManager, and a lost link calls reconnect, which rebuilds only a client that is neither
 * connected nor connecting. Every publish goes through devicePublish or irPublish, which stamp the
 * target uuid into the JSON and return false when the client is down.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.text.TextUtils;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.LogUtil;
import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.constant.MqttCmd;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.Key;
import com.fenrevia.puleysmart.model.Linkage;
import com.fenrevia.puleysmart.model.MqttOperate;
import com.fenrevia.puleysmart.model.Scene;
import com.fenrevia.puleysmart.model.WifiDevice;
import com.fenrevia.puleysmart.model.WifiDeviceOperate;
import com.fenrevia.puleysmart.model.WifiSocket;
import com.fenrevia.puleysmart.model.WifiSocketTimer;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {
    /**
     * Both server addresses are read from system properties once, when the class loads, so setting
     * the property later has no effect on this run.
     */
    private static final String DEVICE_SERVER = System.getProperty("puleysmart.device.server", "tcp://203.0.113.10:61613"); //云端服务端地址
    private static final String IR_SERVER = System.getProperty("puleysmart.ir.server", "tcp://203.0.113.10:1883");

    /**
     * Topics are built as prefix + uuid + suffix: a gateway "g1" gets commands on TOPIC_DEVICE +
     * "g1" + TOPIC_TODEV and answers on the matching TOPIC_TOAPP topic.
     */
    private static final String TOPIC_USER = "2017/user/";
    private static final String TOPIC_DEVICE = "2017/rf/";
    private static final String TOPIC_IR = "2017/ir/";
    private static final String TOPIC_TODEV = "/todev";
    private static final String TOPIC_TOAPP = "/toapp";

    /**
     * The JSON key under which devicePublish and irPublish write the target uuid before sending.
     */
    private static final String KEY_UUID = "uuid"; //设备uuid


    /**
     * Read by reconnect only; while it is false every reconnect call returns at once and no client
     * is rebuilt.
     */
    private static boolean shouldReconnect = true; //为false时不再断线重连

    /**
     * Replaced on each init call; the other methods read the field when they run, so they reach
     * the newest client.
     */
    private static MqttClient deviceMqtt;
    private static MqttClient irMqtt;
    /** Clients whose first connect is in progress: not a lost link, so reconnect() leaves them. */
    private static final Set<MqttClient> connecting = Collections.synchronizedSet(new HashSet<MqttClient>());

    /**
     * 初始化 MQTT
     *
     */
    public static void initConn() throws MqttException {
        //初始化联接
        initDeviceConn(false);
        initIrConn(false);

        // The connects run on their own threads, so this line is logged before either client is
        // actually connected.
        LogUtil.d("fenreviaSmart", "mqtt 初始化完成");
    }

    public static void initDeviceConn(final boolean isReconnect) throws MqttException {
        // A new random id on each call keeps the new client from sharing an id with the one it
        // replaces, which under MQTT would make the broker drop one of the two sessions.
        String clientId = UUID.randomUUID().toString();
        closeIfDown(deviceMqtt);
        // The thread below works on the local client, so it keeps connecting this instance even if
        // the field is replaced in the meantime.
        final MqttClient client = deviceMqtt = new MqttClient(DEVICE_SERVER, clientId, new MemoryPersistence());
        client.setCallback(getDeviceMqttCallback());
        // Added before the thread starts, so a reconnect that runs before connect() returns
        // already sees this client as in progress.
        connecting.add(client);
        new Thread(() -> {
            try {
                connect(client);
                connecting.remove(client);
                // Subscribes to the general user topic and to the same prefix followed by the
                // current user id.
                client.subscribe(TOPIC_USER); //订阅用户主题
                client.subscribe(TOPIC_USER + UserManager.getCurrentUserId());
                // getOptions sets a clean session, so the broker forgets subscriptions on
                // reconnect; getGatewayInfo subscribes each gateway topic again and asks the
                // gateways for fresh data.
                if (isReconnect) {
                    getGatewayInfo();
                    //发送重连成功事件
                    EventBus.getDefault().post(new EventMessage("DEVICE_RECONNECT_COMPLETE"));
                }
            } catch (Exception e) {
                // Removed on failure as well; if it stayed in the set, reconnect would treat this
                // client as still connecting and would never replace it.
                connecting.remove(client);
                e.printStackTrace();
            }
        }).start();
    }

    private static MqttCallback getDeviceMqttCallback() {
        return new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                reconnect();
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                LogUtil.d("fenreviaSmart", "Gatewaytoapp-----: " + message.toString());
                try {
                    // The payload text is parsed as JSON; a parse or handling error is printed and
                    // that message is dropped.
                    MqttJSONManager.resolveGatewayJSON(new JSONObject(message.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        };
    }


    /**
     * On a first connect nothing is subscribed here; IR and wifi device topics are subscribed by
     * this method only when isReconnect is true.
     */
    public static void initIrConn(final boolean isReconnect) throws MqttException {
        String clientId = UUID.randomUUID().toString();
        closeIfDown(irMqtt);
        final MqttClient client = irMqtt = new MqttClient(IR_SERVER, clientId, new MemoryPersistence());
        client.setCallback(getIrMqttCallback());
        connecting.add(client);
        new Thread(() -> {
            try {
                connect(client);
                connecting.remove(client);
                if (isReconnect) {
                    // Each of these starts its own thread, so the reconnect event below can be
                    // posted before the subscriptions are done.
                    subscribeIr();
                    subscribeWifiDevice();
                    EventBus.getDefault().post(new EventMessage("IR_RECONNECT_COMPLETE"));
                }
            } catch (Exception e) {
                connecting.remove(client);
                e.printStackTrace();
            }
        }).start();
    }

    private static MqttCallback getIrMqttCallback() {
        return new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
                // Logs the cause, then goes through the same reconnect path as the device client.
                LogUtil.d("fenreviaSmart", "connectionLost: " + cause.getMessage());
                reconnect();
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                try {
                    MqttJSONManager.resolveIrJSON(new JSONObject(message.toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

            }
        };
    }

    /**
     * Connects the client unless it is connected. The lock keeps two threads from connecting one client at once
     * (a connect thread, refreshSubscribeIr and subscribeWifiDevice; getGatewayInfo takes the same lock).
     */
    private static void connect(MqttClient client) throws MqttException {
        synchronized (client) {
            // The check is made inside the lock, so a second caller waits for the first connect to
            // finish, then finds the client connected and skips connect.
            if (!client.isConnected()) {
                client.connect(getOptions());
            }
        }
    }

    /**
     * Closes a client that a new one replaces, unless it is connected or its first connect is in progress.
     */
    private static void closeIfDown(MqttClient client) {
        // Example: a client whose first connect failed is neither connected nor in connecting, so
        // it is closed; a client still connecting is left open.
        if (client != null && !client.isConnected() && !connecting.contains(client)) {
            try {
                client.close();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    private static MqttConnectOptions getOptions() {
        // With a clean session the broker keeps no subscriptions across connects, which is why the
        // reconnect paths subscribe again.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName(System.getProperty("puleysmart.mqtt.user", "admin"));
        options.setPassword(System.getProperty("puleysmart.mqtt.password", "YOUR_MQTT_PASSWORD").toCharArray());
        // Paho takes both values in seconds: a connect attempt gives up after 6 seconds, and a
        // ping is sent every 30 seconds when the link is idle.
        options.setConnectionTimeout(6);
        options.setKeepAliveInterval(30);
        return options;
    }

    public static boolean isShouldReconnect() {
        return shouldReconnect;
    }

    /**
     * Passing false turns every later reconnect() into a no-op until it is set to true again.
     */
    public static void setShouldReconnect(boolean shouldReconnect) {
        MqttManager.shouldReconnect = shouldReconnect;
    }

    /**
     * 重连
     */
    public static synchronized void reconnect() {
        //判断网络是否开启
        if (!NetManager.isNetworkAvailable()) {
            // With no network, nothing is rebuilt and no event is posted; a later reconnect call
            // has to try again.
            return;
        }
        //判断是否需要重连
        if (!isShouldReconnect()) {
            return;
        }

        // The method is synchronized because both clients' connectionLost and the publish paths
        // can call it at once. A client counts as up when it is connected or its connect is still
        // running, so a client that initDeviceConn has just started is not replaced a second time.
        // A null client counts as down and gets built.
        boolean isDeviceMqttConnected = MqttManager.deviceMqtt != null && (MqttManager.deviceMqtt.isConnected() || connecting.contains(deviceMqtt));
        if (!isDeviceMqttConnected) {
            // The event is posted before the new client is built, so listeners learn of the
            // reconnect before DEVICE_RECONNECT_COMPLETE can arrive.
            EventBus.getDefault().post(new EventMessage("DEVICE_RECONNECTING"));
            try {
                initDeviceConn(true);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        boolean isIrMqttConnected = irMqtt != null
                && (irMqtt.isConnected() || connecting.contains(irMqtt));
        if (!isIrMqttConnected) {
            EventBus.getDefault().post(new EventMessage("IR_RECONNECTING"));
            try {
                // Passing true makes the new IR client subscribe remote and wifi device topics
                // again once it connects.
                initIrConn(true);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
        // One toast is shown if either client had to be rebuilt.
        if (!isDeviceMqttConnected || !isIrMqttConnected) {
            ToastManager.showToast(R.string.reconnecting);
        }
    }

    /**
     * 订阅红外主题
     */
    public static void subscribeIr() {
        new Thread(() -> {
            // Unlike subscribeWifiDevice, this does not connect first, so on a down client each
            // subscribe fails, is printed, and the loop goes on.
            LogUtil.d("fenreviaSmart", "红外订阅mqtt是否连接正常: " + irMqtt.isConnected());
            // The remote list is read again on each pass, so its size is checked against the
            // current list every time.
            for (int i = 0; i < IrRemoteManager.getIrRemotes().size(); i++) {
                IrRemote irRemote = IrRemoteManager.getIrRemotes().get(i);
                try {
                    irMqtt.subscribe(TOPIC_IR + irRemote.getUuid() + TOPIC_TOAPP, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 订阅网关主题
     *
     * @param gatewayUuid 网关的uuid
     */
    public static void subscribeGateway(String gatewayUuid) throws MqttException {
        // Runs on the caller's thread and throws to the caller; QoS 2 asks for exactly-once
        // delivery of the gateway's answers.
        deviceMqtt.subscribe(TOPIC_DEVICE + gatewayUuid + TOPIC_TOAPP, 2);
    }

    /**
     * 订阅wifi设备主题
     *
     */
    public static void subscribeWifiDevice() {
        new Thread(() -> {
            try {
                // Connects under the client lock first, so the subscribes do not all fail on a
                // client that is down; a failed connect is only printed and the loop still runs.
                connect(irMqtt);
            } catch (MqttException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < WifiDeviceManager.getWifiDevices().size(); i++) {
                WifiDevice wifiDevice = WifiDeviceManager.getWifiDevices().get(i);
                try {
                    // The device is subscribed before its status is queried, so the reply on its
                    // toapp topic is not missed; an error on one device skips only that device.
                    irMqtt.subscribe(TOPIC_IR + wifiDevice.getUuid() + TOPIC_TOAPP, 2);
                    //订阅后查询wifi插座状态
                    getWifiSocketStatus(wifiDevice.getUuid());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 取消订阅wifi设备
     */
    public static void unsubscribeWifiDevice() {
        // No connect is tried here; each failed unsubscribe is printed and the loop moves on to
        // the next device.
        new Thread(() -> {
            for (int i = 0; i < WifiDeviceManager.getWifiDevices().size(); i++) {
                WifiDevice wifiDevice = WifiDeviceManager.getWifiDevices().get(i);
                try {
                    irMqtt.unsubscribe(TOPIC_IR + wifiDevice.getUuid() + TOPIC_TOAPP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 取消订阅所有网关主题
     */
    public static void unsubscribeGateway() {
        new Thread(() -> {
            for (int i = 0; i < GatewayManager.getGateways().size(); i++) {
                Gateway gateway = GatewayManager.getGateways().get(i);
                try {
                    // Works on the gateways currently in GatewayManager, so a gateway removed from
                    // the list before this runs keeps its subscription.
                    deviceMqtt.unsubscribe(TOPIC_DEVICE + gateway.getUuid() + TOPIC_TOAPP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 取消订阅网关主题
     *
     */
    public static void unsubscribeGateway(String gatewayUuid) {
        new Thread(() -> {
            try {
                // Runs on its own thread, so the method returns before the unsubscribe has
                // happened.
                deviceMqtt.unsubscribe(TOPIC_DEVICE + gatewayUuid + TOPIC_TOAPP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 刷新红外主题订阅
     */
    public static void refreshSubscribeIr() {
        //判断mqtt是否连接上,若否,则连接mqtt
        reconnect();
        // If reconnect has just built a new IR client, connect(irMqtt) waits on that client's lock
        // until its first connect ends, then finds it connected and skips.
        new Thread(() -> {
            try {
                connect(irMqtt);
            } catch (MqttException e) {
                e.printStackTrace();
            }
            for (int i = 0; i < IrRemoteManager.getIrRemotes().size(); i++) {
                IrRemote irRemote = IrRemoteManager.getIrRemotes().get(i);
                try {
                    irMqtt.unsubscribe(TOPIC_IR + irRemote.getUuid() + TOPIC_TOAPP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Subscribing starts only after every remote has been unsubscribed, so each remote
            // ends up with a single fresh subscription.
            for (int i = 0; i < IrRemoteManager.getIrRemotes().size(); i++) {
                IrRemote irRemote = IrRemoteManager.getIrRemotes().get(i);
                try {
                    irMqtt.subscribe(TOPIC_IR + irRemote.getUuid() + TOPIC_TOAPP, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 取消订阅红外主题
     */
    public static void unsubscribeIr() {
        new Thread(() -> {
            for (int i = 0; i < IrRemoteManager.getIrRemotes().size(); i++) {
                IrRemote irRemote = IrRemoteManager.getIrRemotes().get(i);
                try {
                    // Each failed unsubscribe is printed and the loop goes on to the next remote.
                    irMqtt.unsubscribe(TOPIC_IR + irRemote.getUuid() + TOPIC_TOAPP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 断开mqtt连接
     */
    public static void disconnect() {
        new Thread(() -> {
            // Both disconnects share one try, so an exception from the device client skips the IR
            // client's disconnect.
            try {
                if (deviceMqtt != null) {
                    deviceMqtt.disconnect();
                }
                if (irMqtt != null) {
                    irMqtt.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * 获取所有网关信息
     * <p>
     * 每个网关都订阅主题之后, 发送获取网关信息协议: 2019,1005,2022,2025
     */
    public static void getGatewayInfo() {
        new Thread(() -> {
            // Runs on its own thread; initDeviceConn calls this from its connect thread, so the
            // gateway requests are sent on yet another thread.
            LogUtil.d("mqttSmart", "网关订阅mqtt是否连接正常: " + deviceMqtt.isConnected());

            // Takes the same lock as connect(), so while initDeviceConn is still connecting this
            // waits, then finds the client connected.
            synchronized (deviceMqtt) {
                if (!deviceMqtt.isConnected()) {
                    try {
                        deviceMqtt.connect(getOptions());
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (int i = 0; i < GatewayManager.getGateways().size(); i++) {
                Gateway gateway = GatewayManager.getGateways().get(i);

                // Each gateway is subscribed before it is queried, so its answers arrive on a
                // topic this client already listens to.
                String gatewayUuid = gateway.getUuid();
                try {
                    subscribeGateway(gatewayUuid);

                    getGatewayScene(gatewayUuid); //2019,获取网关场景信息
                    // Requests are spaced 200 ms apart, so the loop takes at least 800 ms per
                    // gateway: three gateways take 2.4 s or more.
                    Thread.sleep(200);
                    getGatewayDeviceInfo(gatewayUuid); //1005,获取网关子设备信息
                    Thread.sleep(200);
                    getGatewayTimer(gatewayUuid); //2022,获取设备定时任务信息
                    Thread.sleep(200);
                    getGatewayLinkage(gatewayUuid); //2025,获取联动信息
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("mqttSmart", "网关订阅mqttException: " + e.toString());
                }
            }
        }).start();
    }

    /**
     * 编号:1001,获取网关信息
     */
    public static boolean getGatewayInfo(String gatewayUuid) throws JSONException, MqttException {
        // Returns false, without sending, when the device client is down.
        JSONObject result = MqttJSONManager.getBaseJSON(MqttCmd.GW_STATUS);
        return devicePublish(gatewayUuid, result);
    }

    /**
     * 编号:1005,获取网关子设备信息
     */
    public static boolean getGatewayDeviceInfo(String gatewayUuid) throws JSONException, MqttException {
        JSONObject result = MqttJSONManager.getBaseJSON(MqttCmd.ALL_DEV_SIMPLE);
        return devicePublish(gatewayUuid, result);
    }

    /**
     * 编号:2019,获取网关场景信息
     */
    private static boolean getGatewayScene(String gatewayUuid) throws JSONException, MqttException {
        JSONObject result = MqttJSONManager.getBaseJSON(MqttCmd.GET_SCENE);
        return devicePublish(gatewayUuid, result);
    }

    /**
     * 编号:2022,获取定时任务
     */
    private static boolean getGatewayTimer(String gatewayUuid) throws JSONException, MqttException {
        JSONObject result = MqttJSONManager.getBaseJSON(MqttCmd.GET_TIMER);
        return devicePublish(gatewayUuid, result);
    }

    /**
     * 编号:2025,获取联动信息
     */
    private static boolean getGatewayLinkage(String gatewayUuid) throws JSONException, MqttException {
        JSONObject result = MqttJSONManager.getBaseJSON(MqttCmd.GET_LINKAGE);
        return devicePublish(gatewayUuid, result);
    }

    /**
     * 编号:1008,查询wifi插座状态
     */
    private static boolean getWifiSocketStatus(String wifiSocketUuid) throws JSONException, MqttException {
        JSONObject result = MqttJSONManager.getBaseJSON(MqttCmd.WIFI_DEVICE_CHANGED);
        return irPublish(wifiSocketUuid, result);
    }

    /**
     * When the client is down, this starts a reconnect and returns false with nothing queued, so
     * the caller must send again later. While a first connect is still running, reconnect finds
     * the client in connecting and does nothing, so the call simply returns false.
     */
    private static boolean devicePublish(String gatewayUUid, JSONObject json) throws MqttException, JSONException {
        //判断是否连接,若否,则重新连接
        if (!deviceMqtt.isConnected()) {
            reconnect();
            return false;
        }
        // This writes into the caller's JSON object, so the object passed in also carries the uuid
        // afterwards.
        json.put(KEY_UUID, gatewayUUid);
        // QoS 2 and not retained; getBytes uses the platform charset, which on Android is UTF-8.
        deviceMqtt.publish(TOPIC_DEVICE + gatewayUUid + TOPIC_TODEV, json.toString().getBytes(), 2, false);
        return true;
    }

    private static boolean irPublish(String irRemoteUuid, JSONObject json) throws MqttException, JSONException {
        // Same rule as devicePublish, but for the IR client; a false result means nothing was
        // sent.
        if (!irMqtt.isConnected()) {
            reconnect();
            return false;
        }
        json.put(KEY_UUID, irRemoteUuid);
        irMqtt.publish(TOPIC_IR + irRemoteUuid + TOPIC_TODEV, json.toString().getBytes(), 2, false);
        // Logs the full payload of every IR-side publish.
        LogUtil.d("plue_ir", "todev-----" + json.toString());
        return true;
    }

    /**
     * 网关升级
     */
    public static boolean upgradeGateway(String gatewayUuid, String url, String md5) throws JSONException, MqttException {
        // The URL and md5 go into the JSON built by MqttJSONManager; the result is false if the
        // device client is down.
        JSONObject jsonObject = MqttJSONManager.getUpgradeGatewayJSON(url, md5);
        return devicePublish(gatewayUuid, jsonObject);
    }

    /**
     * 删除网关
     */
    public static boolean deleteGateway(String gatewayUuid) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getDeleteGatewayJSON();
        return devicePublish(gatewayUuid, jsonObject);
    }

    /**
     * 局域网扫描
     */
    public static boolean scanLAN(String gatewayUuid, int time) throws JSONException, MqttException {
        // The time value goes into the scan JSON; its unit is set by MqttJSONManager.
        JSONObject jsonObject = MqttJSONManager.getLANScanJSON(time);
        return devicePublish(gatewayUuid, jsonObject);
    }

    /**
     * 设备控制操作
     *
     * @return -1是异常, 0是其他原因控制失败, 1控制成功, 2电灯等灯已关闭, 3电灯等灯已打开, 4门以锁, 5设备不在线, 6网关不在线〕
     */
    public static OperateResult operate(DeviceOperate operate) {
        // The checks below return before anything is published; only a request that passes them
        // reaches devicePublish.
        BaseDevice device = operate.getDevice();

        String deviceType = device.getType();
        // A door_lock_1 device is checked only against its gateway's software version; the state
        // checks in the else branch are skipped for it.
        if ("door_lock_1".equals(deviceType)) {
            //判断设备是否支持直接设置门锁状态
            if (!GatewayManager.canOperateDoor(device.getGateway().getSoftwareVer())) {
                return new OperateResult(OperateResult.GW_VERSION_LOW);
            }
        } else {
            // A dangerous sensor cannot be switched off (operate 0); the command is refused
            // without publishing.
            if (DeviceManager.isDangerousSensor(deviceType) && operate.getOperate() == 0) {
                return new OperateResult(OperateResult.CANT_CLOSE_FOR_SECURITY);
            }
            if ("door_lock_1".equals(deviceType) && operate.getOperate() == 0) {
                return new OperateResult(OperateResult.CANT_CLOSE_DOOR_LOCK);
            }
            // Example: a light with value 1 asked to open (operate 1) returns ALREADY_OPEN and
            // nothing is sent. Curtains are exempt, so a curtain command is always published.
            if (!"curtain".equals(deviceType) && operate.getOperate() == 1 && device.getValue() == 1) {
                return new OperateResult(OperateResult.ALREADY_OPEN);
            }
            if (!"curtain".equals(deviceType) && operate.getOperate() == 0 && device.getValue() == 0) {
                return new OperateResult(OperateResult.ALREADY_CLOSE);
            }
        }

        try {
            // A false result means the client was down and nothing was sent; that case becomes
            // MQTT_EXCEPTION below.
            boolean isSuccess = devicePublish(device.getGateway().getUuid(), MqttJSONManager.getOperateJSON(operate));
            if (isSuccess) {
                // For a door, a device list request follows at once; its boolean result is
                // ignored.
                if ("door".equals(deviceType)) {
                    //门状态改变后直接获取网关子设备信息
                    getGatewayDeviceInfo(device.getGateway().getUuid());
                } else if ("door_lock_1".equals(deviceType)) { //门锁起初直接设置为1,在5秒后设置为0
                    // The lock shows as 1 at once, and a new java.util.Timer sets it back to 0
                    // after 5000 ms on its own thread, posting the same event message both times.
                    device.setValue(1);
                    EventMessage eventMessage = new EventMessage("DEVICE_STATUS_CHANGE");
                    eventMessage.set("mac", device.getMac());
                    EventBus.getDefault().post(eventMessage);
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            device.setValue(0);
                            EventBus.getDefault().post(eventMessage);
                        }
                    }, 5000);
                } else {
                    // The online checks run only after the command has been published, so an
                    // offline device still gets the message and the result tells the caller why it
                    // may not act.
                    if (!device.isOnline()) {
                        return new OperateResult(OperateResult.OFFLINE);
                    } else if (!device.getGateway().isOnline()) {
                        return new OperateResult(OperateResult.GATEWAY_OFFLINE);
                    }
                }
                return new OperateResult(OperateResult.SUCCESS);
            } else {
                return new OperateResult(OperateResult.MQTT_EXCEPTION);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(OperateResult.EXCEPTION);
        }
    }

    /**
     * 控制设备,不会先校验设备的状态
     */
    public static OperateResult operate(BaseDevice device, MqttOperate... operates) {
        try {
            // No state checks are made; the operate list is packed into one JSON message for the
            // device's gateway.
            boolean isSuccess = devicePublish(device.getGateway().getUuid(), MqttJSONManager.getOperateJSON(device, operates));
            if (isSuccess) {
                // Online status is checked only after publishing; a device offline (0) gives
                // OFFLINE even though the message was sent.
                if (device.getOnline() == 0) {
                    return new OperateResult(OperateResult.OFFLINE);
                } else if (device.getGateway().getOnline() == 0) {
                    return new OperateResult(OperateResult.GATEWAY_OFFLINE);
                } else {
                    return new OperateResult(OperateResult.SUCCESS);
                }

            } else {
                return new OperateResult(OperateResult.MQTT_EXCEPTION);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(OperateResult.EXCEPTION);
        }
    }

    /**
     * wifi设备控制操作
     *
     * @return -1是异常, 0是其他原因控制失败, 1控制成功, 5设备不在线
     */
    public static OperateResult operate(WifiDeviceOperate operate) {
        WifiDevice wifiDevice = operate.getWifiDevice();
        try {
            // Wifi devices are reached through the IR client on the device's own uuid topic, not
            // through a gateway.
            boolean isSuccess = irPublish(wifiDevice.getUuid(), MqttJSONManager.getOperateJSON(operate));
            if (isSuccess) {
                if (wifiDevice.getOnline() == 0) {
                    return new OperateResult(OperateResult.OFFLINE);
                } else {
                    return new OperateResult(OperateResult.SUCCESS);
                }
            } else {
                return new OperateResult(OperateResult.MQTT_EXCEPTION);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(OperateResult.EXCEPTION);
        }
    }

    /**
     * 红外遥控设备控制操作
     *
     * @return -1是异常, 0是其他原因控制失败, 1控制成功, 8红外遥控不在线, 9没学习,没有code
     */
    public static OperateResult operate(IrDeviceOperate operate) {
        IrRemote irRemote = operate.getIrRemote();

        // TextUtils.isEmpty is true for null or "", so an unlearned key returns IR_CODE_NULL
        // without publishing.
        if (TextUtils.isEmpty(operate.getCode())) {//判断是否有code,是否学习了遥控器控制
            return new OperateResult(OperateResult.IR_CODE_NULL); //没学习,没有code
        }
        try {
            boolean isSuccess = irPublish(irRemote.getUuid(), MqttJSONManager.getOperateJSON(operate));
            if (isSuccess) {
                // An offline remote (getOnline() == 0) gives YK_OFFLINE after the code has already
                // been sent.
                if (irRemote.getOnline() == 0) {
                    return new OperateResult(OperateResult.YK_OFFLINE);
                } else {
                    return new OperateResult(OperateResult.SUCCESS);
                }
            } else {
                return new OperateResult(OperateResult.MQTT_EXCEPTION);
            }

        } catch (Exception e) {
            return new OperateResult(OperateResult.EXCEPTION);
        }
    }

    /**
     * 红外遥控-学习按键数据
     */
    public static boolean irRemoteLearn(IrRemote irRemote) throws JSONException, MqttException {
        JSONObject json = MqttJSONManager.getIrLearnJSON(irRemote);
        return irPublish(irRemote.getUuid(), json);
    }

    /**
     * 红外遥控-红外遥控匹配状态
     */
    public static boolean irRemoteMatch(IrRemote irRemote) throws JSONException, MqttException {
        // A null remote returns false before any JSON is built or sent.
        if (irRemote == null) {
            return false;
        }
        JSONObject json = MqttJSONManager.getIrMatchJSON(irRemote);
        return irPublish(irRemote.getUuid(), json);
    }

    /**
     * 红外遥控-设置红外遥控停止学习按键数据
     * <p>
     * 和开始学习是一个逆过程
     */
    public static boolean irRemoteStopLearn(IrRemote irRemote) throws JSONException, MqttException {
        // Sent to the remote's own uuid topic on the IR client, the same way as the learn request.
        JSONObject json = MqttJSONManager.getIrStopLearnJSON(irRemote);
        return irPublish(irRemote.getUuid(), json);
    }

    /**
     * 红外遥控升级
     */
    public static boolean irRemoteUpgrade(IrRemote irRemote, String url) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getIrUpgradeJSON(url);
        return irPublish(irRemote.getUuid(), jsonObject);
    }

    /**
     * wifi插座升级
     */
    public static boolean wifiSocketUpgrade(WifiSocket wifiSocket, String url) throws JSONException, MqttException {
        // The IR upgrade JSON builder is reused for sockets; the message goes to the socket's own
        // uuid topic on the IR client.
        JSONObject jsonObject = MqttJSONManager.getIrUpgradeJSON(url);
        return irPublish(wifiSocket.getUuid(), jsonObject);
    }

    /**
     * 删除设备
     */
    public static boolean deleteDevice(BaseDevice device) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getDeleteDevJSON(device);
        // The delete request goes to the device's gateway, so the device must have a gateway set.
        return devicePublish(device.getGateway().getUuid(), jsonObject);
    }

    /**
     * 删除wifi插座定时任务
     */
    public static boolean deleteTimer(WifiSocketTimer wifiSocketTimer) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getDeleteTimerJSON(wifiSocketTimer);
        // Timer deletes for wifi sockets go through the IR client, to the uuid of the timer's
        // socket.
        return irPublish(wifiSocketTimer.getWifiSocket().getUuid(), jsonObject);
    }

    /**
     * 新建场景定时任务
     */
    public static boolean addTimer(String gatewayUuid, int sceneId, String time, String days) throws JSONException, MqttException {
        // The scene id, time and days go into one JSON message for the given gateway.
        JSONObject jsonObject = MqttJSONManager.getAddSceneTimerJSON(sceneId, time, days);
        return devicePublish(gatewayUuid, jsonObject);
    }

    /**
     * 编辑定时任务
     */
    public static boolean editTimer(String gatewayUuid, int timerId, int status) throws JSONException, MqttException {
        return devicePublish(gatewayUuid, MqttJSONManager.getEditTimerJSON(timerId, status));
    }

    /**
     * 添加wifi插座定时
     */
    public static boolean addTimer(WifiSocketTimer wifiSocketTimer) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getAddDevTimerJSON(wifiSocketTimer.getTime(), wifiSocketTimer.getValue());
        // Only the timer's time and value are sent; the socket uuid comes from the timer's socket.
        return irPublish(wifiSocketTimer.getWifiSocket().getUuid(), jsonObject);
    }

    /**
     * 添加设备定时
     */
    public static boolean addTimer(DeviceOperate deviceOperate, String time, String days) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getAddDevTimerJSON(deviceOperate, time, days);
        // The gateway is taken from the operated device, so the device must have a gateway set.
        return devicePublish(deviceOperate.getDevice().getGateway().getUuid(), jsonObject);
    }

    /**
     * 添加红外遥控设备的定时器
     */
    public static boolean addTimer(String gatewayUuid, IrDeviceOperate irDeviceOperate, String time, String days) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getAddIrTimerJSON(irDeviceOperate, time, days);
        return devicePublish(gatewayUuid, jsonObject);
    }

    /**
     * 编辑红外遥控设备的定时器
     */
    public static boolean editTimer(IrDeviceOperate irDeviceOperate, String time, String days, int status) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getEditIrTimerJSON(irDeviceOperate, time, days, status);
        // The target uuid comes from the IR remote behind the operate's IR device.
        return devicePublish(irDeviceOperate.getIrDevice().getIrRemote().getUuid(), jsonObject);
    }

    /**
     * 删除设备的定时器
     */
    public static boolean deleteTimer(com.fenrevia.puleysmart.model.Timer timer) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getDeleteDevTimerJSON(timer);
        // The timer's own uuid is used as the target uuid and topic.
        return devicePublish(timer.getUuid(), jsonObject);
    }

    /**
     * 删除设备的联动
     */
    public static boolean deleteLinkage(Linkage linkage) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getDeleteLinkageJSON(linkage);
        // The linkage's own uuid is used as the target uuid and topic, as in addLinkage.
        return devicePublish(linkage.getUuid(), jsonObject);
    }

    /**
     * 重启网关
     */
    public static boolean restartGateway(String gatewayUuid) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getRestartGatewayJSON();
        return devicePublish(gatewayUuid, jsonObject);
    }

    /**
     * 编辑按键
     */
    public static boolean editKey(Key key, Object value, int keyNum) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getEditKeyJSON(key, value, keyNum);
        return devicePublish(key.getGateway().getUuid(), jsonObject);
    }

    /**
     * 设置网关组网状态
     */
    public static boolean networking(Gateway gateway, int status) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getNetworkingJSON(status);
        // The status value goes into the JSON unchanged; its meaning is set by MqttJSONManager and
        // the gateway.
        return devicePublish(gateway.getUuid(), jsonObject);
    }

    /**
     * 新增联动
     */
    public static boolean addLinkage(Linkage linkage) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getAddLinkageJSON(linkage);
        return devicePublish(linkage.getUuid(), jsonObject);
    }

    /**
     * 创建场景
     */
    public static boolean addScene(String sceneName, int pic, Scene scene) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getAddSceneJSON(sceneName, pic, scene);
        // The scene's own uuid picks the target topic, as in executeScene and deleteScene.
        return devicePublish(scene.getUuid(), jsonObject);
    }

    /**
     * 执行场景
     */
    public static boolean executeScene(Scene scene) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getExecuteSceneJSON(scene);
        return devicePublish(scene.getUuid(), jsonObject);
    }

    /**
     * 删除场景
     */
    public static boolean deleteScene(Scene scene) throws JSONException, MqttException {
        JSONObject jsonObject = MqttJSONManager.getDeleteSceneJSON(scene);
        return devicePublish(scene.getUuid(), jsonObject);
    }

    /**
     * 添加门禁报警用户信息
     */
    public static boolean addDoorAlertUser(String uuid, String userId, String name) throws JSONException, UnsupportedEncodingException, MqttException {
        // The JSON builder can throw UnsupportedEncodingException, which is passed on to the
        // caller.
        JSONObject json = MqttJSONManager.getAddDoorAlertUser(userId, name);
        return devicePublish(uuid, json);
    }

}
