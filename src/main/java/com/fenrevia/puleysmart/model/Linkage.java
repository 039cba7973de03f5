/*
 * Holds one linkage rule for the gateway named by uuid: a time window, a weekday mask, an all-day
 * flag, the trigger device and what to run. The action sits in three separate fields,
 * operateDevice, irDeviceOperate and scenes, and each can be set on its own. The scene list starts
 * empty rather than null, but setScenes can replace it with any list, including null.
 */
package com.fenrevia.puleysmart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A linkage stored on one gateway (uuid): when the condition device reports its value within the
 * time window and days, run one device operation, one IR code, or the scenes.
 */
public class Linkage {
    private int id;
    /** 网关 uuid */
    private String uuid;
    private String name;
    /** "HH:mm" */
    private String startTime;
    private String endTime;
    /** 7 chars of 0/1, Sunday first */
    private String linkageDay;
    /** 1 全天 */
    private int allDay;
    /**
     * The trigger: the device and the value it must report, held as a DeviceOperate.
     */
    private DeviceOperate conditionDev;
    private DeviceOperate operateDevice;
    private IrDeviceOperate irDeviceOperate;
    private List<Scene> scenes = new ArrayList<>();

    /**
     * Leaves id at 0 and every string null, and with no setId the id can only be set through the
     * seven-argument constructor.
     */
    public Linkage() {

    }

    /**
     * Takes uuid after linkageDay, not in field order; swapping the string arguments still
     * compiles but stores them in the wrong fields.
     */
    public Linkage(int id, String name, String startTime, String endTime, String linkageDay, String uuid, int allDay) {
        this.id = id;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
        this.linkageDay = linkageDay;
        this.uuid = uuid;
        this.allDay = allDay;
    }

    public int getId() {
        return id;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLinkageDay() {
        return linkageDay;
    }

    public void setLinkageDay(String linkageDay) {
        this.linkageDay = linkageDay;
    }

    public int getAllDay() {
        return allDay;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public DeviceOperate getConditionDev() {
        return conditionDev;
    }

    public void setConditionDev(DeviceOperate conditionDev) {
        this.conditionDev = conditionDev;
    }

    public DeviceOperate getOperateDevice() {
        return operateDevice;
    }

    public void setOperateDevice(DeviceOperate operateDevice) {
        this.operateDevice = operateDevice;
    }

    public IrDeviceOperate getIrDeviceOperate() {
        return irDeviceOperate;
    }

    public void setIrDeviceOperate(IrDeviceOperate irDeviceOperate) {
        this.irDeviceOperate = irDeviceOperate;
    }

    public List<Scene> getScenes() {
        return scenes;
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }
}
