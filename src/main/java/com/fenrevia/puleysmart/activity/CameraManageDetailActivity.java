/*
 * Manages the camera CameraManager holds as the managed camera: rename it, move it to another
 * room or delete it, each on the server first.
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
import com.fenrevia.puleysmart.biz.LoadingCallback;
import com.fenrevia.puleysmart.biz.manager.CameraManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.constant.EventAction;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.model.Room;

import org.greenrobot.eventbus.EventBus;

/**
 * Works on the camera stored in CameraManager, not on an intent extra, so the caller must set that
 * camera before starting this screen, as CameraManageListActivity does.
 */
public class CameraManageDetailActivity extends BaseActivity {

    private HxCamera camera;
    private EditText camera_detail_name;
    private TextView camera_detail_room;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_manage_detail);
        // instanceof is false for null, so a missing camera or a non-HxCamera closes the screen
        // before the cast.
        if (!(CameraManager.getCurrentManageCamera() instanceof HxCamera)) {
            finish();
            return;
        }
        camera = (HxCamera) CameraManager.getCurrentManageCamera();
        camera_detail_name = findViewById(R.id.camera_detail_name);
        camera_detail_room = findViewById(R.id.camera_detail_room);
        TextView camera_detail_uid = findViewById(R.id.camera_detail_uid);
        camera_detail_name.setText(camera.getName());
        camera_detail_uid.setText(camera.getUid());
        // A camera with no room shows an empty room label.
        camera_detail_room.setText(camera.getRoom() == null ? "" : camera.getRoom().getName());

        findViewById(R.id.camera_detail_save).setOnClickListener(view -> rename());
        camera_detail_room.setOnClickListener(view -> chooseRoom());
        // Deletion runs only after the user confirms.
        findViewById(R.id.camera_detail_delete).setOnClickListener(view -> new AlertDialog.Builder(this)
                .setMessage(R.string.camera_delete_confirm)
                .setPositiveButton(R.string.confirm, (dialog, which) -> delete())
                .setNegativeButton(R.string.cancel, null)
                .show());
    }

    private void rename() {
        String name = camera_detail_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastManager.showToast(R.string.camera_add_no_name);
            return;
        }
        // An unchanged name sends no request and shows no toast.
        if (name.equals(camera.getName())) {
            return;
        }
        // The duplicate check runs only within the camera's own room. A camera with no room skips
        // it.
        if (camera.getRoom() != null && !RoomManager.cameraNameValid(name, camera.getRoom().getId())) {
            ToastManager.showToast(R.string.camera_name_same);
            return;
        }
        // The local name changes only after the server succeeds. RELOAD_CAMERA_NAME then tells
        // other screens to refresh.
        NetManager.editCameraName(camera.getCameraId(), name, new LoadingCallback<BaseResult>(this) {
            @Override
            public void onData(BaseResult result) {
                camera.setName(name);
                ToastManager.showToast(R.string.camera_save_success);
                EventBus.getDefault().post(new EventMessage(EventAction.RELOAD_CAMERA_NAME));
            }
        });
    }

    private void chooseRoom() {
        // The click handler maps the tapped index to getRooms().get(which), so it relies on
        // getRoomNames() listing the rooms in the same order.
        String[] names = RoomManager.getRoomNames().toArray(new String[0]);
        new AlertDialog.Builder(this)
                .setTitle(R.string.camera_room)
                .setItems(names, (dialog, which) -> moveTo(RoomManager.getRooms().get(which)))
                .show();
    }

    private void moveTo(Room room) {
        NetManager.setCameraRoom(room.getId() + "", camera.getCameraId(), new LoadingCallback<BaseResult>(this) {
            @Override
            public void onData(BaseResult result) {
                // When addCamera returns false, nothing local changes: no saved room id, no label
                // update, no event. The server request has still gone through.
                if (room.addCamera(camera)) {
                    // Stores the camera's room id through SPManager, keyed by camera id.
                    SPManager.setCameraRoomId(camera.getCameraId(), room.getId());
                    camera_detail_room.setText(room.getName());
                    EventBus.getDefault().post(new EventMessage(EventAction.RELOAD_CAMERA_ROOM));
                }
            }
        });
    }

    private void delete() {
        NetManager.deleteCamera(camera.getCameraId(), new LoadingCallback<BaseResult>(this) {
            @Override
            public void onData(BaseResult result) {
                // The camera is taken out of both the global list and its room's list. The current
                // managed camera is then cleared, so no stale reference stays behind after
                // finish().
                CameraManager.getCameras().remove(camera);
                if (camera.getRoom() != null) {
                    camera.getRoom().getCameras().remove(camera);
                }
                CameraManager.setCurrentManageCamera(null);
                EventBus.getDefault().post(new EventMessage(EventAction.RELOAD_CAMERA_DELETE));
                finish();
            }
        });
    }

    /**
     * No extras are passed; the camera travels through CameraManager.
     */
    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, CameraManageDetailActivity.class));
    }
}
