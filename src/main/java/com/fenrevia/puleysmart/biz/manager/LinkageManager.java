/*
 * Keeps an in-memory cache of gateway linkage rules and turns them into display text. Each rule
 * has a trigger device, a time window, active days and one action: scenes, an IR command or a
 * device operation. onLinkageChange rebuilds one gateway's share of the shared list from pushed
 * JSON, resolving references through the scene, family, IR and device managers. onDeleteLinkage
 * removes a single entry, and both methods post a LINKAGE_CHANGE event so views can refresh. The
 * result handlers pick toast text by comparing the acting user id with the current user, and the
 * getter helpers build the strings shown for days, scenes and actions.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.text.TextUtils;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.Linkage;
import com.fenrevia.puleysmart.model.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds linkages for every gateway in one shared list; each entry is keyed by its uuid plus its
 * id, so the same numeric id may appear under different gateways.
 */
public class LinkageManager {

    /**
     * Shared by all gateways; the synchronized wrapper makes each single get, add or remove
     * atomic.
     */
    private static List<Linkage> linkages = Collections.synchronizedList(new ArrayList<Linkage>());

    /**
     * Hands out the live list, so anything a caller adds or removes changes the cache itself.
     */
    public static List<Linkage> getLinkages() {
        return linkages;
    }

    /**
     * Both the id and the gateway uuid must match; returns null when none does. A null gatewayUuid
     * throws rather than matching.
     */
    public static Linkage getLinkage(String gatewayUuid, int id){
        for (Linkage linkage : getLinkages()){
            if (id == linkage.getId() && gatewayUuid.equals(linkage.getUuid())){
                return linkage;
            }
        }
        return null;
    }

    /**
     * Only result 0 removes anything; an id not cached for this gateway returns quietly with no
     * event and no toast.
     */
    public static void onDeleteLinkage(String gatewayUuid, int result, int cId, int linkageId){
        if (result == 0){
            Linkage linkage = getLinkage(gatewayUuid, linkageId);
            if (linkage == null){
                return;
            }
            getLinkages().remove(linkage);
            EventBus.getDefault().post(new EventMessage("LINKAGE_CHANGE"));
            // If cId matches the current user, that user sees the success text; every other user
            // sees the list-updated notice.
            ToastManager.showToast(cId == UserManager.getCurrentUserId() ? R.string.delete_linkage_success : R.string.linkage_list_updated);
        } else {
            if (cId == UserManager.getCurrentUserId()) {
                ToastManager.showToast(R.string.delete_linkage_fail);
            }
        }
    }

