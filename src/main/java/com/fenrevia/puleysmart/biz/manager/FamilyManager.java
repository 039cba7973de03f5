package com.fenrevia.puleysmart.biz.manager;

import android.os.Handler;
import android.os.Looper;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.fragment.HomeFragment;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Family;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.RoomAdd;
import com.fenrevia.puleysmart.model.User;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 家庭管理器: the user's families, the current one (shown on the home tab) and the one being
 * managed in the family screens.
 */
public class FamilyManager {

    private static final List<Family> familyList = Collections.synchronizedList(new ArrayList<Family>());
    /**
     * Ids of the families in which the user is an administrator (set by the owner).
     */
    private static final Set<Integer> adminFamilyIds = Collections.synchronizedSet(new HashSet<Integer>());
    private static Family currentFamily;
    private static Family manageFamily;

    public static List<Family> getFamilyList() {
        return familyList;
    }

    public static Family getCurrentFamily() {
        return currentFamily;
    }

    /**
     * Marks the family with this id current and clears the flag on the others.
     */
    public static void setCurrentFamily(int id) {
        synchronized (familyList) {
            for (Family family : familyList) {
                family.setCurrent(family.getId() == id);
                if (family.getId() == id) {
                    currentFamily = family;
                }
            }
        }
    }

    public static Family getManageFamily() {
        return manageFamily;
    }

    public static void setManageFamily(Family family) {
        manageFamily = family;
    }

    /**
     * The user owns the current family.
     */
    public static boolean isMaster() {
        return currentFamily != null && currentFamily.isMyFamily();
    }

    /**
     * The owner made the user an administrator of the current family.
     */
    public static boolean isAdmin() {
        return currentFamily != null && adminFamilyIds.contains(currentFamily.getId());
    }

    /**
     * A name is valid when no other family in the list has it.
     */
    public static boolean familyNameValid(String name) {
        synchronized (familyList) {
            for (Family family : familyList) {
                if (family != manageFamily && name.equals(family.getName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Query of NetManager.addFamily: the owner, the name and the checked rooms as a JSON array.
     */
    public static Map<String, String> getAddFamilyParams(String name, List<RoomAdd> roomAdds) {
        JSONArray roomNames = new JSONArray();
        for (RoomAdd roomAdd : roomAdds) {
            if (roomAdd.isChecked()) {
                roomNames.put(roomAdd.getName());
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("uid", UserManager.getCurrentUserId() + "");
        params.put("family_name", name);
        params.put("room_names", roomNames.toString());
        return params;
    }

    /**
     * Reads the answer of NetManager.getFamily: data = [{id, family_name, is_admin, parent:User,
     * remote_version, ...}]. The current family becomes the last one used, else the first.
     */
    public static void resolveGetFamilyResult(JSONObject result) throws JSONException {
        JSONArray array = result.getJSONArray("data");
        Gson gson = new Gson();
        List<Family> families = new ArrayList<>();
        Set<Integer> adminIds = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            Family family = new Family(obj.getInt("id"), obj.getString("family_name"));
            User parent = gson.fromJson(obj.getJSONObject("parent").toString(), User.class);
            family.setParent(parent);
            family.setMyFamily(parent.getUid() == UserManager.getCurrentUserId());
            family.setIrVer(obj.optInt("remote_version"));
            if ("1".equals(obj.optString("is_admin"))) {
                adminIds.add(family.getId());
            }
            families.add(family);
        }
        familyList.clear();
        familyList.addAll(families);
        adminFamilyIds.clear();
        adminFamilyIds.addAll(adminIds);

        currentFamily = null;
        if (families.isEmpty()) {
            return;
        }
        int lastId = SPManager.getLastFamilyId();
        int id = families.get(0).getId();
        for (Family family : families) {
            if (family.getId() == lastId) {
                id = lastId;
            }
        }
        if (id != lastId) {
            // the last family is gone (or none was used yet): no room, scene, timer or linkage of it stays current
            RoomManager.clearCurrentRoom();
            HomeFragment.clearFamilyData();
        }
        setCurrentFamily(id);
        SPManager.setLastFamilyId(id);
    }

    /**
     * The IR device with this id in the current family's rooms, or null.
     */
    public static IrDevice getIrDevice(int irId) {
        for (Room room : RoomManager.getRooms()) {
            for (IrDevice irDevice : room.getIrDevices()) {
                if (irDevice.getId() == irId) {
                    return irDevice;
                }
            }
        }
        return null;
    }

    // ---------------- MQTT ----------------

    /**
     * 9999: data of a family changed on the server. type tells what, numbered as in
     * SPManager.updateVer: 1 rooms, 2 gateways, 3 IR remotes, 4 cameras, 5 Wi-Fi devices. Only the
     * current family is reloaded.
     */
    public static void onDataVerChange(int familyId, int type, int roomVer, int gwVer, int remoteVer, int camVer, int wifiVer) {
        Family family = findFamily(familyId);
        if (family == null) {
            return;
        }
        family.setIrVer(remoteVer);
        if (family != currentFamily) {
            return;
        }
        switch (type) {
            case 2:
            case 5:
                // Wi-Fi devices are loaded after the gateways.
                post("GET_GATEWAY");
                break;
            case 3:
                post("GET_IR_REMOTE");
                break;
            case 4:
                post("GET_CAMERA");
                break;
            default:
                post("GET_ROOMS");
                break;
        }
    }

    /**
     * 9003: the user was added to another user's family.
     */
    public static void onInvited2Family(String parentName, String parentPhone, String familyName, boolean isAdmin, int id) {
        if (isAdmin) {
            adminFamilyIds.add(id);
        }
        toast(App.getApp().getString(R.string.net_invited_to_family, parentName == null || parentName.isEmpty() ? parentPhone : parentName, familyName));
        post("RELOAD_FAMILY_DATA");
    }

    /**
     * 9004: the owner removed the user from a family.
     */
    public static void onRemoveFromFamily(int familyId, String familyName) {
        Family family = findFamily(familyId);
        if (family != null) {
            familyList.remove(family);
        }
        adminFamilyIds.remove(familyId);
        toast(App.getApp().getString(R.string.net_removed_from_family, familyName));
        post("RELOAD_FAMILY_DATA");
    }

    /**
     * 9005: a member left one of the user's families.
     */
    public static void onUserQuitFamily(int familyId, String familyName, String appType, String childPhone) {
        toast(App.getApp().getString(R.string.net_member_quit_family, childPhone, familyName));
        post("RELOAD_FAMILY_CHILDREN");
    }

    /**
     * 9008: the owner made the user an administrator of a family, or took that back.
     */
    public static void onSetAdmin(int familyId, String familyName, String parentPhone, boolean isAdmin) {
        if (isAdmin) {
            adminFamilyIds.add(familyId);
        } else {
            adminFamilyIds.remove(familyId);
        }
        toast(App.getApp().getString(isAdmin ? R.string.net_set_admin : R.string.net_unset_admin, familyName));
    }

    private static Family findFamily(int familyId) {
        synchronized (familyList) {
            for (Family family : familyList) {
                if (family.getId() == familyId) {
                    return family;
                }
            }
        }
        return null;
    }

    private static void post(String action) {
        EventBus.getDefault().post(new EventMessage(action));
    }

    /**
     * MQTT messages arrive on Paho's thread; a toast needs the main one.
     */
    private static void toast(final String msg) {
        new Handler(Looper.getMainLooper()).post(() -> ToastManager.showToast(msg));
    }
}
