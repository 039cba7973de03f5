/*
 * Stand-in for the IR remote centres and the Wi-Fi devices (sockets, air cleaners) of the families the cloud
 * stand-in holds: plain devices on the IR MQTT broker (puleysmart.ir.server, default tcp://127.0.0.1:1883).
 * Each listens on 2017/ir/<uuid>/todev and answers on 2017/ir/<uuid>/toapp as the app reads it
 * (MqttJSONManager.resolveIrJSON), from what it keeps: its power, firmware version, learn mode, switch and timers.
 *
 * A remote centre: 1012 with a code sends it (ack 1012, same record); 1012 IRSTART starts learning (type 2) or
 * matching (type 1): the next code pointed at it comes back as 1013 (learned) or 1014 (match), none within 15 s as
 * 1013 with an empty record; IRSTOP ends it. 3002 with the url of a published "ir_remote" firmware installs it:
 * res 0, then online again with the new fw_ver (res 1 for an unknown url).
 * A Wi-Fi device: 1008 reports its state; 1004 sets its switch ("status" or "data") and reports it; 1005/1007
 * add/remove a timer (res 0, or 1 for a timer it does not have).
 * Each device reports 1001 online (Wi-Fi devices with their type) when it first appears, and to the cloud; its
 * online state is a retained message, so an app that subscribes later learns it.
 *
 * What happens in front of a device, over HTTP on the cloud stand-in's port:
 *   dev/ir_beam?uuid=&code=     an original remote's key is pressed in front of the remote centre
 *   dev/ir_power?uuid=&online=  the device is unplugged (0: 1003 offline, answers nothing) or plugged in (1)
 */
