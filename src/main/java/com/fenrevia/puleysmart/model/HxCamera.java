package com.fenrevia.puleysmart.model;

import android.content.Context;

import com.velrevia.control.HiCamera;

/**
 * An HX camera of the family: the vendor's camera session, addressed by its P2P uid (= camera id),
 * with its name and the room it is placed in; the camera keeps its alarm (armed) state.
 */
public class HxCamera extends HiCamera {
    private static final String USERNAME = "admin";

    private String cameraId;
    private String name;
    private Room room;

    public HxCamera(Context context, String cameraId, String name, String password) {
        super(context, cameraId, USERNAME, password);
        this.cameraId = cameraId;
        this.name = name;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public int getOnline() {
        return getConnectState() == CAMERA_CONNECTION_STATE_LOGIN ? 1 : 0;
    }

    /** 布防: 1 开启, 0 关闭 */
    public int getValue() {
        return isAlarmOn() ? 1 : 0;
    }

    public void setValue(int value) {
        setAlarm(value == 1);
    }
}
