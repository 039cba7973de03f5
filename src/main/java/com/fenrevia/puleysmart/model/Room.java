/*
 * Holds one room's id, name and main-room flag, with its devices split into separate synchronized
 * lists for base, IR, Wi-Fi and camera devices. Each add method removes the device from the list
 * of the room it currently reports, then adds it here and points it back at this room. clearDevice
 * undoes that link for base, IR and camera entries. Lookups compare names through Utils helpers,
 * returning either the first match or a new list of all matches. Only id, name, isMainRoom and
 * isCurrent cross a Parcel.
 */
package com.fenrevia.puleysmart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.fenrevia.puleysmart.biz.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Room implements Parcelable {

    private int id;
    @SerializedName("room_name")
    private String name;
    @SerializedName("is_main")
    private int isMainRoom;

    /**
     * The synchronized wrapper locks each single call such as add or remove; the for-each scans
     * below iterate without holding that lock.
     */
    @SerializedName("equipment")
    private List<BaseDevice> devices = Collections.synchronizedList(new ArrayList<>());

    @SerializedName("camera")
    private List<Camera> cameras = Collections.synchronizedList(new ArrayList<>());

    @SerializedName("ir")
    private List<IrDevice> irDevices     = Collections.synchronizedList(new ArrayList<>());

    @SerializedName("wifi_dev")
    private List<WifiDevice> wifiDevices = Collections.synchronizedList(new ArrayList<>());

    /**
     * The camera list that addCamera, findCamera, clearDevice and getCameras work on; addCamera
     * only ever puts HxCamera objects into it.
     */
    private List<Object> cameraObjects = Collections.synchronizedList(new ArrayList<Object>());

    private boolean isCurrent;
    private boolean isEdit;
    private List<Integer> index;

    public Room() {

    }

    public Room(int id, String name, int isMainRoom) {
        this.id = id;
        this.name = name;
        this.isMainRoom = isMainRoom;
    }

    //Start parcelable coder
    protected Room(Parcel in) {
        id = in.readInt();
        name = in.readString();
        isMainRoom = in.readInt();
        // Any nonzero byte reads as true; writeToParcel only writes 1 or 0.
        isCurrent = in.readByte() != 0;
    }

    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel in) {
            return new Room(in);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };
    //End parcelable coder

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

    public int getIsMainRoom() {
        return isMainRoom;
    }

    public void setIsMainRoom(int isMainRoom) {
        this.isMainRoom = isMainRoom;
    }

    public List<BaseDevice> getDevices() {
        return devices;
    }

    public List<Object> getCameras() {
        return cameraObjects;
    }
    public List<IrDevice> getIrDevices() {
        return irDevices;
    }

    public List<WifiDevice> getWifiDevices() {
        return wifiDevices;
    }

    public List<Integer> getIndex() {
        return index;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setIndex(List<Integer> index) {
        this.index = index;
    }

    //增加设备
    public boolean addDev(BaseDevice dev) {
        // Refused whenever findDev finds a name match in this room, even if the match is a
        // different object.
        if(findDev(dev.getName()) != null) {
            return false;
        }
        // Removing the device from its previous room first stops it being listed in two rooms;
        // setRoom then makes getRoom report this room for the next move.
        Room r = dev.getRoom();
        if(r != null) {
            r.devices.remove(dev);
        }
        devices.add(dev);
        dev.setRoom(this);
        return true;
    }

    /**
     * Same steps as addDev, but the name check and the list are wifiDevices.
     */
    public boolean addWifiDev(WifiDevice dev) {
        if(findWifiDev(dev.getName()) != null) {
            return false;
        }
        Room r = dev.getRoom();
        if(r != null) {
            r.wifiDevices.remove(dev);
        }
        wifiDevices.add(dev);
        dev.setRoom(this);
        return true;
    }

    /**
     * 根据完全相同的名字查找设备
     */
    public BaseDevice findDev(String name) {
        // Returns the first device in list order for which Utils.sameName matches; returns null
        // when nothing matches or the list is empty.
        for(BaseDevice d : devices) {
            if(Utils.sameName(name,d.getName()))
                return d;
        }
        return null;
    }

    /**
     * 根据完全相同的名字查找 wifi设备
     */
    public WifiDevice findWifiDev(String name) {
        for(WifiDevice d : wifiDevices) {
            if(Utils.sameName(name,d.getName())) {
                return d;
            }
        }
        return null;
    }

    /**
     * 根据相似的名字查找设备
     */
    public List<BaseDevice> findDevBySimilarName(String name) {
        // Collects every device for which Utils.samePinyin(deviceName, name) is true; returns an
        // empty list when none match.
        List<BaseDevice> list = new ArrayList<>();
        for(BaseDevice d : devices) {
            if(Utils.samePinyin(d.getName(),name)) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Same scan as findDevBySimilarName, but it tests with Utils.samePinYinHeadChar.
     */
    public List<BaseDevice> findDevByPerhapsName(String name) {
        List<BaseDevice> list = new ArrayList<>();
        for (BaseDevice d : devices) {
            if (Utils.samePinYinHeadChar(d.getName(),name)) {
                list.add(d);
            }
        }

        return list;
    }

    /**
     * 根据相似的名字查找遥控设备
     */
    public List<IrDevice> findYKBySimilarName(String name) {
        // Scans irDevices using Utils.isSamePinYin, a different helper from the Utils.samePinyin
        // used by findIrBySimilarName.
        List<IrDevice> list = new ArrayList<>();
        for(IrDevice d : irDevices) {
            if(Utils.isSamePinYin(d.getName(),name)) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Scans irDevices using Utils.isSamePinYinHeadChar, unlike findIrByPerhapsName, which uses
     * Utils.samePinYinHeadChar.
     */
    public List<IrDevice> findYKByPerhapsName(String name) {
        List<IrDevice> list = new ArrayList<>();
        for(IrDevice d : irDevices) {
            if(Utils.isSamePinYinHeadChar(d.getName(),name)) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * 添加摄像头
     */
    public boolean addCamera(Object obj) {
        // Only HxCamera objects are accepted and there is no name check. The list is capped at
        // 100: with 99 entries the camera is added, with 100 it is refused. A camera already in
        // this room is removed and added again, so it ends up last.
        if(obj instanceof HxCamera){
            HxCamera hxCamera = (HxCamera) obj;
            if(cameraObjects.size()<100){
                Room r = hxCamera.getRoom();
                if(r != null) {
                    r.cameraObjects.remove(hxCamera);
                }
                cameraObjects.add(hxCamera);
                hxCamera.setRoom(this);
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * 添加遥控设备
     */
    public boolean addIrDevice(IrDevice dev, IrRemote remote) {
        // Unlike addDev, this also binds the given IrRemote, and it sets room and remote before
        // the device enters the list.
        if(findIrDevice(dev.getName()) != null) {
            return false;
        }
        Room r = dev.getRoom();
        if(r != null) {
            r.irDevices.remove(dev);
        }
        dev.setRoom(this);
        dev.setIrRemote(remote);
        irDevices.add(dev);
        return true;
    }

    /**
     * 查找遥控名字对应的遥控设备
     */
    public IrDevice findIrDevice(String name) {
        for(IrDevice d : irDevices) {
            if(Utils.sameName(name,d.getName()))
                return d;
        }
        return null;
    }

    /**
     * 查找相似名字的遥控设备
     */
    public List<IrDevice> findIrBySimilarName(String name) {
        List<IrDevice> list = new ArrayList<>();
        for(IrDevice d : irDevices) {
            if(Utils.samePinyin(d.getName(),name)) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * 查找符合部分名字的遥控设备
     */
    public List<IrDevice> findIrByPerhapsName(String name) {
        List<IrDevice> list = new ArrayList<>();
        for(IrDevice d : irDevices) {
            if(Utils.samePinYinHeadChar(d.getName(), name)) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * Clears the room link on every base, IR and camera entry before emptying those three lists.
     * wifiDevices and their room links are left as they are.
     */
    public void clearDevice() {
        for(BaseDevice d : devices) {
            d.setRoom(null);
        }
        devices.clear();

        for(IrDevice d : irDevices) {
            d.setRoom(null);
        }
        irDevices.clear();
        for(Object obj : cameraObjects) {
            if(obj instanceof HxCamera){
                HxCamera hxCamera = (HxCamera)obj;
                hxCamera.setRoom(null);
            }
        }
        cameraObjects.clear();
    }

    public Object findCamera(String name) {
        // Skips entries that are not HxCamera and returns the first name match typed as Object, or
        // null.
        for(Object obj : cameraObjects) {
            if(obj instanceof HxCamera){
                HxCamera hxCamera = (HxCamera)obj;
                if(Utils.sameName(name,hxCamera.getName()))
                    return hxCamera;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(isMainRoom);
        dest.writeByte((byte) (isCurrent ? 1 : 0));
    }
}