package cloudstub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class IrStandIn {

    static class Dev {
        String uuid, mac, type, fwVer = "1.0";
        boolean wifi, on = true;
        int seq, status;
        /** learn mode: "2" learn, "1" match, null none */
        String learn;
        ScheduledFuture<?> learnTimeout;
        Set<Long> timers = new HashSet<>();
    }

    static final Map<String, Dev> devs = new HashMap<>();
    static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    static MqttClient mqtt;

    public static void start(HttpServer server) {
        server.createContext("/dev/ir_beam", ex -> control(ex, true));
        server.createContext("/dev/ir_power", ex -> control(ex, false));
        worker.scheduleWithFixedDelay(IrStandIn::scan, 0, 200, TimeUnit.MILLISECONDS);
    }

    /** Connects when needed and follows the devices the cloud holds. */
    static void scan() {
        try {
            if (mqtt == null || !mqtt.isConnected()) {
                mqtt = new MqttClient(System.getProperty("puleysmart.ir.server", "tcp://127.0.0.1:1883"),
                        "ir-stand-in-" + System.nanoTime(), new MemoryPersistence());
                mqtt.setCallback(new MqttCallback() {
                    public void connectionLost(Throwable cause) {
                    }

                    public void messageArrived(String topic, MqttMessage message) {
                        String body = new String(message.getPayload(), StandardCharsets.UTF_8);
                        worker.execute(() -> onCommand(topic.split("/")[2], body));
                    }

                    public void deliveryComplete(IMqttDeliveryToken token) {
                    }
                });
                MqttConnectOptions options = new MqttConnectOptions();
                options.setCleanSession(true);
                mqtt.connect(options);
                devs.clear();
            }
            Map<String, Dev> now = new HashMap<>();
            synchronized (CloudServer.lock) {
                for (CloudServer.RemoteRec r : CloudServer.remotes.values()) {
                    Dev d = new Dev();
                    d.uuid = r.uuid;
                    d.mac = r.mac;
                    now.put(r.uuid, d);
                }
                for (CloudServer.WifiRec w : CloudServer.wifiDevices.values()) {
                    Dev d = new Dev();
                    d.uuid = w.uuid;
                    d.type = w.type;
                    d.wifi = true;
                    now.put(w.uuid, d);
                }
            }
            for (Dev d : now.values()) {
                if (!devs.containsKey(d.uuid)) {
                    devs.put(d.uuid, d);
                    mqtt.subscribe("2017/ir/" + d.uuid + "/todev", 1);
                    online(d);
                }
            }
            for (String uuid : new HashSet<>(devs.keySet())) {
                if (!now.containsKey(uuid)) {
                    devs.remove(uuid);
                    mqtt.unsubscribe("2017/ir/" + uuid + "/todev");
                }
            }
        } catch (Exception e) {
            System.out.println("[ir] " + e);
        }
    }

    static void onCommand(String uuid, String body) {
        Dev d = devs.get(uuid);
        if (d == null || !d.on) {
            return;
        }
        JsonObject in = new JsonParser().parse(body).getAsJsonObject();
        int cmd = in.get("cmd").getAsInt();
        d.seq = in.has("seq") ? in.get("seq").getAsInt() : 0;
        System.out.println("[ir] " + uuid + " <- " + body);
        if (d.wifi) {
            onWifiCommand(d, cmd, in);
            return;
        }
        if (cmd == 3002) {
            upgrade(d, in.get("fw_ver").getAsString());
            return;
        }
        if (cmd != 1012) {
            return;
        }
        JsonObject data = in.getAsJsonObject("record_data");
        String record = data.get("record").getAsString();
        if ("IRSTART".equals(record)) {
            d.learn = data.has("type") ? data.get("type").getAsString() : "2";
            if (d.learnTimeout != null) {
                d.learnTimeout.cancel(false);
            }
            d.learnTimeout = worker.schedule(() -> learned(d, ""), 15, TimeUnit.SECONDS);
        } else if ("IRSTOP".equals(record)) {
            stopLearn(d);
        }
        send(d, record(d, 1012, record));
    }

    static void onWifiCommand(Dev d, int cmd, JsonObject in) {
        JsonObject out = new JsonObject();
        switch (cmd) {
            case 1004:
                String key = "wifi_socket".equals(d.type) ? "status" : "data";
                if (in.has(key)) {
                    d.status = in.get(key).getAsInt();
                }
                // fall through: report the state
            case 1008:
                out.addProperty("cmd", 1008);
                out.addProperty("type", d.type);
                out.addProperty("status", d.status);
                break;
            case 1005:
                d.timers.add(in.get("execute_time").getAsLong());
                out.addProperty("cmd", 1005);
                out.addProperty("res", 0);
                break;
            case 1007:
                out.addProperty("cmd", 1007);
                out.addProperty("res", d.timers.remove(in.get("execute_time").getAsLong()) ? 0 : 1);
                break;
            default:
                return;
        }
        out.addProperty("seq", d.seq);
        send(d, out);
    }

    static void upgrade(Dev d, String url) {
        String version = null;
        synchronized (CloudServer.lock) {
            for (CloudServer.VersionRec v : CloudServer.versions.getOrDefault("ir_remote", new ArrayList<>())) {
                if (v.url.equals(url)) {
                    version = v.name;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("cmd", 3002);
        out.addProperty("seq", d.seq);
        out.addProperty("res", version == null ? 1 : 0);
        send(d, out);
        if (version != null) {
            d.fwVer = version;
            online(d);
        }
    }

    static void learned(Dev d, String code) {
        if (d.learn == null) {
            return;
        }
        int cmd = "1".equals(d.learn) && !code.isEmpty() ? 1014 : 1013;
        stopLearn(d);
        send(d, record(d, cmd, code));
    }

    static void stopLearn(Dev d) {
        d.learn = null;
        if (d.learnTimeout != null) {
            d.learnTimeout.cancel(false);
            d.learnTimeout = null;
        }
    }

    static JsonObject record(Dev d, int cmd, String record) {
        JsonObject data = new JsonObject();
        data.addProperty("mac", d.mac);
        data.addProperty("record", record);
        JsonObject out = new JsonObject();
        out.addProperty("cmd", cmd);
        out.addProperty("model", "IR_Control");
        out.addProperty("seq", d.seq);
        out.add("record_data", data);
        return out;
    }

    /** 1001 online / 1003 offline, to the app and to the cloud. */
    static void online(Dev d) {
        JsonObject out = new JsonObject();
        out.addProperty("cmd", d.on ? 1001 : 1003);
        if (d.wifi) {
            out.addProperty("type", d.type);
        } else {
            out.addProperty("fw_ver", d.fwVer);
        }
        send(d, out, true);
        synchronized (CloudServer.lock) {
            if (d.wifi) {
                for (CloudServer.WifiRec w : CloudServer.wifiDevices.values()) {
                    if (w.uuid.equals(d.uuid)) {
                        w.online = d.on ? 1 : 0;
                    }
                }
            } else if (CloudServer.remoteByUuid(d.uuid) != null) {
                CloudServer.reportRemote(d.uuid, d.fwVer, d.on ? 1 : 0);
            }
        }
    }

    static void send(Dev d, JsonObject out) {
        send(d, out, false);
    }

    static void send(Dev d, JsonObject out, boolean retained) {
        out.addProperty("uuid", d.uuid);
        out.addProperty("time", System.currentTimeMillis() / 1000);
        try {
            mqtt.publish("2017/ir/" + d.uuid + "/toapp", out.toString().getBytes(StandardCharsets.UTF_8), 1, retained);
            System.out.println("[ir] " + d.uuid + " -> " + out);
        } catch (Exception e) {
            System.out.println("[ir] " + e);
        }
    }

    /** dev/ir_beam and dev/ir_power: what happens in front of a device. */
    static void control(HttpExchange ex, boolean beam) throws IOException {
        Map<String, String> q = CloudServer.parseQuery(ex.getRequestURI().getRawQuery());
        String error;
        try {
            error = worker.submit(() -> {
                Dev d = devs.get(q.get("uuid"));
                if (d == null) {
                    return "no such device";
                }
                if (beam) {
                    if (d.on) {
                        learned(d, q.getOrDefault("code", ""));
                    }
                } else if (d.on != "1".equals(q.get("online"))) {
                    d.on = !d.on;
                    stopLearn(d);
                    online(d);
                }
                return null;
            }).get();
        } catch (Exception e) {
            error = e.toString();
        }
        CloudServer.sendJson(ex, 200, CloudServer.envelope(error == null ? 1 : 0, error == null ? "ok" : error, null));
    }
}
