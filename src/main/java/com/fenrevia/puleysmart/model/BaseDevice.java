/*
 * Models one channel of a gateway sub-device, filled partly from JSON (dev_type and index map to
 * type and devIndex) and partly by the app. The transient fields gateway, room, operateState and
 * select are skipped by Gson and by Java serialization, so they hold only runtime links and UI
 * state. The online int flag counts as online in isOnline only when it equals 1.
 */
package com.fenrevia.puleysmart.model;

import com.google.gson.annotations.SerializedName;

/**
 * A sub-device of an RF gateway (light switch, socket, sensor, lock...). One physical device with
 * several channels is one BaseDevice per channel, told apart by devIndex.
 */
public class BaseDevice {
    private int id;
    private String name;
    @SerializedName("dev_type")
    private String type;
    private String mac;
    @SerializedName("index")
    private int devIndex;
    /**
     * Starts at -1, so a device that was never placed reads as -1 rather than 0.
     */
    private int position = -1;
    private String protocol;
    /** 开关/布防状态 */
    private int value;
    /** 1 在线 */
    private int online;
    /** 门锁是否已设置指纹密码, "true" 为已设置 */
    private String pass;

    /**
     * Set only through the five-argument constructor, which has no matching setter, so a device
     * built by the no-argument constructor has a null gateway.
     */
    private transient Gateway gateway;
    private transient Room room;
    /** 0 空闲, 1 操作中, 2 完成 */
    private transient int operateState;
    private transient boolean select;

    public BaseDevice() {

    }

    /**
     * Leaves id, devIndex, value and online at 0 and position at -1, so the server-side fields
     * must be set afterwards.
     */
    public BaseDevice(String name, String type, String mac, Gateway gateway, String protocol) {
        this.name = name;
        this.type = type;
        this.mac = mac;
        this.gateway = gateway;
        this.protocol = protocol;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getDevIndex() {
        return devIndex;
    }

    public void setDevIndex(int devIndex) {
        this.devIndex = devIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * Any value other than 1, including the default 0, counts as offline.
     */
    public boolean isOnline() {
        return online == 1;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public Gateway getGateway() {
        return gateway;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public int getOperateState() {
        return operateState;
    }

    public void setOperateState(int operateState) {
        this.operateState = operateState;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
