/*
 * Keeps every gateway's scenes in memory, grouped so that each name and picture pair has one group
 * holding the matching scene from each gateway. onSceneChange rebuilds one gateway's part from its
 * scene list. It strips that gateway's old scenes from every group and parses each new scene's
 * gateway-device and infrared actions. It then splits the picture suffix off the name, files the
 * scene under a matching or new group, drops emptied groups and posts SCENE_CHANGE. onDeleteScene
 * removes a single scene the same way, and the lookups, selection helpers and online check read
 * the same shared list, which TimerManager also searches by scene id and gateway.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.text.TextUtils;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrDeviceOperate;
import com.fenrevia.puleysmart.model.MultiScene;
import com.fenrevia.puleysmart.model.Scene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 情景管理. Each gateway keeps its own scenes named "<name>_<picture number>"; the scenes of the
 * gateways that share name and picture are one MultiScene. The picture number on the gateway
 * starts at 1 (EditSceneActivity sends index + 1); in memory MultiScene.pic is the index into
 * PIC_ARRAY, as getScenePic takes it.
 */
public class SceneManager {

    /**
     * Eight pictures, so a valid in-memory picture index runs from 0 to 7.
     */
    public static final int[] PIC_ARRAY = {R.mipmap.scene_pic_1, R.mipmap.scene_pic_2, R.mipmap.scene_pic_3,
            R.mipmap.scene_pic_4, R.mipmap.scene_pic_5, R.mipmap.scene_pic_6, R.mipmap.scene_pic_7, R.mipmap.scene_pic_8};

    /**
     * Handed out as is by getScenes, so callers see and hold the live list rather than a snapshot.
     */
    private static List<MultiScene> scenes = Collections.synchronizedList(new ArrayList<MultiScene>());

    public static List<MultiScene> getScenes() {
        return scenes;
    }

    public static int getScenePic(int index) {
        // Clamps out-of-range indexes instead of throwing: -1 gives the first picture and 9 gives
        // the last (index 7).
        return PIC_ARRAY[Math.min(Math.max(index, 0), PIC_ARRAY.length - 1)];
    }

    /**
     * Returns the first group whose name and picture index both match; TextUtils.equals also
     * counts two null names as equal.
     */
    public static MultiScene getScene(String name, int pic) {
        for (MultiScene scene : scenes) {
            if (TextUtils.equals(scene.getName(), name) && scene.getPic() == pic) {
                return scene;
            }
        }
        return null;
    }

