/*
 * Lists timer groups, where each MultiTimer holds one or more Timer entries sent to gateways over
 * MQTT. Each row takes its icon and name from the group's first timer: a scene, a device operation
 * or an IR device operation. It also shows the execute time and the repeat days. A press on the
 * switch by a master or admin, while the gateway is online, sets the same new status on every
 * timer in the group. Tapping the row asks to delete the whole group. Other users get
 * showPermissionDialogAdmin instead. The adapter keeps its own copy of the list, replaced only
 * through notifyDataSetChanged(List).
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.LinkageManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.TimerManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.MultiTimer;
import com.fenrevia.puleysmart.model.Timer;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class TimerAdapter extends RecyclerView.Adapter<TimerAdapter.ViewHolder> {
    private Context context;
    private List<MultiTimer> timers;

    /**
     * Called when the current user is neither master nor admin and tries to toggle or delete a
     * timer.
     */
    public abstract void showPermissionDialogAdmin();

    /**
     * On confirm, each Timer in the group is deleted over MQTT; an exception on one is printed and
     * the loop goes on to the next.
     */
    private void confirmDeleteTimer(MultiTimer timer) {
        new MAlertDialog.Builder(context)
                .setTitle(R.string.delete_timer)
                .setMessage(R.string.confirm_delete_timer)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    List<Timer> timers = timer.getTimers();
                    for (int i = 0; i < timers.size(); i++) {
                        Timer t = timers.get(i);
                        try {
                            MqttManager.deleteTimer(t);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Every timer in the group gets the same status, taken from the group: status 0 becomes 1, and
     * any other status, such as 1, becomes 0.
     */
    private void editTimer(MultiTimer timer) {
        for (int i = 0; i < timer.getTimers().size(); i++) {
            Timer t = timer.getTimers().get(i);
            int status = timer.getStatus() == 0 ? 1 : 0;
            try {
                MqttManager.editTimer(t.getUuid(), t.getId(), status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public TimerAdapter(Context context, List<MultiTimer> timers) {
        this.context = context;
        // Copies into a new list, so later changes to the caller's list do not alter the rows
        // until notifyDataSetChanged(List) is called.
        this.timers = new ArrayList<>();
        this.timers.addAll(timers);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MultiTimer timer = this.timers.get(position);
        List<Timer> ts = timer.getTimers();
        // Each MultiTimer must hold at least one Timer, and the first one decides the icon and
        // name.
        Timer firstTimer = ts.get(0);
        // Made visible again on every bind because a recycled holder may have hidden it below.
        holder.swTimer.setVisibility(View.VISIBLE);

        if (firstTimer.getScene() != null) {
            holder.ivTimer.setImageResource(SceneManager.getScenePic(firstTimer.getScene().getMultiScene().getPic()));
            holder.tvTimerName.setText(firstTimer.getScene().getMultiScene().getName());
        } else if (firstTimer.getDeviceOperate() != null) {
            BaseDevice baseDevice = firstTimer.getDeviceOperate().getDevice();
            holder.ivTimer.setImageResource(DeviceManager.getDevSrc(baseDevice.getType(), baseDevice.getDevIndex()));
            // A device with no name is shown as missing. Its switch is made INVISIBLE and keeps
            // its space, while the IR branch below uses GONE.
            if (baseDevice.getName() == null) {
                holder.swTimer.setVisibility(View.INVISIBLE);
                holder.tvTimerName.setText(R.string.device_not_exist);
            } else {
                holder.tvTimerName.setText(LinkageManager.getExecuteName(context, firstTimer.getDeviceOperate()));
            }
        } else if (firstTimer.getIrDeviceOperate() != null) {
            IrDevice irDevice = firstTimer.getIrDeviceOperate().getIrDevice();
            holder.ivTimer.setImageResource(IrDeviceManager.getDevSrc(irDevice.getType()));
            if (irDevice.getName() == null) {
                holder.swTimer.setVisibility(View.GONE);
                holder.tvTimerName.setText(R.string.device_not_exist);
            } else {
                holder.tvTimerName.setText(LinkageManager.getExecuteName(context, firstTimer.getIrDeviceOperate()));
            }
        }
        holder.tvTime.setText(timer.getExecuteTime());
        holder.tvRepeatDay.setText(LinkageManager.getLinkageDay(context, timer.getRepeat()));
        // Checked only for status 1.
        holder.swTimer.setChecked(timer.getStatus() == 1);
        // Set again on each bind so it holds this row's timer. It consumes every touch and acts
        // only on ACTION_DOWN, so the switch never toggles by itself.
        holder.swTimer.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(!FamilyManager.isMaster() && !FamilyManager.isAdmin()){
                    showPermissionDialogAdmin();
                }else {
                    // The status change is sent only when TimerManager reports the timer's gateway
                    // online; otherwise a toast is shown.
                    if (TimerManager.isTimerGatewayOnline(timer)) {
                        editTimer(timer);
                    } else {
                        ToastManager.showToast(R.string.gateway_offline);
                    }
                }
            }
            return true;
        });
        // Read by the click listener in ViewHolder to find the timer for this row.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return timers.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_timer, viewGroup, false);
        return new ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTimerName;
        TextView tvTime;
        TextView tvRepeatDay;
        Switch swTimer;
        ImageView ivTimer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTimerName = itemView.findViewById(R.id.tvTimerName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvRepeatDay = itemView.findViewById(R.id.tvRepeatDay);
            swTimer = itemView.findViewById(R.id.swTimer);
            ivTimer = itemView.findViewById(R.id.ivTimer);
            // The permission check comes first, so other users never reach the delete dialog.
            itemView.setOnClickListener(view -> {
                if(!FamilyManager.isMaster() && !FamilyManager.isAdmin()){
                    showPermissionDialogAdmin();
                    return;
                }
                int position = (int)itemView.getTag();
                MultiTimer timer = timers.get(position);
                confirmDeleteTimer(timer);
            });
        }
    }

    /**
     * Sends a delete for every timer in every group without asking first; the local list is left
     * unchanged.
     */
    public void clearTimer() {
        for (MultiTimer timer : timers) {
            List<Timer> ts = timer.getTimers();
            for (int j = 0; j < ts.size(); j++) {
                Timer t = ts.get(j);
                try {
                    MqttManager.deleteTimer(t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the contents of the adapter's own copy, then rebinds every row.
     */
    public void notifyDataSetChanged(List<MultiTimer> timers) {
        this.timers.clear();
        this.timers.addAll(timers);
        notifyDataSetChanged();
    }
}
