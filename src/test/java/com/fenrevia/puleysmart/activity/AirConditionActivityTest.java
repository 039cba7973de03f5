package com.fenrevia.puleysmart.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.widget.TempControlView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.fenrevia.puleysmart.IrSupport.code;
import static com.fenrevia.puleysmart.IrSupport.model;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirConditionActivityTest {

    private final String uuid = "ac" + System.nanoTime();
    private final IrSupport.Sniffer sniffer = new IrSupport.Sniffer(uuid);
    private MainActivity main;
    private ActivityController<AirConditionActivity> panel;

    /** Drops the current room as logout does, for the tests that follow. */
    @After
    public void logout() {
        RoomManager.clearCurrentRoom();
    }

    /** A new family's remote centre with air conditioners of these table types (0: 14, 1: 3000, 2: 15000). */
    private void home(int... tables) {
        int familyId = IrSupport.newFamily();
        int remoteId = IrSupport.addRemote(familyId, uuid);
        for (int table : tables) {
            IrSupport.addIr(remoteId, "AC" + table, 1, model(1, table));
        }
        main = IrSupport.home(familyId);
    }

    /** The panel, as the home screen's tile opens it. */
    private void open(int table) {
        AirConditionActivity.startIntent(main, IrSupport.irDevice("AC" + table));
        panel = Robolectric.buildActivity(AirConditionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private void click(int... ids) {
        for (int id : ids) {
            panel.get().findViewById(id).performClick();
        }
    }

    private int dial() {
        return ((TempControlView) panel.get().findViewById(R.id.air_temp)).getTemp();
    }

    /** Drags the dial to a temperature and lets go. */
    private void turnDial(int temp) {
        TempControlView view = panel.get().findViewById(R.id.air_temp);
        double a = Math.toRadians(135 + 270.0 * (temp - 16) / 14);
        float x = view.getWidth() / 2f + (float) Math.cos(a) * view.getWidth() / 3;
        float y = view.getHeight() / 2f + (float) Math.sin(a) * view.getHeight() / 3;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        }
    }

    /** Waits for the code of this index in the table. */
    private void sent(int table, int index) {
        sniffer.waitForCode(code(model(1, table), String.valueOf(index)));
    }

    /** Power on sends the code of that state from the model's table (3000 type: cool, 24 °C: index 461). */
    @Test
    public void powerOnSendsTheStatesCode() {
        home(1);
        open(1);
        click(R.id.air_on);
        sent(1, 461);
    }

    /** The state is saved on leaving and restored; the dial and power-on send what they show. */
    @Test
    public void stateIsSavedAndRestored() {
        home(1);
        open(1);
        click(R.id.air_on, R.id.air_mode, R.id.air_mode, R.id.air_mode, R.id.air_speed);
        sent(1, 1 + 4 * 300 + 8 * 20 + 5);  // heat, 24 °C, speed low
        panel.pause().stop().destroy();
        open(1);
        assertEquals(panel.get().getString(R.string.ir_air_speed) + "：" + panel.get().getString(R.string.camera_security_low),
                ((TextView) panel.get().findViewById(R.id.air_speed_tv)).getText().toString());
        assertEquals(24, dial());
        turnDial(28);
        sent(1, 1 + 4 * 300 + 12 * 20 + 5);
        // round the modes back to heat: the dial and the code keep 28 °C
        click(R.id.air_mode, R.id.air_mode, R.id.air_mode, R.id.air_mode, R.id.air_mode, R.id.air_speed);
        assertEquals(28, dial());
        sent(1, 1 + 4 * 300 + 12 * 20 + 2 * 5);
        click(R.id.air_off, R.id.air_on);
        sent(1, 461);
    }

    /** The temperature stays in 16-30 °C, and is set only in cool or heat mode; taps while the codes download go in order. */
    @Test
    public void temperatureBounds() throws Exception {
        home(1);
        open(1);
        click(R.id.air_on);
        for (int i = 0; i < 8; i++) {
            click(R.id.air_temp_add);
        }
        assertEquals(30, dial());
        waitUntil(() -> sniffer.todev.size() == 9);
        for (int i = 0; i < 9; i++) {
            assertEquals(code(model(1, 1), String.valueOf(1 + 300 + Math.min(8 + i, 14) * 20)),
                    sniffer.todev.get(i).getJSONObject("record_data").getString("record"));
        }
        for (int i = 0; i < 16; i++) {
            click(R.id.air_temp_reduce);
        }
        assertEquals(16, dial());
        sent(1, 1 + 300);
        click(R.id.air_mode);
        sent(1, 1 + 2 * 300);
        int sent = sniffer.todev.size();
        click(R.id.air_temp_add);
        IrSupport.waitForToast(R.string.air_mode_tip);
        sniffer.nothingAfter(sent);
    }

    /** Each table type has its own index: 14 one code per key from 0 (temperature up 7, down 8), 15000 per state and key. */
    @Test
    public void indexPerTableType() {
        home(0, 2);
        open(0);
        click(R.id.air_on);
        sent(0, 0);
        turnDial(20);
        sent(0, 8);
        click(R.id.air_mode);
        sent(0, 3 + 2);
        click(R.id.air_speed);
        sent(0, 9 + 1);
        click(R.id.air_off);
        sent(0, 1);
        open(2);
        click(R.id.air_on, R.id.air_speed);
        sent(2, 1 + 1500 + 800 + 25 + 3);  // cool, 24 °C, speed low, speed key
    }

    /** An offline remote centre: the panel shows it and sends nothing. */
    @Test
    public void offlineRemoteIsRefused() throws Exception {
        home(1);
        open(1);
        click(R.id.air_on);
        sent(1, 461);
        get("dev/ir_power?uuid=" + uuid + "&online=0");
        IrSupport.waitForToast(R.string.remote_offline);
        int sent = sniffer.todev.size();
        click(R.id.air_off);
        sniffer.nothingAfter(sent);
    }

    /** Opened without a device, the panel stays empty and closes without a crash. */
    @Test
    public void noDevice() {
        Robolectric.buildActivity(AirConditionActivity.class).setup().pause().stop().destroy();
    }
}
