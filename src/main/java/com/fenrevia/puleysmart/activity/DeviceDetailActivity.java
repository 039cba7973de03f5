/*
 * Looks up a device by mac and channel, shows its details, and lets the user edit its name and
 * room. The title's right action can start two independent server calls, one for the name and one
 * for the room. Each call, on success, updates local state, redraws the info text and posts its
 * own event. Deletion is limited to the master or an admin, needs a confirm dialog and goes
 * through MqttManager.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ChooseRoomAdapter;
import com.fenrevia.puleysmart.biz.LoadingCallback;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备详情 (extras "mac", "devIndex"): name, room, gateway, mac and state; the name and the room (one of
 * the family's rooms) can be changed; the master or an admin can remove the device from its gateway.
 */
public class DeviceDetailActivity extends BaseActivity {

    private BaseDevice device;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        // Without a matching device the screen closes without a message.
        device = GatewayManager.getDevice(getIntent().getStringExtra("mac"), getIntent().getIntExtra("devIndex", 0));
        if (device == null) {
            finish();
            return;
        }
        showInfo();
        EditText etDeviceName = findViewById(R.id.etDeviceName);
        etDeviceName.setText(device.getName());
        ChooseRoomAdapter roomAdapter = new ChooseRoomAdapter(this, RoomManager.getRooms());
        // Preselects the device's current room; a device with no room starts with nothing checked.
        if (device.getRoom() != null) {
            roomAdapter.setCheck(device.getRoom().getId());
        }
        RecyclerView rvRoom = findViewById(R.id.rvRoom);
        rvRoom.setLayoutManager(new LinearLayoutManager(this));
        rvRoom.setAdapter(roomAdapter);
        ((HorizontalTitleLayout) findViewById(R.id.titleLayout)).setRightOnclick(v -> {
            String name = etDeviceName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastManager.showToast(R.string.name_empty);
                return;
            }
            // An unchanged name sends no request.
            if (!name.equals(device.getName())) {
                NetManager.editDeviceName(device.getMac(), device.getDevIndex(), name, new LoadingCallback<BaseResult>(this) {
                    @Override
                    public void onData(BaseResult result) {
                        device.setName(name);
                        saved("DEVICE_NAME_CHANGE");
                    }
                });
            }
            // The chosen room is compared by reference. If no room is chosen, or it is the same
            // object, no request is sent. When both the name and the room change, two requests run
            // and each shows its own toast.
            Room room = roomAdapter.getRoom();
            if (room != null && room != device.getRoom()) {
                NetManager.setDeviceRoom(room.getId() + "", device.getMac(), device.getDevIndex(), new LoadingCallback<BaseResult>(this) {
                    @Override
                    public void onData(BaseResult result) {
                        // After the server accepts, the device is added to the room in memory and
                        // the room id is saved under its mac and channel.
                        room.addDev(device);
                        SPManager.setDeviceRoomId(device.getMac(), device.getDevIndex(), room.getId());
                        saved("DEVICE_ROOM_CHANGE");
                    }
                });
            }
        });
        findViewById(R.id.btnDelete).setOnClickListener(v -> {
            // The role check comes before the confirm dialog, so others never see it.
            if (!FamilyManager.isMaster() && !FamilyManager.isAdmin()) {
                showPermissionDialogAdmin();
                return;
            }
            new MAlertDialog.Builder(this).setTitle(R.string.confirm_delete_device)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        dialog.dismiss();
                        try {
                            // A false return keeps the screen open and shows the MQTT error. A
                            // thrown exception is only printed, and the screen also stays open.
                            if (MqttManager.deleteDevice(device)) {
                                finish();
                            } else {
                                ToastManager.showToast(R.string.mqtt_exception);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).create().show();
        });
    }

    private void showInfo() {
        TextView tvInfo = findViewById(R.id.tvInfo);
        // The device must have a gateway; a device with no room shows an empty room name.
        tvInfo.setText(getString(R.string.device_info, device.getName(), device.getRoom() == null ? "" : device.getRoom().getName(),
                device.getGateway().getName(), device.getMac(), getString(device.isOnline() ? R.string.online : R.string.offline)));
    }

    /**
     * Shared by both save paths: redraws the info, shows the toast and posts the given action so
     * other screens can refresh.
     */
    private void saved(String action) {
        showInfo();
        ToastManager.showToast(R.string.ir_manage_saved);
        EventBus.getDefault().post(new EventMessage(action));
    }
}
