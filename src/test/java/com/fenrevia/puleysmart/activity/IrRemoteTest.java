/*
 * Robolectric tests for remote centres: adding one from the "+" menu, managing one and its IR
 * device from ManageAllActivity, and the per-family cache of the remote list. Each test makes a
 * new family through the test backend and uses this instance's uuid. The Esptouch result is
 * steered through the "puleysmart.esptouch.bssid" system property. The @After hook clears the
 * current room so the next test starts without one.
 */
package com.fenrevia.puleysmart.activity;

import android.widget.EditText;
import android.widget.Spinner;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.model.IrDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.fenrevia.puleysmart.IrSupport.addIr;
import static com.fenrevia.puleysmart.IrSupport.addRemote;
import static com.fenrevia.puleysmart.IrSupport.clickRow;
import static com.fenrevia.puleysmart.IrSupport.confirmDialog;
import static com.fenrevia.puleysmart.IrSupport.model;
import static com.fenrevia.puleysmart.IrSupport.next;
import static com.fenrevia.puleysmart.IrSupport.waitForToast;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {

    /**
     * Six hex digits from the low 24 bits of nanoTime follow a fixed prefix; for example, 0x00abcd
     * becomes "5ccf7f00abcd".
     */
    private final String uuid = String.format("5ccf7f%06x", System.nanoTime() & 0xffffff);

    /** Drops the current room as logout does, for the tests that follow. */
    @After
    public void logout() {
        RoomManager.clearCurrentRoom();
    }

    /** Add a remote centre from the "+" menu: Esptouch puts it on the Wi-Fi, it joins the family and shows online. */
    @Test
    public void addRemoteFromThePlusMenu() {
        int familyId = IrSupport.newFamily();
        // Row 4 of the "+" menu opens the add-remote screen.
        AddRemoteActivity add = IrSupport.plusMenu(IrSupport.home(familyId), 4, AddRemoteActivity.class);
        ((EditText) add.findViewById(R.id.add_remote_ssid)).setText("home-wifi");
        ((EditText) add.findViewById(R.id.add_remote_name)).setText("Hall");
        // With the property empty, pressing start ends in the net-fail toast and the screen stays
        // open.
        System.setProperty("puleysmart.esptouch.bssid", "");
        add.findViewById(R.id.add_remote_start).performClick();
        waitForToast(R.string.add_remote_net_fail);
        assertFalse(add.isFinishing());

        // With the property set to this test's uuid, the remote centre that joins is the one the
        // later waits look up.
        System.setProperty("puleysmart.esptouch.bssid", uuid);
        add.findViewById(R.id.add_remote_start).performClick();
        waitUntil(add::isFinishing);
        waitUntil(() -> IrRemoteManager.getIrRemote(uuid) != null && IrRemoteManager.getIrRemote(uuid).isOnline());
        assertEquals("Hall", IrRemoteManager.getIrRemote(uuid).getName());
    }

    /** Rename, move and delete an IR device; rename, upgrade and delete its remote centre. */
    @Test
    public void manageRemoteAndDevice() {
        int familyId = IrSupport.newFamily();
        get("room/add?family_id=" + familyId + "&room_name=Bedroom");
        addIr(addRemote(familyId, uuid), "TV", 2, model(2, 0));
        IrSupport.home(familyId);
        int tvId = IrSupport.irDevice("TV").getId();
        // ManageAllActivity is built directly, without going through the home screen.
        ManageAllActivity all = Robolectric.buildActivity(ManageAllActivity.class).setup().get();
        clickRow(all.findViewById(R.id.manage_all_list), "TV");
        IrDeviceManageActivity device = next(all, IrDeviceManageActivity.class);
        ((EditText) device.findViewById(R.id.ir_device_name)).setText("Television");
        ((Spinner) device.findViewById(R.id.ir_device_room)).setSelection(1);
        device.findViewById(R.id.ir_device_save).performClick();
        // Closing the device screen only means the save started; the room check below waits for
        // the reloads.
        waitUntil(device::isFinishing);
        // a reload that the rename sets off may list the device before its move; the move's own reload follows it
        waitUntil(() -> IrSupport.findIrDevice("Television") != null
                && "Bedroom".equals(IrSupport.findIrDevice("Television").getRoom().getName()));
        IrDevice tv = IrSupport.findIrDevice("Television");
        assertEquals(tvId, tv.getId());
        // The locally kept room id for the device must follow the move to Bedroom.
        assertEquals(tv.getRoom().getId(), SPManager.getYKRoomId(tv.getId()));

        // addRemote's remote centre is listed under the name "Hall".
        clickRow(all.findViewById(R.id.manage_all_list), "Hall");
        IrRemoteManageActivity remote = next(all, IrRemoteManageActivity.class);
        ((EditText) remote.findViewById(R.id.ir_remote_name)).setText("Study");
        remote.findViewById(R.id.ir_remote_rename).performClick();
        waitUntil(() -> "Study".equals(IrRemoteManager.getIrRemote(uuid).getName()));
        // The rename reached the server as well as the local manager.
        assertEquals("Study", get("remote/list?family_id=" + familyId).getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString());
        // a newer firmware is published: the remote centre installs it, and then has the newest
        long v = System.currentTimeMillis() / 1000;
        get("version/publish?kind=ir_remote&version_code=" + v + "&version_name=1." + v + "&url=http://127.0.0.1/fw" + v);
        // The version just published is newer, so the remote centre installs it and reports "1."
        // plus v as its firmware.
        remote.findViewById(R.id.ir_remote_upgrade).performClick();
        waitUntil(() -> ("1." + v).equals(IrRemoteManager.getIrRemote(uuid).getFwVer()));
        // Pressing again now finds nothing newer and shows the newest-version toast.
        remote.findViewById(R.id.ir_remote_upgrade).performClick();
        waitForToast(R.string.ir_remote_newest);

        // A fresh list is built so that it shows the device under its new name.
        all = Robolectric.buildActivity(ManageAllActivity.class).setup().get();
        clickRow(all.findViewById(R.id.manage_all_list), "Television");
        device = next(all, IrDeviceManageActivity.class);
        device.findViewById(R.id.ir_device_delete).performClick();
        confirmDialog();
        waitUntil(() -> IrSupport.findIrDevice("Television") == null);
        // The earlier remote screen is still open; deleting from it closes it, and the server then
        // lists no remote centres.
        remote.findViewById(R.id.ir_remote_delete).performClick();
        confirmDialog();
        waitUntil(() -> remote.isFinishing() && IrRemoteManager.getIrRemote(uuid) == null);
        assertEquals(0, get("remote/list?family_id=" + familyId).getAsJsonArray("data").size());
    }

    /** The remote list (two remotes, each device in the rooms) is cached per family with its version; a newer one is fetched. */
    @Test
    public void remoteListCache() {
        int familyId = IrSupport.newFamily();
        int remoteId = addRemote(familyId, uuid);
        addIr(remoteId, "TV", 2, model(2, 0));
        addIr(addRemote(familyId, uuid + "b"), "Fan", 5, model(5, 0));
        // The second pass starts with the cache that the first pass wrote.
        for (int start = 0; start < 2; start++) {
            IrSupport.home(familyId);
            IrSupport.irDevice("TV");
            IrSupport.irDevice("Fan");
            // The cache is current once the stored remote version equals the family's IR version.
            waitUntil(() -> SPManager.getRemoteVer(familyId) == FamilyManager.getCurrentFamily().getIrVer());
            // The first cached row is the first remote centre added.
            assertEquals(uuid, DaoHelper.getHelper().queryRemoteData(RuntimeEnvironment.getApplication(), familyId + "").get(0).getUuid());
        }
        get("remote/edit?remote_id=" + remoteId + "&name=Study");
        // The server rename changes the list version, so the home screen fetches the list again,
        // and both the manager and the database get the new name.
        IrSupport.home(familyId);
        waitUntil(() -> IrRemoteManager.getIrRemote(uuid) != null && "Study".equals(IrRemoteManager.getIrRemote(uuid).getName()));
        waitUntil(() -> "Study".equals(DaoHelper.getHelper().queryRemoteData(RuntimeEnvironment.getApplication(), familyId + "").get(0).getName()));
    }
}
