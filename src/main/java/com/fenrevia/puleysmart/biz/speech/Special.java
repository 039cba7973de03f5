/*
 * Carries a room list, two type lists and an Action in one object, so a caller can fill it through
 * setters and pass all four on together. Each getter returns the stored list itself, and every
 * field stays null until its setter runs.
 */
package com.fenrevia.puleysmart.biz.speech;

import com.fenrevia.puleysmart.model.Room;

import java.util.ArrayList;

public class Special {
    private ArrayList<Room>roomModel;
    private ArrayList<DeviceAllType> deviceAllType;
    private ArrayList<YkAllType> ykAllType;
    private Action action;

    public ArrayList<Room> getRoomModel() {
        return roomModel;
    }

    public void setRoomModel(ArrayList<Room> roomModel) {
        this.roomModel = roomModel;
    }

    public ArrayList<DeviceAllType> getDeviceAllType() {
        return deviceAllType;
    }

    public void setDeviceAllType(ArrayList<DeviceAllType> deviceAllType) {
        this.deviceAllType = deviceAllType;
    }

    public ArrayList<YkAllType> getYkAllType() {
        return ykAllType;
    }

    public void setYkAllType(ArrayList<YkAllType> ykAllType) {
        this.ykAllType = ykAllType;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
