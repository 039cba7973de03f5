/*
 * Edits one IR device, found by the "irDeviceId" extra: its name, its room, or removes it. Saving
 * makes two requests in a row, editIrDeviceName and then setIrDeviceRoom in its success callback.
 * Only after the second succeeds are the local room, IrDeviceManager, the stored room id and the
 * home screen updated. The loading dialog opened before the first request is closed by the inner
 * Callback on any failure, or by the success of the last request. Deleting asks for confirmation,
 * then removes the device from the server, the manager and every room.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.SPManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 管理一个红外设备: 改名, 换房间, 删除
 */
public class IrDeviceManageActivity extends BaseActivity implements View.OnClickListener {

    private IrDevice irDevice;
    private EditText ir_device_name;
    private Spinner ir_device_room;

    public static void startIntent(Context context, int irDeviceId) {
        Intent intent = new Intent(context, IrDeviceManageActivity.class);
        intent.putExtra("irDeviceId", irDeviceId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_device_manage);
        // A missing extra gives -1. When no device is found, the screen closes before any view is
        // set.
        irDevice = IrDeviceManager.getIrDeviceById(getIntent().getIntExtra("irDeviceId", -1));
        if (irDevice == null) {
            finish();
            return;
        }
        ir_device_name = findViewById(R.id.ir_device_name);
        ir_device_room = findViewById(R.id.ir_device_room);
        ir_device_name.setText(irDevice.getName());
        ((TextView) findViewById(R.id.ir_device_info)).setText(getString(R.string.ir_device_info,
                IrDeviceManager.getDevTypeName(this, irDevice.getType()),
                irDevice.getIrRemote() == null ? "" : irDevice.getIrRemote().getName()));
        // The spinner shows RoomManager.getRoomNames, while selections are read back by index from
        // RoomManager.getRooms, so both lists must keep the same order.
        ir_device_room.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, RoomManager.getRoomNames()));
        if (irDevice.getRoom() != null) {
            // indexOf returns -1 when the device's room object is not in the list. Math.max turns
            // that into the first room instead of an invalid selection.
            ir_device_room.setSelection(Math.max(0, RoomManager.getRooms().indexOf(irDevice.getRoom())));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ir_device_save:
                save();
                break;
            case R.id.ir_device_delete:
                new MAlertDialog.Builder(this)
                        .setTitle(R.string.remind_msg)
                        .setMessage(R.string.ir_device_delete_ask)
                        .setPositiveButton(R.string.confirm, (dialog, i) -> {
                            dialog.dismiss();
                            delete();
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
                break;
        }
    }

    private void save() {
        final String name = ir_device_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastManager.showToast(R.string.add_ir_name_empty);
            return;
        }
        // With no rooms there is nothing to pick, so saving stops without a message.
        if (RoomManager.getRooms().isEmpty()) {
            return;
        }
        // getSelectedItemPosition returns -1 when nothing is selected, and Math.max maps that to
        // room 0.
        final Room room = RoomManager.getRooms().get(Math.max(0, ir_device_room.getSelectedItemPosition()));
        IrDevice same = room.findIrDevice(name);
        // The check compares objects, so the device keeping its own name passes, while another
        // device with the same name in the target room is refused.
        if (same != null && same != irDevice) {
            ToastManager.showToast(R.string.add_ir_name_same);
            return;
        }
        showLoading();
        NetManager.editIrDeviceName(irDevice.getId() + "", name, new Callback() {
            @Override
            public void onSuccess(BaseResult result) {
                // The name is set as soon as the first request succeeds. If the room request then
                // fails, the new name stays locally and the room does not change.
                irDevice.setName(name);
                // No hideLoading here: the dialog stays open until setRoom finishes.
                setRoom(room);
            }
        });
    }

    private void setRoom(final Room room) {
        NetManager.setIrDeviceRoom(room.getId() + "", irDevice.getId() + "", new Callback() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                irDevice.setRoom(room);
                // The manager gets the device only after its room field has been set to the new
                // room.
                IrDeviceManager.moveIrRoom(irDevice);
                // Stores the chosen room id for this device, keyed by its id.
                SPManager.setYKRoomId(irDevice.getId(), room.getId());
                ToastManager.showToast(R.string.ir_manage_saved);
                EventBus.getDefault().post(new EventMessage("RELOAD_IR_DEVICE_ROOM"));
                finish();
            }
        });
    }

    private void delete() {
        showLoading();
        NetManager.deleteIrDevice(irDevice.getId() + "", new Callback() {
            @Override
            public void onSuccess(BaseResult result) {
                hideLoading();
                IrDeviceManager.removeIrDeviceById(irDevice.getId());
                // The device is removed from every room's list, because room lists are kept apart
                // from the manager's list.
                for (Room room : RoomManager.getRooms()) {
                    room.getIrDevices().remove(irDevice);
                }
                // 首页重新读取房间和遥控中心
                EventBus.getDefault().post(new EventMessage("RELOAD_IR_DELETE"));
                finish();
            }
        });
    }

    /**
     * 失败时关闭加载框
     */
    private abstract class Callback extends BaseCallback<BaseResult> {
        /**
         * Each request above overrides only onSuccess. This class keeps the base failure handling
         * and adds closing the loading dialog on either kind of failure.
         */
        @Override
        public void onFailure(Call call, Throwable t) {
            super.onFailure(call, t);
            hideLoading();
        }

        @Override
        public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
            super.onFail(call, response);
            hideLoading();
        }
    }
}
