/*
 * Shows two lists as one scrolling list: every entry of devices, followed by every entry of
 * irDevices. Each list mixes header rows (Gateway, IrRemote) with selectable rows (BaseDevice,
 * IrDevice). A position below devices.size() indexes devices, and any later position indexes
 * irDevices at an offset. getItemViewType picks one of four types by the item's class,
 * onCreateViewHolder maps headers to TitleViewHolder and selectable rows to ViewHolder, and
 * onBindViewHolder casts to match. Clicking a selectable row flips its select flag on the model
 * object, reports it through the abstract onChooseDev or onChooseIr, and redraws the whole list.
 * choosed is set to true whenever a selected row is bound or a row is selected by a click, and the
 * shown code never sets it back to false.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;

import java.util.List;

public abstract class ChooseDeviceAdapter extends RecyclerView.Adapter {
    private List<Object> devices;
    private List<Object> irDevices;
    private boolean choosed = false;
    private Context context;

    /**
     * Subclass hooks, called after the device's select flag has already been flipped, so
     * isSelect() gives the new state.
     */
    public abstract void onChooseDev(BaseDevice device);

    public abstract void onChooseIr(IrDevice device);

    /**
     * True once any row has been drawn selected or clicked into selection; deselecting every row
     * afterwards does not clear it.
     */
    public boolean isChoosed() {
        return choosed;
    }

    public ChooseDeviceAdapter(List<Object> devices, List<Object> irDevices, Context context) {
        this.devices = devices;
        this.irDevices = irDevices;
        this.context = context;
    }

    /**
     * Header types 0 and 2 share TitleViewHolder, and selectable types 1 and 3 share ViewHolder;
     * onCreateViewHolder and getItemViewType depend on this pairing.
     */
    private final int TYPE_GATEWAY = 0;
    private final int TYPE_DEVICE = 1;
    private final int TYPE_IR_REMOTE = 2;
    private final int TYPE_IR_DEVICE = 3;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Same split as getItemViewType: indexes below devices.size() come from devices, and the
        // rest come from irDevices shifted down by that size.
        if (position < devices.size()) {
            switch (getItemViewType(position)) {
                case TYPE_GATEWAY:
                    TitleViewHolder gatewayHolder = (TitleViewHolder) holder;

                    Gateway gateway = (Gateway) devices.get(position);
                    gatewayHolder.letter_name.setText(gateway.getName());
                    gatewayHolder.tvOnline.setVisibility(View.VISIBLE);
                    // An online value of exactly 1 shows the online label in green; any other
                    // value shows offline in red.
                    if (gateway.getOnline() == 1) {
                        gatewayHolder.tvOnline.setText(R.string.online);
                        gatewayHolder.tvOnline.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        gatewayHolder.tvOnline.setText(R.string.offline);
                        gatewayHolder.tvOnline.setTextColor(context.getResources().getColor(R.color.delete_red));
                    }
                    break;
                case TYPE_DEVICE:
                    ViewHolder deviceHolder = (ViewHolder) holder;

                    BaseDevice device = (BaseDevice) devices.get(position);
                    // The icon depends on both the type string and the device index; see
                    // getDevSrc(String, int).
                    deviceHolder.ivSceneDevice.setImageResource(getDevSrc(device.getType(),device.getDevIndex()));
                    deviceHolder.tvDeviceName.setText(device.getName());
                    // getRoom() is dereferenced directly, so every BaseDevice in the list needs a
                    // room.
                    deviceHolder.tvDeviceRoom.setText(device.getRoom().getName());
                    deviceHolder.cbSceneDevice.setImageResource(device.isSelect() ? R.mipmap.family_manage_choose : R.mipmap.family_manage_unchoose);
                    if (device.isSelect()){
                        choosed=true;
                    }
                    deviceHolder.ivOffline.setVisibility(device.isOnline() ? View.INVISIBLE : View.VISIBLE);
                    // Only selectable rows get a tag, and only ViewHolder registers a click
                    // listener, so header rows ignore taps.
                    deviceHolder.itemView.setTag(position);
                    break;
            }
        } else if (position < getItemCount()) {
            switch (getItemViewType(position)) {
                case TYPE_IR_REMOTE:
                    TitleViewHolder irRemoteHolder = (TitleViewHolder) holder;
                    // For example, with 3 devices and 2 IR entries, position 4 reads
                    // irDevices.get(1).
                    IrRemote irRemote = (IrRemote) irDevices.get(position - devices.size());
                    irRemoteHolder.letter_name.setText(irRemote.getName());
                    if (irRemote.getOnline() == 1) {
                        irRemoteHolder.tvOnline.setText(R.string.online);
                        irRemoteHolder.tvOnline.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        irRemoteHolder.tvOnline.setText(R.string.offline);
                        irRemoteHolder.tvOnline.setTextColor(context.getResources().getColor(R.color.delete_red));
                    }
                    break;
                case TYPE_IR_DEVICE:
                    ViewHolder irDeviceHolder = (ViewHolder) holder;
                    IrDevice irDevice = (IrDevice) irDevices.get(position - devices.size());
                    // IR devices use the numeric-type overload of getDevSrc.
                    irDeviceHolder.ivSceneDevice.setImageResource(getDevSrc(irDevice.getType()));
                    irDeviceHolder.tvDeviceName.setText(irDevice.getName());
                    irDeviceHolder.tvDeviceRoom.setText(irDevice.getRoom().getName());
                    irDeviceHolder.cbSceneDevice.setImageResource(irDevice.isSelect() ? R.mipmap.family_manage_choose : R.mipmap.family_manage_unchoose);
                    if (irDevice.isSelect()){
                        choosed=true;
                    }
                    // The offline marker follows the owning IR remote's online state, not a flag
                    // on the IR device itself.
                    irDeviceHolder.ivOffline.setVisibility(irDevice.getIrRemote().isOnline() ? View.INVISIBLE : View.VISIBLE);
                    irDeviceHolder.itemView.setTag(position);
                    break;
            }
        }
    }

    /**
     * Maps a numeric IR device type to an icon; only 0, 1, 2, 3, 5 and 8 are listed, and any other
     * value falls back to the same icon as 0.
     */
    private int getDevSrc(int type) {
        switch (type) {
            case 0:
                return R.mipmap.ir_custom;
            case 1:
                return R.mipmap.scene_air_condition;
            case 2:
                return R.mipmap.ir_tv;
            case 3:
                return R.mipmap.scene_tv;
            case 5:
                return R.mipmap.scene_fan;
            case 8:
                return R.mipmap.scene_projector;
            default:
                return R.mipmap.ir_custom;
        }
    }

    /**
     * val only matters for the two- and three-switch types: for light_sw_2, 0 gives the first icon
     * and any other value the second; for light_sw_3, 0 and 1 pick the first two icons and
     * anything else the third. Unknown type strings fall back to light_1_sw.
     */
    private int getDevSrc(String type, int val) {
        switch (type) {
            case "light_sw_1":
                return R.mipmap.scene_light1;
            case "light_sw_2":
                if (val == 0) {
                    return R.mipmap.scene_light2_1;
                } else {
                    return R.mipmap.scene_light2_2;
                }
            case "light_sw_3":
                if (val == 0) {
                    return R.mipmap.scene_light3_1;
                } else if (val == 1) {
                    return R.mipmap.scene_light3_2;
                } else {
                    return R.mipmap.scene_light3_3;
                }
            case "curtain":
                return R.mipmap.dev_curtain;
            case "door_lock_1":
                return R.mipmap.scene_lock;
            case "pir":
                return R.mipmap.scene_pir;
            case "power_sw":
                return R.mipmap.scene_socket;
            case "energy_sw":
                return R.mipmap.scene_energy_socket;
            case "door":
                return R.mipmap.scene_door;
            case "water":
                return R.mipmap.scene_water;
            case "gas":
                return R.mipmap.scene_gas;
            case "smoke":
                return R.mipmap.scene_smoke;
            case "danger_btn":
                return R.mipmap.security_sos;
            default:
                return R.mipmap.light_1_sw;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Headers inflate the title layout and selectable rows inflate item_choose_device.
        switch (viewType) {
            case TYPE_GATEWAY:
            case TYPE_IR_REMOTE:
                View baseTitleView = LayoutInflater.from(context).inflate(R.layout.manage_base_title_item, parent, false);
                return new TitleViewHolder(baseTitleView);
            case TYPE_DEVICE:
            case TYPE_IR_DEVICE:
                View chooseDeviceView = LayoutInflater.from(context).inflate(R.layout.item_choose_device, parent, false);
                return new ViewHolder(chooseDeviceView);
        }
        // Reached only for a viewType outside the four constants, which getItemViewType does not
        // return.
        return null;
    }

    @Override
    public int getItemCount() {
        return devices.size() + irDevices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided by the item's class, so any non-Gateway object in devices is treated
        // as a BaseDevice, and any non-IrRemote object in irDevices is treated as an IrDevice.
        if (position < devices.size()) {
            if (devices.get(position) instanceof Gateway) {
                return TYPE_GATEWAY;
            } else {
                return TYPE_DEVICE;
            }
        } else if (position < (devices.size() + irDevices.size())) {
            if (irDevices.get(position - devices.size()) instanceof IrRemote) {
                return TYPE_IR_REMOTE;
            } else {
                return TYPE_IR_DEVICE;
            }
        }
        // Only positions at or beyond devices.size() + irDevices.size() reach this fallback.
        return TYPE_GATEWAY;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView letter_name, tvOnline;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            letter_name = itemView.findViewById(R.id.letter_name);
            tvOnline = itemView.findViewById(R.id.tvOnline);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSceneDevice;
        TextView tvDeviceName;
        TextView tvDeviceRoom;
        ImageView cbSceneDevice;
        ImageView ivOffline;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneDevice = itemView.findViewById(R.id.ivSceneDevice);
            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            tvDeviceRoom = itemView.findViewById(R.id.tvDeviceRoom);
            cbSceneDevice = itemView.findViewById(R.id.cbSceneDevice);
            ivOffline = itemView.findViewById(R.id.ivOffline);
            itemView.setOnClickListener(v -> {
                int position = (int) itemView.getTag();
                // Uses the same position split as onBindViewHolder so the click acts on the object
                // that row displays.
                if (position < devices.size()) {
                    BaseDevice device = (BaseDevice) devices.get(position);
                    if (device.isSelect()) {
                        device.setSelect(false);
                    } else {
                        // Selecting sets choosed, while deselecting leaves it as it was.
                        choosed = true;
                        device.setSelect(true);
                    }
                    onChooseDev(device);
                } else if (position < getItemCount()) {
                    IrDevice irDevice = (IrDevice) irDevices.get(position - devices.size());
                    if (irDevice.isSelect()) {
                        irDevice.setSelect(false);
                    } else {
                        choosed = true;
                        irDevice.setSelect(true);
                    }
                    onChooseIr(irDevice);
                }
                // A full redraw refreshes the checkmark by rebinding every row, which also lets
                // onBindViewHolder set choosed again for rows still selected.
                notifyDataSetChanged();
            });
        }
    }
}
