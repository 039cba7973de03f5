/*
 * Builds every server request as a full URL string and hands it to the Retrofit interface
 * RetrofitRequest, whose chosen method decides how the reply is parsed. The url helpers join the
 * base address, the path and the encoded query pairs. enqueue passes a call straight to a
 * BaseCallback, while request unwraps a BaseResult and calls the callback's success or failure
 * methods itself. getRequest builds the shared client once, and its callback executor delivers all
 * replies on the main thread. isNetworkAvailable only reports device connectivity; none of the
 * requests here consult it.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.RetrofitRequest;
import com.fenrevia.puleysmart.biz.UniqueUtil;
import com.fenrevia.puleysmart.model.AddGatewayResult;
import com.fenrevia.puleysmart.model.Alert;
import com.fenrevia.puleysmart.model.AlertCount;
import com.fenrevia.puleysmart.model.AlertFamily;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.Camera;
import com.fenrevia.puleysmart.model.GatewayProgram;
import com.fenrevia.puleysmart.model.IrBrand;
import com.fenrevia.puleysmart.model.IrBrandCode;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceCustom;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.IrRemoteAdd;
import com.fenrevia.puleysmart.model.IrRemoteFwVersion;
import com.fenrevia.puleysmart.model.Message;
import com.fenrevia.puleysmart.model.PermissionMessage;
import com.fenrevia.puleysmart.model.RemoteMatch;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.UnreadMessageCount;
import com.fenrevia.puleysmart.model.Update;
import com.fenrevia.puleysmart.model.UploadImg;
import com.fenrevia.puleysmart.model.User;
import com.fenrevia.puleysmart.model.WifiDevice;
import com.google.gson.JsonArray;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求管理器. Every call is a GET on BASE_URL + path + query (upload_file is a multipart POST);
 * callbacks run on the main thread.
 */
public class NetManager {

    /**
     * Read once, when the class loads, from a system property, with a built-in local default.
     * Retrofit's baseUrl needs the value to end with "/", and url() appends paths to it directly.
     */
    public static final String BASE_URL = System.getProperty("puleysmart.api.server", "http://127.0.0.1:8080/");

    /**
     * Created on first use by getRequest and shared by every call after that.
     */
    private static RetrofitRequest request;

    /**
     * Synchronized so that two threads calling at once still build a single instance.
     */
    public static synchronized RetrofitRequest getRequest() {
        if (request == null) {
            // Connect timeout is 10 s and read timeout is 30 s. A timeout reaches the callback's
            // onFailure.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // As Retrofit does by itself on a phone: callbacks on the main thread.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            request = retrofit.create(RetrofitRequest.class);
        }
        return request;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // No active network, or an active network that is not yet connected, counts as
        // unavailable.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * BASE_URL + path + "?" + key=value pairs, values URL-encoded; null values are left out.
     */
    private static String url(String path, Object... keyValues) {
        // Worked example: url("gateway/check", "uuid", "a b") gives BASE_URL +
        // "gateway/check?uuid=a+b", because URLEncoder writes a space as "+".
        StringBuilder sb = new StringBuilder(BASE_URL).append(path);
        char sep = '?';
        // Reads keys and values in pairs. A trailing key without a value is ignored, because i + 1
        // must still be inside the array.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A skipped null leaves sep unchanged, so the first value actually written gets "?";
            // if every value is null, no "?" is added. For this reason registerWeChat with a null
            // unionId builds the same URL as register.
            if (keyValues[i + 1] == null) {
                continue;
            }
            // Keys are written as given, without encoding. Values go through String.valueOf, so
            // the int 1 becomes "1".
            sb.append(sep).append(keyValues[i]).append('=').append(encode(String.valueOf(keyValues[i + 1])));
            sep = '&';
        }
        return sb.toString();
    }

