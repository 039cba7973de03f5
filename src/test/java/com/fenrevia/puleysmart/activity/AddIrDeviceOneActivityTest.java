package com.fenrevia.puleysmart.activity;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.fragment.HomeFragment;
import com.fenrevia.puleysmart.model.IrDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenrevia.puleysmart.IrSupport.addIr;
import static com.fenrevia.puleysmart.IrSupport.addRemote;
import static com.fenrevia.puleysmart.IrSupport.code;
import static com.fenrevia.puleysmart.IrSupport.model;
import static com.fenrevia.puleysmart.IrSupport.pick;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddIrDeviceOneActivityTest {

    private final String uuid = "ir" + System.nanoTime();
    private final IrSupport.Sniffer sniffer = new IrSupport.Sniffer(uuid);

    /** The add screen, from the home screen's "+" menu. */
    private AddIrDeviceOneActivity open(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).onMenuItemModelClick(5);
            }
        }
        return Robolectric.buildActivity(AddIrDeviceOneActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The device answered the model's power key. */
    private void answered(String modelId) {
        sniffer.waitForCode(code(modelId, "电源"));
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
    }

    private static void name(AddIrDeviceOneActivity add, String name, int room) {
        ((EditText) add.findViewById(R.id.add_ir_name)).setText(name);
        ((Spinner) add.findViewById(R.id.add_ir_room)).setSelection(room);
        add.findViewById(R.id.add_ir_confirm).performClick();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Type, brand, a model whose power key the TV answers, then name and room: the TV sits in that room. */
    @Test
    public void addTvByBrandAndModel() {
        int familyId = IrSupport.login();
        get("room/add?family_id=" + familyId + "&room_name=Bedroom");
        addIr(addRemote(familyId, uuid), "TV", 2, model(2, 0));
        MainActivity main = IrSupport.home(familyId);
        IrSupport.irDevice("TV");
        AddIrDeviceOneActivity add = open(main);
        ListView list = add.findViewById(R.id.add_ir_list);
        pick(list, string(R.string.ir_dev_tv));
        pick(list, "TCL");
        pick(list, "Model 2");
        answered(model(2, 3));
        assertEquals(string(R.string.ir_dev_tv), ((EditText) add.findViewById(R.id.add_ir_name)).getText().toString());

        name(add, "", 1);
        waitUntil(() -> string(R.string.add_ir_name_empty).equals(ShadowToast.getTextOfLatestToast()));
        name(add, "TV", 0);
        waitUntil(() -> string(R.string.add_ir_name_same).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        name(add, "TV", 1);
        waitUntil(add::isFinishing);
        waitUntil(() -> RoomManager.getRooms().size() == 2 && RoomManager.getRooms().get(1).findIrDevice("TV") != null);
        IrDevice tv = RoomManager.getRooms().get(1).findIrDevice("TV");
        assertEquals("Bedroom", tv.getRoom().getName());
        assertEquals(model(2, 3), tv.getModelId());
        assertEquals(2, tv.getType());
    }

    /** Match by remote: the remote centre hears the old remote's power key, and the models with that code are offered. */
    @Test
    public void matchByRemote() {
        int familyId = IrSupport.login();
        addRemote(familyId, uuid);
        MainActivity main = IrSupport.home(familyId);
        waitUntil(() -> IrRemoteManager.getIrRemote(uuid) != null);
        AddIrDeviceOneActivity add = open(main);
        ListView list = add.findViewById(R.id.add_ir_list);
        pick(list, string(R.string.ir_dev_match));
        waitUntil(() -> sniffer.todev.stream().anyMatch(j -> "1".equals(j.optJSONObject("record_data").optString("type"))));
        get("dev/ir_beam?uuid=" + uuid + "&code=" + code(model(5, 1), "电源"));
        pick(list, "Model 1 (" + model(5, 1) + ")");
        assertEquals(1, list.getAdapter().getCount());
        answered(model(5, 1));
        name(add, "Fan", 0);
        waitUntil(add::isFinishing);
        assertEquals(model(5, 1), IrSupport.irDevice("Fan").getModelId());
    }
}
