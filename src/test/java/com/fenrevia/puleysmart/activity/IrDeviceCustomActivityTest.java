package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.IrDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenrevia.puleysmart.IrSupport.addIr;
import static com.fenrevia.puleysmart.IrSupport.addRemote;
import static com.fenrevia.puleysmart.IrSupport.pick;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IrDeviceCustomActivityTest {

    private final String uuid = "ir" + System.nanoTime();
    private final IrSupport.Sniffer sniffer = new IrSupport.Sniffer(uuid);

    /** The key screen the custom panel opens, with a code learned from the remote centre when given. */
    private AddIrCustomKeyActivity keyScreen(Activity panel, String learn) {
        AddIrCustomKeyActivity key = Robolectric.buildActivity(AddIrCustomKeyActivity.class, shadowOf(panel).getNextStartedActivity()).setup().get();
        if (learn != null) {
            int asked = sniffer.todev.size();
            key.findViewById(R.id.custom_key_study).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
            waitUntil(() -> sniffer.todev.size() > asked);
            get("dev/ir_beam?uuid=" + uuid + "&code=" + learn);
            waitUntil(() -> learn.equals(((TextView) key.findViewById(R.id.custom_key_code)).getText().toString()));
        }
        return key;
    }

    private static void confirm(AddIrCustomKeyActivity key, String name) {
        ((EditText) key.findViewById(R.id.custom_key_name)).setText(name);
        key.findViewById(R.id.widget_title_right_text).performClick();
    }

    private static void toast(Activity screen, int id) {
        waitUntil(() -> screen.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Keys are learned, named and listed; a tap sends one, a long tap edits it; empty and duplicate names are refused. */
    @Test
    public void customKeys() {
        int familyId = IrSupport.login();
        addIr(addRemote(familyId, uuid), "Heater", 0, "");
        MainActivity main = IrSupport.home(familyId);
        IrDevice heater = IrSupport.irDevice("Heater");
        IrDeviceCustomActivity.startIntent(main, heater.getRoom().getName(), heater.getId() + "", heater.getName());
        ActivityController<IrDeviceCustomActivity> panel = Robolectric.buildActivity(IrDeviceCustomActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView keys = panel.get().findViewById(R.id.custom_key_list);
        assertEquals(View.VISIBLE, panel.get().findViewById(R.id.custom_key_empty).getVisibility());

        panel.get().findViewById(R.id.custom_key_add).performClick();
        AddIrCustomKeyActivity key = keyScreen(panel.get(), "C0DE01");
        confirm(key, "");
        toast(key, R.string.custom_ir_add_key_err);
        confirm(key, "On");
        waitUntil(key::isFinishing);
        panel.pause().resume();
        pick(keys, "On");
        sniffer.waitForCode("C0DE01");

        panel.get().findViewById(R.id.custom_key_add).performClick();
        key = keyScreen(panel.get(), "C0DE02");
        confirm(key, "On");
        toast(key, R.string.custom_ir_add_key_err1);
        assertFalse(key.isFinishing());
        confirm(key, "Off");
        waitUntil(key::isFinishing);

        // edit "Off": another key's name is refused, a new name and code are saved
        panel.pause().resume();
        keys.getOnItemLongClickListener().onItemLongClick(keys, null, 1, 1);
        key = keyScreen(panel.get(), "C0DE03");
        confirm(key, "On");
        waitUntil(() -> "A key with this name exists".equals(ShadowToast.getTextOfLatestToast()));
        confirm(key, "Low");
        waitUntil(key::isFinishing);
        panel.pause().resume();
        pick(keys, "Low");
        sniffer.waitForCode("C0DE03");
        assertEquals("Low", get("ir/custom_key/list?ir_id=" + heater.getId()).getAsJsonArray("data").get(1).getAsJsonObject().get("key_name").getAsString());
    }
}
