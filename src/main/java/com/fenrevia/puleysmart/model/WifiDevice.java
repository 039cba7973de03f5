package com.fenrevia.puleysmart.model;

/**
 * A Wi-Fi device of the family (wifi_socket, air_cleaner), reached over the IR broker under its
 * uuid; parsed by Gson from getWifiDevice.
 */
public class WifiDevice {
    private int id;
    private String uuid;
    private String name;
    /** "wifi_socket" 或 "air_cleaner" */
    private String type;
    /** 1 在线, 0 离线 */
    private int online;

    private transient Room room;

    public WifiDevice() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public boolean isOnline() {
        return online == 1;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }
}
