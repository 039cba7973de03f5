/*
 * Stand-in for the RF gateways (devices): plain gateways that let the app's MQTT code run, answering
 * from what they keep. It runs in the cloud stand-in's process (CloudServer.main starts it) and
 * connects to the device broker (setting puleysmart.device.server, default tcp://127.0.0.1:61613).
 *
 * Every gateway the cloud holds in a family is one stand-in gateway: it takes what the app sends on
 * 2017/rf/<uuid>/todev (one subscription 2017/rf/+/todev; other uuids are left to their own cloud) and
 * answers on 2017/rf/<uuid>/toapp, echoing the request's seq. Its status 1001 (online, mac, fw_ver)
 * is published retained, so an app gets it when it subscribes. It keeps its sub-devices' states (the
 * cloud's device records), and the scenes, timers and linkages the app gives it.
 *   1001 -> 1001 status            1005 -> {"sensor_data":[{mac,dev_type,online,<channel keys>}]} (a channel each)
 *   2001 set_dat -> {"res":0|-1}, then 1012 {"sensor_data":{mac,dev_type,<new values>}} (lock -> door_value,
 *        and the cloud gets the lock's record of the opening; para_read -> 2005 with power, current, voltage)
 *   2004 sensor_remove -> {"remove_res":"0","mac"}   2016 -> res (scene kept with a new scene_id)
 *   2017 -> res, each device of the scene set as by 2001   2018/2021/2024 -> {"remove_res":0|-1,<id>}
 *   2020 -> res (timer_id, status 1)   2023 {timer_id,status} -> res   2026 -> res (-2: name taken)
 *   2019/2022/2025 -> {"scene_dat"|"timer_dat"|"linkage_set":[kept entries]}, pushed again after a change
 *   3000 -> {"res":1}   3001 -> {"res":0}, the gateway leaves its family at the cloud
 *   3002 {ota_info:{url,md5}} -> {"res":0|-1|-2}, then the cloud's "gateway" firmware of that url and md5
 *        becomes fw_ver (1001 again); -2: no such firmware
 *   4003 -> {"res":0}   5001 {duration} -> 5001, join mode for duration seconds
 * A sub-device waiting to join (as if its pairing button were pressed) is a message {"mac","dev_type"[,"name"]}
 * on standin/rf/<uuid>/pair; in join mode the gateway pairs it: the cloud gets its channels, the app
 * 2003 {"sensor_add_res":mac} and 2007 {"res":0,"sensor_info":{name,mac,dev_type}}.
 * A sensor alarms (as if it sensed smoke, motion...) on a message {"mac"} on standin/rf/<uuid>/alarm: the app
 * gets 1012 {"sensor_data":{mac,dev_type,<alarm key>:1}} and the cloud an alert of the gateway's family.
 * A sub-device that loses its power is a message {"mac"} on standin/rf/<uuid>/unplug: the gateway reports it
 * offline (1012 {mac,dev_type,online:0}; online 0 in 1005) and it takes no more commands (res -1).
 * The cloud's pushes to a user (toUser) go out on this connection too.
 */
package cloudstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GatewayStandIn {

    static final String FIRMWARE = "v1.2.0";
    static final List<String> HEADER = Arrays.asList("cmd", "model", "seq", "time", "uid", "uuid");

    static class Gw {
        String uuid, mac, fw = FIRMWARE;
        /** sub-device mac -> its values */
        Map<String, JsonObject> states = new HashMap<>();
        List<JsonObject> scenes = new ArrayList<>(), timers = new ArrayList<>(), linkages = new ArrayList<>(), waiting = new ArrayList<>();
        long joinUntil;
        boolean upgrading;
    }

    /** Everything below runs on this one thread. */
    static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    static final Map<String, Gw> gws = new LinkedHashMap<>();
    static MqttClient client;
    static int nextId = 1;

    public static void start() {
        try {
            client = new MqttClient(System.getProperty("puleysmart.device.server", "tcp://127.0.0.1:61613"),
                    "gateway-stand-in-" + UUID.randomUUID(), new MemoryPersistence());
            client.setTimeToWait(3000);
            client.setCallback(new MqttCallbackExtended() {
                public void connectComplete(boolean reconnect, String serverURI) {
                    worker.execute(() -> {
                        subscribe("standin/rf/+/pair");
                        subscribe("standin/rf/+/alarm");
                        subscribe("standin/rf/+/unplug");
                        subscribe("2017/rf/+/todev");
                    });
                }

                public void connectionLost(Throwable cause) {
                    System.out.println("[gateways] connection lost: " + cause);
                }

                public void messageArrived(String topic, MqttMessage message) {
                    String text = new String(message.getPayload(), StandardCharsets.UTF_8);
                    worker.execute(() -> onMessage(topic, text));
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            client.connect(options);
            worker.scheduleWithFixedDelay(GatewayStandIn::poll, 0, 200, TimeUnit.MILLISECONDS);
            System.out.println("[gateways] on " + client.getServerURI());
        } catch (Exception e) {
            System.out.println("[gateways] not started: " + e);
        }
    }

    /** A push of the cloud to one user's phones (2017/user/<uid>), out before the cloud's answer to the request. */
    public static void toUser(int uid, JsonObject message) {
        publish("2017/user/" + uid, message, false);
    }

    /** The stand-in of a gateway the cloud holds in a family (null for any other); a new one announces itself. */
    static Gw gateway(String uuid) {
        Gw g = gws.get(uuid);
        if (g == null && CloudServer.gatewayUuids().contains(uuid)) {
            g = new Gw();
            g.uuid = uuid;
            g.mac = String.format("%012X", uuid.hashCode() & 0xffffffffL);
            gws.put(uuid, g);
            CloudServer.reportGateway(uuid, g.mac, g.fw, 1);
            status(g);
        }
        return g;
    }

    /** Gateways join and leave as the cloud's families take and drop them. */
    static void poll() {
        List<String> held = CloudServer.gatewayUuids();
        held.forEach(GatewayStandIn::gateway);
        for (String uuid : new ArrayList<>(gws.keySet())) {
            if (!held.contains(uuid)) {
                gws.remove(uuid);
                publish("2017/rf/" + uuid + "/toapp", null, true);
            }
        }
    }

    static void onMessage(String topic, String text) {
        String[] parts = topic.split("/");
        Gw g = parts.length == 4 ? gateway(parts[2]) : null;
        if (g == null) {
            return;
        }
        try {
            JsonObject m = new JsonParser().parse(text).getAsJsonObject();
            if ("pair".equals(parts[3])) {
                g.waiting.add(m);
                pairWaiting(g);
                return;
            }
            if ("alarm".equals(parts[3])) {
                alarm(g, m.get("mac").getAsString());
                return;
            }
            if ("unplug".equals(parts[3])) {
                JsonObject off = new JsonObject();
                off.add("mac", m.get("mac"));
                off.addProperty("dev_type", devType(g, m.get("mac").getAsString()));
                off.addProperty("online", 0);
                state(g, m.get("mac").getAsString()).addProperty("online", 0);
                JsonObject r = new JsonObject();
                r.add("sensor_data", off);
                reply(g, 1012, 0, r);
                return;
            }
            System.out.println("[gateways] " + g.uuid + " <- " + text);
            handle(g, m.get("cmd").getAsInt(), m.has("seq") ? m.get("seq").getAsInt() : 0, m);
        } catch (RuntimeException e) {
            System.out.println("[gateways] bad message " + text + ": " + e);
        }
    }

    static void handle(Gw g, int cmd, int seq, JsonObject m) {
        JsonObject r = new JsonObject();
        switch (cmd) {
            case 1001: status(g); return;
            case 1005: r.add("sensor_data", deviceList(g)); break;
            case 2001: {
                boolean known = set(g, m.getAsJsonObject("set_dat"));
                r.addProperty("res", known ? 0 : -1);
                reply(g, cmd, seq, r);
                if (known) {
                    if (m.getAsJsonObject("set_dat").has("lock")) {
                        // the lock's frame of an opening from the network (7E, type 0808 at 14..17), kept before the lock reports
                        CloudServer.addLockRecord(m.getAsJsonObject("set_dat").get("mac").getAsString(), "7E000000000000080800000000000000");
                    }
                    report(g, m.getAsJsonObject("set_dat"), seq);
                }
                return;
            }
            case 2004: {
                String mac = m.getAsJsonObject("sensor_remove").get("mac").getAsString();
                CloudServer.removeDevice(g.uuid, mac);
                g.states.remove(mac);
                r.addProperty("remove_res", "0");
                r.addProperty("mac", mac);
                break;
            }
            case 2016: add(g, g.scenes, "scene_id", m); r.addProperty("res", 0); break;
            case 2017: {
                JsonObject scene = find(g.scenes, "scene_id", m);
                r.addProperty("res", scene == null ? -1 : 0);
                reply(g, cmd, seq, r);
                for (JsonElement e : scene == null ? new JsonArray() : scene.getAsJsonArray("set_dat")) {
                    if (!e.getAsJsonObject().has("ir_id") && set(g, e.getAsJsonObject())) {
                        report(g, e.getAsJsonObject(), seq);
                    }
                }
                return;
            }
            case 2018: remove(g, g.scenes, "scene_id", m, r); break;
            case 2019: r.add("scene_dat", array(g.scenes)); break;
            case 2020: add(g, g.timers, "timer_id", m); r.addProperty("res", 0); break;
            case 2021: remove(g, g.timers, "timer_id", m, r); break;
            case 2022: r.add("timer_dat", array(g.timers)); break;
            case 2023: {
                JsonObject timer = find(g.timers, "timer_id", m);
                if (timer != null) {
                    timer.add("status", m.get("status"));
                    changed(g, 2022);
                }
                r.addProperty("res", timer == null ? -1 : 0);
                break;
            }
            case 2024: remove(g, g.linkages, "linkage_id", m, r); break;
            case 2025: r.add("linkage_set", array(g.linkages)); break;
            case 2026: {
                boolean taken = false;
                for (JsonObject l : g.linkages) {
                    taken |= l.get("linkage_name").equals(m.get("linkage_name"));
                }
                if (!taken) {
                    add(g, g.linkages, "linkage_id", m);
                }
                r.addProperty("res", taken ? -2 : 0);
                break;
            }
            case 3000: r.addProperty("res", 1); break;
            case 3001: {
                r.addProperty("res", 0);
                Map<String, String> q = new HashMap<>();
                q.put("uuid", g.uuid);
                synchronized (CloudServer.lock) {
                    CloudServer.route("gateway/delete", q);
                }
                reply(g, cmd, seq, r);
                poll();
                return;
            }
            case 3002: {
                JsonObject ota = m.getAsJsonObject("ota_info");
                String fw;
                synchronized (CloudServer.lock) {
                    fw = CloudServer.gatewayFirmware(ota.get("url").getAsString(), ota.get("md5").getAsString());
                }
                r.addProperty("res", g.upgrading ? -1 : fw == null ? -2 : 0);
                if (!g.upgrading && fw != null) {
                    g.upgrading = true;
                    worker.schedule(() -> upgraded(g, fw), 1, TimeUnit.SECONDS);
                }
                break;
            }
            case 4003: r.addProperty("res", 0); break;
            case 5001: {
                g.joinUntil = System.currentTimeMillis() + (m.has("duration") ? m.get("duration").getAsInt() : 60) * 1000L;
                reply(g, cmd, seq, r);
                pairWaiting(g);
                return;
            }
            default: return;
        }
        reply(g, cmd, seq, r);
    }

    // ---------------- status and firmware ----------------

    static void status(Gw g) {
        JsonObject r = header(g, 1001, 0);
        r.addProperty("online", 1);
        JsonObject para = new JsonObject();
        para.addProperty("mac", g.mac);
        para.addProperty("fw_ver", g.fw);
        r.add("gw_para", para);
        publish("2017/rf/" + g.uuid + "/toapp", r, true);
    }

    /** The upgrade is done: the firmware downloaded runs now. */
    static void upgraded(Gw g, String version) {
        g.upgrading = false;
        g.fw = "v" + version.replaceFirst("^v", "");
        CloudServer.reportGateway(g.uuid, null, g.fw, 1);
        status(g);
    }

    // ---------------- sub-devices ----------------

    /** The keys one channel of a device reports. */
    static String[] keys(String type, int index) {
        switch (type) {
            case "light_sw_2": case "light_sw_3": return new String[]{index == 0 ? "switch" : "switch_" + index};
            case "light_sw_1": return new String[]{"switch"};
            case "power_sw": return new String[]{"power_switch"};
            case "door_lock_1": return new String[]{"door_value"};
            case "curtain": return new String[]{"touch", "touch_1"};
            case "energy_sw": return new String[]{"relay", "key_enable", "switch_attr"};
            case "pir": return new String[]{"work_status", "pir_value"};
            case "door": return new String[]{"alert", "door_value"};
            case "gas": case "smoke": case "water": return new String[]{type + "_value"};
            default: return new String[]{"alert"};
        }
    }

    static JsonObject state(Gw g, String mac) {
        return g.states.computeIfAbsent(mac, k -> new JsonObject());
    }

    static JsonArray deviceList(Gw g) {
        JsonArray a = new JsonArray();
        synchronized (CloudServer.lock) {
            for (CloudServer.DeviceRec d : CloudServer.devices) {
                if (!d.gatewayUuid.equals(g.uuid)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("mac", d.mac);
                o.addProperty("dev_type", d.devType);
                o.addProperty("online", state(g, d.mac).has("online") ? 0 : 1);
                for (String key : keys(d.devType, d.index)) {
                    JsonElement v = state(g, d.mac).get(key);
                    o.addProperty(key, v == null ? 0 : v.getAsInt());
                }
                a.add(o);
            }
        }
        return a;
    }

    static String devType(Gw g, String mac) {
        synchronized (CloudServer.lock) {
            for (CloudServer.DeviceRec d : CloudServer.devices) {
                if (d.gatewayUuid.equals(g.uuid) && d.mac.equals(mac)) {
                    return d.devType;
                }
            }
        }
        return "";
    }

    /** Applies a set_dat to the device it names; false for a device this gateway does not have. */
    static boolean set(Gw g, JsonObject setDat) {
        String mac = setDat.get("mac").getAsString();
        boolean known = false;
        synchronized (CloudServer.lock) {
            for (CloudServer.DeviceRec d : CloudServer.devices) {
                known |= d.gatewayUuid.equals(g.uuid) && d.mac.equals(mac);
            }
        }
        known &= !state(g, mac).has("online");
        if (known) {
            for (Map.Entry<String, JsonElement> e : setDat.entrySet()) {
                if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isNumber()) {
                    state(g, mac).addProperty("lock".equals(e.getKey()) ? "door_value" : e.getKey(), e.getValue().getAsInt());
                }
            }
        }
        return known;
    }

    /** The device's new values after a command: 1012, or 2005 with the meter reading and all its state. */
    static void report(Gw g, JsonObject setDat, int seq) {
        String mac = setDat.get("mac").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("mac", mac);
        data.addProperty("dev_type", setDat.get("dev_type").getAsString());
        for (String key : setDat.keySet()) {
            String k = "lock".equals(key) ? "door_value" : key;
            if (state(g, mac).has(k) && !"para_read".equals(k)) {
                data.add(k, state(g, mac).get(k));
            }
        }
        JsonObject r = new JsonObject();
        if (setDat.has("para_read")) {
            for (String key : keys(setDat.get("dev_type").getAsString(), 0)) {
                data.addProperty(key, state(g, mac).has(key) ? state(g, mac).get(key).getAsInt() : 0);
            }
            boolean on = state(g, mac).has("relay") && state(g, mac).get("relay").getAsInt() == 1;
            data.addProperty("voltage", "220.0");
            data.addProperty("current", on ? "0.45" : "0.00");
            data.addProperty("power", on ? "99.0" : "0.0");
            r.add("sensor_data", data);
            reply(g, 2005, seq, r);
        } else {
            r.add("sensor_data", data);
            reply(g, 1012, seq, r);
        }
    }

    /** A sensor alarms: its alarm key (the last of its keys) is 1 in a 1012, and the cloud keeps an alert. */
    static void alarm(Gw g, String mac) {
        String type = devType(g, mac);
        if (type.isEmpty()) {
            return;
        }
        String[] keys = keys(type, 0);
        JsonObject data = new JsonObject();
        data.addProperty("mac", mac);
        data.addProperty("dev_type", type);
        data.addProperty(keys[keys.length - 1], 1);
        JsonObject r = new JsonObject();
        r.add("sensor_data", data);
        CloudServer.addAlert(mac, type);
        reply(g, 1012, 0, r);
    }

    /** In join mode, each waiting device joins: one cloud record per channel. */
    static void pairWaiting(Gw g) {
        if (System.currentTimeMillis() > g.joinUntil) {
            return;
        }
        for (JsonObject dev : g.waiting) {
            String mac = dev.get("mac").getAsString(), type = dev.get("dev_type").getAsString();
            String name = dev.has("name") ? dev.get("name").getAsString() : type;
            int channels = "light_sw_3".equals(type) ? 3 : "light_sw_2".equals(type) ? 2 : 1;
            for (int i = 0; i < channels; i++) {
                CloudServer.addDevice(g.uuid, mac, i, type, channels > 1 ? name + (i + 1) : name);
            }
            JsonObject added = new JsonObject();
            added.addProperty("sensor_add_res", mac);
            reply(g, 2003, 0, added);
            JsonObject info = new JsonObject();
            info.addProperty("name", name);
            info.addProperty("mac", mac);
            info.addProperty("dev_type", type);
            JsonObject r = new JsonObject();
            r.addProperty("res", 0);
            r.add("sensor_info", info);
            reply(g, 2007, 0, r);
        }
        g.waiting.clear();
    }

    // ---------------- scenes, timers, linkages ----------------

    static int listCmd(String idKey) {
        return "scene_id".equals(idKey) ? 2019 : "timer_id".equals(idKey) ? 2022 : 2025;
    }

    static void add(Gw g, List<JsonObject> list, String idKey, JsonObject m) {
        JsonObject entry = new JsonObject();
        for (Map.Entry<String, JsonElement> e : m.entrySet()) {
            if (!HEADER.contains(e.getKey())) {
                entry.add(e.getKey(), e.getValue());
            }
        }
        entry.addProperty(idKey, nextId++);
        if ("timer_id".equals(idKey) && !entry.has("status")) {
            entry.addProperty("status", 1);
        }
        list.add(entry);
        changed(g, listCmd(idKey));
    }

    static JsonObject find(List<JsonObject> list, String idKey, JsonObject m) {
        for (JsonObject o : list) {
            if (m.has(idKey) && o.get(idKey).getAsInt() == m.get(idKey).getAsInt()) {
                return o;
            }
        }
        return null;
    }

    static void remove(Gw g, List<JsonObject> list, String idKey, JsonObject m, JsonObject r) {
        JsonObject o = find(list, idKey, m);
        list.remove(o);
        r.addProperty("remove_res", o == null ? -1 : 0);
        r.add(idKey, m.get(idKey));
        if (o != null) {
            changed(g, listCmd(idKey));
        }
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** After a change every app holding the gateway gets the list again (after the command's answer). */
    static void changed(Gw g, int listCmd) {
        worker.schedule(() -> handle(g, listCmd, 0, new JsonObject()), 100, TimeUnit.MILLISECONDS);
    }

    // ---------------- MQTT ----------------

    static JsonObject header(Gw g, int cmd, int seq) {
        JsonObject r = new JsonObject();
        r.addProperty("cmd", cmd);
        r.addProperty("uuid", g.uuid);
        r.addProperty("seq", seq);
        r.addProperty("time", System.currentTimeMillis() / 1000);
        return r;
    }

    static void reply(Gw g, int cmd, int seq, JsonObject body) {
        JsonObject r = header(g, cmd, seq);
        body.entrySet().forEach(e -> r.add(e.getKey(), e.getValue()));
        publish("2017/rf/" + g.uuid + "/toapp", r, false);
    }

    static void publish(String topic, JsonObject message, boolean retained) {
        try {
            byte[] payload = message == null ? new byte[0] : message.toString().getBytes(StandardCharsets.UTF_8);
            client.publish(topic, payload, retained ? 1 : 2, retained);
        } catch (Exception e) {
            System.out.println("[gateways] publish on " + topic + ": " + e);
        }
    }

    static void subscribe(String topic) {
        try {
            client.subscribe(topic, 2);
        } catch (Exception e) {
            System.out.println("[gateways] subscribe " + topic + ": " + e);
        }
    }
}
