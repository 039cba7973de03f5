/*
 * Stand-in for the app's cloud HTTP API (the service behind NetManager.BASE_URL): a small working
 * server that keeps users, verify codes, families, members, rooms, gateways and their devices,
 * IR remotes, IR devices, learned codes, custom keys, an IR code library, cameras, Wi-Fi devices,
 * alerts, lock records, messages, versions, uploaded files and doorbell tokens in memory, and
 * computes every answer from what was stored. A verify code that an SMS would carry is printed to
 * stdout (and kept in the phone's stand-in inbox, sms/inbox). Changes to a family are pushed to its users
 * on 2017/user/<uid> (push): 9003 added, 9004 removed, 9005 a member quit, 9008 admin set, 9999 a version changed;
 * so is a login (9006).
 *
 * Under wechat/ it also stands in for WeChat's open platform (oauth2/access_token, userinfo): the auth
 * code the WeChat stand-in (stubs/java/com/tencent/mm/opensdk) hands over is the WeChat account's name.
 *
 * Every app call is a GET with a query, answered {"status":1|0,"info":"..","data":..}; only
 * upload_file is a multipart POST. The device stand-ins (gateway, IR remote) may call the static
 * methods under "device side" in-process, or the same over HTTP under dev/.
 *
 * Run: java -cp <classpath> cloudstub.CloudServer [port] [--user phone:password ...]
 * (port also from -Dpuleysmart.server.port, default 8080).
 */
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class CloudServer {

    // ---------------- records ----------------

    static class UserRec {
        int uid;
        String username, password, cookie = "", unique = "", nickname = "", headImg = "", unionId;
    }

    static class CodeRec {
        String code;
        int type;
        boolean checked;
        long time;
    }

    static class FamilyRec {
        int id, parentUid;
        String name;
        /** member uid -> admin */
        Map<Integer, Boolean> members = new LinkedHashMap<>();
        /** room, gateway, remote, camera, wifi_dev */
        int[] versions = new int[5];
    }

    static class RoomRec {
        int id, familyId, isMain;
        String name;
    }

    static class GatewayRec {
        int id, familyId, online = 1;
        String uuid, name, mac = "", version = "";
    }

    static class DeviceRec {
        int id, index, roomId;
        Integer position;
        String gatewayUuid, mac, devType, name, doorPass;
    }

    static class RemoteRec {
        int id, familyId, online = 1;
        String uuid, mac, name, fwVer = "";
    }

    static class IrRec {
        int id, remoteId, tid, roomId;
        String name, modelId = "", keySquency = "";
        Map<String, String> learned = new LinkedHashMap<>();
    }

    static class KeyRec {
        int id, irId;
        String name, code;
    }

    static class CameraRec {
        String id, name, password;
        int familyId, type, roomId;
    }

    static class WifiRec {
        int id, familyId, roomId, online = 1;
        String uuid, name, type;
    }

    static class AlertRec {
        int id, familyId;
        String devType, name;
        long time;
        Set<Integer> readBy = new HashSet<>();
    }

    static class LockRecordRec {
        int id, familyId;
        String mac, record;
        long time;
    }

    static class MessageRec {
        int id, uid;
        String content;
        long time;
        boolean read;
    }

    static class VersionRec {
        int code;
        String name, url, content, md5;
    }

    static class BrandRec {
        int id, tid;
        String name;
    }

    static class ModelRec {
        String id, keySquency = "";
        int tid, brandId;
        Map<String, String> codes = new LinkedHashMap<>();

        String powerCode() {
            String power = codes.get("电源");
            return power != null ? power : codes.isEmpty() ? "" : codes.values().iterator().next();
        }
    }

    static final Map<Integer, UserRec> users = new LinkedHashMap<>();
    static final Map<String, CodeRec> codes = new HashMap<>();
    static final Map<String, List<String>> smsInbox = new HashMap<>();
    static final Map<Integer, FamilyRec> families = new LinkedHashMap<>();
    static final Map<Integer, RoomRec> rooms = new LinkedHashMap<>();
    static final Map<String, GatewayRec> gateways = new LinkedHashMap<>();
    static final List<DeviceRec> devices = new ArrayList<>();
    static final Map<Integer, RemoteRec> remotes = new LinkedHashMap<>();
    static final Map<Integer, IrRec> irDevices = new LinkedHashMap<>();
    static final Map<Integer, KeyRec> customKeys = new LinkedHashMap<>();
    static final Map<String, CameraRec> cameras = new LinkedHashMap<>();
    static final Map<Integer, WifiRec> wifiDevices = new LinkedHashMap<>();
    static final List<AlertRec> alerts = new ArrayList<>();
    static final List<LockRecordRec> lockRecords = new ArrayList<>();
    static final List<MessageRec> messages = new ArrayList<>();
    /** kind ("app", "ir_remote", "gateway") -> published versions */
    static final Map<String, List<VersionRec>> versions = new HashMap<>();
    static final Map<Integer, BrandRec> brands = new LinkedHashMap<>();
    static final Map<String, ModelRec> models = new LinkedHashMap<>();
    static final Map<String, byte[]> uploads = new HashMap<>();
    static final Map<String, String> doorbellTokens = new HashMap<>();

    static int nextId = 1;
    /** The address of the request being handled. */
    static String clientIp = "";
    static final SecureRandom random = new SecureRandom();
    static final Gson gson = new Gson();
    static final Object lock = CloudServer.class;

    static final int VER_ROOM = 0, VER_GATEWAY = 1, VER_REMOTE = 2, VER_CAMERA = 3, VER_WIFI = 4;

    /** A failed request; its message becomes "info". */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** An answer: data and info. */
    static class Ok {
        final Object data;
        final String info;

        Ok(Object data, String info) {
            this.data = data;
            this.info = info;
        }
    }

    static Ok ok(Object data) {
        return new Ok(data, "ok");
    }

    static Ok ok(Object data, String info) {
        return new Ok(data, info);
    }

    // ---------------- start ----------------

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("puleysmart.server.port", 8080);
        for (int i = 0; i < args.length; i++) {
            if ("--user".equals(args[i]) && i + 1 < args.length) {
                String[] up = args[++i].split(":", 2);
                synchronized (lock) {
                    createUser(up[0], up.length > 1 ? up[1] : "123456", null);
                }
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        IrStandIn.start(start(port));
        GatewayStandIn.start();
    }

    /** Starts the server on 127.0.0.1:port; also usable from tests and other stand-ins. */
    public static HttpServer start(int port) throws IOException {
        synchronized (lock) {
            // Ids from here on differ between the stand-ins of one machine (one per port), which share the MQTT
            // broker: a push to user topic 2017/user/<uid> reaches only this server's users.
            nextId += port % 1000 * 1000000;
            if (brands.isEmpty()) {
                seedIrLibrary();
            }
        }
        // Without it each answer on a kept-alive connection waits ~40 ms for the client's delayed ack.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CloudServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("[cloud] listening on http://127.0.0.1:" + port + "/");
        return server;
    }

    // ---------------- HTTP ----------------

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("upload/") && "GET".equals(ex.getRequestMethod())) {
                byte[] bytes;
                synchronized (lock) {
                    bytes = uploads.get(path.substring("upload/".length()));
                }
                send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "application/octet-stream");
                return;
            }
            if (path.startsWith("wechat/")) {
                weChat(ex, path, q);
                return;
            }
            if (path.equals("doorbell/token")) {
                doorbellToken(ex, q);
                return;
            }
            Ok result;
            synchronized (lock) {
                clientIp = ex.getRemoteAddress().getAddress().getHostAddress();
                if (path.equals("upload_file")) {
                    result = uploadFile(ex);
                } else {
                    result = route(path, q);
                }
            }
            if (result == null) {
                sendJson(ex, 404, envelope(0, "no such path: " + path, null));
            } else {
                sendJson(ex, 200, envelope(1, result.info, result.data));
            }
        } catch (Fail f) {
            sendJson(ex, 200, envelope(0, f.getMessage(), null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 200, envelope(0, "bad request: " + e, null));
        }
    }

    static JsonObject envelope(int status, String info, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("info", info);
        o.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    static void send(HttpExchange ex, int code, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                q.put(k, v);
            }
        }
        return q;
    }

    static Ok route(String path, Map<String, String> q) {
        switch (path) {
            // user
            case "user/verify_code": return verifyCode(q);
            case "user/check_code": return checkCode(q);
            case "user/register": return register(q);
            case "user/reset_password": return resetPassword(q);
            case "user/login": return login(q);
            case "user/auto_login": return autoLogin(q);
            case "user/wechat_login": return weChatLogin(q);
            case "user/wechat_bind": return weChatBind(q);
            case "user/wechat_check": return ok(userByUnion(str(q, "union_id")) != null);
            case "user/edit": return editUser(q);
            case "user/change_password": return changePassword(q);
            case "sms/inbox": return ok(jsonList(smsInbox.getOrDefault(str(q, "username"), new ArrayList<>())));
            // family
            case "family/list": return familyList(q);
            case "family/add": return addFamily(q);
            case "family/edit": return editFamily(q);
            case "family/delete": return deleteFamily(q);
            case "family/quit": return quitFamily(q);
            case "family/members": return familyMembers(q);
            case "family/add_member": return addMember(q);
            case "family/remove_member": return removeMember(q);
            case "family/set_admin": return setAdmin(q);
            // room
            case "room/list": return roomList(q);
            case "room/add": return addRoom(q);
            case "room/edit": return editRoom(q);
            case "room/delete": return deleteRoom(q);
            case "room/move": return moveToRoom(q);
            // gateway and devices
            case "gateway/list": return gatewayList(q);
            case "gateway/check": return ok(gateways.containsKey(str(q, "uuid")) && gateways.get(str(q, "uuid")).familyId > 0);
            case "gateway/add": return addGateway(q);
            case "gateway/edit": return editGateway(q);
            case "gateway/delete": return deleteGateway(q);
            case "gateway/program": return latestVersion("gateway", 0, true);
            case "device/check": return checkDevice(q);
            case "device/edit": return editDevice(q);
            case "device/check_door_pass": return checkDoorPass(q);
            case "device/set_door_pass": return setDoorPass(q);
            case "lock/records": return lockRecords(q);
            // IR
            case "remote/list": return remoteList(q);
            case "remote/add": return addRemote(q);
            case "remote/edit": return editRemote(q);
            case "remote/delete": return deleteRemote(q);
            case "remote/fw_version": return latestVersion("ir_remote", 0, true);
            case "ir/add": return addIr(q);
            case "ir/get": return ok(irJson(ir(q)));
            case "ir/edit": return editIr(q);
            case "ir/delete": return deleteIr(q);
            case "ir/learn": return learn(q);
            case "ir/custom_key/list": return customKeyList(q);
            case "ir/custom_key/add": return addCustomKey(q);
            case "ir/custom_key/edit": return editCustomKey(q);
            case "ir/brand/list": return brandList(q);
            case "ir/model/list": return modelList(q);
            case "ir/model/codes": return modelCodes(q);
            // camera, wifi devices
            case "camera/list": return cameraList(q);
            case "camera/add": return addCamera(q);
            case "camera/edit": return editCamera(q);
            case "camera/delete": return deleteCamera(q);
            case "wifi_dev/list": return wifiList(q);
            case "wifi_dev/add": return addWifi(q);
            // alerts, messages, versions
            case "alert/unread_count": return unreadAlertCount(q);
            case "alert/families": return alertFamilies(q);
            case "alert/list": return alertList(q);
            case "message/unread_count": return unreadMessageCount(q);
            case "message/list": return messageList(q);
            case "message/authority": return authorityMessages(q);
            case "version/check": return latestVersion("app", num(q, "version_code"), false);
            case "version/publish": return publishVersion(q);
            // device side, as the gateways and IR remotes report to the cloud
            case "dev/gateway_report": reportGateway(str(q, "uuid"), q.get("mac"), q.get("version"), num(q, "online")); return ok(null);
            case "dev/remote_report": reportRemote(str(q, "uuid"), q.get("fw_ver"), num(q, "online")); return ok(null);
            case "dev/device_add": return ok(addDevice(str(q, "uuid"), str(q, "mac"), num(q, "index"), str(q, "dev_type"), q.get("name")));
            case "dev/device_remove": removeDevice(str(q, "uuid"), str(q, "mac")); return ok(null);
            case "dev/alert": return ok(addAlert(str(q, "mac"), q.get("dev_type")));
            case "dev/lock_record": return ok(addLockRecord(str(q, "mac"), str(q, "record")));
            case "dev/gateways": return ok(jsonList(gatewayUuids()));
            case "dev/remotes": return ok(jsonList(remoteUuids()));
            default: return null;
        }
    }

    // ---------------- helpers ----------------

    static String str(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail("missing " + key);
        }
        return v;
    }

    static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(str(q, key).trim());
        } catch (NumberFormatException e) {
            throw new Fail("bad " + key);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonArray jsonList(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static UserRec userByName(String username) {
        for (UserRec u : users.values()) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    static UserRec user(Map<String, String> q) {
        UserRec u = users.get(num(q, "uid"));
        if (u == null) {
            throw new Fail("no such user");
        }
        return u;
    }

    static FamilyRec family(Map<String, String> q) {
        FamilyRec f = families.get(num(q, "family_id"));
        if (f == null) {
            throw new Fail("no such family");
        }
        return f;
    }

    static RoomRec room(Map<String, String> q) {
        RoomRec r = rooms.get(num(q, "room_id"));
        if (r == null) {
            throw new Fail("no such room");
        }
        return r;
    }

    static IrRec ir(Map<String, String> q) {
        IrRec ir = irDevices.get(num(q, "ir_id"));
        if (ir == null) {
            throw new Fail("no such IR device");
        }
        return ir;
    }

    static boolean inFamily(int uid, FamilyRec f) {
        return f.parentUid == uid || f.members.containsKey(uid);
    }

    /** The families of a user: own ones first, then those joined. */
    static List<FamilyRec> familiesOf(int uid) {
        List<FamilyRec> list = new ArrayList<>();
        for (FamilyRec f : families.values()) {
            if (f.parentUid == uid) {
                list.add(f);
            }
        }
        for (FamilyRec f : families.values()) {
            if (f.members.containsKey(uid)) {
                list.add(f);
            }
        }
        return list;
    }

    /** As SPManager.updateVer: every change but a room one also counts as a room change; the family's users are told (9999). */
    static void bump(int familyId, int which) {
        FamilyRec f = families.get(familyId);
        if (f != null) {
            f.versions[which]++;
            if (which != VER_ROOM) {
                f.versions[VER_ROOM]++;
            }
            List<Integer> uids = new ArrayList<>(f.members.keySet());
            uids.add(f.parentUid);
            for (int uid : uids) {
                push(uid, 9999, "type", which + 1, "family_id", f.id, "room_version", f.versions[VER_ROOM], "gateway_version", f.versions[VER_GATEWAY],
                        "remote_version", f.versions[VER_REMOTE], "camera_version", f.versions[VER_CAMERA], "wifi_dev_version", f.versions[VER_WIFI]);
            }
        }
    }

    /** A push of the cloud to a user's phones: its cmd and fields, each a name and its value. */
    static void push(int uid, int cmd, Object... fields) {
        JsonObject m = new JsonObject();
        m.addProperty("cmd", cmd);
        for (int i = 0; i < fields.length; i += 2) {
            m.add((String) fields[i], gson.toJsonTree(fields[i + 1]));
        }
        GatewayStandIn.toUser(uid, m);
    }

    static void message(int uid, String content) {
        MessageRec m = new MessageRec();
        m.id = nextId++;
        m.uid = uid;
        m.content = content;
        m.time = now();
        messages.add(m);
    }

    static String displayName(UserRec u) {
        return u.nickname == null || u.nickname.isEmpty() ? u.username : u.nickname;
    }

    static JsonObject userJson(UserRec u, boolean withCookie) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("username", u.username);
        if (withCookie) {
            o.addProperty("cookie", u.cookie);
        }
        o.addProperty("nickname", u.nickname);
        o.addProperty("head_img", u.headImg);
        return o;
    }

    static int mainRoomId(int familyId) {
        for (RoomRec r : rooms.values()) {
            if (r.familyId == familyId && r.isMain == 1) {
                return r.id;
            }
        }
        for (RoomRec r : rooms.values()) {
            if (r.familyId == familyId) {
                return r.id;
            }
        }
        return 0;
    }

    /** The room a thing of this family is in: its own if it still exists there, else the main room. */
    static int roomOf(int familyId, int roomId) {
        RoomRec r = rooms.get(roomId);
        return r != null && r.familyId == familyId ? roomId : mainRoomId(familyId);
    }

    static int familyOfGateway(String uuid) {
        GatewayRec g = gateways.get(uuid);
        return g == null ? 0 : g.familyId;
    }

    static RoomRec newRoom(int familyId, String name, int isMain) {
        RoomRec r = new RoomRec();
        r.id = nextId++;
        r.familyId = familyId;
        r.name = name;
        r.isMain = isMain;
        rooms.put(r.id, r);
        return r;
    }

    static FamilyRec newFamily(int parentUid, String name, List<String> roomNames) {
        FamilyRec f = new FamilyRec();
        f.id = nextId++;
        f.parentUid = parentUid;
        f.name = name;
        families.put(f.id, f);
        if (roomNames.isEmpty()) {
            roomNames = new ArrayList<>();
            roomNames.add("Living room");
        }
        for (int i = 0; i < roomNames.size(); i++) {
            newRoom(f.id, roomNames.get(i), i == 0 ? 1 : 0);
        }
        return f;
    }

    // ---------------- user ----------------

    static UserRec createUser(String username, String password, String unionId) {
        if (userByName(username) != null) {
            throw new Fail("The number is already registered");
        }
        UserRec u = new UserRec();
        u.uid = nextId++;
        u.username = username;
        u.password = password;
        u.unionId = unionId;
        users.put(u.uid, u);
        newFamily(u.uid, "My home", new ArrayList<>());
        return u;
    }

    static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail("The password must have 6 to 20 characters");
        }
    }

    /** type 1 register (number must be new), 2 forgotten password (number must be registered). */
    static Ok verifyCode(Map<String, String> q) {
        String username = str(q, "username");
        int type = num(q, "type");
        if (type == 1 && userByName(username) != null) {
            throw new Fail("The number is already registered");
        }
        if (type == 2 && userByName(username) == null) {
            throw new Fail("The number is not registered");
        }
        CodeRec c = new CodeRec();
        c.code = String.format("%04d", random.nextInt(10000));
        c.type = type;
        c.time = now();
        codes.put(username, c);
        String sms = "Your verify code is " + c.code;
        smsInbox.computeIfAbsent(username, k -> new ArrayList<>()).add(sms);
        System.out.println("[sms] to " + username + ": " + sms);
        return ok(null, "The code was sent");
    }

    static Ok checkCode(Map<String, String> q) {
        CodeRec c = codes.get(str(q, "username"));
        if (c == null || !c.code.equals(str(q, "code")) || now() - c.time > 600) {
            throw new Fail("Wrong verify code");
        }
        c.checked = true;
        return ok(null);
    }

    /** The checked code of this number for this type, used up. */
    static void useCode(String username, int type) {
        CodeRec c = codes.get(username);
        if (c == null || !c.checked || c.type != type || now() - c.time > 1800) {
            throw new Fail("Verify the number first");
        }
        codes.remove(username);
    }

    static Ok register(Map<String, String> q) {
        String username = str(q, "username");
        String password = str(q, "password");
        checkPassword(password);
        if (userByName(username) != null) {
            throw new Fail("The number is already registered");
        }
        useCode(username, 1);
        String unionId = q.get("union_id");
        if (unionId != null && !unionId.isEmpty() && userByUnion(unionId) != null) {
            throw new Fail("The WeChat account is bound to another number");
        }
        createUser(username, password, unionId == null || unionId.isEmpty() ? null : unionId);
        return ok(null, "Registered");
    }

    static Ok resetPassword(Map<String, String> q) {
        String username = str(q, "username");
        String password = str(q, "password");
        checkPassword(password);
        UserRec u = userByName(username);
        if (u == null) {
            throw new Fail("The number is not registered");
        }
        useCode(username, 2);
        u.password = password;
        u.cookie = "";
        return ok(null, "The password was changed");
    }

    /** A new session: a new cookie, which ends the one of the last login. */
    static Ok loginOk(UserRec u, String unique) {
        u.cookie = token();
        u.unique = unique == null ? "" : unique;
        // the phone with another unique logs out
        push(u.uid, 9006, "cookie", u.cookie, "unique", u.unique, "app_type", "android", "ip", clientIp);
        return ok(userJson(u, true), "Logged in");
    }

    static Ok login(Map<String, String> q) {
        UserRec u = userByName(str(q, "username"));
        if (u == null || !u.password.equals(str(q, "password"))) {
            throw new Fail("Wrong number or password");
        }
        return loginOk(u, q.get("unique"));
    }

    static Ok autoLogin(Map<String, String> q) {
        UserRec u = userByName(str(q, "username"));
        if (u == null || u.cookie.isEmpty() || !u.cookie.equals(str(q, "cookie"))) {
            throw new Fail("The login has expired");
        }
        // the session goes on: same cookie
        return ok(userJson(u, true), "Logged in");
    }

    static UserRec userByUnion(String unionId) {
        for (UserRec u : users.values()) {
            if (unionId.equals(u.unionId)) {
                return u;
            }
        }
        return null;
    }

    static Ok weChatLogin(Map<String, String> q) {
        UserRec u = userByUnion(str(q, "union_id"));
        if (u == null) {
            throw new Fail("The WeChat account is not bound to a number");
        }
        return loginOk(u, q.get("unique"));
    }

    static Ok weChatBind(Map<String, String> q) {
        UserRec u = userByName(str(q, "username"));
        if (u == null || !u.password.equals(str(q, "password"))) {
            throw new Fail("Wrong number or password");
        }
        String unionId = str(q, "union_id");
        UserRec other = userByUnion(unionId);
        if (other != null && other != u) {
            throw new Fail("The WeChat account is bound to another number");
        }
        u.unionId = unionId;
        return ok(null, "Bound");
    }

    static Ok editUser(Map<String, String> q) {
        UserRec u = user(q);
        if (q.containsKey("nickname")) {
            u.nickname = q.get("nickname");
        }
        if (q.containsKey("head_img")) {
            u.headImg = q.get("head_img");
        }
        return ok(null, "Saved");
    }

    static Ok changePassword(Map<String, String> q) {
        UserRec u = user(q);
        if (!u.password.equals(str(q, "old_password"))) {
            throw new Fail("Wrong password");
        }
        String password = str(q, "password");
        checkPassword(password);
        u.password = password;
        return ok(null, "The password was changed");
    }

    static Ok uploadFile(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) {
            throw new Fail("not multipart");
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.substring(0, headEnd).contains("filename=")) {
                continue;
            }
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String head = part.substring(0, headEnd);
            int fn = head.indexOf("filename=\"") + 10;
            String name = head.substring(fn, head.indexOf('"', fn)).replaceAll("[^A-Za-z0-9._-]", "_");
            String path = token().substring(0, 12) + "_" + name;
            uploads.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
            JsonObject o = new JsonObject();
            o.addProperty("path", path);
            return ok(o, "Uploaded");
        }
        throw new Fail("no file");
    }

    static void doorbellToken(HttpExchange ex, Map<String, String> q) throws IOException {
        String username = q.get("username");
        JsonObject o = new JsonObject();
        synchronized (lock) {
            if (username == null || username.isEmpty()) {
                o.addProperty("code", 400);
                o.addProperty("msg", "missing username");
            } else if (userByName(username.startsWith("pl") ? username.substring(2) : username) == null) {
                o.addProperty("code", 404);
                o.addProperty("msg", "no such user");
            } else {
                String accessToken = doorbellTokens.computeIfAbsent(username, k -> token());
                JsonObject data = new JsonObject();
                data.addProperty("userId", username);
                data.addProperty("accessToken", accessToken);
                o.addProperty("code", 200);
                o.addProperty("msg", "ok");
                o.add("data", data);
            }
        }
        sendJson(ex, 200, o);
    }

    static final Map<String, String> weChatTokens = new HashMap<>();

    /** WeChat's open platform: a code (the account's name) gives an access token, the token the user's info. */
    static void weChat(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        JsonObject o = new JsonObject();
        synchronized (lock) {
            // WeChat's own token exchange takes a code that can be used only once and soon
            // expires, and its userinfo call also needs an openid. Here the same code can be
            // exchanged again and again, for a new token each time, and the openid parameter is
            // never read.
            String account = path.equals("wechat/oauth2/access_token") ? q.get("code")
                    : path.equals("wechat/userinfo") ? weChatTokens.get(q.get("access_token")) : null;
            if (account == null || account.isEmpty()) {
                o.addProperty("errcode", 40029);
                o.addProperty("errmsg", "invalid code or access_token");
            } else {
                o.addProperty("openid", "openid_" + account);
                o.addProperty("unionid", "unionid_" + account);
                if (path.endsWith("access_token")) {
                    String accessToken = token();
                    weChatTokens.put(accessToken, account);
                    o.addProperty("access_token", accessToken);
                    // WeChat's answer to this call also carries refresh_token and scope, and its
                    // token stops working after expires_in seconds. This answer has neither field,
                    // and its tokens stay in weChatTokens for as long as the server runs.
                    o.addProperty("expires_in", 7200);
                } else {
                    // WeChat's userinfo also returns sex, province, city, country, headimgurl and
                    // privilege; this answer has only openid, unionid and nickname.
                    o.addProperty("nickname", account);
                }
            }
        }
        sendJson(ex, 200, o);
    }

    // ---------------- family ----------------

    static Ok familyList(Map<String, String> q) {
        int uid = user(q).uid;
        JsonArray a = new JsonArray();
        for (FamilyRec f : familiesOf(uid)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", f.id);
            o.addProperty("family_name", f.name);
            o.addProperty("is_admin", Boolean.TRUE.equals(f.members.get(uid)) ? "1" : "0");
            o.add("parent", userJson(users.get(f.parentUid), false));
            o.addProperty("room_version", f.versions[VER_ROOM]);
            o.addProperty("gateway_version", f.versions[VER_GATEWAY]);
            o.addProperty("remote_version", f.versions[VER_REMOTE]);
            o.addProperty("camera_version", f.versions[VER_CAMERA]);
            o.addProperty("wifi_dev_version", f.versions[VER_WIFI]);
            a.add(o);
        }
        return ok(a);
    }

    static void checkFamilyName(int uid, String name, FamilyRec self) {
        for (FamilyRec f : familiesOf(uid)) {
            if (f != self && f.name.equals(name)) {
                throw new Fail("A family with this name exists");
            }
        }
    }

    static Ok addFamily(Map<String, String> q) {
        UserRec u = user(q);
        String name = str(q, "family_name");
        checkFamilyName(u.uid, name, null);
        List<String> roomNames = new ArrayList<>();
        if (q.containsKey("room_names") && !q.get("room_names").isEmpty()) {
            for (JsonElement e : new JsonParser().parse(q.get("room_names")).getAsJsonArray()) {
                if (!roomNames.contains(e.getAsString())) {
                    roomNames.add(e.getAsString());
                }
            }
        }
        FamilyRec f = newFamily(u.uid, name, roomNames);
        return ok(String.valueOf(f.id), "The family was added");
    }

    static Ok editFamily(Map<String, String> q) {
        FamilyRec f = family(q);
        String name = str(q, "family_name");
        checkFamilyName(f.parentUid, name, f);
        f.name = name;
        return ok(null, "The name was changed");
    }

    static Ok deleteFamily(Map<String, String> q) {
        FamilyRec f = family(q);
        if (familiesOf(f.parentUid).size() < 2) {
            throw new Fail("The only family cannot be deleted");
        }
        families.remove(f.id);
        rooms.values().removeIf(r -> r.familyId == f.id);
        for (GatewayRec g : gateways.values()) {
            if (g.familyId == f.id) {
                g.familyId = 0;
                devices.removeIf(d -> d.gatewayUuid.equals(g.uuid));
            }
        }
        for (RemoteRec r : new ArrayList<>(remotes.values())) {
            if (r.familyId == f.id) {
                removeRemote(r);
            }
        }
        cameras.values().removeIf(c -> c.familyId == f.id);
        wifiDevices.values().removeIf(w -> w.familyId == f.id);
        alerts.removeIf(a -> a.familyId == f.id);
        lockRecords.removeIf(l -> l.familyId == f.id);
        for (int uid : f.members.keySet()) {
            message(uid, "The family " + f.name + " was deleted");
        }
        return ok(null, "The family was deleted");
    }

    static Ok quitFamily(Map<String, String> q) {
        UserRec u = user(q);
        FamilyRec f = family(q);
        if (f.members.remove(u.uid) == null) {
            throw new Fail("Not a member of this family");
        }
        message(f.parentUid, u.username + " left the family " + f.name);
        push(f.parentUid, 9005, "family_id", f.id, "family_name", f.name, "children_phone", u.username, "app_type", "android");
        return ok(null, "You left the family");
    }

    static Ok familyMembers(Map<String, String> q) {
        FamilyRec f = family(q);
        JsonArray a = new JsonArray();
        for (int uid : f.members.keySet()) {
            a.add(userJson(users.get(uid), false));
        }
        return ok(a);
    }

    static Ok addMember(Map<String, String> q) {
        FamilyRec f = family(q);
        UserRec u = userByName(str(q, "username"));
        if (u == null) {
            throw new Fail("The number is not registered");
        }
        if (inFamily(u.uid, f)) {
            throw new Fail("Already in this family");
        }
        f.members.put(u.uid, "1".equals(q.get("is_admin")));
        message(u.uid, displayName(users.get(f.parentUid)) + " added you to the family " + f.name);
        push(u.uid, 9003, "parent_phone", users.get(f.parentUid).username, "parent_name", users.get(f.parentUid).nickname,
                "family_name", f.name, "is_admin", f.members.get(u.uid) ? "1" : "0", "id", f.id);
        return ok(null, "The member was added");
    }

    static Ok removeMember(Map<String, String> q) {
        FamilyRec f = family(q);
        UserRec u = user(q);
        if (f.members.remove(u.uid) == null) {
            throw new Fail("Not a member of this family");
        }
        message(u.uid, "You were removed from the family " + f.name);
        push(u.uid, 9004, "family_id", f.id, "family_name", f.name);
        return ok(null, "The member was removed");
    }

    static Ok setAdmin(Map<String, String> q) {
        FamilyRec f = family(q);
        UserRec u = user(q);
        if (!f.members.containsKey(u.uid)) {
            throw new Fail("Not a member of this family");
        }
        boolean admin = "1".equals(q.get("is_admin"));
        f.members.put(u.uid, admin);
        message(u.uid, (admin ? "You are now an administrator of the family " : "You are no longer an administrator of the family ") + f.name);
        push(u.uid, 9008, "family_id", f.id, "family_name", f.name, "parent_phone", users.get(f.parentUid).username, "is_admin", admin ? "1" : "0");
        return ok(null, "Saved");
    }

    // ---------------- room ----------------

    static JsonObject deviceJson(DeviceRec d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("name", d.name);
        o.addProperty("dev_type", d.devType);
        o.addProperty("mac", d.mac);
        o.addProperty("index", d.index);
        o.addProperty("pass", d.doorPass != null ? "true" : "false");
        return o;
    }

    static JsonObject irJson(IrRec ir) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ir.id);
        o.addProperty("name", ir.name);
        o.addProperty("tid", ir.tid);
        o.addProperty("model_id", ir.modelId);
        o.addProperty("key_squency", ir.keySquency);
        return o;
    }

    static JsonObject cameraJson(CameraRec c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("password", c.password);
        o.addProperty("type", c.type);
        return o;
    }

    static JsonObject wifiJson(WifiRec w) {
        JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("uuid", w.uuid);
        o.addProperty("name", w.name);
        o.addProperty("type", w.type);
        o.addProperty("online", w.online);
        return o;
    }

    static Ok roomList(Map<String, String> q) {
        FamilyRec f = family(q);
        JsonArray a = new JsonArray();
        for (RoomRec r : rooms.values()) {
            if (r.familyId != f.id) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("room_name", r.name);
            o.addProperty("is_main", r.isMain);
            JsonArray equipment = new JsonArray(), camera = new JsonArray(), ir = new JsonArray(), wifi = new JsonArray();
            for (DeviceRec d : devices) {
                if (familyOfGateway(d.gatewayUuid) == f.id && roomOf(f.id, d.roomId) == r.id) {
                    JsonObject dj = deviceJson(d);
                    dj.add("position", d.position == null ? JsonNull.INSTANCE : new JsonPrimitive(d.position));
                    equipment.add(dj);
                }
            }
            for (CameraRec c : cameras.values()) {
                if (c.familyId == f.id && roomOf(f.id, c.roomId) == r.id) {
                    camera.add(cameraJson(c));
                }
            }
            for (IrRec i : irDevices.values()) {
                RemoteRec rem = remotes.get(i.remoteId);
                if (rem != null && rem.familyId == f.id && roomOf(f.id, i.roomId) == r.id) {
                    ir.add(irJson(i));
                }
            }
            for (WifiRec w : wifiDevices.values()) {
                if (w.familyId == f.id && roomOf(f.id, w.roomId) == r.id) {
                    wifi.add(wifiJson(w));
                }
            }
            o.add("equipment", equipment);
            o.add("camera", camera);
            o.add("ir", ir);
            o.add("wifi_dev", wifi);
            a.add(o);
        }
        return ok(a);
    }

    static void checkRoomName(int familyId, String name, RoomRec self) {
        for (RoomRec r : rooms.values()) {
            if (r.familyId == familyId && r != self && r.name.equals(name)) {
                throw new Fail("A room with this name exists");
            }
        }
    }

    static Ok addRoom(Map<String, String> q) {
        FamilyRec f = family(q);
        String name = str(q, "room_name");
        checkRoomName(f.id, name, null);
        RoomRec r = newRoom(f.id, name, mainRoomId(f.id) == 0 ? 1 : 0);
        bump(f.id, VER_ROOM);
        return ok(String.valueOf(r.id), "The room was added");
    }

    static Ok editRoom(Map<String, String> q) {
        RoomRec r = room(q);
        String name = str(q, "room_name");
        checkRoomName(r.familyId, name, r);
        r.name = name;
        bump(r.familyId, VER_ROOM);
        return ok(null, "The name was changed");
    }

    /** Whatever was in the room is then in the main room (roomOf). */
    static Ok deleteRoom(Map<String, String> q) {
        RoomRec r = room(q);
        if (r.isMain == 1) {
            throw new Fail("The main room cannot be deleted");
        }
        rooms.remove(r.id);
        bump(r.familyId, VER_ROOM);
        return ok(null, "The room was deleted");
    }

    static Ok moveToRoom(Map<String, String> q) {
        RoomRec r = room(q);
        String type = str(q, "type");
        switch (type) {
            case "equipment": {
                DeviceRec d = device(str(q, "mac"), num(q, "index"));
                if (familyOfGateway(d.gatewayUuid) != r.familyId) {
                    throw new Fail("The device is not in this family");
                }
                d.roomId = r.id;
                if (q.containsKey("position")) {
                    d.position = num(q, "position");
                }
                bump(r.familyId, VER_GATEWAY);
                break;
            }
            case "ir": {
                IrRec ir = irDevices.get(num(q, "id"));
                if (ir == null || remotes.get(ir.remoteId).familyId != r.familyId) {
                    throw new Fail("The IR device is not in this family");
                }
                ir.roomId = r.id;
                bump(r.familyId, VER_REMOTE);
                break;
            }
            case "camera": {
                CameraRec c = cameras.get(str(q, "id"));
                if (c == null || c.familyId != r.familyId) {
                    throw new Fail("The camera is not in this family");
                }
                c.roomId = r.id;
                bump(r.familyId, VER_CAMERA);
                break;
            }
            default:
                throw new Fail("bad type");
        }
        return ok(null, "Moved");
    }

    // ---------------- gateways and devices ----------------

    static DeviceRec device(String mac, int index) {
        for (DeviceRec d : devices) {
            if (d.mac.equals(mac) && d.index == index) {
                return d;
            }
        }
        throw new Fail("no such device");
    }

    static Ok gatewayList(Map<String, String> q) {
        FamilyRec f = family(q);
        JsonArray a = new JsonArray();
        for (GatewayRec g : gateways.values()) {
            if (g.familyId != f.id) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", g.id);
            o.addProperty("uuid", g.uuid);
            o.addProperty("name", g.name);
            o.addProperty("mac", g.mac);
            o.addProperty("version", g.version);
            o.addProperty("online", g.online);
            JsonArray equipment = new JsonArray();
            for (DeviceRec d : devices) {
                if (d.gatewayUuid.equals(g.uuid)) {
                    equipment.add(deviceJson(d));
                }
            }
            o.add("equipment", equipment);
            a.add(o);
        }
        return ok(a);
    }

    static Ok addGateway(Map<String, String> q) {
        FamilyRec f = family(q);
        String uuid = str(q, "uuid");
        GatewayRec g = gateways.get(uuid);
        if (g != null && g.familyId > 0) {
            throw new Fail("The gateway is already in a family");
        }
        if (g == null) {
            g = new GatewayRec();
            g.id = nextId++;
            g.uuid = uuid;
            gateways.put(uuid, g);
        }
        g.familyId = f.id;
        g.name = q.getOrDefault("name", "");
        if (g.name.isEmpty()) {
            g.name = "Gateway";
        }
        bump(f.id, VER_GATEWAY);
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        return ok(o, "The gateway was added");
    }

    static GatewayRec gateway(Map<String, String> q) {
        GatewayRec g = gateways.get(str(q, "uuid"));
        if (g == null || g.familyId == 0) {
            throw new Fail("no such gateway");
        }
        return g;
    }

    static Ok editGateway(Map<String, String> q) {
        GatewayRec g = gateway(q);
        g.name = str(q, "name");
        bump(g.familyId, VER_GATEWAY);
        return ok(null, "The name was changed");
    }

    /** The gateway leaves its family with its devices; it may be added again. */
    static Ok deleteGateway(Map<String, String> q) {
        GatewayRec g = gateway(q);
        bump(g.familyId, VER_GATEWAY);
        g.familyId = 0;
        devices.removeIf(d -> d.gatewayUuid.equals(g.uuid));
        return ok(null, "The gateway was deleted");
    }

    static Ok checkDevice(Map<String, String> q) {
        String code = str(q, "code");
        for (DeviceRec d : devices) {
            if (d.mac.equalsIgnoreCase(code) && familyOfGateway(d.gatewayUuid) > 0) {
                return ok(true);
            }
        }
        return ok(false);
    }

    static Ok editDevice(Map<String, String> q) {
        DeviceRec d = device(str(q, "mac"), num(q, "index"));
        d.name = str(q, "name");
        bump(familyOfGateway(d.gatewayUuid), VER_GATEWAY);
        return ok(null, "The name was changed");
    }

    static Ok checkDoorPass(Map<String, String> q) {
        DeviceRec d = device(str(q, "mac"), 0);
        if (d.doorPass == null) {
            throw new Fail("No password is set for this lock");
        }
        if (!d.doorPass.equals(str(q, "password"))) {
            throw new Fail("Wrong password");
        }
        return ok(null, "Password accepted");
    }

    static Ok setDoorPass(Map<String, String> q) {
        DeviceRec d = device(str(q, "mac"), 0);
        String password = str(q, "password");
        if (password.length() < 6 || password.length() > 20) {
            throw new Fail("The password must have 6 to 20 characters");
        }
        d.doorPass = password;
        bump(familyOfGateway(d.gatewayUuid), VER_GATEWAY);
        return ok(null, "The password was set");
    }

    static Ok lockRecords(Map<String, String> q) {
        FamilyRec f = family(q);
        JsonArray a = new JsonArray();
        for (int i = lockRecords.size() - 1; i >= 0; i--) {
            LockRecordRec l = lockRecords.get(i);
            if (l.familyId == f.id) {
                JsonObject o = new JsonObject();
                o.addProperty("id", l.id);
                o.addProperty("family_id", l.familyId);
                o.addProperty("mac", l.mac);
                o.addProperty("record", l.record);
                o.addProperty("create_time", l.time);
                a.add(o);
            }
        }
        return ok(a);
    }

    // ---------------- IR ----------------

    static Ok remoteList(Map<String, String> q) {
        FamilyRec f = family(q);
        JsonArray a = new JsonArray();
        for (RemoteRec r : remotes.values()) {
            if (r.familyId != f.id) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("uuid", r.uuid);
            o.addProperty("mac", r.mac);
            o.addProperty("name", r.name);
            o.addProperty("online", r.online);
            o.addProperty("fw_ver", r.fwVer);
            JsonArray ir = new JsonArray();
            for (IrRec i : irDevices.values()) {
                if (i.remoteId == r.id) {
                    ir.add(irJson(i));
                }
            }
            o.add("ir", ir);
            a.add(o);
        }
        return ok(a);
    }

    static RemoteRec remote(Map<String, String> q) {
        RemoteRec r = remotes.get(num(q, "remote_id"));
        if (r == null) {
            throw new Fail("no such remote");
        }
        return r;
    }

    static RemoteRec remoteByUuid(String uuid) {
        for (RemoteRec r : remotes.values()) {
            if (r.uuid.equals(uuid)) {
                return r;
            }
        }
        return null;
    }

    static Ok addRemote(Map<String, String> q) {
        FamilyRec f = family(q);
        String uuid = str(q, "uuid");
        if (remoteByUuid(uuid) != null) {
            throw new Fail("The remote is already in a family");
        }
        RemoteRec r = new RemoteRec();
        r.id = nextId++;
        r.familyId = f.id;
        r.uuid = uuid;
        r.mac = uuid;
        r.name = q.getOrDefault("name", "");
        if (r.name.isEmpty()) {
            r.name = "Remote";
        }
        remotes.put(r.id, r);
        bump(f.id, VER_REMOTE);
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        return ok(o, "The remote was added");
    }

    static Ok editRemote(Map<String, String> q) {
        RemoteRec r = remote(q);
        r.name = str(q, "name");
        bump(r.familyId, VER_REMOTE);
        return ok(null, "The name was changed");
    }

    static void removeRemote(RemoteRec r) {
        remotes.remove(r.id);
        for (IrRec ir : new ArrayList<>(irDevices.values())) {
            if (ir.remoteId == r.id) {
                irDevices.remove(ir.id);
                customKeys.values().removeIf(k -> k.irId == ir.id);
            }
        }
    }

    static Ok deleteRemote(Map<String, String> q) {
        RemoteRec r = remote(q);
        removeRemote(r);
        bump(r.familyId, VER_REMOTE);
        return ok(null, "The remote was deleted");
    }

    static Ok addIr(Map<String, String> q) {
        RemoteRec r = remote(q);
        String name = str(q, "name");
        IrRec ir = new IrRec();
        ir.id = nextId++;
        ir.remoteId = r.id;
        ir.name = name;
        ir.tid = num(q, "tid");
        ir.modelId = q.getOrDefault("model_id", "");
        ModelRec m = models.get(ir.modelId);
        if (m != null) {
            ir.keySquency = m.keySquency;
        }
        ir.roomId = q.containsKey("room_id") ? roomOf(r.familyId, num(q, "room_id")) : mainRoomId(r.familyId);
        irDevices.put(ir.id, ir);
        bump(r.familyId, VER_REMOTE);
        return ok(String.valueOf(ir.id), "The device was added");
    }

    static Ok editIr(Map<String, String> q) {
        IrRec ir = ir(q);
        ir.name = str(q, "name");
        bump(remotes.get(ir.remoteId).familyId, VER_REMOTE);
        return ok(null, "The name was changed");
    }

    static Ok deleteIr(Map<String, String> q) {
        IrRec ir = ir(q);
        irDevices.remove(ir.id);
        customKeys.values().removeIf(k -> k.irId == ir.id);
        bump(remotes.get(ir.remoteId).familyId, VER_REMOTE);
        return ok(null, "The device was deleted");
    }

    /** params: {"key":{"keylist":[..],"keyvalue":[..]},"ir_id":..} */
    static Ok learn(Map<String, String> q) {
        JsonObject params = new JsonParser().parse(str(q, "params")).getAsJsonObject();
        IrRec ir = irDevices.get(params.get("ir_id").getAsInt());
        if (ir == null) {
            throw new Fail("no such IR device");
        }
        JsonArray keys = params.getAsJsonObject("key").getAsJsonArray("keylist");
        JsonArray values = params.getAsJsonObject("key").getAsJsonArray("keyvalue");
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            ir.learned.put(keys.get(i).getAsString(), values.get(i).getAsString());
        }
        return ok(null, "The codes were saved");
    }

    static JsonObject keyJson(KeyRec k) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(k.id));
        o.addProperty("key_name", k.name);
        o.addProperty("code", k.code);
        return o;
    }

    /** The keys learned for a device: its custom keys, then the panel keys learned (id ""). */
    static Ok customKeyList(Map<String, String> q) {
        IrRec ir = ir(q);
        JsonArray a = new JsonArray();
        for (KeyRec k : customKeys.values()) {
            if (k.irId == ir.id) {
                a.add(keyJson(k));
            }
        }
        for (Map.Entry<String, String> e : ir.learned.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "");
            o.addProperty("key_name", e.getKey());
            o.addProperty("code", e.getValue());
            a.add(o);
        }
        return ok(a);
    }

    static void checkKeyName(int irId, String name, KeyRec self) {
        for (KeyRec k : customKeys.values()) {
            if (k.irId == irId && k != self && k.name.equals(name)) {
                throw new Fail("A key with this name exists");
            }
        }
    }

    static Ok addCustomKey(Map<String, String> q) {
        IrRec ir = ir(q);
        KeyRec k = new KeyRec();
        k.name = str(q, "key_name");
        k.code = str(q, "code");
        checkKeyName(ir.id, k.name, null);
        k.id = nextId++;
        k.irId = ir.id;
        customKeys.put(k.id, k);
        return ok(String.valueOf(k.id), "The key was added");
    }

    static KeyRec customKey(Map<String, String> q) {
        KeyRec k = customKeys.get(num(q, "key_id"));
        if (k == null) {
            throw new Fail("no such key");
        }
        return k;
    }

    static Ok editCustomKey(Map<String, String> q) {
        KeyRec k = customKey(q);
        String name = str(q, "key_name");
        checkKeyName(k.irId, name, k);
        k.name = name;
        k.code = str(q, "code");
        return ok(null, "Saved");
    }

    static Ok brandList(Map<String, String> q) {
        int tid = num(q, "tid");
        JsonArray a = new JsonArray();
        for (BrandRec b : brands.values()) {
            if (b.tid == tid) {
                JsonObject o = new JsonObject();
                o.addProperty("id", b.id);
                o.addProperty("name", b.name);
                a.add(o);
            }
        }
        return ok(a);
    }

    /** The models of a type: of brand_id, or those whose power code is code. */
    static Ok modelList(Map<String, String> q) {
        int tid = num(q, "tid");
        String brandId = q.get("brand_id");
        String code = q.get("code");
        JsonArray a = new JsonArray();
        for (ModelRec m : models.values()) {
            boolean match = brandId != null && !brandId.isEmpty()
                    ? String.valueOf(m.brandId).equals(brandId)
                    : code != null && m.powerCode().equalsIgnoreCase(code);
            if ((m.tid == tid || tid == -2) && match) {
                JsonObject o = new JsonObject();
                o.addProperty("model_id", m.id);
                o.addProperty("code", m.powerCode());
                a.add(o);
            }
        }
        return ok(a);
    }

    static Ok modelCodes(Map<String, String> q) {
        ModelRec m = models.get(str(q, "model_id"));
        if (m == null) {
            throw new Fail("no such model");
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, String> e : m.codes.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("kfid", e.getKey());
            o.addProperty("code", e.getValue());
            a.add(o);
        }
        return ok(a);
    }

    /**
     * The IR code library the server starts with: per type two brands, each with two models; the
     * codes are made from the model and key (hex), distinct per model and key.
     */
    static void seedIrLibrary() {
        String[] tvKeys = {"电源", "静音", "频道+", "频道-", "音量+", "音量-", "OK", "上", "下", "左", "右", "菜单", "返回", "信号源"};
        String[] fanKeys = {"电源", "摆风", "风速", "定时", "风类"};
        String[] projectorKeys = {"电源", "OK", "上", "下", "左", "右", "菜单", "返回", "信号源", "放大", "缩小", "音量+", "音量-"};
        Object[][] types = {
                {1, new String[]{"Gree", "Midea"}, null},
                {2, new String[]{"Sony", "TCL"}, tvKeys},
                {3, new String[]{"Xiaomi", "Huawei"}, tvKeys},
                {5, new String[]{"Airmate", "Midea"}, fanKeys},
                {8, new String[]{"Epson", "BenQ"}, projectorKeys},
                {10, new String[]{"Xiaomi", "Tmall"}, tvKeys},
        };
        String[] acTables = {"14", "3000", "15000"};
        int acModels = 0;
        for (Object[] t : types) {
            int tid = (Integer) t[0];
            for (String brandName : (String[]) t[1]) {
                BrandRec b = new BrandRec();
                b.id = nextId++;
                b.tid = tid;
                b.name = brandName;
                brands.put(b.id, b);
                for (int n = 1; n <= 2; n++) {
                    ModelRec m = new ModelRec();
                    m.id = tid + "-" + b.id + "-" + n;
                    m.tid = tid;
                    m.brandId = b.id;
                    if (tid == 1) {
                        // an air conditioner: a table of codes by index (kfid): 14 per key from 0, or 3000 or
                        // 15000 per state from 1, one table type per model in turn
                        m.keySquency = acTables[acModels++ % acTables.length];
                        int size = Integer.parseInt(m.keySquency), first = size == 14 ? 0 : 1;
                        for (int i = first; i < first + size; i++) {
                            m.codes.put(String.valueOf(i), irCode(m.id, "#" + i));
                        }
                    } else {
                        for (String key : (String[]) t[2]) {
                            m.codes.put(key, irCode(m.id, key));
                        }
                    }
                    models.put(m.id, m);
                }
            }
        }
    }

    static String irCode(String modelId, String key) {
        return String.format("%08X%08X", modelId.hashCode(), key.hashCode());
    }

    // ---------------- cameras, Wi-Fi devices ----------------

    static Ok cameraList(Map<String, String> q) {
        FamilyRec f = family(q);
        JsonArray a = new JsonArray();
        for (CameraRec c : cameras.values()) {
            if (c.familyId == f.id) {
                a.add(cameraJson(c));
            }
        }
        return ok(a);
    }

    static Ok addCamera(Map<String, String> q) {
        FamilyRec f = family(q);
        String id = str(q, "id");
        if (cameras.containsKey(id)) {
            throw new Fail("The camera is already in a family");
        }
        CameraRec c = new CameraRec();
        c.id = id;
        c.familyId = f.id;
        c.name = q.getOrDefault("name", id);
        c.password = q.getOrDefault("password", "");
        c.type = q.containsKey("type") ? num(q, "type") : 3;
        c.roomId = q.containsKey("room_id") ? num(q, "room_id") : 0;
        cameras.put(id, c);
        bump(f.id, VER_CAMERA);
        return ok(null, "The camera was added");
    }

    static CameraRec camera(Map<String, String> q) {
        CameraRec c = cameras.get(str(q, "id"));
        if (c == null) {
            throw new Fail("no such camera");
        }
        return c;
    }

    static Ok editCamera(Map<String, String> q) {
        CameraRec c = camera(q);
        if (q.containsKey("name")) {
            c.name = str(q, "name");
        }
        if (q.containsKey("password")) {
            c.password = q.get("password");
        }
        bump(c.familyId, VER_CAMERA);
        return ok(null, "Saved");
    }

    static Ok deleteCamera(Map<String, String> q) {
        CameraRec c = camera(q);
        cameras.remove(c.id);
        bump(c.familyId, VER_CAMERA);
        return ok(null, "The camera was deleted");
    }

    static Ok wifiList(Map<String, String> q) {
        FamilyRec f = family(q);
        JsonArray a = new JsonArray();
        for (WifiRec w : wifiDevices.values()) {
            if (w.familyId == f.id) {
                a.add(wifiJson(w));
            }
        }
        return ok(a);
    }

    static Ok addWifi(Map<String, String> q) {
        FamilyRec f = family(q);
        String uuid = str(q, "uuid");
        for (WifiRec w : wifiDevices.values()) {
            if (w.uuid.equals(uuid)) {
                throw new Fail("The device is already in a family");
            }
        }
        WifiRec w = new WifiRec();
        w.id = nextId++;
        w.familyId = f.id;
        w.uuid = uuid;
        w.type = str(q, "type");
        w.name = q.getOrDefault("name", uuid);
        wifiDevices.put(w.id, w);
        bump(f.id, VER_WIFI);
        return ok(String.valueOf(w.id), "The device was added");
    }

    // ---------------- alerts, messages, versions ----------------

    static int unreadAlerts(int uid, int familyId) {
        int count = 0;
        for (AlertRec a : alerts) {
            if (a.familyId == familyId && !a.readBy.contains(uid)) {
                count++;
            }
        }
        return count;
    }

    static Ok unreadAlertCount(Map<String, String> q) {
        int uid = user(q).uid;
        int count = 0;
        for (FamilyRec f : familiesOf(uid)) {
            count += unreadAlerts(uid, f.id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return ok(o);
    }

    static Ok alertFamilies(Map<String, String> q) {
        int uid = user(q).uid;
        JsonArray a = new JsonArray();
        for (FamilyRec f : familiesOf(uid)) {
            JsonObject o = new JsonObject();
            o.addProperty("family_id", f.id);
            o.addProperty("family_name", f.name);
            o.addProperty("count", unreadAlerts(uid, f.id));
            a.add(o);
        }
        return ok(a);
    }

    static Ok alertList(Map<String, String> q) {
        int uid = user(q).uid;
        FamilyRec f = family(q);
        JsonArray a = new JsonArray();
        for (int i = alerts.size() - 1; i >= 0; i--) {
            AlertRec al = alerts.get(i);
            if (al.familyId == f.id) {
                JsonObject o = new JsonObject();
                o.addProperty("id", al.id);
                o.addProperty("dev_type", al.devType);
                o.addProperty("name", al.name);
                o.addProperty("create_time", al.time);
                a.add(o);
                al.readBy.add(uid);
            }
        }
        return ok(a);
    }

    static Ok unreadMessageCount(Map<String, String> q) {
        int uid = user(q).uid;
        int count = 0;
        for (MessageRec m : messages) {
            if (m.uid == uid && !m.read) {
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("family_message_count", count);
        o.addProperty("all_count", count);
        return ok(o);
    }

    static Ok messageList(Map<String, String> q) {
        int uid = user(q).uid;
        JsonArray a = new JsonArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            MessageRec m = messages.get(i);
            if (m.uid == uid) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("content", m.content);
                o.addProperty("create_time", m.time);
                a.add(o);
                m.read = true;
            }
        }
        JsonObject o = new JsonObject();
        o.add("family_message", a);
        return ok(o);
    }

    /** Permission requests: no flow of the app makes one, so both lists are empty. */
    static Ok authorityMessages(Map<String, String> q) {
        user(q);
        JsonObject o = new JsonObject();
        o.add("send_authority", new JsonArray());
        o.add("receive_authority", new JsonArray());
        return ok(o);
    }

    /** The newest version of a kind; for "app" only if newer than versionCode, else data null. */
    static Ok latestVersion(String kind, int versionCode, boolean any) {
        VersionRec newest = null;
        for (VersionRec v : versions.getOrDefault(kind, new ArrayList<>())) {
            if (newest == null || v.code > newest.code) {
                newest = v;
            }
        }
        if (newest == null || (!any && newest.code <= versionCode)) {
            if (any) {
                throw new Fail("No version published");
            }
            return ok(null, "This is the newest version");
        }
        JsonObject o = new JsonObject();
        o.addProperty("version_code", newest.code);
        o.addProperty("version_name", newest.name);
        o.addProperty("version", newest.name);
        o.addProperty("url", newest.url);
        o.addProperty("md5", newest.md5);
        o.addProperty("content", newest.content);
        return ok(o, "A new version is out");
    }

    /** Publishing a version (kind "app", "ir_remote" or "gateway"): what a release would do. */
    static Ok publishVersion(Map<String, String> q) {
        VersionRec v = new VersionRec();
        v.code = num(q, "version_code");
        v.name = str(q, "version_name");
        v.url = q.getOrDefault("url", "");
        v.content = q.getOrDefault("content", "");
        v.md5 = q.getOrDefault("md5", "");
        versions.computeIfAbsent(q.getOrDefault("kind", "app"), k -> new ArrayList<>()).add(v);
        return ok(null, "Published");
    }

    // ---------------- device side (in-process API for the device stand-ins) ----------------

    /** The version name of the published gateway firmware at this url with this md5; null if there is none. */
    public static String gatewayFirmware(String url, String md5) {
        for (VersionRec v : versions.getOrDefault("gateway", new ArrayList<>())) {
            if (v.url.equals(url) && v.md5.equals(md5)) {
                return v.name;
            }
        }
        return null;
    }

    /** Uuids of the gateways that belong to a family. */
    public static List<String> gatewayUuids() {
        synchronized (lock) {
            List<String> list = new ArrayList<>();
            for (GatewayRec g : gateways.values()) {
                if (g.familyId > 0) {
                    list.add(g.uuid);
                }
            }
            return list;
        }
    }

    /** Uuids of the IR remote centres that belong to a family. */
    public static List<String> remoteUuids() {
        synchronized (lock) {
            List<String> list = new ArrayList<>();
            for (RemoteRec r : remotes.values()) {
                list.add(r.uuid);
            }
            return list;
        }
    }

    /** A gateway reports its mac, software version and online state (null: unchanged). */
    public static void reportGateway(String uuid, String mac, String version, int online) {
        synchronized (lock) {
            GatewayRec g = gateways.get(uuid);
            if (g == null) {
                g = new GatewayRec();
                g.id = nextId++;
                g.uuid = uuid;
                g.name = "Gateway";
                gateways.put(uuid, g);
            }
            if (mac != null) {
                g.mac = mac;
            }
            if (version != null) {
                g.version = version;
            }
            g.online = online;
        }
    }

    public static void reportRemote(String uuid, String fwVer, int online) {
        synchronized (lock) {
            RemoteRec r = remoteByUuid(uuid);
            if (r == null) {
                throw new Fail("no such remote");
            }
            if (fwVer != null) {
                r.fwVer = fwVer;
            }
            r.online = online;
        }
    }

    /** A gateway paired a device (one entry per channel index); returns its id. */
    public static int addDevice(String uuid, String mac, int index, String devType, String name) {
        synchronized (lock) {
            if (!gateways.containsKey(uuid)) {
                throw new Fail("no such gateway");
            }
            for (DeviceRec d : devices) {
                if (d.mac.equals(mac) && d.index == index) {
                    d.gatewayUuid = uuid;
                    d.devType = devType;
                    return d.id;
                }
            }
            DeviceRec d = new DeviceRec();
            d.id = nextId++;
            d.gatewayUuid = uuid;
            d.mac = mac;
            d.index = index;
            d.devType = devType;
            d.name = name == null || name.isEmpty() ? devType : name;
            devices.add(d);
            bump(familyOfGateway(uuid), VER_GATEWAY);
            return d.id;
        }
    }

    /** A gateway dropped a device (all its channels). */
    public static void removeDevice(String uuid, String mac) {
        synchronized (lock) {
            if (devices.removeIf(d -> d.gatewayUuid.equals(uuid) && d.mac.equals(mac))) {
                bump(familyOfGateway(uuid), VER_GATEWAY);
            }
        }
    }

    /** A sensor alarmed: an alert for its gateway's family; returns its id (0: unknown device). */
    public static int addAlert(String mac, String devType) {
        synchronized (lock) {
            for (DeviceRec d : devices) {
                int familyId = familyOfGateway(d.gatewayUuid);
                if (d.mac.equals(mac) && familyId > 0) {
                    AlertRec a = new AlertRec();
                    a.id = nextId++;
                    a.familyId = familyId;
                    a.devType = devType == null ? d.devType : devType;
                    a.name = d.name;
                    a.time = now();
                    alerts.add(a);
                    return a.id;
                }
            }
            return 0;
        }
    }

    /** A door lock reported an opening (record: the lock's frame, hex). */
    public static int addLockRecord(String mac, String record) {
        synchronized (lock) {
            for (DeviceRec d : devices) {
                int familyId = familyOfGateway(d.gatewayUuid);
                if (d.mac.equals(mac) && familyId > 0) {
                    LockRecordRec l = new LockRecordRec();
                    l.id = nextId++;
                    l.familyId = familyId;
                    l.mac = mac;
                    l.record = record;
                    l.time = now();
                    lockRecords.add(l);
                    return l.id;
                }
            }
            return 0;
        }
    }
}
