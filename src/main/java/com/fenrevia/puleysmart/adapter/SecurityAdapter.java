/*
 * Shows security sensors and then cameras in one RecyclerView, with sensors at the first positions
 * and cameras after them. A press on a row's switch either sends an MQTT operation for a sensor or
 * hands the camera to the abstract operateCamera, asking for the opposite of the state shown. The
 * row's settings button opens a bottom dialog for a sensor's linkage mode, or a camera security
 * screen for a camera. While that dialog is open, its switch, tip text and device are held in
 * fields so that linkageModeChange can refresh it; dismissing the dialog clears the device.
 * operateSecurity and getOpenPercent work across both lists at once.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.HxCameraSecurityActivity;
import com.fenrevia.puleysmart.biz.OperateResult;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.DeviceOperate;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.model.MqttOperate;
import com.fenrevia.puleysmart.model.SecurityDevice;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.util.List;

public abstract class SecurityAdapter extends RecyclerView.Adapter<SecurityAdapter.ViewHolder> {
    /**
     * Fills positions 0 to size-1 of the combined list.
     */
    private List<SecurityDevice> securityDevices;
    /**
     * Only HxCamera entries are acted on, but every entry counts toward getItemCount; an entry of
     * another type gets no data bound, so its row keeps whatever the recycled holder last showed.
     */
    private List<Object> cameras;
    private Context context;
    /**
     * These three fields belong to the linkage dialog opened last; showingDevice is null whenever
     * no dialog is open.
     */
    private Switch swReceiveAlert;
    private TextView tvTips;
    private SecurityDevice showingDevice;

    public SecurityAdapter(Context context, List<SecurityDevice> securityDevices,List<Object> cameras) {
        this.context = context;
        this.securityDevices = securityDevices;
        this.cameras = cameras;
    }

    /**
     * value is the requested state, 1 when a row showing off is pressed and 0 when it shows on;
     * operateSecurity passes its own value straight through.
     */
    public abstract void operateCamera(HxCamera camera, int value);

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getItem maps the position across both lists, so obj is a sensor, a camera entry or null.
        Object obj = getItem(position);

        if (obj instanceof SecurityDevice) {
            SecurityDevice securityDevice = (SecurityDevice) obj;
            holder.ivDevice.setImageResource(getImgResId(securityDevice.getType()));
            holder.tvDeviceName.setText(securityDevice.getName());
            holder.tvRoomName.setText(securityDevice.getRoom().getName());
            // Checked only when the value is 1 and the device is online; for example value 1 with
            // online 0 shows unchecked.
            holder.swDevice.setChecked(!(securityDevice.getValue() != 1
                    || securityDevice.getOnline() != 1));
            holder.ivOffline.setVisibility(securityDevice.isOnline() ? View.INVISIBLE : View.VISIBLE);
        } else if (obj instanceof HxCamera) {
            HxCamera camera = (HxCamera) obj;
            holder.ivDevice.setImageResource(R.mipmap.security_camera);
            holder.tvDeviceName.setText(camera.getName());
            holder.tvRoomName.setText(camera.getRoom().getName());
            holder.swDevice.setChecked(camera.getValue() == 1);
            holder.ivOffline.setVisibility(camera.getOnline() == 1 ? View.INVISIBLE : View.VISIBLE);
        }
        // The listeners are set once in the ViewHolder constructor, so they read this tag to find
        // the item currently bound.
        holder.itemView.setTag(position);
    }

    /**
     * A result code of 1 counts as success; any other code shows the result's description as a
     * toast.
     */
    public void operateSecurityDevice(DeviceOperate deviceOperate) {
        OperateResult res = MqttManager.operate(deviceOperate);
        if (res.getCode() != 1) {
            ToastManager.showToast(res.getDescription());
        }
    }

    /**
     * Sends the same value to every sensor and every HxCamera in turn; a failing sensor shows its
     * own toast and does not stop the loop.
     */
    public void operateSecurity(int value) {
        if (securityDevices != null) {
            for (int i = 0; i < securityDevices.size(); i++) {
                SecurityDevice securityDevice = securityDevices.get(i);
                operateSecurityDevice(new DeviceOperate(securityDevice, value));
            }
        }
        if(cameras != null){
            for (int i = 0; i < cameras.size(); i++) {
                Object obj = cameras.get(i);
                if (obj instanceof HxCamera) {
                    operateCamera((HxCamera)obj, value);
                }
            }
        }
    }

    /**
     * Counts items that are both on and online, then divides by the total row count, including
     * offline and non-camera entries, with integer division. For example, 3 open of 8 rows gives
     * 300 / 8 = 37. With no rows it returns 0.
     */
    public int getOpenPercent() {
        int openCount = 0;
        int percent = 0;
        if (securityDevices != null) {
            for (int i = 0; i < securityDevices.size(); i++) {
                SecurityDevice securityDevice = securityDevices.get(i);
                if (securityDevice.getValue() == 1 && securityDevice.getOnline() == 1) {
                    openCount++;
                }
            }
        }
        if (cameras != null) {
            for (int i = 0; i < cameras.size(); i++) {
                Object obj = cameras.get(i);
                if (obj instanceof HxCamera) {
                    HxCamera camera = (HxCamera) obj;
                    if (camera.getOnline() == 1 && camera.getValue() == 1) {
                        openCount++;
                    }
                }
            }
        }
        if (getItemCount() != 0) {
            percent = openCount * 100 / getItemCount();
        }
        return percent;
    }

    /**
     * Acts only when a dialog is open for the device with this MAC. It reads the mode from the
     * stored showingDevice instance, so the dialog shows whatever that object holds when this is
     * called.
     */
    public void linkageModeChange(String mac) {
        if (showingDevice == null) {
            return;
        }
        if (mac.equals(showingDevice.getMac())) {
            // Mode 0 is shown as checked with the second tip; any other mode is shown as
            // unchecked.
            if (showingDevice.getLinkageMode() == 0) {
                swReceiveAlert.setChecked(true);
                tvTips.setText(R.string.linkage_mode_tips_2);
            } else {
                swReceiveAlert.setChecked(false);
                tvTips.setText(R.string.linkage_mode_tips);
            }
        }
    }

    /**
     * The "camera" type and any unlisted type both map to the camera icon.
     */
    private int getImgResId(String type){
        int picResId;
        switch (type) {
            case "danger_btn":
                picResId = R.mipmap.security_sos;
                break;
            case "camera":
                picResId = R.mipmap.security_camera;
                break;
            case "pir":
                picResId = R.mipmap.scene_pir;
                break;
            case "door":
                picResId = R.mipmap.scene_door;
                break;
            case "smoke":
                picResId = R.mipmap.scene_smoke;
                break;
            case "water":
                picResId = R.mipmap.scene_water;
                break;
            case "gas":
                picResId = R.mipmap.scene_gas;
                break;
            default:
                picResId = R.mipmap.security_camera;
        }
        return picResId;
    }

    @Override
    public int getItemCount() {
        return securityDevices.size()+cameras.size();
    }

    /**
     * For example, with 3 sensors and 2 cameras, position 4 returns cameras.get(1) and position 5
     * returns null.
     */
    public Object getItem(int position) {
        if (position < securityDevices.size()) {
            return securityDevices.get(position);
        } else if (position < securityDevices.size() + cameras.size()) {
            return cameras.get(position - securityDevices.size());
        } else return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating against the parent without attaching applies the RecyclerView's layout params
        // to the row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_security_device, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDevice;
        TextView tvDeviceName;
        TextView tvRoomName;
        Switch swDevice;
        ImageView ivOffline;
        Button btnSecurity;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivDevice = itemView.findViewById(R.id.ivDevice);
            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            tvRoomName = itemView.findViewById(R.id.tvRoomName);
            swDevice = itemView.findViewById(R.id.swDevice);
            ivOffline = itemView.findViewById(R.id.ivOffline);
            // Touches are consumed; the switch only changes when the item is rebound with a new value
            swDevice.setOnTouchListener((v, event) -> {
                // Only ACTION_DOWN is acted on, so one press sends one operation; the other events
                // of the gesture are swallowed too.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                }
                int pos = (int) itemView.getTag();
                // The checks run in order: device offline, dangerous sensor type, gateway offline.
                // The first one that fails shows its toast and nothing is sent.
                if (pos < securityDevices.size()) {
                    SecurityDevice dev = (SecurityDevice) getItem((int)itemView.getTag());
                    if (dev.getOnline() == 0) {
                        ToastManager.showToast(R.string.device_offline);
                        return true;
                    }
                    // Sensors whose type DeviceManager marks as dangerous cannot be switched from
                    // this row.
                    if (DeviceManager.isDangerousSensor(dev.getType())) {
                        ToastManager.showToast(R.string.not_close_sensor);
                        return true;
                    }
                    if (dev.getGateway().getOnline() == 0) {
                        ToastManager.showToast(R.string.gateway_offline);
                        return true;
                    }
                    // Requests the opposite of what the switch shows; the switch itself stays as
                    // it is until the row is rebound.
                    operateSecurityDevice(new DeviceOperate(dev, swDevice.isChecked() ? 0 : 1));
                }else if(pos < securityDevices.size() + cameras.size()){
                    // Entries in the camera range that are not HxCamera are ignored.
                    if( getItem((int)itemView.getTag()) instanceof HxCamera){
                        HxCamera camera = (HxCamera) getItem((int)itemView.getTag());
                        operateCamera(camera, swDevice.isChecked() ? 0 : 1);
                    }
                }


                return true;
            });

            btnSecurity = itemView.findViewById(R.id.btnSecuritySetting);
            // Sensor rows open the linkage-mode dialog; camera rows open the camera security
            // screen.
            btnSecurity.setOnClickListener(v -> {
                int pos = (int) itemView.getTag();
                if (pos < securityDevices.size()) {
                    SecurityDevice dev = (SecurityDevice) getItem((int)itemView.getTag());
                    // Inflated with no parent because the view is handed to the dialog through
                    // setContentView.
                    View view = LayoutInflater.from(context)
                            .inflate(R.layout.layout_linkage_mode, null);
                    // Stored in adapter fields so linkageModeChange can update this dialog;
                    // opening another dialog replaces them.
                    tvTips = view.findViewById(R.id.tvTips);
                    swReceiveAlert = view.findViewById(R.id.swLinkageMode);
                    if (dev.getLinkageMode() == 0) {
                        swReceiveAlert.setChecked(true);
                        tvTips.setText(R.string.linkage_mode_tips_2);
                    } else {
                        swReceiveAlert.setChecked(false);
                        tvTips.setText(R.string.linkage_mode_tips);
                    }
                    // Mode 0 is displayed as checked, so a press on a checked switch sends 1 and a
                    // press on an unchecked switch sends 0, which is always the other mode.
                    swReceiveAlert.setOnTouchListener((v1, event) -> {
                        if (event.getAction() != MotionEvent.ACTION_DOWN) {
                            return true;
                        }
                        if (dev.getOnline() == 0) {
                            ToastManager.showToast(R.string.device_offline);
                            return true;
                        }
                        if (dev.getGateway().getOnline() == 0) {
                            ToastManager.showToast(R.string.gateway_offline);
                            return true;
                        }
                        MqttOperate mqttOperate = new MqttOperate("linkage_mode");
                        if (swReceiveAlert.isChecked()) {
                            mqttOperate.setOperateValue(1);
                        } else {
                            mqttOperate.setOperateValue(0);
                        }
                        OperateResult res = MqttManager.operate(dev, mqttOperate);
                        if (res.getCode() != 1) {
                            ToastManager.showToast(res.getDescription());
                        }
                        // After a successful send, gateway device info is requested again; any
                        // exception is only printed.
                        if (res.getCode() == 1) {
                            try {
                                MqttManager.getGatewayDeviceInfo(dev.getGateway()
                                        .getUuid());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    });
                    // Set before the dialog is shown so linkageModeChange can match it; onDismiss
                    // resets it to null.
                    showingDevice = dev;
                    MAlertDialog dialog = new MAlertDialog.Builder(context)
                            .setTitle(dev.getName())
                            .setContentView(view)
                            .setCanceledOnTouchOutside(true)
                            .create()
                            .setGravity(Gravity.BOTTOM)
                            .setWidthType(ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showingDevice = null;
                        }
                    });
                    dialog.show();
                }
                else if(pos < securityDevices.size() + cameras.size()){
                    Object obj = getItem((int) itemView.getTag());
                    if(obj instanceof HxCamera) {
                        HxCamera camera = (HxCamera)obj;
                        // Opens the camera's security screen by its camera id.
                        HxCameraSecurityActivity.startIntent(context, camera.getCameraId());
                    }
                }
            });
        }
    }
}
