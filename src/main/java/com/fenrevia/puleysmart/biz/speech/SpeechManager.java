/*
 * Turns a spoken sentence into OperateDevice targets. findAction finds the earliest open, close or
 * stop keyword, and handleSpeechWord cuts it out, strips filler words and splits the rest at
 * separators into parts. resolvePart looks up each part in the rooms from RoomManager: room names
 * it contains narrow the search, then device and appliance names are tried, then a category name
 * such as light. Stop reaches only curtains and no remote-controlled appliance. The keywords are
 * matched against lower-cased text, so their entries must be lower case.
 */
package com.fenrevia.puleysmart.biz.speech;

import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.constant.DeviceType;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses a spoken open/close/stop sentence ("打开客厅的灯", "关闭所有空调", "turn off kitchen light")
 * into the devices and remote-controlled appliances it names.
 */
public class SpeechManager {
    // 动作关键字; at the same position the longer keyword wins
    private static final String[] OPEN_KEYWORD = {"打开", "开启", "turn on", "switch on", "open", "开"};
    private static final String[] CLOSE_KEYWORD = {"关闭", "关掉", "关上", "turn off", "switch off", "close", "关"};
    private static final String[] STOP_KEYWORD = {"停止", "暂停", "stop", "停"};
    // 无意义的词
    private static final String[] FILLER = {"请", "帮我", "给我", "把", "将", "一下", "所有的", "所有", "全部的", "全部",
            "的", "吧", "啊", "呀", "了", "please ", "all the ", "all ", "the "};
    /**
     * Each separator is turned into "|", so "灯和窗帘" splits into two parts that are resolved
     * independently and may add separate targets.
     */
    private static final String[] SEPARATOR = {"和", "跟", "与", "、", ",", " and "};
    private static final String[] SECURITY_NAME = {"安防", "security"};

    /**
     * These are the gateway types that the generic "device" category in deviceAllTypes covers;
     * door locks are not among them.
     */
    private static final String[] SWITCH_TYPES = {DeviceType.LIGHT_1, DeviceType.LIGHT_2, DeviceType.LIGHT_3,
            DeviceType.POWER_SW, DeviceType.ENERGY_SOCKET, DeviceType.CURTAIN, DeviceType.POSITION_CURTAIN};
    // made after the arrays above, which its categories use
    private static final SpeechManager speechManager = new SpeechManager();

    public static SpeechManager getSpeechManager() {
        return speechManager;
    }

    /**
     * Each entry pairs spoken category names with the gateway types they cover; longest picks at
     * most one entry, whose name must make up the whole remaining text.
     */
    private final List<DeviceAllType> deviceAllTypes = Arrays.asList(
            new DeviceAllType(new String[]{"灯", "light", "lamp"},
                    new String[]{DeviceType.LIGHT_1, DeviceType.LIGHT_2, DeviceType.LIGHT_3}),
            new DeviceAllType(new String[]{"插座", "socket"},
                    new String[]{DeviceType.POWER_SW, DeviceType.ENERGY_SOCKET}),
            new DeviceAllType(new String[]{"窗帘", "curtain"},
                    new String[]{DeviceType.CURTAIN, DeviceType.POSITION_CURTAIN}),
            new DeviceAllType(new String[]{"门锁", "lock"}, new String[]{DeviceType.DOOR_LOCK}),
            new DeviceAllType(new String[]{"设备", "电器", "device"}, SWITCH_TYPES));

    /**
     * @return whether the sentence holds an open, close or stop keyword
     */
    public boolean isOpenOrClose(String text) {
        return findAction(text) != null;
    }

