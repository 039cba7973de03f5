/*
 * Holds the app-wide camera list, plus the currently selected camera and the camera being managed,
 * as static state. resolveCamera rebuilds the list from camera records. Each type 3 record becomes
 * an HxCamera, which is placed in a room using the room id saved in SPManager, connected if idle,
 * and then stored. getCurrentRoomCameras and findCameraById read the list, and both match only
 * HxCamera entries.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.text.TextUtils;

import com.fenrevia.puleysmart.App;
import com.fenrevia.puleysmart.model.Camera;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.model.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 摄像机管理
 */
public class CameraManager {
    // 所有摄像机
    private static List<Object> cameras = Collections.synchronizedList(new ArrayList<Object>());
    // 当前选中摄像机
    private static Object currentCamera;
    // 正在管理摄像机
    private static Object currentManageCamera;

    public static List<Object> getCameras() {
        return cameras;
    }

    /**
     * Builds a new list on each call, matching rooms by id rather than by reference and skipping
     * duplicates. The result is empty when no room is current.
     */
    public static List<Object> getCurrentRoomCameras() {
        List<Object> currentRoomCameras = new ArrayList<>();
        Room r = RoomManager.getCurrentRoom();

        for (Object o : cameras) {
            if (o instanceof HxCamera) {
                HxCamera c = (HxCamera) o;

                // A camera without a room, or no current room, skips this entry only.
                if (c.getRoom() == null || r == null) {
                    continue;
                }
                if (c.getRoom().getId() == r.getId() && !currentRoomCameras.contains(o))
                    currentRoomCameras.add(o);
            }

        }
        return currentRoomCameras;
    }

    public static Object getCurrentCamera() {
        return currentCamera;
    }

    public static void setCurrentCamera(Object currentCamera) {
        CameraManager.currentCamera = currentCamera;
    }

    public static Object getCurrentManageCamera() {
        return currentManageCamera;
    }

    public static void setCurrentManageCamera(Object currentManageCamera) {
        CameraManager.currentManageCamera = currentManageCamera;
    }

    /**
     * 解析摄像机
     */
    public static void resolveCamera(List<Camera> cameraInfoList) {
        // The existing list is replaced entirely; the old cameras leave their rooms and are
        // dropped without being disconnected.
        for (Object o : cameras) {
            if (o instanceof HxCamera && ((HxCamera) o).getRoom() != null) {
                ((HxCamera) o).getRoom().getCameras().remove(o);
            }
        }
        // The list is cleared before rebuilding, so calling with an empty record list leaves no
        // cameras.
        cameras.clear();
        for (Camera cameraInfo : cameraInfoList) {
            // Only type 3 becomes an HxCamera; records of any other type are skipped without
            // error.
            switch (cameraInfo.getType()) {
                case 3:
                    HxCamera c = new HxCamera(App.getApp(), cameraInfo.getCameraId(), cameraInfo.getName(), cameraInfo.getPassword());
                    // Room placement runs before the camera joins the list, so its room is already
                    // set by the time it can be found.
                    putCamera2Room(c);
                    // 未连接时发起连接
                    if (c.getConnectState() == 0) {
                        c.connect();
                    }
                    cameras.add(c);
                    break;

            }
        }
    }

    /**
     * 摄像机分配至房间
     */
    private static void putCamera2Room(Object oCamera) {
        if (oCamera instanceof HxCamera) {
            HxCamera camera = (HxCamera) oCamera;
            List<HxCamera> ls = new ArrayList<>();
            // The saved room id decides placement. A value of -1 or -2 puts the camera in the
            // first room without saving. An id with no matching room puts it in the first room and
            // saves that room's id. Otherwise the matching room is used. With no rooms at all, the
            // camera stays without a room.
            int roomId = SPManager.getCameraRoomId(camera.getCameraId());
            if (roomId != -1 && roomId != -2) {
                Room r = RoomManager.getRoom(roomId);
                if (r == null) {
                    if (RoomManager.getRooms().size() > 0) {
                        Room rFirst = RoomManager.getRooms().get(0);
                        rFirst.getCameras().add(camera);
                        camera.setRoom(rFirst);
                        SPManager.setCameraRoomId(camera.getUid(), rFirst.getId());
                        ls.add(camera);
                    }
                } else {
                    // When addCamera returns false, the camera is added to the room's list
                    // directly and the room id is saved again.
                    if (!r.addCamera(camera)) {
                        r.getCameras().add(camera);
                        camera.setRoom(r);
                        SPManager.setCameraRoomId(camera.getCameraId(), r.getId());
                        ls.add(camera);
                    }
                }
            } else {
                if (RoomManager.getRooms().size() > 0) {
                    Room rFirst = RoomManager.getRooms().get(0);
                    rFirst.getCameras().add(camera);
                    camera.setRoom(rFirst);
                }
            }
        }
    }

    public static Object findCameraById(String cameraId) {
        // Null or empty ids return null without scanning the list.
        if (TextUtils.isEmpty(cameraId)) {
            return null;
        }

        for (Object o : cameras) {
            if (o instanceof HxCamera) {
                HxCamera c = ((HxCamera) o);

                // Returns the first HxCamera whose id matches exactly; other entry types are never
                // matched.
                if (c.getCameraId().equals(cameraId))
                    return o;
            }
        }
        return null;
    }
}
