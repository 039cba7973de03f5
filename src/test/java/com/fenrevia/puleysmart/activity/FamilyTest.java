/*
 * Drives the family, member and room screens under Robolectric against a live HTTP API and MQTT
 * broker, then checks both what the screens show and what the server stored. Before each test,
 * start() registers a fresh account, logs it in through the API and resolves its family list into
 * FamilyManager, so every test begins with one family and its default room. Setup done straight on
 * the server through get() is followed by logIn again, so FamilyManager reloads and sees it.
 * Because the test instance subscribes to the EventBus, events collects every action posted during
 * a test. The push tests first wait until the app's MQTT subscription has received a probe, and
 * only then make the server change.
 */
package com.fenrevia.puleysmart.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.TestSupport;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.UniqueUtil;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Family;
import com.fenrevia.puleysmart.model.User;
import com.fenrevia.puleysmart.widget.MAlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.newPhone;
import static com.fenrevia.puleysmart.TestSupport.register;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Families, members and rooms, each from its screen: a user registered and logged in through the API as
 * LoginActivity does, the families loaded as the home screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    /**
     * Filled by onEvent. JUnit builds a new instance for each test method, so the list starts
     * empty every time.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The account made in start(). Tests log back in as it after changing its data on the server.
     */
    private String phone;

    /**
     * Only receives events while registered, that is between start() and stop().
     */
    @Subscribe
    public void onEvent(EventMessage event) {
        events.add(event.getAction());
    }

    @Before
    public void start() {
        // Registered before logging in, so any action posted during login is already collected.
        EventBus.getDefault().register(this);
        phone = newPhone();
        register(phone, "secret1");
        logIn(phone);
    }

    @After
    public void stop() {
        // EventBus.getDefault() is a process-wide bus, so without this, instances from earlier
        // tests would keep receiving events.
        EventBus.getDefault().unregister(this);
    }

    private static void logIn(String phone) {
        // Cleared first so the wait below cannot succeed on the previous session's user.
        UserManager.setCurrentUser(null);
        // Only onSuccess is overridden. If login fails, nothing sets the user and the wait below
        // does not end on success.
        NetManager.login(phone, "secret1", UniqueUtil.getUniqueId(RuntimeEnvironment.getApplication()), new BaseCallback<User>() {
            @Override
            public void onSuccess(User user) {
                UserManager.setCurrentUser(user);
            }
        });
        waitUntil(() -> UserManager.getCurrentUser() != null);
        // A mutable flag that both the anonymous callback and the lambda in waitUntil can capture.
        AtomicBoolean done = new AtomicBoolean();
        NetManager.getFamily(UserManager.getCurrentUserId() + "", new BaseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                // onSuccess declares no checked exceptions, so any failure while resolving the
                // result is rethrown unchecked.
                try {
                    FamilyManager.resolveGetFamilyResult(result);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // Set only after the family list is resolved, so callers see FamilyManager already
                // updated.
                done.set(true);
            }
        });
        waitUntil(done::get);
    }

    private static int uid() {
        return UserManager.getCurrentUserId();
    }

    /**
     * Linear search by exact name. If two families share a name, the first in list order wins.
     * Returns null when none matches, which deleteAndQuitFamily relies on after a delete.
     */
    private static Family family(String name) {
        for (Family family : FamilyManager.getFamilyList()) {
            if (family.getName().equals(name)) {
                return family;
            }
        }
        return null;
    }

    /**
     * Reads the rooms from the server, not from the app, so the assertions cover what was actually
     * stored.
     */
    private static List<String> roomNames(int familyId) {
        List<String> names = new ArrayList<>();
        for (JsonElement room : get("room/list?family_id=" + familyId).getAsJsonArray("data")) {
            names.add(room.getAsJsonObject().get("room_name").getAsString());
        }
        return names;
    }

    private static void clickRow(RecyclerView list, int position) {
        // RecyclerView only binds view holders after a measure and layout pass. Without it,
        // findViewHolderForAdapterPosition returns null and the click throws. Rows that fall below
        // the 2000-pixel height would still have no holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The intent as the system hands it to the next screen: parcelled, so the screens share no object. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start so the read begins at the first byte written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Extras are only unmarshalled on first access, so the test's class loader is needed to
        // rebuild app classes such as a Serializable User.
        copy.setExtrasClassLoader(FamilyTest.class.getClassLoader());
        return copy;
    }

    private static void save(Activity activity) {
        // The right-hand text of the title bar is the save or submit action on every screen these
        // tests use.
        activity.findViewById(R.id.widget_title_right_text).performClick();
    }

    /** The positive button of the last confirm dialog shown (loading dialogs may come after it). */
    private static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest and skips dismissed dialogs, so an earlier confirm that is
        // still in the shown list is never clicked again.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof MAlertDialog && shown.get(i).isShowing()) {
                shown.get(i).findViewById(R.id.widget_dialog_positive).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog");
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitToast(int id, Object... args) {
        // Only the newest toast counts. If an earlier step already left the same text as the
        // latest toast, this returns at once.
        waitUntil(() -> RuntimeEnvironment.getApplication().getString(id, args).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static FamilyManageDetailActivity openDetail(Family family) {
        // Set before the screen is built, because the detail screen reads the managed family when
        // it is created.
        FamilyManager.setManageFamily(family);
        FamilyManageDetailActivity detail = Robolectric.buildActivity(FamilyManageDetailActivity.class).setup().get();
        // The room count text stays empty until the room request has answered, so a non-empty text
        // means the screen has loaded.
        waitUntil(() -> ((TextView) detail.findViewById(R.id.family_detail_room)).getText().length() > 0);
        return detail;
    }

    /** The family list shows every family; a tap makes it the managed one and opens its detail. */
    @Test
    public void listFamiliesOpensDetail() {
        get("family/add?uid=" + uid() + "&family_name=Cottage");
        // Logs in again so the family list includes the family just added on the server.
        logIn(phone);
        FamilyManageActivity list = Robolectric.buildActivity(FamilyManageActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.family_list);
        // Two rows: the family made at registration plus Cottage.
        assertEquals(2, rows.getAdapter().getItemCount());
        // Row 1 is Cottage, the later of the two families as the server lists them.
        clickRow(rows, 1);
        assertEquals("Cottage", FamilyManager.getManageFamily().getName());
        assertEquals(FamilyManageDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /** A name, a preset room ticked, a custom room from AddRoomActivity: the family is made with those rooms. */
    @Test
    public void addFamilyWithPresetAndCustomRoom() {
        FamilyManageAddActivity add = Robolectric.buildActivity(FamilyManageAddActivity.class).setup().get();
        // With no name entered, saving only shows the hint toast, and the screen stays open, as
        // checked next.
        save(add);
        waitToast(R.string.family_manage_add_name_hint);
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.family_add_name_edt)).setText("Lake house");
        clickRow(add.findViewById(R.id.family_add_room_list), 4);
        add.findViewById(R.id.family_add_other).performClick();
        // The same intent is used to build AddRoomActivity and to hand its result back below, as
        // the system would pair them.
        Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
        AddRoomActivity room = Robolectric.buildActivity(AddRoomActivity.class, ask).setup().get();
        ((EditText) room.findViewById(R.id.room_name_edt)).setText("Garage");
        save(room);
        assertTrue(room.isFinishing());
        // Passes the room screen's result code and data back to the add screen, which adds Garage
        // to the rooms it will create.
        shadowOf(add).receiveResult(ask, shadowOf(room).getResultCode(), shadowOf(room).getResultIntent());

        save(add);
        // Creating the family is asynchronous, and the screen finishes only once it is done.
        waitUntil(add::isFinishing);
        Family family = family("Lake house");
        assertTrue(family.isMyFamily());
        List<String> rooms = roomNames(family.getId());
        // Three rooms: the two preset ones the assertions name, plus Garage.
        assertEquals(3, rooms.size());
        assertTrue(rooms.contains(text(R.string.family_manage_add_living)));
        assertTrue(rooms.contains(text(R.string.family_manage_add_kitchen)));
        assertTrue(rooms.contains("Garage"));
        assertTrue(events.contains("RELOAD_FAMILY_DATA"));
    }

    /** The detail lists the members with the owner last, and the room count. */
    @Test
    public void detailShowsMembersAndRoomCount() {
        String other = newPhone();
        register(other, "secret1");
        Family home = FamilyManager.getCurrentFamily();
        get("family/add_member?family_id=" + home.getId() + "&username=" + other + "&is_admin=0");
        get("room/add?family_id=" + home.getId() + "&room_name=Attic");
        FamilyManageDetailActivity detail = openDetail(home);
        RecyclerView members = detail.findViewById(R.id.family_member_list);
        // Two rows: the owner and the new member.
        waitUntil(() -> members.getAdapter().getItemCount() == 2);
        assertEquals("2" + text(R.string.family_manage_detail_room_number),
                ((TextView) detail.findViewById(R.id.family_detail_room)).getText().toString());
        assertEquals(home.getName(), ((TextView) detail.findViewById(R.id.family_detail_name)).getText().toString());
        // Row 1 is the owner, because the owner is listed last.
        clickRow(members, 1);
        Intent memberIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(phone, ((User) memberIntent.getSerializableExtra("user")).getUsername());
    }

    /** Rename, with unchanged, empty and taken names refused before any request. */
    @Test
    public void renameFamily() {
        get("family/add?uid=" + uid() + "&family_name=Cottage");
        logIn(phone);
        FamilyManager.setManageFamily(family("My home"));
        FamilyEditActivity edit = Robolectric.buildActivity(FamilyEditActivity.class).setup().get();
        EditText name = edit.findViewById(R.id.family_edit_name_edt);
        // Saving the unchanged name sends nothing and shows no toast.
        save(edit);
        // Runs any pending main-thread work, so a toast posted by the save would already be
        // visible.
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getLatestToast());
        // A name of only a space counts as empty and gets the same hint as no name.
        name.setText(" ");
        save(edit);
        waitToast(R.string.family_manage_add_name_hint);
        // Cottage is the user's other family, so the name is refused as taken.
        name.setText("Cottage");
        save(edit);
        waitToast(R.string.family_manage_add_name_same);
        assertFalse(edit.isFinishing());

        name.setText("Town flat");
        save(edit);
        waitUntil(edit::isFinishing);
        assertEquals("Town flat", FamilyManager.getManageFamily().getName());
        assertTrue(events.contains("FAMILY_NAME_CHANGE"));
        // Logs in again to prove the new name was stored on the server, not only in memory.
        logIn(phone);
        assertNotNull(family("Town flat"));
    }

    /** A member added by a number picked from the contacts, as master; empty, own and unknown numbers refused. */
    @Test
    public void addMemberFromContacts() {
        String other = newPhone();
        register(other, "secret1");
        FamilyManager.setManageFamily(FamilyManager.getCurrentFamily());
        FamilyAddMemberActivity add = Robolectric.buildActivity(FamilyAddMemberActivity.class).setup().get();
        EditText number = add.findViewById(R.id.family_add_member_number);
        // Each refused number leaves the screen open. The third refusal's text comes from the
        // server, not from resources.
        save(add);
        waitToast(R.string.family_add_member_number_hint1);
        number.setText(phone);
        save(add);
        waitToast(R.string.family_add_member_number_err);
        number.setText(newPhone());
        save(add);
        waitUntil(() -> "The number is not registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        // Cleared so the field below holds only what the contact pick returns.
        number.setText("");

        add.findViewById(R.id.family_add_member_contact).performClick();
        Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
        // The contact's number with a space after the first three digits, as a phone book may
        // store it.
        String shown = other.substring(0, 3) + " " + other.substring(3);
        // Granted before the contact screen is built, so it reads the contacts instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, new BaseCursor() {
            private int row = -1;

            @Override
            public boolean moveToNext() {
                // Starts at -1, so the first call moves to row 0 and returns true, and every later
                // call returns false: exactly one contact.
                return ++row < 1;
            }

            @Override
            public String getString(int column) {
                // Column 0 gives the name. Any other column gives the spaced number.
                return column == 0 ? "Ann" : shown;
            }

            @Override
            public void close() {
            }
        });
        ContactListActivity contacts = Robolectric.buildActivity(ContactListActivity.class, ask).setup().get();
        ListView rows = contacts.findViewById(R.id.contact_list);
        // The row shows the name, two spaces and the number without its space.
        assertEquals("Ann  " + other, rows.getAdapter().getItem(0));
        rows.performItemClick(null, 0, 0);
        shadowOf(add).receiveResult(ask, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        // The number comes back without the space, so it matches the registered account.
        assertEquals(other, number.getText().toString());
        // Turns on the master switch, which makes the new member an administrator, as isAdmin
        // confirms at the end.
        add.findViewById(R.id.master_switch).performClick();
        save(add);
        waitUntil(add::isFinishing);
        assertTrue(events.contains("RELOAD_FAMILY_CHILDREN"));
        int homeId = FamilyManager.getCurrentFamily().getId();
        JsonArray members = get("family/members?family_id=" + homeId).getAsJsonArray("data");
        // After the removals in the other tests this list is empty, so the server lists members
        // without the owner, and index 0 is the new member.
        assertEquals(other, members.get(0).getAsJsonObject().get("username").getAsString());
        logIn(other);
        // The new member now sees his own family and this one.
        assertEquals(2, FamilyManager.getFamilyList().size());
        FamilyManager.setCurrentFamily(homeId);
        assertTrue(FamilyManager.isAdmin());
    }

    /** A member's detail, where the owner removes him. */
    @Test
    public void memberDetailRemovesMember() {
        String other = newPhone();
        register(other, "secret1");
        Family home = FamilyManager.getCurrentFamily();
        get("family/add_member?family_id=" + home.getId() + "&username=" + other + "&is_admin=0");
        FamilyManageDetailActivity detail = openDetail(home);
        RecyclerView members = detail.findViewById(R.id.family_member_list);
        waitUntil(() -> members.getAdapter().getItemCount() == 2);
        // Row 0 is the member, because the owner is listed last.
        clickRow(members, 0);
        // Parcelled so the member screen works on its own copy of the user, as it would after a
        // real screen change.
        Intent intent = delivered(shadowOf(detail).getNextStartedActivity());
        MemberManageActivity member = Robolectric.buildActivity(MemberManageActivity.class, intent).setup().get();
        assertEquals(other, ((TextView) member.findViewById(R.id.member_phone)).getText().toString());
        View remove = member.findViewById(R.id.member_remove);
        // The remove button shows because the viewer owns the family.
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        confirm();
        waitUntil(member::isFinishing);
        // The detail screen's list also reloads, leaving only the owner.
        waitUntil(() -> members.getAdapter().getItemCount() == 1);
        assertEquals(0, get("family/members?family_id=" + home.getId()).getAsJsonArray("data").size());
    }

    /** Rooms added, renamed and deleted through the server; the main room stays; no room past the maximum. */
    @Test
    public void manageRooms() {
        Family home = FamilyManager.getCurrentFamily();
        FamilyManageDetailActivity detail = openDetail(home);
        detail.findViewById(R.id.family_detail_room_cl).performClick();
        Intent intent = delivered(shadowOf(detail).getNextStartedActivity());
        RoomManageActivity manage = Robolectric.buildActivity(RoomManageActivity.class, intent).setup().get();
        ListView list = manage.findViewById(R.id.room_list);
        // Only the family's default (main) room at first.
        assertEquals(1, list.getAdapter().getCount());

        // On this screen the save action opens AddRoomActivity for a result.
        save(manage);
        Intent ask = shadowOf(manage).getNextStartedActivityForResult().intent;
        // Hands back a result as AddRoomActivity would, without building that screen.
        shadowOf(manage).receiveResult(ask, AddRoomActivity.RESULT_ROOM, new Intent().putExtra("roomName", "Attic"));
        waitUntil(() -> list.getAdapter().getCount() == 2);
        TextView count = detail.findViewById(R.id.family_detail_room);
        // The detail screen, still open underneath, updates its room count as well.
        waitUntil(() -> ("2" + text(R.string.family_manage_detail_room_number)).equals(count.getText().toString()));

        list.performItemClick(null, 1, 1);
        ((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.widget_dialog_content)).getChildAt(0)).setText("Loft");
        confirm();
        waitUntil(() -> "Loft".equals(list.getAdapter().getItem(1)));

        // Position 0 is the main room. A long press there is refused with a toast, and no dialog
        // opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        waitToast(R.string.room_main_not_delete);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm();
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, roomNames(home.getId()).size());

        // Adds Room1 to Room17. With the main room that makes 18, which is the maximum the toast
        // below names.
        for (int i = 1; i < 18; i++) {
            get("room/add?family_id=" + home.getId() + "&room_name=Room" + i);
        }
        detail = openDetail(home);
        // Drains intents started earlier in the test, so the next call returns the room screen
        // that the click starts.
        while (shadowOf(detail).getNextStartedActivity() != null) {
        }
        detail.findViewById(R.id.family_detail_room_cl).performClick();
        manage = Robolectric.buildActivity(RoomManageActivity.class, delivered(shadowOf(detail).getNextStartedActivity())).setup().get();
        save(manage);
        String max = manage.getString(R.string.room_max_count, 18);
        waitUntil(() -> max.equals(ShadowToast.getTextOfLatestToast()));
        // At the maximum, nothing is started, so no add screen opens.
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    /** The owner deletes a family (not his only one), a member quits one; each is gone from the list. */
    @Test
    public void deleteAndQuitFamily() {
        FamilyManageDetailActivity only = openDetail(FamilyManager.getCurrentFamily());
        only.findViewById(R.id.family_remove).performClick();
        confirm();
        // The server refuses to delete the only family. Its message is shown, and the screen stays
        // open.
        waitUntil(() -> "The only family cannot be deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(only.isFinishing());
        get("family/add?uid=" + uid() + "&family_name=Cottage");
        logIn(phone);
        Family cottage = family("Cottage");
        FamilyManageDetailActivity detail = openDetail(cottage);
        detail.findViewById(R.id.family_remove).performClick();
        confirm();
        waitUntil(detail::isFinishing);
        assertNull(family("Cottage"));
        assertTrue(events.contains("RELOAD_FAMILY_DATA"));

        String other = newPhone();
        register(other, "secret1");
        int homeId = FamilyManager.getCurrentFamily().getId();
        get("family/add_member?family_id=" + homeId + "&username=" + other + "&is_admin=0");
        logIn(other);
        Family joined = null;
        for (Family family : FamilyManager.getFamilyList()) {
            if (family.getId() == homeId) {
                joined = family;
            }
        }
        // Found by id, because the member sees the owner's family under the same id but not as his
        // own.
        assertFalse(joined.isMyFamily());
        detail = openDetail(joined);
        // Non-owners get no add button.
        assertEquals(View.GONE, detail.findViewById(R.id.family_add).getVisibility());
        // For a non-owner, the same remove button quits the family instead of deleting it.
        detail.findViewById(R.id.family_remove).performClick();
        confirm();
        waitUntil(detail::isFinishing);
        assertFalse(FamilyManager.getFamilyList().contains(joined));
        assertEquals(0, get("family/members?family_id=" + homeId).getAsJsonArray("data").size());
    }

    /** Logs in on the login screen and opens the main screen, once the user's pushes reach it (a probe on the user's topic came in). */
    private static MainActivity main(String phone) throws MqttException {
        // Logs in through the login screen, so the current user is the given phone's account, and
        // uid() below uses that account.
        MainActivity main = TestSupport.loginToMain(phone);
        MqttClient probe = new MqttClient(System.getProperty("puleysmart.device.server"), UUID.randomUUID().toString(), new MemoryPersistence());
        probe.connect();
        String ping = "{\"cmd\":0,\"probe\":\"" + phone + "\"}";
        // Publishes the probe again on every poll until the app logs it. A message published
        // before the app has subscribed is not kept, because retained is false, so one publish
        // could be lost. Any server push is sent only after this returns.
        waitUntil(() -> {
            try {
                probe.publish("2017/user/" + uid(), ping.getBytes(), 1, false);
            } catch (MqttException e) {
                throw new AssertionError(e);
            }
            // The probe holds the phone, so only this account's probe can match.
            return ShadowLog.getLogsForTag("fenreviaSmart").stream().anyMatch(log -> log.msg.endsWith(ping));
        });
        probe.disconnect();
        return main;
    }

    /** A new account, made a member of this family, on the main screen with that family's rooms on its home tab. */
    private static MainActivity member(int familyId) throws MqttException {
        String other = newPhone();
        register(other, "secret1");
        get("family/add_member?family_id=" + familyId + "&username=" + other + "&is_admin=0");
        logIn(other);
        // Stored before the main screen opens, so its home tab starts on this family.
        SPManager.setLastFamilyId(familyId);
        MainActivity main = main(other);
        RecyclerView rooms = main.findViewById(R.id.recyclerView);
        // Waits until the family is current and its rooms are loaded, so a later push finds the
        // tab settled.
        waitUntil(() -> FamilyManager.getCurrentFamily().getId() == familyId && rooms.getAdapter().getItemCount() > 0);
        return main;
    }

    /** Push 9003: the owner adds the user to his family; the user is told, and his family list reloads with it. */
    @Test
    public void pushAddedToFamily() throws Exception {
        int homeId = FamilyManager.getCurrentFamily().getId();
        String other = newPhone();
        register(other, "secret1");
        // The second account is the one on the main screen, so the push goes to it.
        main(other);
        get("family/add_member?family_id=" + homeId + "&username=" + other + "&is_admin=1");
        // The toast names the owner's phone and the family, which is called My home at
        // registration.
        waitToast(R.string.net_invited_to_family, phone, "My home");
        waitUntil(() -> FamilyManager.getFamilyList().size() == 2);
    }

    /** Push 9004: the owner removes the user while his home tab shows that family; the user is told, and it shows his own, without the family's scene. */
    @Test
    public void pushRemovedFromFamily() throws Exception {
        int homeId = FamilyManager.getCurrentFamily().getId();
        String gateway = UUID.randomUUID().toString();
        get("gateway/add?family_id=" + homeId + "&uuid=" + gateway + "&name=Hall");
        // The member's main screen shows the owner's family, including its gateway.
        MainActivity main = member(homeId);
        waitUntil(() -> GatewayManager.getGateway(gateway) != null && GatewayManager.getGateway(gateway).getOnline() == 1);
        MqttClient owner = new MqttClient(System.getProperty("puleysmart.device.server"), UUID.randomUUID().toString(), new MemoryPersistence());
        owner.connect();
        // This message on the gateway's topic gives the app a scene named Porch for this family,
        // as the wait below checks.
        owner.publish("2017/rf/" + gateway + "/todev", "{\"seq\":1,\"cmd\":2016,\"scene_name\":\"Porch_1\",\"set_dat\":[]}".getBytes(), 2, false);
        owner.disconnect();
        waitUntil(() -> SceneManager.getScene("Porch", 0) != null);
        // The member's own family is the first the server lists for him.
        int ownId = get("family/list?uid=" + uid()).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        get("camera/add?family_id=" + ownId + "&id=CAM" + uid() + "&name=Door");
        get("family/remove_member?family_id=" + homeId + "&uid=" + uid());
        waitToast(R.string.net_removed_from_family, "My home");
        TextView cameras = main.findViewById(R.id.camera_number);
        waitUntil(() -> cameras.getText().toString().startsWith("1"));
        assertEquals(1, FamilyManager.getFamilyList().size());
        assertNull(SceneManager.getScene("Porch", 0));
    }

    /** Push 9005: a member quits on his phone; the owner is told, and the members list on the family's detail reloads. */
    @Test
    public void pushMemberQuit() throws Exception {
        Family home = FamilyManager.getCurrentFamily();
        String other = newPhone();
        register(other, "secret1");
        get("family/add_member?family_id=" + home.getId() + "&username=" + other + "&is_admin=0");
        // Gets the member's id straight from the API, so the app's session stays the owner's.
        int otherUid = get("user/login?username=" + other + "&password=secret1").getAsJsonObject("data").get("uid").getAsInt();
        main(phone);
        RecyclerView members = openDetail(home).findViewById(R.id.family_member_list);
        waitUntil(() -> members.getAdapter().getItemCount() == 2);
        get("family/quit?uid=" + otherUid + "&family_id=" + home.getId());
        waitToast(R.string.net_member_quit_family, other, "My home");
        waitUntil(() -> members.getAdapter().getItemCount() == 1);
    }

    /** Push 9008: the owner, on another phone, makes the member an administrator, then takes it back; the member is told, his rights follow. */
    @Test
    public void pushSetAdmin() throws Exception {
        int homeId = FamilyManager.getCurrentFamily().getId();
        // From here on, the current user and uid() are the member's.
        member(homeId);
        get("family/set_admin?family_id=" + homeId + "&uid=" + uid() + "&is_admin=1");
        waitToast(R.string.net_set_admin, "My home");
        assertTrue(FamilyManager.isAdmin());
        get("family/set_admin?family_id=" + homeId + "&uid=" + uid() + "&is_admin=0");
        waitToast(R.string.net_unset_admin, "My home");
        assertFalse(FamilyManager.isAdmin());
    }

    /** Push 9999: the owner adds a camera, then a room, then deletes the room the member shows; the member's home tab reloads its camera count, then its rooms, on the first room. */
    @Test
    public void pushDataVersionChange() throws Exception {
        int homeId = FamilyManager.getCurrentFamily().getId();
        MainActivity main = member(homeId);
        TextView cameras = main.findViewById(R.id.camera_number);
        // Before any camera, the count starts with 0.
        waitUntil(() -> cameras.getText().toString().startsWith("0"));
        get("camera/add?family_id=" + homeId + "&id=CAM" + phone + "&name=Door");
        waitUntil(() -> cameras.getText().toString().startsWith("1"));
        get("room/add?family_id=" + homeId + "&room_name=Attic");
        RecyclerView rooms = main.findViewById(R.id.recyclerView);
        waitUntil(() -> rooms.getAdapter().getItemCount() == 2);
        // Index 1 is Attic, behind the default room.
        int attic = RoomManager.getRooms().get(1).getId();
        RoomManager.setCurrentRoom(attic);
        get("room/delete?room_id=" + attic);
        waitUntil(() -> rooms.getAdapter().getItemCount() == 1);
        // Deleting the shown room moves the current room to the first remaining one.
        assertEquals(RoomManager.getRooms().get(0).getId(), RoomManager.getCurrentRoom().getId());
    }
}