    /**
     * 另一个同名的情景, 没有时为 null
     */
    public static MultiScene getScene(String name, MultiScene except) {
        // The group passed as except is skipped by reference, and the picture is not compared, so
        // groups that differ only in picture count as the same name.
        for (MultiScene scene : scenes) {
            if (scene != except && TextUtils.equals(scene.getName(), name)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * A scene id alone is not enough, because ids belong to a gateway; both the id and the gateway
     * uuid must match, and the first hit is returned.
     */
    public static Scene getScene(int sceneId, String gatewayUuid) {
        for (MultiScene multiScene : scenes) {
            for (Scene scene : multiScene.getScenes()) {
                if (scene.getId() == sceneId && TextUtils.equals(scene.getUuid(), gatewayUuid)) {
                    return scene;
                }
            }
        }
        return null;
    }

    /**
     * 一个网关上的情景 (联动只能执行本网关的情景)
     */
    public static List<Scene> getGatewayScenes(String gatewayUuid) {
        List<Scene> result = new ArrayList<>();
        for (MultiScene multiScene : scenes) {
            // Adds at most one scene per group: the one this gateway holds, if any.
            Scene scene = multiScene.getScene(gatewayUuid);
            if (scene != null) {
                result.add(scene);
            }
        }
        return result;
    }

    /**
     * Reads the per-gateway selection flags, which are kept apart from the groups' own flags read
     * by getSelectScene.
     */
    public static List<Scene> getSelectSingleGatewayScene() {
        List<Scene> result = new ArrayList<>();
        for (MultiScene multiScene : scenes) {
            for (Scene scene : multiScene.getScenes()) {
                if (scene.isSelect()) {
                    result.add(scene);
                }
            }
        }
        return result;
    }

    public static List<MultiScene> getSelectScene() {
        List<MultiScene> result = new ArrayList<>();
        for (MultiScene scene : scenes) {
            if (scene.isSelect()) {
                result.add(scene);
            }
        }
        return result;
    }

    /**
     * Resets both levels, the group flags and the flags of every scene inside them.
     */
    public static void clearSelect() {
        for (MultiScene multiScene : scenes) {
            multiScene.setSelect(false);
            for (Scene scene : multiScene.getScenes()) {
                scene.setSelect(false);
            }
        }
    }

    /**
     * True only if every gateway in the group is known to GatewayManager and online; a group with
     * no scenes gives true.
     */
    public static boolean isSceneGatewayOnline(MultiScene multiScene) {
        for (Scene scene : multiScene.getScenes()) {
            Gateway gateway = GatewayManager.getGateway(scene.getUuid());
            if (gateway == null || !gateway.isOnline()) {
                return false;
            }
        }
        return true;
    }

    public static MultiScene getSceneBySimilarName(String name) {
        for (MultiScene scene : scenes) {
            // Groups with an empty name are skipped; the first group whose name Utils.samePinyin
            // matches is returned.
            if (!TextUtils.isEmpty(scene.getName()) && Utils.samePinyin(scene.getName(), name)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * 情景、定时或联动里的红外动作; 设备已删除时用只有类型的设备代替
     */
    public static IrDeviceOperate getIrOperate(JSONObject obj) throws JSONException {
        // getInt throws JSONException when ir_id is absent; for an id no longer known, the device
        // comes from IrDeviceManager.getDeleteIrDevice, built from the same object.
        IrDevice irDevice = IrDeviceManager.getIrDeviceById(obj.getInt("ir_id"));
        if (irDevice == null) {
            irDevice = IrDeviceManager.getDeleteIrDevice(obj);
        }
        return new IrDeviceOperate(irDevice, obj.optString("code"), obj.optString("ir_desc"));
    }

    /**
     * 2019: 网关的情景列表, 取代该网关原有的情景
     */
    public static void onSceneChange(String uuid, JSONArray sceneDat) {
        // Removing first keeps a resent list from duplicating scenes; a group with no scene for
        // this gateway loses nothing.
        for (MultiScene multiScene : scenes) {
            multiScene.getScenes().remove(multiScene.getScene(uuid));
        }
        for (int i = 0; i < sceneDat.length(); i++) {
            // Each scene is parsed in its own try, so one malformed entry is skipped and the rest
            // still load.
            try {
                JSONObject sceneObj = sceneDat.getJSONObject(i);
                Scene scene = new Scene(sceneObj.getInt("scene_id"), uuid);
                JSONArray setDat = sceneObj.optJSONArray("set_dat");
                for (int j = 0; setDat != null && j < setDat.length(); j++) {
                    JSONObject dev = setDat.getJSONObject(j);
                    // The presence of ir_id decides between an infrared action and a
                    // gateway-device action; a device action that cannot be resolved falls back to
                    // DeviceManager.getDeleteDevice.
                    if (dev.has("ir_id")) {
                        scene.addIr(getIrOperate(dev));
                    } else {
                        DeviceOperate operate = MqttJSONManager.getDevOperateOrAlert(dev);
                        scene.addDevice(operate != null ? operate : DeviceManager.getDeleteDevice(dev));
                    }
                }
                // Example: "Living_3" splits at the last underscore to name "Living" and picture
                // index 2, and "A_B_12" gives "A_B" and 11. "Party", "_2" and "Room_" stay whole
                // with index 0.
                String name = sceneObj.getString("scene_name");
                int pic = 0;
                int split = name.lastIndexOf('_');
                if (split > 0 && TextUtils.isDigitsOnly(name.substring(split + 1)) && split < name.length() - 1) {
                    pic = Integer.parseInt(name.substring(split + 1)) - 1;
                    name = name.substring(0, split);
                }
                // Groups are matched on name and picture together, so the same name with another
                // picture forms a separate group.
                MultiScene multiScene = getScene(name, pic);
                if (multiScene == null) {
                    multiScene = new MultiScene();
                    multiScene.setName(name);
                    multiScene.setPic(pic);
                    scenes.add(multiScene);
                }
                // The back reference lets onDeleteScene find the group and lets TimerManager.add
                // compare timers by group.
                scene.setMultiScene(multiScene);
                multiScene.getScenes().add(scene);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // a scene still on the gateway keeps its MultiScene, which open screens may hold
        for (Iterator<MultiScene> it = scenes.iterator(); it.hasNext(); ) {
            if (it.next().getScenes().isEmpty()) {
                it.remove();
            }
        }
        // Posted even when the gateway sent an empty list, since that can still have removed
        // scenes.
        EventBus.getDefault().post(new EventMessage("SCENE_CHANGE"));
    }

    /**
     * 2015/2016: 保存情景的结果, 0 成功
     */
    public static void onEditScene(int res, int seq) {
        // seq carries the id of the user who sent the request, so only that user sees the result;
        // with nobody logged in the id is 0.
        if (seq == UserManager.getCurrentUserId()) {
            ToastManager.showToast(res == 0 ? R.string.save_scene_success : R.string.save_scene_fail);
        }
    }

    /**
     * Same rule as saving: res 0 is success, and only the requesting user gets the toast.
     */
    public static void onExecuteScene(int res, int seq) {
        if (seq == UserManager.getCurrentUserId()) {
            ToastManager.showToast(res == 0 ? R.string.execute_scene_success : R.string.execute_scene_fail);
        }
    }

    /**
     * 2018: 删除情景的结果, 0 成功
     */
    public static void onDeleteScene(int removeRes, int sceneId, String uuid, int seq) {
        // On failure nothing in memory changes; the toast is only for the requesting user.
        if (removeRes != 0) {
            if (seq == UserManager.getCurrentUserId()) {
                ToastManager.showToast(R.string.delete_scene_fail);
            }
            return;
        }
        // A scene already gone, for instance removed by a newer scene list, causes no event.
        Scene scene = getScene(sceneId, uuid);
        if (scene != null) {
            MultiScene multiScene = scene.getMultiScene();
            multiScene.getScenes().remove(scene);
            // A group left with no scenes is dropped so it no longer shows as a scene.
            if (multiScene.getScenes().isEmpty()) {
                scenes.remove(multiScene);
            }
            EventBus.getDefault().post(new EventMessage("SCENE_CHANGE"));
        }
    }
}
