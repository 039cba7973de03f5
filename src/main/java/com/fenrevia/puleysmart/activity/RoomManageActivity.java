/*
 * Edits one family's rooms. The Room list arrives as a parcelable extra, and the rooms' names are
 * mirrored into a string list that a plain ArrayAdapter shows. List positions from clicks index
 * straight back into rooms. Add, rename and delete each show loading, call NetManager, and change
 * the local Room list only in onSuccess. roomsChanged then rebuilds the names and posts the reload
 * events. rooms and names must keep the same length and order for positions to map correctly.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.constant.Setting;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Rooms of one family: tap to rename, long-press to delete, the title's right action adds one (at
 * most Setting.MAX_ROOM_COUNT). Every change goes to the server first; then RELOAD_ROOM_INFO is
 * posted, and GET_ROOMS too when the family is the current one, so the home screen reloads.
 */
public class RoomManageActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult to recognise the AddRoomActivity result.
     */
    private static final int REQUEST_ADD_ROOM = 1010;

    /**
     * The Room objects being edited; click positions index into this list, so it must stay in step
     * with names.
     */
    private ArrayList<Room> rooms;
    /**
     * The list the adapter is bound to. It is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing it.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * -1 when the starter put no "familyId"; it is sent with addRoom and compared with the current
     * family in roomsChanged.
     */
    private int familyId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_manage);
        // A missing extra becomes an empty list, so size checks and loops below never see null.
        rooms = getIntent().getParcelableArrayListExtra("rooms");
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        familyId = getIntent().getIntExtra("familyId", -1);
        HorizontalTitleLayout titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setRightOnclick(v -> addRoom());
        ListView roomList = findViewById(R.id.room_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        roomList.setAdapter(adapter);
        // The position is used directly on rooms, which holds because names was built from rooms
        // in the same order.
        roomList.setOnItemClickListener((parent, view, position, id) -> showRenameDialog(rooms.get(position)));
        roomList.setOnItemLongClickListener((parent, view, position, id) -> {
            showDeleteDialog(rooms.get(position));
            // Returning true consumes the long press, so it is not also delivered as a click.
            return true;
        });
        refreshList();
    }

    /**
     * Rebuilds the displayed names from rooms. For example, after deleting the second of three
     * rooms, names goes from three entries to two, then the adapter redraws.
     */
    private void refreshList() {
        names.clear();
        for (Room room : rooms) {
            names.add(room.getName());
        }
        adapter.notifyDataSetChanged();
    }

    private void addRoom() {
        // At or above the limit the add screen is not opened, and the toast shows the limit
        // number.
        if (rooms.size() >= Setting.MAX_ROOM_COUNT) {
            ToastManager.showToast(getString(R.string.room_max_count, Setting.MAX_ROOM_COUNT));
            return;
        }
        Intent intent = new Intent(this, AddRoomActivity.class);
        // Passes a copy of the current names as "roomNames", leaving the adapter's list untouched.
        intent.putStringArrayListExtra("roomNames", new ArrayList<>(names));
        startActivityForResult(intent, REQUEST_ADD_ROOM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the add request returning AddRoomActivity.RESULT_ROOM with data goes on; a
        // cancelled add does nothing.
        if (requestCode == REQUEST_ADD_ROOM && resultCode == AddRoomActivity.RESULT_ROOM && data != null) {
            String name = data.getStringExtra("roomName");
            showLoading();
            // The id is sent as a string, e.g. familyId 12 becomes "12".
            NetManager.addRoom(familyId + "", name, new BaseCallback<String>() {
                @Override
                public void onSuccess(String roomId) {
                    hideLoading();
                    // The room is added locally only once the server returns its id.
                    // Integer.parseInt throws if that id is not numeric.
                    rooms.add(new Room(Integer.parseInt(roomId), name, 0));
                    roomsChanged();
                }

                @Override
                public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                    // The spinner is hidden before handing over to BaseCallback's own failure
                    // handling; the same order is used for network failure below.
                    hideLoading();
                    super.onFail(call, response);
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    hideLoading();
                    super.onFailure(call, t);
                }
            });
        }
    }

    private void showRenameDialog(Room room) {
        EditText etName = new EditText(this);
        etName.setText(room.getName());
        // Puts the cursor after the prefilled name.
        etName.setSelection(etName.getText().length());
        new MAlertDialog.Builder(this)
                .setTitle(R.string.room_rename)
                .setContentView(etName)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    String name = etName.getText().toString().trim();
                    // Whitespace-only input trims to empty and gets the hint toast.
                    if (TextUtils.isEmpty(name)) {
                        ToastManager.showToast(R.string.family_manage_add_name_hint);
                    } else if (name.equals(room.getName())) {
                        dialog.dismiss();
                    } else if (RoomManager.isSameNameInFamily(rooms, name)) {
                        ToastManager.showToast(R.string.family_manage_add_name_same);
                    } else {
                        dialog.dismiss();
                        // The dialog is dismissed first; the name is applied locally only when the
                        // server confirms.
                        renameRoom(room, name);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void renameRoom(Room room, String name) {
        showLoading();
        NetManager.editRoomName(room.getId() + "", name, new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // This is the same Room object held in rooms, so refreshList shows the new name
                // without replacing anything.
                room.setName(name);
                roomsChanged();
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }

    private void showDeleteDialog(Room room) {
        // A main room (isMainRoom 1) is refused before any dialog opens.
        if (room.getIsMainRoom() == 1) {
            ToastManager.showToast(R.string.room_main_not_delete);
            return;
        }
        new MAlertDialog.Builder(this)
                .setTitle(R.string.room_delete)
                .setMessage(R.string.room_delete_msg)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    deleteRoom(room);
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void deleteRoom(Room room) {
        showLoading();
        NetManager.deleteRoom(room.getId() + "", new BaseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                // Removes the Room object that was passed in from the list, after server success
                // only.
                rooms.remove(room);
                roomsChanged();
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }

    /**
     * The local list is refreshed first, then RELOAD_ROOM_INFO is always posted. GET_ROOMS is
     * posted only when familyId matches the current family, so editing another family does not
     * reload the home rooms. The null check covers having no current family.
     */
    private void roomsChanged() {
        refreshList();
        EventBus.getDefault().post(new EventMessage("RELOAD_ROOM_INFO"));
        if (FamilyManager.getCurrentFamily() != null && FamilyManager.getCurrentFamily().getId() == familyId) {
            EventBus.getDefault().post(new EventMessage("GET_ROOMS"));
        }
    }

    /**
     * Started from the family detail screen the rooms are the managed family's; from anywhere else
     * (voice control) they are the current family's.
     */
    public static void startIntent(Context context, ArrayList<Room> rooms) {
        Intent intent = new Intent(context, RoomManageActivity.class);
        intent.putParcelableArrayListExtra("rooms", rooms);
        // From the family detail screen with a managed family, that family's id is sent; otherwise
        // the current family's id. With neither, no extra is put and the screen sees -1.
        if (context instanceof FamilyManageDetailActivity && FamilyManager.getManageFamily() != null) {
            intent.putExtra("familyId", FamilyManager.getManageFamily().getId());
        } else if (FamilyManager.getCurrentFamily() != null) {
            intent.putExtra("familyId", FamilyManager.getCurrentFamily().getId());
        }
        context.startActivity(intent);
    }
}
