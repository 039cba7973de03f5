/*
 * Adds a camera that is already on the network: its uid (typed, passed in, or picked from a LAN
 * search), a name, its password and a room. The server stores the camera and its room (the room
 * is also kept locally, as for every camera), and GET_CAMERA makes the home screen load the list.
 */
package com.fenrevia.puleysmart.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.LoadingCallback;
import com.fenrevia.puleysmart.biz.manager.ActivityManager;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.constant.EventAction;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Room;

import org.greenrobot.eventbus.EventBus;

public class AddHxCameraNetActivity extends BaseActivity {

    /**
     * Request code for the search list; onActivityResult accepts its reply only with result code
     * 8001.
     */
    private static final int REQUEST_SEARCH = 1;

    private EditText camera_uid, camera_name, camera_password;
    private TextView camera_room, camera_search, camera_add;
    /**
     * Room the camera goes into; null when there is no current room and none has been picked,
     * which makes addCamera stop with the no-room toast.
     */
    private Room room;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hx_add_camera_net);
        camera_uid = findViewById(R.id.camera_uid);
        camera_name = findViewById(R.id.camera_name);
        camera_password = findViewById(R.id.camera_password);
        camera_room = findViewById(R.id.camera_room);
        camera_search = findViewById(R.id.camera_search);
        camera_add = findViewById(R.id.camera_add);

        // startIntent(Context, String) sets this extra; without it the field starts empty.
        String uid = getIntent().getStringExtra("uid");
        if (uid != null) {
            camera_uid.setText(uid);
        }
        // Defaults to the current room, which chooseRoom can replace.
        setRoom(RoomManager.getCurrentRoom());

        // Without "type" the list returns the chosen uid with result code 8001
        camera_search.setOnClickListener(view ->
                startActivityForResult(new Intent(this, AddHxCameraWifiListActivity.class), REQUEST_SEARCH));
        camera_room.setOnClickListener(view -> chooseRoom());
        camera_add.setOnClickListener(view -> addCamera());
    }

    private void setRoom(Room r) {
        room = r;
        camera_room.setText(r == null ? "" : r.getName());
    }

    private void chooseRoom() {
        // Names are shown from getRoomNames but the tap is looked up in getRooms by index, so both
        // must share one order: tapping the third name selects getRooms().get(2).
        String[] names = RoomManager.getRoomNames().toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle(R.string.camera_room)
                .setItems(names, (dialog, which) -> setRoom(RoomManager.getRooms().get(which)))
                .show();
    }

    /**
     * Checks run in order: uid, name, password, then room and family, then the name against the
     * chosen room, and the first failure shows its toast and stops.
     */
    private void addCamera() {
        String uid = camera_uid.getText().toString().trim();
        String name = camera_name.getText().toString().trim();
        String password = camera_password.getText().toString().trim();
        if (TextUtils.isEmpty(uid)) {
            ToastManager.showToast(R.string.camera_add_no_uid);
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastManager.showToast(R.string.camera_add_no_name);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastManager.showToast(R.string.camera_add_no_pwd);
            return;
        }
        if (room == null || FamilyManager.getCurrentFamily() == null) {
            ToastManager.showToast(R.string.camera_add_no_room);
            return;
        }
        if (!RoomManager.cameraNameValid(name, room.getId())) {
            ToastManager.showToast(R.string.camera_name_same);
            return;
        }
        // The room id is fixed before the request, so the callback stores the room chosen at tap
        // time even if the user picks another meanwhile.
        final int roomId = room.getId();
        NetManager.addCamera(FamilyManager.getCurrentFamily().getId() + "", uid, name, password,
                new LoadingCallback<BaseResult>(this) {
                    @Override
                    public void onData(BaseResult result) {
                        // The room is saved locally and then sent to the server without waiting:
                        // the empty onSuccess ignores the reply, and the toast, GET_CAMERA and
                        // finish follow at once.
                        SPManager.setCameraRoomId(uid, roomId);
                        NetManager.setCameraRoom(roomId + "", uid, new BaseCallback<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                            }
                        });
                        ToastManager.showToast(R.string.camera_add_success);
                        EventBus.getDefault().post(new EventMessage(EventAction.GET_CAMERA));
                        // Clears the setup screens registered through
                        // ActivityManager.addCameraWaveActivity, as the no-voice screen does,
                        // before this one finishes.
                        ActivityManager.clearCameraWaveActivtiy();
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the search returns another result code, so the typed uid is kept.
        if (requestCode == REQUEST_SEARCH && resultCode == 8001 && data != null) {
            camera_uid.setText(data.getStringExtra("uid"));
        }
    }

    /**
     * Opens the screen with an empty uid field.
     */
    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, AddHxCameraNetActivity.class));
    }

    /**
     * Passes uid in the extra that onCreate copies into the uid field.
     */
    public static void startIntent(Context context, String uid) {
        Intent intent = new Intent(context, AddHxCameraNetActivity.class);
        intent.putExtra("uid", uid);
        context.startActivity(intent);
    }
}
