/*
 * Unit tests for how `SpeechManager.handleSpeechWord` turns a sentence into actions on named
 * devices, against a fixed two-room home rebuilt in `RoomManager` before each test. `parse`
 * flattens the returned operations into "action:device,device|..." strings, so each assertion
 * states the whole result. Separate checks cover `Utils.dehydrate` turning spoken numbers into
 * digits and `MyRecognizerListener.contains` picking out a temperature.
 */
package com.fenrevia.puleysmart.biz.speech;

import com.fenrevia.puleysmart.biz.MyRecognizerListener;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.Room;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules by which a spoken sentence becomes the devices and action it names.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechManagerTest {

    private final SpeechManager parser = SpeechManager.getSpeechManager();

    @Before
    public void home() {
        // The room list outlives each test, so it is emptied first; otherwise the rooms added here
        // would pile up from test to test.
        RoomManager.getRooms().clear();
        room(1, "客厅", "客厅灯:light_sw_1", "吊灯:light_sw_1", "窗帘:curtain", "走廊开关:power_sw");
        room(2, "卧室", "床头灯:light_sw_1", "kitchen light:light_sw_1");
    }

    private static void room(int id, String name, String... devices) {
        // The third argument is 1 only for room 1 and 0 for every other room.
        Room room = new Room(id, name, id == 1 ? 1 : 0);
        for (String d : devices) {
            // Each spec is "name:type"; the MAC comes from the spec's hash, so devices get
            // differing MACs without any being listed.
            room.addDev(new BaseDevice(d.split(":")[0], d.split(":")[1], "MAC" + d.hashCode(), null, ""));
        }
        RoomManager.getRooms().add(room);
    }

    /** "action:device,device|action:..." for what the sentence names. */
    private String parse(String sentence) {
        List<String> out = new ArrayList<>();
        for (OperateDevice od : parser.handleSpeechWord(sentence)) {
            List<String> names = new ArrayList<>();
            // An operation holds either one device or a list; the single device is used whenever
            // it is set.
            for (BaseDevice d : od.getDevice() != null ? List.of(od.getDevice()) : od.getDevices()) {
                names.add(d.getName());
            }
            // In these tests the action code is 1 to open, 0 to close and 2 to stop. For example,
            // "关闭客厅灯和床头灯" gives two operations, "0:客厅灯|0:床头灯".
            out.add(od.getAction().getOprate() + ":" + String.join(",", names));
        }
        return String.join("|", out);
    }

    @Test
    public void actionsAndNames() {
        assertEquals("1:客厅灯", parse("开启客厅灯"));
        assertEquals("0:客厅灯|0:床头灯", parse("关闭客厅灯和床头灯"));
        assertEquals("1:走廊开关", parse("走廊开关打开"));
        assertEquals("0:kitchen light", parse("turn off the kitchen light"));
        assertTrue(parser.isOpenOrClose("请把吊灯关掉"));
        assertEquals("0:吊灯", parse("请把吊灯关掉"));
    }

    @Test
    public void roomsAndCategories() {
        assertEquals("1:吊灯", parse("打开客厅吊灯"));
        assertEquals("1:床头灯,kitchen light", parse("打开卧室的灯"));
        // "All lights" takes every `light_sw_1` device across both rooms, in room order and then
        // in the order each room added them.
        assertEquals("0:客厅灯,吊灯,床头灯,kitchen light", parse("关闭所有的灯"));
        assertEquals("2:窗帘", parse("停止所有设备"));
        // A device name that no room holds yields no operations at all, so the joined result is
        // the empty string.
        assertEquals("", parse("打开书房灯"));
    }

    @Test
    public void spokenNumbers() {
        // Chinese numerals become digits while the rest of the text stays: 二十六 gives 26, 十六 gives
        // 16, 二十 gives 20 and 十 alone gives 10.
        assertEquals("26度", Utils.dehydrate("二十六度"));
        assertEquals("16度", Utils.dehydrate("十六度"));
        assertEquals("20度", Utils.dehydrate("二十度"));
        assertEquals("10度", Utils.dehydrate("十度"));
        assertEquals("21 degrees", Utils.dehydrate("Twenty one degrees"));
        // the temperature is the number after the device's name
        assertEquals("5_26", new MyRecognizerListener(null).contains("12号空调26度"));
    }
}
