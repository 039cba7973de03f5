package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.IrRemoteManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.fragment.HomeFragment;
import com.fenrevia.puleysmart.greendao.DaoHelper;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.fenrevia.puleysmart.IrSupport.addIr;
import static com.fenrevia.puleysmart.IrSupport.addRemote;
import static com.fenrevia.puleysmart.IrSupport.clickRow;
import static com.fenrevia.puleysmart.IrSupport.model;
import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IrRemoteTest {

    private final String uuid = String.format("5ccf7f%06x", System.nanoTime() & 0xffffff);

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Add a remote centre from the "+" menu: Esptouch puts it on the Wi-Fi, it joins the family and shows online. */
    @Test
    public void addRemoteFromThePlusMenu() {
        int familyId = IrSupport.login();
        MainActivity main = IrSupport.home(familyId);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                ((HomeFragment) f).onMenuItemModelClick(4);
            }
        }
        AddRemoteActivity add = next(main, AddRemoteActivity.class);
        ((EditText) add.findViewById(R.id.add_remote_ssid)).setText("home-wifi");
        ((EditText) add.findViewById(R.id.add_remote_pwd)).setText("wifi-pass");
        ((EditText) add.findViewById(R.id.add_remote_name)).setText("Hall");
        // no remote centre in reach: the networking fails
        System.setProperty("puleysmart.esptouch.bssid", "");
        add.findViewById(R.id.add_remote_start).performClick();
        waitUntil(() -> string(R.string.add_remote_net_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        System.setProperty("puleysmart.esptouch.bssid", uuid);
        add.findViewById(R.id.add_remote_start).performClick();
        waitUntil(add::isFinishing);
        waitUntil(() -> IrRemoteManager.getIrRemote(uuid) != null && IrRemoteManager.getIrRemote(uuid).isOnline());
        assertEquals("Hall", IrRemoteManager.getIrRemote(uuid).getName());
    }

    /** Manage: rename and upgrade a remote centre; rename, move and delete its IR device; delete the remote. */
    @Test
    public void manageRemoteAndDevice() {
        int familyId = IrSupport.login();
        get("room/add?family_id=" + familyId + "&room_name=Bedroom");
        int remoteId = addRemote(familyId, uuid);
        addIr(remoteId, "TV", 2, model(2, 0));
        IrSupport.home(familyId);
        IrDevice tv = IrSupport.irDevice("TV");
        ManageAllActivity all = Robolectric.buildActivity(ManageAllActivity.class).setup().get();

        clickRow(all.findViewById(R.id.manage_all_list), "TV");
        IrDeviceManageActivity device = next(all, IrDeviceManageActivity.class);
        ((EditText) device.findViewById(R.id.ir_device_name)).setText("Television");
        ((Spinner) device.findViewById(R.id.ir_device_room)).setSelection(1);
        device.findViewById(R.id.ir_device_save).performClick();
        waitUntil(device::isFinishing);
        assertEquals("Television", tv.getName());
        assertEquals("Bedroom", tv.getRoom().getName());
        assertEquals(tv.getRoom().getId(), SPManager.getYKRoomId(tv.getId()));
        assertEquals(tv, RoomManager.getRoom(tv.getRoom().getId()).findIrDevice("Television"));

        clickRow(all.findViewById(R.id.manage_all_list), "Hall");
        IrRemoteManageActivity remote = next(all, IrRemoteManageActivity.class);
        ((EditText) remote.findViewById(R.id.ir_remote_name)).setText("Study");
        remote.findViewById(R.id.ir_remote_rename).performClick();
        waitUntil(() -> "Study".equals(IrRemoteManager.getIrRemote(uuid).getName()));
        JsonObject listed = get("remote/list?family_id=" + familyId).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Study", listed.get("name").getAsString());

        // a newer firmware is published: the remote centre installs it, and then has the newest
        long code = System.currentTimeMillis() / 1000;
        get("version/publish?kind=ir_remote&version_code=" + code + "&version_name=1." + code + "&url=http://127.0.0.1/fw-" + code + ".bin");
        remote.findViewById(R.id.ir_remote_upgrade).performClick();
        waitUntil(() -> ("1." + code).equals(IrRemoteManager.getIrRemote(uuid).getFwVer()));
        remote.findViewById(R.id.ir_remote_upgrade).performClick();
        waitUntil(() -> string(R.string.ir_remote_newest).equals(ShadowToast.getTextOfLatestToast()));

        all = Robolectric.buildActivity(ManageAllActivity.class).setup().get();
        clickRow(all.findViewById(R.id.manage_all_list), "Television");
        device = next(all, IrDeviceManageActivity.class);
        device.findViewById(R.id.ir_device_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        waitUntil(device::isFinishing);
        waitUntil(() -> IrSupport.findIrDevice("Television") == null);

        remote.findViewById(R.id.ir_remote_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_positive).performClick();
        waitUntil(remote::isFinishing);
        assertNull(IrRemoteManager.getIrRemote(uuid));
        assertEquals(0, get("remote/list?family_id=" + familyId).getAsJsonArray("data").size());
    }

    /** The remote list is stored per family with its version, read back while current, fetched again once not. */
    @Test
    public void remoteListCache() {
        int familyId = IrSupport.login();
        int remoteId = addRemote(familyId, uuid);
        IrSupport.home(familyId);
        waitUntil(() -> IrRemoteManager.getIrRemote(uuid) != null);
        waitUntil(() -> SPManager.getRemoteVer(familyId) == FamilyManager.getCurrentFamily().getIrVer());
        IrRemote cached = DaoHelper.getHelper().queryRemoteData(RuntimeEnvironment.getApplication(), familyId + "").get(0);
        assertEquals(uuid, cached.getUuid());
        IrSupport.home(familyId);
        waitUntil(() -> IrRemoteManager.getIrRemote(uuid) != null);

        get("remote/edit?remote_id=" + remoteId + "&name=Study");
        IrSupport.home(familyId);
        waitUntil(() -> IrRemoteManager.getIrRemote(uuid) != null && "Study".equals(IrRemoteManager.getIrRemote(uuid).getName()));
        waitUntil(() -> "Study".equals(DaoHelper.getHelper().queryRemoteData(RuntimeEnvironment.getApplication(), familyId + "").get(0).getName()));
    }
}