    private static String url(String path, Map<String, String> params) {
        List<Object> keyValues = new ArrayList<>();
        // Pairs follow the map's iteration order. A null value is dropped, just as in the varargs
        // url.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            keyValues.add(entry.getKey());
            keyValues.add(entry.getValue());
        }
        return url(path, keyValues.toArray());
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the fallback to the raw
            // value is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Casts away the wildcards so any call can be given to any callback. Nothing checks that the
     * call's payload type matches the callback's T; a mismatch only shows when the callback uses
     * the value.
     */
    @SuppressWarnings("unchecked")
    private static void enqueue(Call<?> call, BaseCallback<?> callback) {
        ((Call<Object>) call).enqueue((BaseCallback<Object>) callback);
    }

    /**
     * For callers whose callback takes the BaseResult itself (its info, no payload).
     */
    private static void request(String url, final BaseCallback<BaseResult> callback) {
        // Uses the generic request endpoint, whose reply is parsed as a BaseResult.
        getRequest().request(url).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult result = response.body();
                // A reply counts as success only when the body was parsed and isSuccess is true.
                // An HTTP error (null body) and a server failure flag both go to onFail with the
                // raw response.
                if (result != null && result.isSuccess()) {
                    // Both success overloads are called, first with the result alone and then with
                    // its info, so a callback can override whichever one it needs.
                    callback.onSuccess(result);
                    callback.onSuccess(result, result.getInfo());
                } else {
                    callback.onFail(call, response);
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                // Network errors and timeouts arrive here, not in onFail.
                callback.onFailure(call, t);
            }
        });
    }

    // ---------------- 用户 ----------------

    public static void login(String username, String password, String uniqueId, BaseCallback<User> callback) {
        // Username, password and unique id are sent URL-encoded in the query string of a GET.
        enqueue(getRequest().login(url("user/login", "username", username, "password", password, "unique", uniqueId)), callback);
    }

    /**
     * Logs in again with the cookie of the last login instead of the password.
     */
    public static void autoLogin(String username, String cookie, BaseCallback<User> callback) {
        // Takes the unique id from UniqueUtil rather than from a parameter, and reuses the login
        // call, so the reply is parsed as a User as in login.
        enqueue(getRequest().login(url("user/auto_login", "username", username, "cookie", cookie,
                "unique", UniqueUtil.getUniqueId(App.getApp()))), callback);
    }

    public static void weChatLogin(String unionId, String uniqueId, BaseCallback<User> callback) {
        enqueue(getRequest().login(url("user/wechat_login", "union_id", unionId, "unique", uniqueId)), callback);
    }

    /**
     * data true: the unionId is bound to an account, which weChatLogin logs in.
     */
    public static void checkWeChat(String unionId, BaseCallback<Boolean> callback) {
        // Shares the check endpoint method with checkGateway and checkDevice; only the path and
        // the key differ.
        enqueue(getRequest().check(url("user/wechat_check", "union_id", unionId)), callback);
    }

    public static void bindWeChatAccount(String username, String password, String unionId, BaseCallback<BaseResult> callback) {
        request(url("user/wechat_bind", "username", username, "password", password, "union_id", unionId), callback);
    }

    public static void getRegVerifyCode(String phone, BaseCallback<BaseResult> callback) {
        // Same endpoint as getForgetPassVerifyCode: type 1 requests a registration code, type 2 a
        // password-reset code.
        request(url("user/verify_code", "username", phone, "type", 1), callback);
    }

    public static void getForgetPassVerifyCode(String phone, BaseCallback<BaseResult> callback) {
        request(url("user/verify_code", "username", phone, "type", 2), callback);
    }

    public static void checkVerifyCode(String phone, String code, BaseCallback<BaseResult> callback) {
        request(url("user/check_code", "username", phone, "code", code), callback);
    }

    /**
     * Needs a code checked for this phone by checkVerifyCode just before.
     */
    public static void register(String phone, String password, BaseCallback<BaseResult> callback) {
        request(url("user/register", "username", phone, "password", password), callback);
    }

    /**
     * Registers and binds the WeChat unionId to the new account.
     */
    public static void registerWeChat(String phone, String password, String unionId, BaseCallback<BaseResult> callback) {
        // Differs from register only by union_id. A null unionId is dropped, which makes the URL
        // identical to register's.
        request(url("user/register", "username", phone, "password", password, "union_id", unionId), callback);
    }

    public static void resetPassword(String phone, String password, BaseCallback<BaseResult> callback) {
        request(url("user/reset_password", "username", phone, "password", password), callback);
    }

    public static void editUserName(String userId, String nickname, BaseCallback<BaseResult> callback) {
        // Same user/edit endpoint as editUserHead; each method sends uid plus only the field it
        // changes.
        request(url("user/edit", "uid", userId, "nickname", nickname), callback);
    }

    /**
     * head is the path that uploadFile returned; the picture is then at UserManager.HEAD + head.
     */
    public static void editUserHead(String userId, String head, BaseCallback<BaseResult> callback) {
        request(url("user/edit", "uid", userId, "head_img", head), callback);
    }

    public static void uploadFile(File file, BaseCallback<UploadImg> callback) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        // A single form part named "file", carrying the whole file as application/octet-stream
        // under the file's own name.
        parts.add(MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file)));
        enqueue(getRequest().uploadFile(parts), callback);
    }

    // ---------------- 家庭 ----------------

    /**
     * The whole body as JSON, read by FamilyManager.resolveGetFamilyResult.
     */
    public static void getFamily(String userId, BaseCallback<JSONObject> callback) {
        enqueue(getRequest().getFamily(url("family/list", "uid", userId)), callback);
    }

    /**
     * params from FamilyManager.getAddFamilyParams; data is the new family's id.
     */
    public static void addFamily(Map<String, String> params, BaseCallback<String> callback) {
        // The query pairs come from the map, in its iteration order.
        enqueue(getRequest().addFamily(url("family/add", params)), callback);
    }

    public static void editFamilyName(String familyId, String name, BaseCallback<BaseResult> callback) {
        request(url("family/edit", "family_id", familyId, "family_name", name), callback);
    }

    public static void deleteFamily(String familyId, BaseCallback<BaseResult> callback) {
        request(url("family/delete", "family_id", familyId), callback);
    }

    public static void quitFamily(String userId, String familyId, BaseCallback<BaseResult> callback) {
        request(url("family/quit", "uid", userId, "family_id", familyId), callback);
    }

    /**
     * The members of a family, without its owner (Family.getParent()).
     */
    public static void getFamilyChildren(String familyId, BaseCallback<List<User>> callback) {
        enqueue(getRequest().getFamilyChildren(url("family/members", "family_id", familyId)), callback);
    }

    /**
     * master "1" makes the new member an administrator.
     */
    public static void addMember(String familyId, String number, String master, BaseCallback<BaseResult> callback) {
        request(url("family/add_member", "family_id", familyId, "username", number, "is_admin", master), callback);
    }

    public static void removeMember(String familyId, String userId, BaseCallback<BaseResult> callback) {
        request(url("family/remove_member", "family_id", familyId, "uid", userId), callback);
    }

    // ---------------- 房间 ----------------

    /**
     * The whole body as JSON, read by RoomManager.resolveGetRoomResult.
     */
    public static void getRoom(String familyId, BaseCallback<JSONObject> callback) {
        // Same URL as getRoomInfo; only the parsing differs: raw JSON here, a Room list there.
        enqueue(getRequest().getRoom(url("room/list", "family_id", familyId)), callback);
    }

    public static void getRoomInfo(String familyId, BaseCallback<List<Room>> callback) {
        enqueue(getRequest().getRoomInfo(url("room/list", "family_id", familyId)), callback);
    }

    /**
     * data is the new room's id.
     */
    public static void addRoom(String familyId, String roomName, BaseCallback<String> callback) {
        enqueue(getRequest().addRoom(url("room/add", "family_id", familyId, "room_name", roomName)), callback);
    }

    public static void editRoomName(String roomId, String roomName, BaseCallback<BaseResult> callback) {
        request(url("room/edit", "room_id", roomId, "room_name", roomName), callback);
    }

    /**
     * What was in the room moves to the family's main room, which cannot be deleted.
     */
    public static void deleteRoom(String roomId, BaseCallback<BaseResult> callback) {
        request(url("room/delete", "room_id", roomId), callback);
    }

    public static void setDeviceRoom(String roomId, String mac, int devIndex, BaseCallback<BaseResult> callback) {
        // room/move serves gateway devices, IR devices and cameras, told apart by type. Gateway
        // devices are identified by mac plus index, the other two by id.
        request(url("room/move", "room_id", roomId, "type", "equipment", "mac", mac, "index", devIndex), callback);
    }

    public static void setIrDeviceRoom(String roomId, String irId, BaseCallback<BaseResult> callback) {
        request(url("room/move", "room_id", roomId, "type", "ir", "id", irId), callback);
    }

    public static void setCameraRoom(String roomId, String cameraId, BaseCallback<BaseResult> callback) {
        request(url("room/move", "room_id", roomId, "type", "camera", "id", cameraId), callback);
    }

    // ---------------- 网关与设备 ----------------

    /**
     * The whole body as JSON, read by DeviceManager.resolveGetGWDevResult.
     */
    public static void getGateway(String familyId, BaseCallback<JSONObject> callback) {
        enqueue(getRequest().getGateway(url("gateway/list", "family_id", familyId)), callback);
    }

    /**
     * data true: the gateway already belongs to a family.
     */
    public static void checkGateway(String uuid, BaseCallback<Boolean> callback) {
        enqueue(getRequest().check(url("gateway/check", "uuid", uuid)), callback);
    }

    public static void addGateway(String familyId, String uuid, String name, BaseCallback<AddGatewayResult> callback) {
        enqueue(getRequest().addGateway(url("gateway/add", "family_id", familyId, "uuid", uuid, "name", name)), callback);
    }

    public static void editGatewayName(String uuid, String name, BaseCallback<BaseResult> callback) {
        request(url("gateway/edit", "uuid", uuid, "name", name), callback);
    }

    public static void getGatewayProgram(BaseCallback<GatewayProgram> callback) {
        // Takes no parameters, so the URL is BASE_URL plus the path, with no "?".
        enqueue(getRequest().getGatewayProgram(url("gateway/program")), callback);
    }

    public static void deleteGateway(String uuid, BaseCallback<BaseResult> callback) {
        request(url("gateway/delete", "uuid", uuid), callback);
    }

    /**
     * data true: a device with this code (its mac) already belongs to a gateway.
     */
    public static void checkDevice(String code, BaseCallback<Boolean> callback) {
        enqueue(getRequest().check(url("device/check", "code", code)), callback);
    }

    public static void editDeviceName(String mac, int devIndex, String name, BaseCallback<BaseResult> callback) {
        // A gateway device is addressed by its mac and its index on that mac, as in setDeviceRoom.
        request(url("device/edit", "mac", mac, "index", devIndex, "name", name), callback);
    }

    public static void checkDoorPass(String mac, String password, BaseCallback<BaseResult> callback) {
        // The door password is sent in the query string, URL-encoded like every other value.
        request(url("device/check_door_pass", "mac", mac, "password", password), callback);
    }

    public static void setDoorPass(String mac, String password, BaseCallback<BaseResult> callback) {
        request(url("device/set_door_pass", "mac", mac, "password", password), callback);
    }

    // ---------------- 红外 ----------------

    public static void getRemote(String familyId, BaseCallback<List<IrRemote>> callback) {
        enqueue(getRequest().getRemote(url("remote/list", "family_id", familyId)), callback);
    }

    public static void addRemote(String familyId, String uuid, String name, BaseCallback<IrRemoteAdd> callback) {
        enqueue(getRequest().addRemote(url("remote/add", "family_id", familyId, "uuid", uuid, "name", name)), callback);
    }

    public static void editRemoteName(String remoteId, String name, BaseCallback<BaseResult> callback) {
        request(url("remote/edit", "remote_id", remoteId, "name", name), callback);
    }

    public static void deleteRemote(String remoteId, BaseCallback<BaseResult> callback) {
        request(url("remote/delete", "remote_id", remoteId), callback);
    }

    /**
     * data is the new IR device's id; roomId may be null (the main room).
     */
    public static void addIrDevice(String remoteId, String name, int type, String modelId, String roomId, BaseCallback<String> callback) {
        // tid is the IR device type number, the same value that getBrands takes.
        enqueue(getRequest().addIrDevice(url("ir/add", "remote_id", remoteId, "name", name, "tid", type,
                "model_id", modelId, "room_id", roomId)), callback);
    }

    public static void getOneIrDevice(String irId, BaseCallback<IrDevice> callback) {
        enqueue(getRequest().getOneIrDevice(url("ir/get", "ir_id", irId)), callback);
    }

    public static void editIrDeviceName(String irId, String name, BaseCallback<BaseResult> callback) {
        request(url("ir/edit", "ir_id", irId, "name", name), callback);
    }

    public static void deleteIrDevice(String irId, BaseCallback<BaseResult> callback) {
        request(url("ir/delete", "ir_id", irId), callback);
    }

    /**
     * params from IrDeviceManager.generateLearnParams: {"key":{"keylist":[..],"keyvalue":[..]},"ir_id":..}.
     */
    public static void addIrDeviceLearnCode(JSONObject params, BaseCallback<BaseResult> callback) {
        // The whole JSON object is serialised into a single params value. URL encoding keeps its
        // braces, quotes and commas intact inside the query.
        request(url("ir/learn", "params", params.toString()), callback);
    }

    /**
     * The custom keys of an IR device.
     */
    public static void getLearnCode(String irId, BaseCallback<List<IrDeviceCustom>> callback) {
        enqueue(getRequest().getLearnCode(url("ir/custom_key/list", "ir_id", irId)), callback);
    }

    /**
     * data is the new key's id.
     */
    public static void addCustomKey(String irId, String keyName, String keyCode, BaseCallback<String> callback) {
        // key_name and code carry the learned key's name and its IR code string.
        enqueue(getRequest().addCustomKey(url("ir/custom_key/add", "ir_id", irId, "key_name", keyName, "code", keyCode)), callback);
    }

    public static void editCustomKey(String keyId, String keyName, String keyCode, BaseCallback<BaseResult> callback) {
        request(url("ir/custom_key/edit", "key_id", keyId, "key_name", keyName, "code", keyCode), callback);
    }

    /**
     * Brands of an IR device type (tid) in the IR code library.
     */
    public static void getBrands(int type, BaseCallback<List<IrBrand>> callback) {
        enqueue(getRequest().getBrands(url("ir/brand/list", "tid", type)), callback);
    }

    /**
     * Code library models of a type with their power code: of a brand, or (matching) those whose power code is code.
     */
    public static void getPowerCode(int type, String brandId, String code, BaseCallback<List<RemoteMatch>> callback) {
        // A null brandId or code is left out of the query, so a caller passes only the one it
        // filters by.
        enqueue(getRequest().getPowerCode(url("ir/model/list", "tid", type, "brand_id", brandId, "code", code)), callback);
    }

    /**
     * All codes of a code library model; kfid is the key name (IrCmd), for an air conditioner the code-table index.
     */
    public static void getBrandCodes(String modelId, BaseCallback<List<IrBrandCode>> callback) {
        // The result is what downloadCode stores through DaoHelper.insertCodeData before any code
        // of that model can be sent.
        enqueue(getRequest().getBrandCodes(url("ir/model/codes", "model_id", modelId)), callback);
    }

    public static void getIrRemoteFwVersion(BaseCallback<IrRemoteFwVersion> callback) {
        enqueue(getRequest().getIrRemoteFwVersion(url("remote/fw_version")), callback);
    }

    // ---------------- 摄像头 ----------------

    public static void getCamera(String familyId, BaseCallback<List<Camera>> callback) {
        enqueue(getRequest().getCamera(url("camera/list", "family_id", familyId)), callback);
    }

    /**
     * Adds an HX camera (type 3) to the family.
     */
    public static void addCamera(String familyId, String cameraId, String name, String password, BaseCallback<BaseResult> callback) {
        request(url("camera/add", "family_id", familyId, "id", cameraId, "name", name, "password", password, "type", 3), callback);
    }

    public static void editCameraName(String cameraId, String name, BaseCallback<BaseResult> callback) {
        request(url("camera/edit", "id", cameraId, "name", name), callback);
    }

    public static void deleteCamera(String cameraId, BaseCallback<BaseResult> callback) {
        request(url("camera/delete", "id", cameraId), callback);
    }

    // ---------------- WiFi设备 ----------------

    public static void getWifiDevice(String familyId, BaseCallback<List<WifiDevice>> callback) {
        enqueue(getRequest().getWifiDevice(url("wifi_dev/list", "family_id", familyId)), callback);
    }

    // ---------------- 报警与消息 ----------------

    public static void getUnreadAlertCount(int userId, BaseCallback<AlertCount> callback) {
        // userId is an int here while most other methods take string ids; String.valueOf turns it
        // into the query value.
        enqueue(getRequest().getUnreadAlertCount(url("alert/unread_count", "uid", userId)), callback);
    }

    /**
     * Per family of the user: its unread alert count.
     */
    public static void getAlertFamily(int userId, BaseCallback<List<AlertFamily>> callback) {
        enqueue(getRequest().getAlertFamily(url("alert/families", "uid", userId)), callback);
    }

    /**
     * The family's alerts, newest first; they count as read for the current user from then on.
     */
    public static void getAlert(String familyId, BaseCallback<List<Alert>> callback) {
        // The user id comes from UserManager, not from a parameter, so this always reads alerts
        // for the logged-in user.
        enqueue(getRequest().getAlert(url("alert/list", "uid", UserManager.getCurrentUserId(), "family_id", familyId)), callback);
    }

    /**
     * The door lock records of the family (JSON: id, family_id, mac, record, create_time), newest first.
     */
    public static void getLockRecord(String familyId, BaseCallback<JsonArray> callback) {
        // Goes through the generic array endpoint, so the caller gets raw Gson JSON rather than
        // model objects.
        enqueue(getRequest().requestArray(url("lock/records", "family_id", familyId)), callback);
    }

    public static void getUnreadMessageCount(int userId, BaseCallback<UnreadMessageCount> callback) {
        enqueue(getRequest().getUnreadMessageCount(url("message/unread_count", "uid", userId)), callback);
    }

    /**
     * The user's family messages, newest first; read from then on.
     */
    public static void getMessage(int userId, BaseCallback<Message> callback) {
        // Goes through the same url builder as the rest; userId is turned into text by
        // String.valueOf.
        enqueue(getRequest().getMessage(url("message/list", "uid", userId)), callback);
    }

    /**
     * The permission requests the user sent and received.
     */
    public static void getPermissionMessage(int userId, BaseCallback<PermissionMessage> callback) {
        enqueue(getRequest().getPermissionMessage(url("message/authority", "uid", userId)), callback);
    }

    // ---------------- 版本 ----------------

    /**
     * data is the newest version when it is newer than versionCode, else null.
     */
    public static void checkVersion(int versionCode, BaseCallback<Update> callback) {
        enqueue(getRequest().checkVersion(url("version/check", "version_code", versionCode)), callback);
    }

    /**
     * The package at url, streamed; the caller executes the call off the main thread.
     */
    public static Call<ResponseBody> downloadApk(String url) {
        // Returned without being enqueued, and url is passed as given rather than built by url().
        // If the call is run with execute(), the callback executor plays no part and the reply
        // arrives on the calling thread.
        return getRequest().downloadApk(url);
    }
}