    /**
     * Replaces every linkage of this gateway with the array's contents. The old entries are dropped
     * first, so an empty array leaves the gateway with none.
     */
    public static void onLinkageChange(JSONArray linkageArray, String gatewayUuid){
        // The old entries go before parsing starts, so a malformed entry is lost rather than kept
        // in its earlier form.
        clearLinkage(gatewayUuid);
        for (int i = 0; i < linkageArray.length(); i++) {
            // A JSONException skips only that entry; later entries still parse and the change
            // event is still posted.
            try {
                JSONObject linkageObject = linkageArray.getJSONObject(i);
                int id = linkageObject.getInt("linkage_id");
                String name = linkageObject.getString("linkage_name");
                String startTime = linkageObject.getString("start_time");
                String endTime = linkageObject.getString("end_time");
                String linkageDay = linkageObject.getString("linkage_day");
                int isAllDay = linkageObject.getInt("is_allday");
                Linkage linkage = new Linkage(id, name, startTime, endTime, linkageDay, gatewayUuid, isAllDay);
                JSONArray conditionDevArray = linkageObject.getJSONArray("condition_dev");
                // Only the first condition device is read; an empty condition_dev array throws
                // here and skips the linkage.
                JSONObject conditionDevObject = conditionDevArray.getJSONObject(0);
                DeviceOperate conditionDev = MqttJSONManager.getDevOperateOrAlert(conditionDevObject);
                // An unresolved trigger becomes a placeholder holding only type and index, so the
                // linkage is still listed.
                if (conditionDev == null){
                    BaseDevice baseDevice = new BaseDevice();
                    baseDevice.setType(conditionDevObject.getString("dev_type"));
                    baseDevice.setDevIndex(MqttJSONManager.getDevIndex(conditionDevObject));
                    conditionDev = new DeviceOperate(baseDevice);
                }
                linkage.setConditionDev(conditionDev);
                // The action depends on which key is present: scene_id wins over ir_id, and with
                // neither the object itself is read as a device operation.
                if (linkageObject.has("scene_id")){
                    JSONArray sceneIds = linkageObject.getJSONArray("scene_id");
                    for (int j = 0; j < sceneIds.length(); j++){
                        int sceneId = sceneIds.getInt(j);
                        Scene scene = SceneManager.getScene(sceneId, gatewayUuid);
                        // Scene ids unknown for this gateway are dropped, so a linkage may end up
                        // with fewer scenes or none.
                        if (scene != null){
                            linkage.getScenes().add(scene);
                        }
                    }
                } else if (linkageObject.has("ir_id")){
                    int irId = linkageObject.getInt("ir_id");
                    String irDesc = linkageObject.getString("ir_desc");
                    String code = linkageObject.getString("code");
                    IrDevice irDevice = FamilyManager.getIrDevice(irId);
                    if (irDevice == null){
                        // Falls back to a device rebuilt from this JSON when the IR id is no
                        // longer known.
                        irDevice = IrDeviceManager.getDeleteIrDevice(linkageObject);
                    }
                    IrDeviceOperate irDeviceOperate = new IrDeviceOperate(irDevice, code, irDesc);
                    linkage.setIrDeviceOperate(irDeviceOperate);
                } else {
                    DeviceOperate executeDev = MqttJSONManager.getDevOperateOrAlert(linkageObject);
                    if (executeDev == null){
                        // Same fallback for an execute device that is no longer known.
                        executeDev = DeviceManager.getDeleteDevice(linkageObject);
                    }
                    linkage.setOperateDevice(executeDev);
                }
                getLinkages().add(linkage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        EventBus.getDefault().post(new EventMessage("LINKAGE_CHANGE"));
    }

    private static void clearLinkage(String gatewayUuid){
        // The i-- after a removal keeps the index on the element that shifted into the freed slot.
        // Example: clearing g1 from [A(g1), B(g1), C(g2)] removes A at i=0, steps back, then
        // removes B at i=0 again; without it B would be skipped.
        for (int i = 0; i < getLinkages().size(); i++){
            Linkage linkage = linkages.get(i);
            if (linkage.getUuid().equals(gatewayUuid)){
                getLinkages().remove(linkage);
                i--;
            }
        }
    }

    /**
     * Only results 0 and -2 show a toast; any other result is ignored. The list itself is not
     * touched here.
     */
    public static void onAddLinkage(int result, int cId) {
        if (result == 0){
            ToastManager.showToast(cId == UserManager.getCurrentUserId() ? R.string.add_linkage_success : R.string.linkage_list_updated);
        } else if (result == -2){
            if (cId == UserManager.getCurrentUserId()) {
                ToastManager.showToast(R.string.linkage_same_name);
            }
        }
    }

    // Each '1' in the day string marks an active weekday; position 0 is Sunday.
    public static String getLinkageDay(Context context, String linkageDay){
        String linkageDayText = "";
        int index = 0;
        // Example: "0100010" finds index 1, then 5, giving the Monday and Friday texts joined by a
        // full-width comma. A '1' past index 6 adds no day text, yet it still adds a separator if
        // text already exists.
        while ((index = linkageDay.indexOf("1", index)) != -1){
            if (!TextUtils.isEmpty(linkageDayText)){
                linkageDayText += "，";
            }
            switch (index){
                case 0:
                    linkageDayText += context.getString(R.string.sun);
                    break;
                case 1:
                    linkageDayText += context.getString(R.string.mon);
                    break;
                case 2:
                    linkageDayText += context.getString(R.string.tue);
                    break;
                case 3:
                    linkageDayText += context.getString(R.string.wed);
                    break;
                case 4:
                    linkageDayText += context.getString(R.string.thu);
                    break;
                case 5:
                    linkageDayText += context.getString(R.string.fri);
                    break;
                case 6:
                    linkageDayText += context.getString(R.string.sat);
                    break;
            }
            // Steps past the '1' just found; otherwise indexOf would return the same position
            // forever.
            index++;
        }
        return linkageDayText;
    }

    /**
     * Joins scene names with a full-width comma; an empty list yields an empty string.
     */
    public static String getSceneNames(List<Scene> scenes){
        String sceneNames = "";
        for (Scene scene : scenes){
            if (!TextUtils.isEmpty(sceneNames)){
                sceneNames += "，";
            }
            sceneNames += scene.getMultiScene().getName();
        }
        return sceneNames;
    }

    /**
     * Operate 1 reads as turn on, and any other value reads as turn off; a missing device or name
     * gives the not-exist text.
     */
    public static String getExecuteName(Context context, DeviceOperate deviceOperate){
        if (deviceOperate.getDevice() == null || deviceOperate.getDevice().getName() == null) {
            return App.getApp().getString(R.string.device_not_exist);
        }
        return context.getString(deviceOperate.getOperate() == 1 ? R.string.turn_on : R.string.turn_off) + deviceOperate.getDevice().getName();
    }

    public static String getExecuteName(Context context, IrDeviceOperate irDeviceOperate){
        if (irDeviceOperate.getIrDevice() == null || irDeviceOperate.getIrDevice().getName() == null) {
            return App.getApp().getString(R.string.device_not_exist);
        }
        JSONObject desc = null;
        try {
            // The IR description is JSON; a power value of 1 shows the close text whatever the
            // mode.
            desc = new JSONObject(irDeviceOperate.getIrDesc());
            if (desc.getInt("power") == 1){
                return context.getString(R.string.close) + irDeviceOperate.getIrDevice().getName();
            }
            int mode = desc.getInt("mode");
            int temp = desc.getInt("temp");
            String modeText = null;
            switch (mode){
                case 0:
                    modeText = context.getString(R.string.auto);
                    break;
                case 1:
                    modeText = context.getString(R.string.cold);
                    break;
                case 2:
                    modeText = context.getString(R.string.dry);
                    break;
                case 3:
                    modeText = context.getString(R.string.hot);
                    break;
                case 4:
                    modeText = context.getString(R.string.wind);
                    break;
            }
            // Only cooling and heating modes show the target temperature
            if (mode != 1 && mode != 3){
                modeText += context.getString(R.string.mode);
            } else {
                modeText += temp + "℃";
            }
            // Example: mode 1 with temp 26 gives the name, then the cold text, then "26℃"; mode 0
            // gives the name, the auto text and the mode suffix.
            return irDeviceOperate.getIrDevice().getName() + modeText;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when the description is not valid JSON or lacks power, mode or temp.
        return "";
    }
}
