/*
 * Holds the in-memory list of rooms for the current family and the selected room, as static state
 * shared by every caller. resolveGetRoomResult replaces the list wholesale, writes each device,
 * camera, IR and WiFi device's room id into SPManager's per-user store, and then reselects the
 * current room. Lookups scan the list linearly by id, name or index and fall back to fixed values
 * (0, -1 or null) when nothing matches. The other helpers check candidate names against existing
 * rooms or devices, and build the preset room names that are still free to add.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.text.TextUtils;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.Camera;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.RoomAdd;
import com.fenrevia.puleysmart.model.WifiDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomManager {

    /**
     * Collections.synchronizedList makes each single add, get or clear lock the list. getRooms
     * hands out this same instance, so callers read and change it directly.
     */
    private static List<Room> rooms = Collections.synchronizedList(new ArrayList<Room>());

    /**
     * Set only by setCurrentRoom and cleared by clearCurrentRoom; while it is null, getCurrentRoom
     * falls back to the first room.
     */
    private static Room currentRoom;


    public static List<Room> getRooms() {
        return rooms;
    }


    /**
     * Returns the list index of the room with this id. An id that is not found also yields 0, the
     * same as the first room, so callers cannot tell the two apart.
     */
    public static int getRoomPositionById(int roomId) {
        for (int i = 0; i < RoomManager.getRooms().size(); i++) {
            if (roomId == getRooms().get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    public static List<String> getRoomNames() {
        List<String> result = new ArrayList<>();

        for (Room room : RoomManager.getRooms()) {
            result.add(room.getName());
        }

        return result;
    }

    public static Room getRoomById(int roomId) {
        for (int i = 0; i < RoomManager.getRooms().size(); i++) {
            Room room = RoomManager.getRooms().get(i);
            if (roomId == room.getId()) {
                return room;
            }
        }
        return null;
    }

    /**
     * Compares names exactly and returns the first match's id; an empty list and a missing name
     * both give -1.
     */
    public static int getRoomIdByName(String roomName){
        if(rooms.isEmpty()){
            return -1;
        }else {
            for (Room room :rooms){
                if(room.getName().equals(roomName)){
                    return room.getId();
                }
            }
        }
        return -1;
    }

    /**
     * Same scan as getRoomPositionById, with the same fallback of 0 when the id is absent.
     */
    public static int getRoomIndexById(int roomId){
        for (int i= 0;i < RoomManager.getRooms().size();i++){
            if(RoomManager.getRooms().get(i).getId() == roomId){
                return i;
            }
        }

        return 0;
    }

    public static int getRoomIdByIndex(int index){
        // With three rooms, index 3 makes 3 - 1 < 3 true and gives 0, while index 2 returns the
        // third room's id.
        if(rooms.isEmpty()||rooms.size()-1<index){
            return  0;
        }else {
            return rooms.get(index).getId();
        }
    }

    /**
     * Looks for an IR device with this name in one room. An unknown room id counts as valid, since
     * there is nothing to clash with.
     */
    public static boolean irDeviceNameValid(String newName, int roomId) {
        Room room = getRoomById(roomId);

        if (room == null) {
            return true;
        }

        IrDevice ir = room.findIrDevice(newName);

        return ir == null;
    }

    /**
     * Family-wide variant: the name is invalid as soon as any room holds an IR device with it.
     */
    public static boolean irDeviceNameValid(String newName) {
        Room room = null;
        for (int i = 0; i < rooms.size(); i++) {
            room = rooms.get(i);
            if (room.findIrDevice(newName) != null) {
                return false;
            }
        }


        return true;
    }

    /**
     * A blank or null name is reported as already taken, so callers that reject duplicates also
     * reject empty names. Otherwise matches are exact and case-sensitive.
     */
    public static boolean isSameNameInFamily(List<Room> rooms, String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }

        for (Room room : rooms) {
            if (!TextUtils.isEmpty(name) && name.equals(room.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same check, run against the managed room list instead of a passed-in one.
     */
    public static boolean isSameNameInFamily(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }

        for (Room room : RoomManager.getRooms()) {
            if (!TextUtils.isEmpty(name) && name.equals(room.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Works like irDeviceNameValid for one room: unknown room ids are accepted, and the name is
     * free when findCamera returns null.
     */
    public static boolean cameraNameValid(String newName, int roomId) {
        Room room = getRoomById(roomId);

        if (room == null) {
            return true;
        }

        Object camera = room.findCamera(newName);

        return camera == null;
    }

    /**
     * Gives the same result as getRoomById, using a for-each loop.
     */
    public static Room getRoom(int roomId) {
        for (Room room : rooms) {
            if (room.getId() == roomId) {
                return room;
            }
        }

        return null;
    }

    /**
     * Clears the selection when there is no current family or no rooms. Otherwise each room's
     * current flag is set from whether its id matches. If no id matches, every flag becomes false,
     * yet currentRoom keeps its earlier value.
     */
    public synchronized static void setCurrentRoom(int roomId) {

        if (FamilyManager.getCurrentFamily() == null || getRooms().isEmpty()) {
            currentRoom = null;
            return;
        }

        for (Room room : getRooms()) {
            if (room.getId() == roomId) {
                room.setCurrent(true);
                currentRoom = room;
            } else {
                room.setCurrent(false);
            }
        }
    }

    public static void clearCurrentRoom() {
        RoomManager.currentRoom = null;
    }

    /**
     * The first-room fallback is returned but not stored, so currentRoom stays null and that
     * room's current flag is not set.
     */
    public static Room getCurrentRoom() {
        if (currentRoom == null && !getRooms().isEmpty()) {

            return getRooms().get(0);
        }

        return currentRoom;
    }

    /**
     * Counts regular, IR and WiFi devices; cameras are not considered.
     */
    public static boolean roomHasDevice(Room room) {
        if (room == null) {
            return false;
        }

        if (room.getDevices().size() > 0 || room.getIrDevices().size() > 0 || room.getWifiDevices().size() > 0) {
            return true;
        }

        return false;
    }

    @Deprecated
    public static void resolveGetRoomResult(List<Room> rooms) {
        // Devices of the outgoing rooms are cleared before the list is replaced with the given
        // rooms.
        for (Room room : getRooms()) {
            room.clearDevice();
        }

        getRooms().clear();
        getRooms().addAll(rooms);

        // Records each item's room id in the per-user SP store. Each regular device also gets its
        // position within that room, keyed by mac and device index.
        for (Room room : rooms) {
            for (BaseDevice device : room.getDevices()) {
                SPManager.setDeviceRoomId(device.getMac(), device.getDevIndex(), room.getId());
                SPManager.setDeviceRoomPosition(device.getMac(), device.getDevIndex(), room.getId(), device.getPosition());
            }

            for (Object object : room.getCameras()) {
                // Both camera types store their id under the same camera key, so
                // SPManager.getCameraRoomId reads either one.
                if (object instanceof HxCamera) {
                    SPManager.setCameraRoomId(((HxCamera) object).getCameraId(), room.getId());
                }
                if (object instanceof Camera) {
                    SPManager.setCameraRoomId(((Camera) object).getCameraId(), room.getId());
                }
            }

            for (IrDevice ir : room.getIrDevices()) {
                SPManager.setYKRoomId(ir.getId(), room.getId());
            }
            for (WifiDevice wifiDevice : room.getWifiDevices()) {
                SPManager.setWifiEquipmentRoomId(wifiDevice.getId(), room.getId());
            }
        }

        // The selected room while it is still listed, else the first room; with no rooms, none.
        Room currentRoom = getCurrentRoom() == null || getRoom(getCurrentRoom().getId()) == null ? (rooms.isEmpty() ? null : rooms.get(0)) : getCurrentRoom();

        // Room id 0 is passed when there are no rooms; setCurrentRoom then nulls the selection
        // because the list is empty.
        setCurrentRoom(currentRoom == null ? 0 : currentRoom.getId());
    }

    /**
     * Expects an object whose "data" array holds rooms, each with id, room_name and is_main plus
     * the arrays equipment, camera, ir and wifi_dev. The Room objects are built from the first
     * three fields only. The device arrays are written to SPManager as room mappings and are never
     * attached to the rooms.
     */
    public static void resolveGetRoomResult(JSONObject data) {
        for (Room room : getRooms()) {
            room.clearDevice();
        }

        getRooms().clear();
        // A JSONException stops parsing at the bad entry. Rooms already added stay in the list,
        // and the current room is not reselected.
        try {
            JSONArray roomArr = data.getJSONArray("data");
            for (int i = 0; i < roomArr.length(); i++) {
                JSONObject roomObj = roomArr.getJSONObject(i);
                int roomId = roomObj.getInt("id");
                Room room = new Room(roomId, roomObj.getString("room_name"), roomObj.getInt("is_main"));
                getRooms().add(room);

                JSONArray deviceArr = roomObj.getJSONArray("equipment");
                for (int j = 0; j < deviceArr.length(); j++) {
                    JSONObject deviceObj = deviceArr.getJSONObject(j);

                    // Entries with an empty mac are skipped. A null position is stored as -1;
                    // otherwise the position is parsed from a string, so "2" becomes 2.
                    if (!deviceObj.getString("mac").isEmpty()) {

                        SPManager.setDeviceRoomId(deviceObj.getString("mac"), deviceObj.getInt("index"), roomId);
                        SPManager.setDeviceRoomPosition(deviceObj.getString("mac"), deviceObj.getInt("index"), roomId, deviceObj.isNull("position") ? -1 : Integer.parseInt(deviceObj.getString("position")));
                    }
                }

                JSONArray cameraArr = roomObj.getJSONArray("camera");
                for (int k = 0; k < cameraArr.length(); k++) {
                    JSONObject cameraObj = cameraArr.getJSONObject(k);

                    SPManager.setCameraRoomId(cameraObj.getString("id"), roomId);
                }

                JSONArray irArr = roomObj.getJSONArray("ir");
                for (int l = 0; l < irArr.length(); l++) {
                    JSONObject irObj = irArr.getJSONObject(l);
                    SPManager.setYKRoomId(irObj.getInt("id"), roomId);
                }

                JSONArray wifiDevArr = roomObj.getJSONArray("wifi_dev");
                for (int m = 0; m < wifiDevArr.length(); m++) {
                    JSONObject wifiDevObj = wifiDevArr.getJSONObject(m);
                    SPManager.setWifiEquipmentRoomId(wifiDevObj.getInt("id"), roomId);
                }
            }

            // Refers to the static list, which was just rebuilt from the payload: the selected room
            // while it is still listed, else the first room; with no rooms, none.
            Room currentRoom = getCurrentRoom() == null || getRoom(getCurrentRoom().getId()) == null ? (rooms.isEmpty() ? null : rooms.get(0)) : getCurrentRoom();

            setCurrentRoom(currentRoom == null ? 0 : currentRoom.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the nine preset room names from string resources in a fixed order; each call returns
     * a new list.
     */
    public static List<RoomAdd> generateRoomAddData(Context context) {
        List<RoomAdd> result = new ArrayList<>();

        result.add(new RoomAdd(context.getResources().getString(R.string.family_manage_add_bed)));
        result.add(new RoomAdd(context.getResources().getString(R.string.family_manage_add_sbed)));
        result.add(new RoomAdd(context.getResources().getString(R.string.family_manage_add_din)));
        result.add(new RoomAdd(context.getResources().getString(R.string.family_manage_add_study)));
        result.add(new RoomAdd(context.getResources().getString(R.string.family_manage_add_vestibule)));
        result.add(new RoomAdd(context.getResources().getString(R.string.family_manage_add_balcony)));
        result.add(new RoomAdd(context.getResources().getString(R.string.family_manage_add_kitchen)));
        result.add(new RoomAdd(context.getResources().getString(R.string.family_manage_add_children)));
        result.add(new RoomAdd(context.getResources().getString(R.string.family_manage_add_cloakroom)));

        return result;
    }

    /**
     * Removes from the given list itself every preset whose name equals one of the added names,
     * and returns that same list.
     */
    public static List<RoomAdd> resolveRoomAddData(List<RoomAdd> roomAdds, List<String> addedRoomName) {

        for (Iterator<RoomAdd> it = roomAdds.iterator(); it.hasNext(); ) {
            RoomAdd roomAdd = it.next();
            for (String strName : addedRoomName) {
                if (roomAdd.getName().equals(strName)) {
                    it.remove();
                }
            }
        }


        return roomAdds;
    }

    /**
     * Only HxCamera entries are compared, so a Camera with the same id is not returned. The first
     * match across all rooms wins.
     */
    public static Object findCameraById(String cameraId) {

        for (Room room : rooms) {
            for (Object object : room.getCameras()) {
                if (object instanceof HxCamera) {
                    if (((HxCamera) object).getCameraId().equals(cameraId)) {
                        return object;
                    }
                }
            }
        }

        return null;
    }
}