    /**
     * @return one entry per target named in the sentence; empty when nothing matches
     */
    public List<OperateDevice> handleSpeechWord(String text) {
        List<OperateDevice> list = new ArrayList<>();
        Object[] found = findAction(text);
        if (found == null) {
            return list;
        }
        Action action = (Action) found[0];
        int index = (Integer) found[1];
        String t = text.toLowerCase();
        // The keyword is replaced by a space, not dropped, so the words on either side do not run
        // together. Example: "打开客厅的灯" has its keyword at 0 and becomes " 客厅的灯", and filler removal
        // then leaves " 客厅灯".
        String object = t.substring(0, index) + " " + t.substring(index + action.getName().length());
        // Fillers are removed in array order, and every occurrence goes, including any inside a
        // device name.
        for (String f : FILLER) {
            object = object.replace(f, "");
        }
        for (String s : SEPARATOR) {
            object = object.replace(s, "|");
        }
        for (String part : object.split("\\|")) {
            part = part.trim();
            if (part.length() > 0) {
                resolvePart(part, action, list);
            }
        }
        return list;
    }

    /**
     * @return {Action, Integer index} of the first keyword in the sentence, or null
     */
    private Object[] findAction(String text) {
        // "开关" (switch) is part of device names, not an action
        String t = text.toLowerCase().replace("开关", "##");
        Object[] best = null;
        int bestIndex = Integer.MAX_VALUE;
        String[][] groups = {OPEN_KEYWORD, CLOSE_KEYWORD, STOP_KEYWORD};
        int[] oprates = {Action.OPEN, Action.CLOSE, Action.STOP};
        for (int g = 0; g < groups.length; g++) {
            for (String k : groups[g]) {
                int i = t.indexOf(k);
                // The earliest keyword wins, and at the same index the longer one wins, so "关闭"
                // beats "关". best is never null when i equals bestIndex, because bestIndex starts
                // at Integer.MAX_VALUE.
                if (i >= 0 && (i < bestIndex || (i == bestIndex
                        && k.length() > ((Action) best[0]).getName().length()))) {
                    bestIndex = i;
                    // The Action is named after the matched keyword, whose length tells
                    // handleSpeechWord how many characters to cut out.
                    best = new Object[]{new Action(k, oprates[g]), i};
                }
            }
        }
        return best;
    }

