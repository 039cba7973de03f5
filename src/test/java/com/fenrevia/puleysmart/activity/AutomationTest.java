package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.LinkageManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.TimerManager;
import com.fenrevia.puleysmart.fragment.SceneFragment;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.MultiScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.fenrevia.puleysmart.TestSupport.accountWithGateway;
import static com.fenrevia.puleysmart.TestSupport.clickRow;
import static com.fenrevia.puleysmart.TestSupport.loginToMain;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scenes, timers and linkages, kept by the gateway stand-in (MQTT, on mosquitto).
 */
@RunWith(RobolectricTestRunner.class)
public class AutomationTest {

    private static String mac() {
        return Long.toHexString(System.nanoTime()).toUpperCase();
    }

    /** Logs in to an account whose gateway holds these devices; waits for them over MQTT. */
    private static MainActivity main(String... devices) {
        String[] account = accountWithGateway(devices);
        MainActivity main = loginToMain(account[0]);
        waitUntil(() -> GatewayManager.getGateway(account[1]) != null
                && GatewayManager.getGateway(account[1]).getDevices().size() == devices.length
                && GatewayManager.getGateway(account[1]).getDevices().get(0).isOnline());
        return main;
    }

    /** Opens the screen `from` started last. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Hands a finished screen's result back to the one that started it. */
    private static void back(Activity to, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static void titleButton(Activity screen) {
        screen.findViewById(R.id.widget_title_right_text).performClick();
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type);
    }

    private static View row(RecyclerView list, int row) {
        clickRow(list, row, false);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Jobs 1 and 2: a scene is added with a picture and a device state, run, renamed and deleted from the scenes tab. */
    @Test
    public void scenes() {
        String lampMac = mac();
        MainActivity main = main(lampMac + ",0,light_sw_1,Lamp");
        BaseDevice lamp = GatewayManager.getDevice(lampMac, 0);
        main.findViewById(R.id.tab_scene).performClick();
        View tab = fragment(main, SceneFragment.class).getView();
        tab.findViewById(R.id.widget_title_right_img).performClick();

        EditSceneActivity edit = open(main, EditSceneActivity.class);
        ((EditText) edit.findViewById(R.id.etSceneName)).setText("Evening");
        edit.findViewById(R.id.tvScenePic).performClick();
        ScenePicActivity pics = open(edit, ScenePicActivity.class);
        clickRow(pics.findViewById(R.id.rvList), 2, false);
        titleButton(pics);
        back(edit, pics);
        edit.findViewById(R.id.tvSceneDevice).performClick();
        PickDeviceActivity pick = open(edit, PickDeviceActivity.class);
        clickRow(pick.findViewById(R.id.rvList), 1, false);
        titleButton(pick);
        back(edit, pick);
        row(edit.findViewById(R.id.rvDevice), 1).findViewById(R.id.swDevice).performClick();
        titleButton(edit);
        assertTrue(edit.isFinishing());

        RecyclerView list = tab.findViewById(R.id.rvList);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        MultiScene scene = SceneManager.getScenes().get(0);
        assertEquals("Evening", scene.getName());
        assertEquals(2, scene.getPic());

        clickRow(list, 0, false);
        waitUntil(() -> lamp.getValue() == 1);

        clickRow(list, 0, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        edit = open(main, EditSceneActivity.class);
        assertEquals("Evening", ((EditText) edit.findViewById(R.id.etSceneName)).getText().toString());
        ((EditText) edit.findViewById(R.id.etSceneName)).setText("Night");
        titleButton(edit);
        waitUntil(() -> SceneManager.getScenes().size() == 1 && "Night".equals(SceneManager.getScenes().get(0).getName()));
        assertEquals(2, SceneManager.getScenes().get(0).getPic());
        assertEquals(1, SceneManager.getScenes().get(0).getScenes().get(0).getDevices().get(0).getOperate());

        clickRow(list, 0, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_negative).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutNoData).getVisibility());
    }

    /** The last dialog's view with this id. */
    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Opens the timers screen from the daily tab. */
    private static TimerActivity timers(MainActivity main) {
        main.findViewById(R.id.tab_daily).performClick();
        main.findViewById(R.id.cv_time).performClick();
        return open(main, TimerActivity.class);
    }

    /** Jobs 3 and 4: a device timer is added from the timers screen, switched off and deleted. */
    @Test
    public void deviceTimer() {
        String lampMac = mac();
        MainActivity main = main(lampMac + ",0,light_sw_1,Lamp");
        TimerActivity timers = timers(main);
        assertEquals(View.VISIBLE, timers.findViewById(R.id.layoutNoData).getVisibility());
        titleButton(timers);
        dialogView(R.id.tvAddDevTimer).performClick();
        AddTimerActivity add = open(timers, AddTimerActivity.class);
        add.findViewById(R.id.btnChooseDevice).performClick();
        PickDeviceActivity pick = open(add, PickDeviceActivity.class);
        clickRow(pick.findViewById(R.id.rvList), 1, false);
        back(add, pick);
        assertEquals("Lamp", ((TextView) add.findViewById(R.id.tvDeviceName)).getText().toString());
        ((TimePicker) add.findViewById(R.id.timePicker)).setCurrentHour(7);
        ((TimePicker) add.findViewById(R.id.timePicker)).setCurrentMinute(5);
        add.findViewById(R.id.cbMon).performClick();
        add.findViewById(R.id.cbFri).performClick();
        add.findViewById(R.id.swDevice).performClick();
        titleButton(add);
        assertTrue(add.isFinishing());

        RecyclerView list = timers.findViewById(R.id.rvList);
        waitUntil(() -> TimerManager.getTimers().size() == 1);
        View row = row(list, 0);
        assertEquals("07:05", ((TextView) row.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(LinkageManager.getLinkageDay(main, "0100010"), ((TextView) row.findViewById(R.id.tvRepeatDay)).getText().toString());
        assertEquals(1, TimerManager.getTimers().get(0).getTimers().get(0).getDeviceOperate().getOperate());
        Switch on = row.findViewById(R.id.swTimer);
        assertTrue(on.isChecked());
        on.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitUntil(() -> TimerManager.getTimers().get(0).getStatus() == 0);
        assertFalse(((Switch) row(list, 0).findViewById(R.id.swTimer)).isChecked());

        row.performClick();
        dialogView(R.id.widget_dialog_positive).performClick();
        waitUntil(() -> TimerManager.getTimers().isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, timers.findViewById(R.id.layoutNoData).getVisibility());
    }
}
