/*
 * Robolectric tests that drive the IR-device screens end to end against the test backend reached
 * through TestSupport.get. Each test makes a new family, registers a remote centre under this
 * instance's uuid and opens the home screen, then clicks through the activities. The sniffer,
 * bound to that uuid, checks which codes the app sent and beams codes as if the remote centre had
 * heard them. The helpers name, answered, learn and saved read the add and custom fields, so a
 * test must assign those fields before calling them.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.model.IrDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static com.fenrevia.puleysmart.IrSupport.addIr;
import static com.fenrevia.puleysmart.IrSupport.addRemote;
import static com.fenrevia.puleysmart.IrSupport.code;
import static com.fenrevia.puleysmart.IrSupport.model;
import static com.fenrevia.puleysmart.IrSupport.next;
import static com.fenrevia.puleysmart.IrSupport.pick;
import static com.fenrevia.puleysmart.IrSupport.waitForToast;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IrDeviceTest {

    /**
     * Built from nanoTime, so each test instance registers its own remote centre and does not
     * match the remote centres other tests created.
     */
    private final String uuid = "ir" + System.nanoTime();
    /**
     * Bound to the same uuid that addRemote registers, so waitForCode and beam act on this test's
     * remote centre.
     */
    private final IrSupport.Sniffer sniffer = new IrSupport.Sniffer(uuid);
    private AddIrDeviceOneActivity add;
    /**
     * Set only by customKeys; learn and saved read it.
     */
    private ActivityController<IrDeviceCustomActivity> custom;

    /** Drops the current room as logout does, for the tests that follow. */
    @After
    public void logout() {
        RoomManager.clearCurrentRoom();
    }

    /** The device answered the power key the screen sent for the model. */
    private void answered(String modelId) {
        // Blocks until the sniffer sees the library code of that model's power key, and only then
        // confirms the screen's dialog.
        sniffer.waitForCode(code(modelId, "电源"));
        IrSupport.confirmDialog();
    }

    /**
     * The room argument is a spinner row index; in addTvByBrandAndModel, row 1 leads to
     * RoomManager.getRooms().get(1).
     */
    private void name(String name, int room) {
        ((EditText) add.findViewById(R.id.add_ir_name)).setText(name);
        ((Spinner) add.findViewById(R.id.add_ir_room)).setSelection(room);
        add.findViewById(R.id.add_ir_confirm).performClick();
    }

    /** Type, brand, a model whose power key the TV answers, then name and room: the TV sits in that room. */
    @Test
    public void addTvByBrandAndModel() {
        int familyId = IrSupport.newFamily();
        get("room/add?family_id=" + familyId + "&room_name=Bedroom");
        // A TV already sits in the first room, so naming the new device "TV" in row 0 trips the
        // same-name check.
        addIr(addRemote(familyId, uuid), "TV", 2, model(2, 0));
        MainActivity main = IrSupport.home(familyId);
        IrSupport.irDevice("TV");
        add = IrSupport.plusMenu(main, 5, AddIrDeviceOneActivity.class);
        ListView list = add.findViewById(R.id.add_ir_list);
        pick(list, add.getString(R.string.ir_dev_tv));
        pick(list, "TCL");
        pick(list, "Model 2");
        // Answering for model(2, 3) selects that model; the name field is then prefilled with the
        // type label, as the next line asserts.
        answered(model(2, 3));
        assertEquals(add.getString(R.string.ir_dev_tv), ((EditText) add.findViewById(R.id.add_ir_name)).getText().toString());
        name("", 1);
        waitForToast(R.string.add_ir_name_empty);
        name("TV", 0);
        // Refused because row 0 already holds the "TV" added above, and the screen stays open.
        waitForToast(R.string.add_ir_name_same);
        assertFalse(add.isFinishing());
        // The same name is accepted in row 1, so the duplicate check applies per room.
        name("TV", 1);
        waitUntil(add::isFinishing);
        // The room list reloads asynchronously, so the test waits for both rooms and for the
        // device in the second one.
        waitUntil(() -> RoomManager.getRooms().size() == 2 && RoomManager.getRooms().get(1).findIrDevice("TV") != null);
        IrDevice tv = RoomManager.getRooms().get(1).findIrDevice("TV");
        assertEquals(model(2, 3), tv.getModelId());
        // Type 2 matches the type the test passed to addIr for its TV.
        assertEquals(2, tv.getType());
    }

    /** Match by remote: the remote centre hears the old remote's power key; the models with that code are offered. */
    @Test
    public void matchByRemote() {
        int familyId = IrSupport.newFamily();
        addRemote(familyId, uuid);
        MainActivity main = IrSupport.home(familyId);
        // Matching needs the remote centre, so the test waits until IrRemoteManager has loaded it.
        waitUntil(() -> IrRemoteManager.getIrRemote(uuid) != null);
        add = IrSupport.plusMenu(main, 5, AddIrDeviceOneActivity.class);
        ListView list = add.findViewById(R.id.add_ir_list);
        pick(list, add.getString(R.string.ir_dev_match));
        // Stands in for pressing the old remote's power key: the remote centre hears model(5, 1)'s
        // code, and the list offers models labelled "Model 1 (id)".
        sniffer.beam(code(model(5, 1), "电源"));
        pick(list, "Model 1 (" + model(5, 1) + ")");
        assertEquals(1, list.getAdapter().getCount());
        answered(model(5, 1));
        name("Fan", 0);
        waitUntil(add::isFinishing);
        assertEquals(model(5, 1), IrSupport.irDevice("Fan").getModelId());
    }

    /**
     * Clicks whichever view in the panel's window shows that text.
     */
    private static void key(Activity panel, String name) {
        IrSupport.clickText(panel.getWindow().getDecorView(), name);
    }

    /** Each key sends its code; learn mode learns a key from the remote centre, uploads and keeps it. */
    @Test
    public void keysAndLearning() {
        int familyId = IrSupport.newFamily();
        int remoteId = addRemote(familyId, uuid);
        addIr(remoteId, "TV", 2, model(2, 0));
        addIr(remoteId, "Fan", 5, model(5, 0));
        MainActivity main = IrSupport.home(familyId);
        IrDevice tv = IrSupport.irDevice("TV");
        TvActivity.startIntent(main, tv);
        // Builds the activity that startIntent asked main to start.
        Activity panel = next(main, TvActivity.class);
        key(panel, "电源");
        sniffer.waitForCode(code(tv.getModelId(), "电源"));

        // The title button enters learn mode: pressing a key then waits for a code from the remote
        // centre instead of sending one.
        panel.findViewById(R.id.widget_title_right_text).performClick();
        key(panel, "静音");
        sniffer.beam("0A1B2C3D4E5F");
        waitUntil(() -> IrSupport.shows(panel.getWindow().getDecorView(), panel.getString(R.string.ir_study_complete)));
        // A second press leaves learn mode and uploads the learned key, which ends in the success
        // toast.
        panel.findViewById(R.id.widget_title_right_text).performClick();
        IrSupport.waitForToast(R.string.ir_study_success);
        // The local database, keyed by device id string, model id and key name, now stores the
        // learned code.
        assertEquals("0A1B2C3D4E5F", DaoHelper.getHelper().queryIr(panel, tv.getId() + "", tv.getModelId(), "静音").getKeyvalue());
        // After learning, the key sends the learned code instead of the library one.
        key(panel, "静音");
        sniffer.waitForCode("0A1B2C3D4E5F");

        // The Fan is untouched by the TV's learning and still sends its library code.
        FanActivity.startIntent(main, IrSupport.irDevice("Fan"));
        key(next(main, FanActivity.class), "摆风");
        sniffer.waitForCode(code(model(5, 0), "摆风"));
    }

    /** Keys learned on another phone come with the device's codes and replace the library's. */
    @Test
    public void keysLearnedElsewhere() throws Exception {
        int familyId = IrSupport.newFamily();
        int boxId = addIr(addRemote(familyId, uuid), "Box", 3, model(3, 1));
        get("ir/learn?params=" + URLEncoder.encode("{\"ir_id\":" + boxId + ",\"key\":{\"keylist\":[\"OK\"],\"keyvalue\":[\"77AA\"]}}", "UTF-8"));
        // The learned "OK" key is put on the server before the home screen loads, so the device
        // arrives with it.
        MainActivity main = IrSupport.home(familyId);
        TvBoxActivity.startIntent(main, IrSupport.irDevice("Box"));
        Activity panel = next(main, TvBoxActivity.class);
        key(panel, "OK");
        sniffer.waitForCode("77AA");
        // A key that was not learned still falls back to the model's library code.
        key(panel, "菜单");
        sniffer.waitForCode(code(model(3, 1), "菜单"));
    }

    /** The key screen the panel opened, with a code learned from the remote centre. */
    private AddIrCustomKeyActivity learn(String code) {
        // The key screen that the custom panel started.
        AddIrCustomKeyActivity key = IrSupport.next(custom.get(), AddIrCustomKeyActivity.class);
        // The study button and its dialog make the remote centre listen; the beamed code should
        // then appear in the code field.
        key.findViewById(R.id.custom_key_study).performClick();
        IrSupport.confirmDialog();
        sniffer.beam(code);
        waitUntil(() -> code.equals(((TextView) key.findViewById(R.id.custom_key_code)).getText().toString()));
        return key;
    }

    /** Names the key and confirms. */
    private static void confirm(AddIrCustomKeyActivity key, String name) {
        ((EditText) key.findViewById(R.id.custom_key_name)).setText(name);
        key.findViewById(R.id.widget_title_right_text).performClick();
    }

    /**
     * Waits for the key screen to close, then cycles the custom panel through pause and resume
     * before the test reads its list.
     */
    private void saved(AddIrCustomKeyActivity key) {
        waitUntil(key::isFinishing);
        custom.pause().resume();
    }

    /** Keys are learned, named and listed; a tap sends one, a long tap edits it; empty and duplicate names are refused. */
    @Test
    public void customKeys() {
        int familyId = IrSupport.newFamily();
        // Type 0 with an empty model id: a device that has only custom keys.
        IrSupport.addIr(IrSupport.addRemote(familyId, uuid), "Heater", 0, "");
        MainActivity main = IrSupport.home(familyId);
        IrDevice heater = IrSupport.irDevice("Heater");
        IrDeviceCustomActivity.startIntent(main, heater.getRoom().getName(), heater.getId() + "", heater.getName());
        // Builds the panel from the intent that startIntent recorded on main.
        custom = Robolectric.buildActivity(IrDeviceCustomActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView keys = custom.get().findViewById(R.id.custom_key_list);
        // With no keys yet, the empty view shows.
        assertEquals(View.VISIBLE, custom.get().findViewById(R.id.custom_key_empty).getVisibility());

        custom.get().findViewById(R.id.custom_key_add).performClick();
        AddIrCustomKeyActivity key = learn("C0DE01");
        confirm(key, "");
        waitForToast(R.string.custom_ir_add_key_err);
        confirm(key, "On");
        saved(key);
        pick(keys, "On");
        sniffer.waitForCode("C0DE01");

        custom.get().findViewById(R.id.custom_key_add).performClick();
        key = learn("C0DE02");
        confirm(key, "On");
        // A second "On" is refused with a different toast, and the key screen stays open.
        waitForToast(R.string.custom_ir_add_key_err1);
        assertFalse(key.isFinishing());
        confirm(key, "Off");
        saved(key);

        // edit "Off": another key's name is refused, a new name and code are saved
        keys.getOnItemLongClickListener().onItemLongClick(keys, null, 1, 1);
        key = learn("C0DE03");
        confirm(key, "On");
        waitUntil(() -> "A key with this name exists".equals(ShadowToast.getTextOfLatestToast()));
        confirm(key, "Low");
        saved(key);
        pick(keys, "Low");
        sniffer.waitForCode("C0DE03");
        // The server's second key is now named "Low", so the edit replaced "Off" and did not add a
        // third key.
        assertEquals("Low", get("ir/custom_key/list?ir_id=" + heater.getId()).getAsJsonArray("data").get(1).getAsJsonObject().get("key_name").getAsString());
    }
}
