package com.fenrevia.puleysmart.model;

import android.content.Context;

/**
 * An HX camera of the family, addressed by its P2P uid (= camera id), with the room it is placed
 * in, its connection state and its alarm (armed) state.
 */
public class HxCamera {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private String cameraId;
    private String name;
    private String password;
    private Room room;
    private int connectState = STATE_DISCONNECTED;
    /** 布防: 1 开启, 0 关闭 */
    private int value;

    public HxCamera(Context context, String cameraId, String name, String password) {
        this.cameraId = cameraId;
        this.name = name;
        this.password = password;
    }

    public String getCameraId() {
        return cameraId;
    }

    public String getUid() {
        return cameraId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public int getConnectState() {
        return connectState;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    /**
     * Starts connecting; the live view reports the outcome through setConnectState.
     */
    public void connect() {
        if (connectState == STATE_DISCONNECTED) {
            connectState = STATE_CONNECTING;
        }
    }

    public int getOnline() {
        return connectState == STATE_CONNECTED ? 1 : 0;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
