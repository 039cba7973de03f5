package com.fenrevia.puleysmart.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.widget.TempControlView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.fenrevia.puleysmart.IrSupport.addIr;
import static com.fenrevia.puleysmart.IrSupport.addRemote;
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

    /** A new user's remote centre with air conditioners of these table types (14, 3000, 15000: 0, 1, 2). */
    private void home(int... tables) {
        int familyId = IrSupport.login();
        int remoteId = addRemote(familyId, uuid);
        for (int table : tables) {
            addIr(remoteId, "AC" + table, 1, model(1, table));
        }
        main = IrSupport.home(familyId);
    }

    /** The home screen's air conditioner of a table type, as its tile opens the panel. */
    private ActivityController<AirConditionActivity> open(int table) {
        AirConditionActivity.startIntent(main, IrSupport.irDevice("AC" + table));
        return Robolectric.buildActivity(AirConditionActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void click(ActivityController<AirConditionActivity> panel, int... ids) {
        for (int id : ids) {
            panel.get().findViewById(id).performClick();
        }
    }

    private static int dial(ActivityController<AirConditionActivity> panel) {
        return ((TempControlView) panel.get().findViewById(R.id.air_temp)).getTemp();
    }

    /** Drags the dial to a temperature and lets go. */
    private static void turnDial(ActivityController<AirConditionActivity> panel, int temp) {
        TempControlView view = panel.get().findViewById(R.id.air_temp);
        double a = Math.toRadians(135 + 270.0 * (temp - 16) / 14);
        float x = view.getWidth() / 2f + (float) Math.cos(a) * view.getWidth() / 3;
        float y = view.getHeight() / 2f + (float) Math.sin(a) * view.getHeight() / 3;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    private String sent(int table, int index) {
        return code(model(1, table), String.valueOf(index));
    }

    /** Power on sends the code of that state from the model's table (3000 type: cool, 24 °C: index 461). */
    @Test
    public void powerOnSendsTheStatesCode() {
        home(1);
        click(open(1), R.id.air_on);
        sniffer.waitForCode(sent(1, 461));
    }

    /** The panel's state is saved on leaving and restored: the texts, the dial, and the next key's code. */
    @Test
    public void stateIsSavedAndRestored() {
        home(1);
        ActivityController<AirConditionActivity> panel = open(1);
        click(panel, R.id.air_on, R.id.air_mode, R.id.air_mode, R.id.air_mode, R.id.air_speed);
        // heat (4), 24 °C (8), speed low (1): 1 + 4*300 + 8*20 + 1*5
        sniffer.waitForCode(sent(1, 1366));
        panel.pause().stop().destroy();

        panel = open(1);
        TextView speed = panel.get().findViewById(R.id.air_speed_tv);
        assertEquals(getString(R.string.ir_air_speed) + "：" + getString(R.string.camera_security_low), speed.getText().toString());
        assertEquals(24, dial(panel));
        turnDial(panel, 28);
        sniffer.waitForCode(sent(1, 1 + 4 * 300 + 12 * 20 + 5));
        // round the modes back to heat: the dial and the code keep 28 °C
        click(panel, R.id.air_mode, R.id.air_mode, R.id.air_mode, R.id.air_mode, R.id.air_mode, R.id.air_speed);
        assertEquals(28, dial(panel));
        sniffer.waitForCode(sent(1, 1 + 4 * 300 + 12 * 20 + 2 * 5));
        // off and on: cool, 24 °C, auto speed, as shown
        click(panel, R.id.air_off, R.id.air_on);
        sniffer.waitForCode(sent(1, 461));
    }

    /** The temperature stays in 16-30 °C, and is set only in cool or heat mode. */
    @Test
    public void temperatureBounds() {
        home(1);
        ActivityController<AirConditionActivity> panel = open(1);
        click(panel, R.id.air_on);
        for (int i = 0; i < 8; i++) {
            click(panel, R.id.air_temp_add);
        }
        assertEquals(30, dial(panel));
        sniffer.waitForCode(sent(1, 1 + 300 + 14 * 20));
        for (int i = 0; i < 16; i++) {
            click(panel, R.id.air_temp_reduce);
        }
        assertEquals(16, dial(panel));
        sniffer.waitForCode(sent(1, 1 + 300));
        click(panel, R.id.air_mode);
        sniffer.waitForCode(sent(1, 1 + 2 * 300));
        int sent = sniffer.todev.size();
        click(panel, R.id.air_temp_add);
        waitUntil(() -> getString(R.string.air_mode_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, sniffer.todev.size());
    }

    /** Each table type has its own index: 14 one code per key from 0, 15000 per state and key from 1. */
    @Test
    public void indexPerTableType() {
        home(0, 2);
        ActivityController<AirConditionActivity> panel = open(0);
        click(panel, R.id.air_on);
        sniffer.waitForCode(sent(0, 0));
        turnDial(panel, 20);
        sniffer.waitForCode(sent(0, 8));
        click(panel, R.id.air_mode);
        sniffer.waitForCode(sent(0, 3 + 2));
        click(panel, R.id.air_speed);
        sniffer.waitForCode(sent(0, 9 + 1));
        click(panel, R.id.air_off);
        sniffer.waitForCode(sent(0, 1));

        panel = open(2);
        click(panel, R.id.air_on, R.id.air_speed);
        // cool (1), 24 °C (8), speed low (1), speed key (3): 1 + 1500 + 800 + 25 + 3
        sniffer.waitForCode(sent(2, 2329));
    }

    /** An offline remote centre: the panel shows it and sends nothing. */
    @Test
    public void offlineRemoteIsRefused() {
        home(1);
        ActivityController<AirConditionActivity> panel = open(1);
        get("dev/ir_power?uuid=" + uuid + "&online=0");
        waitUntil(() -> getString(R.string.remote_offline).equals(ShadowToast.getTextOfLatestToast()));
        int sent = sniffer.todev.size();
        click(panel, R.id.air_on);
        assertEquals(getString(R.string.ir_remote_offline), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, sniffer.todev.size());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
