/*
 * Keeps the app's in-memory view of infrared appliances consistent with their remotes and rooms,
 * and converts between appliance types, key codes and JSON payloads. Rooms come from RoomManager
 * and remotes from IrRemoteManager; placement choices are saved per device through SPManager, and
 * sending a key goes through NetManager and then MqttManager. The static customList is shared
 * state that the key-name checks read. moveIrRoom expects the device's room field to already point
 * at the target room.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.text.TextUtils;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.constant.AirCondition;
import com.fenrevia.puleysmart.constant.IrDeviceType;
import com.fenrevia.puleysmart.model.AirIndexModel;
import com.fenrevia.puleysmart.model.IrBrandCode;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceAdd;
import com.fenrevia.puleysmart.model.IrDeviceCustom;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.IrMode;
import com.fenrevia.puleysmart.model.IrRemote;
import com.fenrevia.puleysmart.model.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IrDeviceManager {

    public static List<IrDeviceCustom> getCustomList() {
        return customList;
    }

    /**
     * Shared list of custom keys for the name-duplication checks; it starts empty, so both checks
     * return false until it is filled through getCustomList.
     */
    private static List<IrDeviceCustom> customList = Collections.synchronizedList(new ArrayList<IrDeviceCustom>());

    /**
     * Returns true on the first entry whose key name equals keyName; keyName must be non-null
     * because equals is called on it.
     */
    public static boolean isSameKeyName(String keyName) {
        for (IrDeviceCustom irDeviceCustom : customList) {
            if (keyName.equals(irDeviceCustom.getKeyName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used when renaming a key: a clash counts only if an entry with the same name has a different
     * id but the same code, so the key being edited never clashes with itself. For example,
     * editing id "3" to name "On" clashes with an entry named "On" with id "5" and an equal code,
     * but not with one whose code differs.
     */
    public static boolean isSameEditKeyName(String keyName, String id, String code) {
        for (IrDeviceCustom irDeviceCustom : customList) {
            if (keyName.equals(irDeviceCustom.getKeyName()))
                if (!id.equals(irDeviceCustom.getId()) && code.equals(irDeviceCustom.getCode()))
                    return true;
        }
        return false;
    }

    /**
     * Attaches each device of the remote to a room chosen from the per-device room id saved in
     * SPManager, linking the device to its room and remote as well as listing it in that room.
     */
    public static void putIrDeviceToRoom(Context context, IrRemote irRemote) {

        List<IrDevice> trueIrDevices = new ArrayList<>();

        IrDevice trueIrDevice;

        for (IrDevice irDevice : irRemote.getIrDevices()) {

            trueIrDevice = irDevice;

            int irRoomId = SPManager.getYKRoomId(trueIrDevice.getId());

            // Either -1 or -2 from SPManager is handled as "no saved room"; when there are no
            // rooms at all, the device is not placed anywhere.
            if (irRoomId == -1 || irRoomId == -2) {

                // No stored room: show it in the first room without persisting the assignment
                if (RoomManager.getRooms().size() > 0) {

                    RoomManager.getRooms().get(0).getIrDevices().add(trueIrDevice);

                    trueIrDevice.setRoom(RoomManager.getRooms().get(0));
                    trueIrDevice.setIrRemote(irRemote);

                    trueIrDevices.add(trueIrDevice);
                }

            } else {

                Room room = RoomManager.getRoom(irRoomId);
                if (room != null) {
                    // Only when room.addIrDevice returns false does this method add, link and save
                    // the room id itself.
                    if (!room.addIrDevice(irDevice, irRemote)) {
                        room.getIrDevices().add(trueIrDevice);
                        trueIrDevice.setRoom(room);
                        trueIrDevice.setIrRemote(irRemote);
                        SPManager.setYKRoomId(trueIrDevice.getId(), room.getId());
                    }
                } else {
                    // The saved room id no longer matches a room, so the device falls back to the
                    // first room and that room's id replaces the saved one.
                    if (RoomManager.getRooms().size() > 0) {

                        irRoomId = RoomManager.getRooms().get(0).getId();

                        RoomManager.getRooms().get(0).getIrDevices().add(trueIrDevice);

                        trueIrDevice.setRoom(RoomManager.getRooms().get(0));
                        trueIrDevice.setIrRemote(irRemote);
                        SPManager.setYKRoomId(trueIrDevice.getId(), irRoomId);

                        trueIrDevices.add(trueIrDevice);
                    }
                }
            }
        }
    }

    /**
     * Maps a device type to its localized display name; any type not listed, including
     * TID_NET_BOX, gets the "unknown" string.
     */
    public static String getDevTypeName(Context context, int type) {
        switch (type) {

            case IrDeviceType.TID_AIR:
                return context.getString(R.string.ir_dev_air);

            case IrDeviceType.TID_TV:
                return context.getString(R.string.ir_dev_tv);

            case IrDeviceType.TID_TV_BOX:
                return context.getString(R.string.ir_dev_tv_box);

            case IrDeviceType.TID_FAN:
                return context.getString(R.string.ir_dev_fan);

            case IrDeviceType.TID_CUSTOM:
                return context.getString(R.string.ir_dev_custom);

            case IrDeviceType.TID_PROJECTOR:
                return context.getString(R.string.ir_dev_project);

            case IrDeviceType.TID_MATCH:

                return context.getString(R.string.ir_dev_match);

            default:
                return context.getString(R.string.ir_dev_unknown);
        }
    }

    /**
     * Builds the seven entries of the add-device menu in display order, pairing each type with the
     * same name and icon that getDevTypeName and getDevSrc return.
     */
    public static List<IrDeviceAdd> generateIrAddData(Context context) {
        List<IrDeviceAdd> list = new ArrayList<>();
        list.add(new IrDeviceAdd(IrDeviceType.TID_AIR, context.getString(R.string.ir_dev_air), R.mipmap.ir_air));
        list.add(new IrDeviceAdd(IrDeviceType.TID_TV_BOX, context.getString(R.string.ir_dev_tv_box), R.mipmap.ir_tv_box));
        list.add(new IrDeviceAdd(IrDeviceType.TID_TV, context.getString(R.string.ir_dev_tv), R.mipmap.ir_tv));
        list.add(new IrDeviceAdd(IrDeviceType.TID_PROJECTOR, context.getString(R.string.ir_dev_project), R.mipmap.ir_project));
        list.add(new IrDeviceAdd(IrDeviceType.TID_FAN, context.getString(R.string.ir_dev_fan), R.mipmap.ir_fan));
        list.add(new IrDeviceAdd(IrDeviceType.TID_CUSTOM, context.getString(R.string.ir_dev_custom), R.mipmap.ir_custom));
        list.add(new IrDeviceAdd(IrDeviceType.TID_MATCH, context.getString(R.string.ir_dev_match), R.mipmap.ir_match));
        return list;
    }

    /**
     * Shorter menu of five types in a different order; the custom and match entries are not
     * offered here.
     */
    public static List<IrDeviceAdd> generateIrAddFastData(Context context) {
        List<IrDeviceAdd> list = new ArrayList<>();
        list.add(new IrDeviceAdd(IrDeviceType.TID_TV, context.getString(R.string.ir_dev_tv), R.mipmap.ir_tv));
        list.add(new IrDeviceAdd(IrDeviceType.TID_PROJECTOR, context.getString(R.string.ir_dev_project), R.mipmap.ir_project));
        list.add(new IrDeviceAdd(IrDeviceType.TID_AIR, context.getString(R.string.ir_dev_air), R.mipmap.ir_air));
        list.add(new IrDeviceAdd(IrDeviceType.TID_TV_BOX, context.getString(R.string.ir_dev_tv_box), R.mipmap.ir_tv_box));
        list.add(new IrDeviceAdd(IrDeviceType.TID_FAN, context.getString(R.string.ir_dev_fan), R.mipmap.ir_fan));
        return list;
    }

    /**
     * Sends the key at position only when the network is available; the position must be a valid
     * index in irModeList.
     */
    public static void operate(List<IrMode> irModeList, List<IrBrandCode> irBrandCodeList, int position) {
        if (!NetManager.isNetworkAvailable()) {
            return;
        }
        IrMode irMode = irModeList.get(position);     //获取红外按键Id
        String code = getCode(irMode.getId(), irBrandCodeList);    //获取红外码
        // getCode returns null when no code matches, so both null and empty codes are skipped and
        // nothing is published.
        if (!"".equals(code) && code != null) {
            // The command always goes to the remote that IrRemoteManager currently holds as
            // current, not to one taken from the arguments.
            MqttManager.operate(new IrDeviceOperate(IrRemoteManager.getCurrentIrRemote(), code));
        }
    }


    /**
     * 根据按键Id获取红外码
     *
     * @param keyId
     * @param irBrandCodeList
     * @return
     */
    public static String getCode(String keyId, List<IrBrandCode> irBrandCodeList) {
        // Linear search that returns the first matching code, or null when the list is empty or
        // nothing matches; a null getKfid would throw.
        String irBrandCode = null;
        for (IrBrandCode code : irBrandCodeList) {
            if (code.getKfid().equals(keyId)) {
                irBrandCode = code.getCode();
                return irBrandCode;
            }
        }
        return irBrandCode;
    }

    /**
     * 按键学习上传字符参数
     *
     * @param learnMap
     * @param irId
     * @return
     */
    public static JSONObject generateLearnParams(Map<String, String> learnMap, String irId) {
        // Keys and values are put into two parallel arrays in one pass, so index i of keylist and
        // keyvalue belong to the same learned key. A map {"k1":"c1"} yields
        // {"key":{"keylist":["k1"],"keyvalue":["c1"]},"ir_id":irId}.
        Iterator<Map.Entry<String, String>> iterator = learnMap.entrySet().iterator();     //获取学习到的红外按键码
        JSONObject jsonObject = new JSONObject(), jsonObject1 = new JSONObject();
        JSONArray jsonArray = new JSONArray(), jsonArray1 = new JSONArray();
        while (iterator.hasNext()) {
            Map.Entry<String, String> body = iterator.next();
            jsonArray.put(body.getKey());
            jsonArray1.put(body.getValue());
        }
        try {
            jsonObject1.put("keylist", jsonArray);
            jsonObject1.put("keyvalue", jsonArray1);
            jsonObject.put("key", jsonObject1);
            jsonObject.put("ir_id", irId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Returns a flat list for sectioned display: for each remote, one String header followed by
     * its IrDevice objects. A remote with no devices gets a header with the "nothing" text
     * appended and no rows after it.
     */
    public static List<Object> getAllIrDevice() {
        List<Object> list = new ArrayList<>();
        for (IrRemote irRemote : IrRemoteManager.getIrRemotes()) {
            list.add(irRemote.getIrDevices().size() == 0 ? irRemote.getName() + App.getApp().getString(R.string.camera_manage_nothing) : irRemote.getName());
            list.addAll(irRemote.getIrDevices());
        }
        return list;
    }

    /**
     * Returns the first device with that id across all remotes, or null if none has it.
     */
    public static IrDevice getIrDeviceById(int id) {
        for (IrRemote irRemote : IrRemoteManager.getIrRemotes()) {
            List<IrDevice> irDevices = irRemote.getIrDevices();
            for (IrDevice irDevice : irDevices) {
                if (id == irDevice.getId()) {

                    return irDevice;
                }
            }
        }
        return null;
    }

    /**
     * Description:根据id索引并删除对应红外设备
     *
     * @param devId
     */
    public static void removeIrDeviceById(int devId) {
        // Removes only the first match and returns at once, so the loop never moves on after the
        // list has been changed during iteration.
        for (IrRemote irRemote : IrRemoteManager.getIrRemotes()) {
            List<IrDevice> irDevices = irRemote.getIrDevices();
            for (IrDevice irDevice : irDevices) {
                if (devId == irDevice.getId()) {
                    irRemote.getIrDevices().remove(irDevice);
                    return;
                }
            }
        }
    }

    /**
     * Device must already carry its target room; getRoom() returning null would throw here.
     */
    public static void moveIrRoom(IrDevice irDevice) {
        if (irDevice == null) {
            return;
        }

        // It is first removed from every room so it cannot appear twice, then added to each room
        // whose id equals its room's id; if no id matches, it ends up in no room.
        for (Room room : RoomManager.getRooms()) {
            room.getIrDevices().remove(irDevice);
        }

        for (Room room : RoomManager.getRooms()) {
            if (room.getId() == irDevice.getRoom().getId()) {
                room.getIrDevices().add(irDevice);
            }
        }
    }

    /**
     * Builds the air-conditioner state JSON; temp is sent as the model value plus 16, so 0 becomes
     * 16 and 10 becomes 26.
     */
    public static String getIrDesc(AirIndexModel airIndexModel) {
        JSONObject getIrJson = new JSONObject();
        try {
            getIrJson.put("power", airIndexModel.getC_onoff());
            getIrJson.put("mode", airIndexModel.getC_mode());
            getIrJson.put("temp", airIndexModel.getC_temp() + 16);
            getIrJson.put("speed", airIndexModel.getC_wind());
            getIrJson.put("wind_dir", airIndexModel.getC_winddir());
            getIrJson.put("key", airIndexModel.getC_key());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getIrJson.toString();
    }

    /**
     * 生成推送删除的红外设备
     *
     * @param jsonObject
     * @return
     */
    public static IrDevice getDeleteIrDevice(JSONObject jsonObject) {
        // Builds a short-lived device describing a deletion message, not one taken from the device
        // lists.
        IrDevice irDevice = new IrDevice();
        String uuid = jsonObject.optString("uuid", "");
        // Looks up the remote by "uuid", falling back to "dev_uuid" when that is missing or empty.
        IrRemote irRemote = IrRemoteManager.getIrRemote(TextUtils.isEmpty(uuid) ? jsonObject.optString("dev_uuid") : uuid);
        if (irRemote == null) {

            // An unknown remote is replaced by a blank one named with the "device does not exist"
            // text, so callers still have a name to show.
            irRemote = new IrRemote();
            irRemote.setName(App.getApp().getString(R.string.device_not_exist));

        }
        irDevice.setIrRemote(irRemote);
        try {
            // Without an integer "dev_type" the method returns null, so callers must handle null.
            irDevice.setType(jsonObject.getInt("dev_type"));
            return irDevice;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 for an unknown mode, which is not a usable string resource, so callers should
     * check it before looking it up.
     */
    public static int getAirConditionModeResId(int mode) {
        switch (mode) {
            case AirCondition.MODE_AUTO:
                return R.string.auto;
            case AirCondition.MODE_COLD:
                return R.string.cold;

            case AirCondition.MODE_DRY:
                return R.string.dry;

            case AirCondition.MODE_HOT:
                return R.string.hot;

            case AirCondition.MODE_WIND:
                return R.string.wind;
            default:
                return 0;
        }
    }

    /**
     * Icon for a device type; unknown types reuse the custom icon instead of a separate one.
     */
    public static int getDevSrc(int type) {
        switch (type) {

            case IrDeviceType.TID_AIR:
                return R.mipmap.ir_air;

            case IrDeviceType.TID_TV:
                return R.mipmap.ir_tv;

            case IrDeviceType.TID_TV_BOX:
                return R.mipmap.ir_tv_box;

            case IrDeviceType.TID_FAN:
                return R.mipmap.ir_fan;

            case IrDeviceType.TID_CUSTOM:
                return R.mipmap.ir_custom;

            case IrDeviceType.TID_PROJECTOR:
                return R.mipmap.ir_project;

            case IrDeviceType.TID_MATCH:
                return R.mipmap.ir_match;

            default:
                return R.mipmap.ir_custom;
        }
    }

    /**
     * Returns fixed Chinese names that ignore the app's language, unlike getDevTypeName;
     * TID_NET_BOX has a name here, while TID_MATCH falls to the default.
     */
    public static String getTypeByTid(int tid){
        String name = null;
        switch (tid) {
            case IrDeviceType.TID_CUSTOM:
                name = "自定义电器";
                break;
            case IrDeviceType.TID_AIR:
                name = "空调";
                break;
            case IrDeviceType.TID_TV:
                name = "电视";
                break;
            case IrDeviceType.TID_TV_BOX:
                name = "电视机顶盒";
                break;
            case IrDeviceType.TID_FAN:
                name = "风扇";
                break;
            case IrDeviceType.TID_PROJECTOR:
                name = "投影仪";
                break;
            case IrDeviceType.TID_NET_BOX:
                name = "互联网机顶盒";
                break;
            default:
                name = "未知红外设备";
                break;
        }
        return name;
    }
}