    private void resolvePart(String part, Action action, List<OperateDevice> list) {
        Special special = new Special();
        special.setAction(action);
        // 房间
        ArrayList<Room> rooms = new ArrayList<>();
        String rest = part;
        // Every room whose lower-cased name occurs in the part is collected and its name is
        // removed from rest; if none matches, all rooms are searched.
        for (Room room : RoomManager.getRooms()) {
            String name = room.getName() == null ? "" : room.getName().toLowerCase();
            if (name.length() > 0 && part.contains(name)) {
                rooms.add(room);
                rest = rest.replace(name, "");
            }
        }
        rest = rest.trim();
        special.setRoomModel(rooms.isEmpty() ? new ArrayList<>(RoomManager.getRooms()) : rooms);

        // 安防系统
        for (String s : SECURITY_NAME) {
            // A security word ends the part with one made-up security-system device; no room or
            // device lookup happens for it.
            if (rest.contains(s)) {
                OperateDevice od = new OperateDevice(action);
                od.setDevice(new BaseDevice("安防系统", "security", "", null, ""));
                list.add(od);
                return;
            }
        }

        // 设备名称: the whole part first (names may hold the room name), then without the room
        List<BaseDevice> devices = new ArrayList<>();
        List<IrDevice> irDevices = new ArrayList<>();
        // The first pass that finds anything ends the loop. Example: for "客厅灯", a device named
        // "客厅灯" matches on the first pass; otherwise the second pass looks for "灯" within the room
        // 客厅.
        for (String name : new String[]{part, rest}) {
            if (name.length() == 0) {
                continue;
            }
            for (Room room : special.getRoomModel()) {
                List<BaseDevice> similar = room.findDevBySimilarName(name);
                BaseDevice exact = room.findDev(name);
                // The exact-name match is added only if the similar-name search missed it, so a
                // device is never listed twice.
                if (exact != null && !similar.contains(exact)) {
                    similar.add(exact);
                }
                for (BaseDevice d : similar) {
                    if (!devices.contains(d) && canDo(action, d)) {
                        devices.add(d);
                    }
                }
                // Appliance lookup is skipped for stop, so stop never targets a remote-controlled
                // appliance.
                if (action.getOprate() != Action.STOP) {
                    List<IrDevice> similarIr = room.findYKBySimilarName(name);
                    IrDevice exactIr = room.findIrDevice(name);
                    if (exactIr != null && !similarIr.contains(exactIr)) {
                        similarIr.add(exactIr);
                    }
                    for (IrDevice d : similarIr) {
                        if (!irDevices.contains(d)) {
                            irDevices.add(d);
                        }
                    }
                }
            }
            if (!devices.isEmpty() || !irDevices.isEmpty()) {
                break;
            }
        }

        // 设备类别: "灯", "空调", "设备"...
        if (devices.isEmpty() && irDevices.isEmpty()) {
            ArrayList<DeviceAllType> dTypes = new ArrayList<>();
            DeviceAllType dType = longest(deviceAllTypes, rest);
            if (dType != null) {
                dTypes.add(dType);
            }
            special.setDeviceAllType(dTypes);
            ArrayList<YkAllType> yTypes = new ArrayList<>();
            YkAllType yType = longest(YkAllTypeManager.getykAllTypeManager().getykAllType(), rest);
            // Only appliance categories are dropped here for stop; device categories stay and are
            // filtered device by device through canDo.
            if (yType != null && action.getOprate() != Action.STOP) {
                yTypes.add(yType);
            }
            special.setYkAllType(yTypes);
            for (Room room : special.getRoomModel()) {
                for (DeviceAllType type : special.getDeviceAllType()) {
                    for (BaseDevice d : room.getDevices()) {
                        if (Arrays.asList(type.getType()).contains(d.getType()) && canDo(action, d)) {
                            devices.add(d);
                        }
                    }
                }
                for (YkAllType type : special.getYkAllType()) {
                    // index 1 is the tid; the catch-all entry lists every code
                    List<String> tids = type.getType().length > 2 ? Arrays.asList(type.getType())
                            : Arrays.asList(type.getType()[1]);
                    for (IrDevice d : room.getIrDevices()) {
                        if (tids.contains(String.valueOf(d.getType()))) {
                            irDevices.add(d);
                        }
                    }
                }
            }
        }

        // One device becomes a single target and several become a list target. Devices and
        // appliances give separate entries, so one part can add two.
        if (devices.size() == 1) {
            OperateDevice od = new OperateDevice(action);
            od.setDevice(devices.get(0));
            list.add(od);
        } else if (devices.size() > 1) {
            OperateDevice od = new OperateDevice(action);
            od.setDevices(devices);
            list.add(od);
        }
        if (irDevices.size() == 1) {
            OperateDevice od = new OperateDevice(action);
            od.setYkModel(irDevices.get(0));
            list.add(od);
        } else if (irDevices.size() > 1) {
            OperateDevice od = new OperateDevice(action);
            od.setYkModels(irDevices);
            list.add(od);
        }
    }

    /**
     * Only curtains can be stopped.
     */
    private boolean canDo(Action action, BaseDevice d) {
        // Open and close pass for every device; stop passes only for the two curtain types.
        return action.getOprate() != Action.STOP || DeviceType.CURTAIN.equals(d.getType())
                || DeviceType.POSITION_CURTAIN.equals(d.getType());
    }

    /**
     * @return the entry with the longest of its names that is all the text holds (an English plural
     * "s" aside), or null: "书房灯" names no category when no room or device is called "书房"
     */
    private <T> T longest(List<T> types, String text) {
        T best = null;
        int len = 0;
        for (T type : types) {
            String[] names = type instanceof YkAllType ? ((YkAllType) type).getName() : ((DeviceAllType) type).getName();
            for (String n : names) {
                String left = text.replace(n, "").trim();
                // The name must cover the text except for a trailing plural: "lights" leaves "s"
                // and picks the light entry. Across all entries the longest qualifying name wins.
                if (text.contains(n) && (left.isEmpty() || left.equals("s")) && n.length() > len) {
                    best = type;
                    len = n.length();
                }
            }
        }
        return best;
    }
}
