/*
 * Describes a scene as an id, a uuid, an owning MultiScene and two synchronized lists of device
 * and IR-device operations, plus a local selection flag. addDevice and addIr replace the first
 * entry aimed at the same target object instead of adding a second one.
 */
package com.fenrevia.puleysmart.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scene {
    /**
     * 情景模式id
     */
    private int id;
    /**
     * 情景模式的uuid
     */
    private String uuid;

    /**
     * 所属的一个多功能按键的对象
     */
    private MultiScene multiScene;
    /**
     * 设备列表
     */
    private List<DeviceOperate> devices     = Collections.synchronizedList(new ArrayList<>());
    /**
     * 红外设备列表
     */
    private List<IrDeviceOperate> irDevices  = Collections.synchronizedList(new ArrayList<>());

    /**
     * 本地的情景模式是否被选中
     */
    private boolean select;

    public Scene() {

    }

    public Scene(int id, String uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public MultiScene getMultiScene() {
        return multiScene;
    }

    public void setMultiScene(MultiScene multiScene) {
        this.multiScene = multiScene;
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

    public List<DeviceOperate> getDevices() {
        return devices;
    }

    public List<IrDeviceOperate> getIrDevices() {
        return irDevices;
    }
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * 为情景模式添加设备，如果设备已经存在，移除后添加新的
     */
    public boolean addDevice(DeviceOperate devOp) {
        // Matching uses == on getDevice(), so an equal but distinct device object does not replace
        // the old entry. Only the first match is removed and the new operation is appended: with
        // [opA, opB], adding a new opA gives [opB, newOpA]. The add result is returned.
        for(int i=0; i<getDevices().size(); i++) {
            DeviceOperate old = getDevices().get(i);
            if(old.getDevice() == devOp.getDevice()) {
                getDevices().remove(old);
                break;
            }
        }
        return getDevices().add(devOp);
    }

    public boolean addIr(IrDeviceOperate irDevOp) {
        // Same replace-then-append rule as addDevice, matched by reference on getIrDevice().
        for(int i=0; i<getIrDevices().size(); i++) {
            IrDeviceOperate old = getIrDevices().get(i);
            if(old.getIrDevice() == irDevOp.getIrDevice()) {
                getIrDevices().remove(old);
                break;
            }
        }
        return getIrDevices().add(irDevOp);
    }
}
