/*
 * Describes an IR appliance: id, name, type (JSON tid), modelId and keySquency come from JSON,
 * while irRemote, room and select are transient runtime links. The parcel order is id, name, type,
 * modelId, keySquency, then room, and the Parcel constructor must read in exactly that order or
 * the fields shift. irRemote and select are not parcelled, so a received copy has a null remote
 * and select false.
 */
package com.fenrevia.puleysmart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An IR-controlled appliance (air conditioner, TV, fan...) learned on an IR remote centre.
 * Parcelable so a panel can receive it in an Intent; the parcel carries its room (id and name)
 * but not its remote.
 */
public class IrDevice implements Parcelable {
    private int id;
    private String name;
    /** 设备类型 tid: 0 自定义, 1 空调, 2 电视, 3 机顶盒, 5 风扇, 8 投影仪, 10 网络盒子 */
    @SerializedName("tid")
    private int type;
    @SerializedName("model_id")
    private String modelId;
    /** 空调码表类型: "14", "15000" 或 "3000" */
    @SerializedName("key_squency")
    private String keySquency;

    private transient IrRemote irRemote;
    private transient Room room;
    private transient boolean select;

    public IrDevice() {

    }

    protected IrDevice(Parcel in) {
        id = in.readInt();
        name = in.readString();
        type = in.readInt();
        modelId = in.readString();
        keySquency = in.readString();
        // Needs Room to be Parcelable and uses its class loader; a null room written by
        // writeParcelable reads back as null.
        room = in.readParcelable(Room.class.getClassLoader());
    }

    /**
     * Required by Parcelable; Android finds this static CREATOR field by name to rebuild instances
     * and arrays.
     */
    public static final Creator<IrDevice> CREATOR = new Creator<IrDevice>() {
        @Override
        public IrDevice createFromParcel(Parcel in) {
            return new IrDevice(in);
        }

        @Override
        public IrDevice[] newArray(int size) {
            return new IrDevice[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(modelId);
        dest.writeString(keySquency);
        // Written last, matching the final read in the Parcel constructor.
        dest.writeParcelable(room, flags);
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getKeySquency() {
        return keySquency;
    }

    public void setKeySquency(String keySquency) {
        this.keySquency = keySquency;
    }

    public IrRemote getIrRemote() {
        return irRemote;
    }

    public void setIrRemote(IrRemote irRemote) {
        this.irRemote = irRemote;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
