/*
 * Shows a list of linkages as rows and lets an admin open or delete each one. Each bound row
 * stores its index as the view tag. A tap reads that index back, checks the family role through
 * FamilyManager, then opens a bottom dialog that leads either to LinkageDetailActivity or to a
 * confirmed delete sent through MqttManager. The adapter's own delete paths never edit the held
 * list, so the rows on screen change only when notifyDataSetChanged(List) passes in new data.
 * Subclasses supply the dialog shown to users without permission.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.LinkageDetailActivity;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.biz.manager.LinkageManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.Linkage;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class LinkageAdapter extends RecyclerView.Adapter<LinkageAdapter.ViewHolder> {

    /**
     * The adapter's own copy of the rows. The constructor and notifyDataSetChanged(List) copy
     * entries into it, so edits to a caller's list show only once that list is passed in again.
     */
    private List<Linkage> linkages = new ArrayList<>();

    private Context context;

    public LinkageAdapter(List<Linkage> linkages, Context context) {
        this.linkages.addAll(linkages);
        this.context = context;
    }

    @NonNull
    @Override
    public LinkageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LinkageAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_linkage, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LinkageAdapter.ViewHolder holder, int position) {
        Linkage linkage = linkages.get(position);
        holder.tvDay.setText(LinkageManager.getLinkageDay(context, linkage.getLinkageDay()));
        holder.tvName.setText(linkage.getName());
        // Both lines are made visible on every bind because a recycled holder may still have them
        // GONE from a row whose device no longer existed.
        holder.tvDay.setVisibility(View.VISIBLE);
        holder.tvTime.setVisibility(View.VISIBLE);

        String time = "";
        // An all-day flag of 1 shows the all-day text. Any other value joins the two times with a
        // dash, so a start of 08:00 and an end of 10:00 show as 08:00-10:00.
        if(linkage.getAllDay() == 1) {
            time = context.getString(R.string.all_day);
        } else {
            time = linkage.getStartTime() + "-" + linkage.getEndTime();
        }

        holder.tvTime.setText(time);
        // The icon comes from the first match in this order: scenes, then a device operation, then
        // an IR device operation. With none of these, the holder keeps whatever icon it last
        // showed.
        if(linkage.getScenes() != null && !linkage.getScenes().isEmpty()) {
            // Only the first scene decides the icon.
            holder.ivLinkage.setImageResource(SceneManager.getScenePic(linkage.getScenes().get(0).getMultiScene().getPic()));
        } else if(linkage.getOperateDevice() != null) {
            BaseDevice device = linkage.getOperateDevice().getDevice();
            holder.ivLinkage.setImageResource(DeviceManager.getDevSrc(device.getType(), device.getDevIndex()));
            // A device without a name is shown as missing: the day and time lines are hidden, and
            // the not-exist text replaces the linkage name set above.
            if(device.getName() == null) {
                holder.tvDay.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.GONE);
                holder.tvName.setText(R.string.device_not_exist);
            }
        } else if(linkage.getIrDeviceOperate() != null) {
            IrDevice device = linkage.getIrDeviceOperate().getIrDevice();
            holder.ivLinkage.setImageResource(IrDeviceManager.getDevSrc(device.getType()));
            if(device.getName() == null) {
                holder.tvDay.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.GONE);
                holder.tvName.setText(R.string.device_not_exist);
            }
        }

        // The position is kept as the tag so the click handler in ViewHolder can find the linkage.
        holder.itemView.setTag(position);
    }

    /**
     * Sends a delete for every held linkage in turn. A failure is printed and the loop moves on to
     * the next one, and the rows stay until new data is passed in.
     */
    public void clearLinkage() {
        for(Linkage linkage : linkages) {
            try {
                MqttManager.deleteLinkage(linkage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return linkages.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLinkage;
        TextView tvName;
        TextView tvTime;
        TextView tvDay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLinkage = itemView.findViewById(R.id.ivLinkage);
            tvName = itemView.findViewById(R.id.tvName);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvDay = itemView.findViewById(R.id.tvDay);

            itemView.setOnClickListener(v -> {
                // Only the master or an admin may act on a linkage; anyone else gets the
                // subclass's permission dialog and nothing more happens.
                if(!FamilyManager.isMaster() && !FamilyManager.isAdmin()) {
                    showPermissionDialogAdmin();
                    return;
                }
                // Reads the index stored at bind time, so it refers to the list as it was when
                // this row was last bound.
                int position = (int)itemView.getTag();
                Linkage linkage = linkages.get(position);

                View view = LayoutInflater.from(context).inflate(R.layout.dialog_linkage_detail, null);
                // Builds a bottom-anchored sheet from dialog_linkage_detail that closes on an
                // outside touch; both of its buttons dismiss it before acting.
                MAlertDialog alertDialog = new MAlertDialog.Builder(context)
                        .setContentView(view)
                        .setIsCorner(false)
                        .setCanceledOnTouchOutside(true)
                        .create()
                        .setGravity(Gravity.BOTTOM);
                view.findViewById(R.id.tvCheckLinkage).setOnClickListener(v1 -> {
                    alertDialog.dismiss();


                    Intent intent = new Intent(context, LinkageDetailActivity.class);
                    // The detail screen receives the linkage's uuid and id under the keys uuid and
                    // id.
                    intent.putExtra("uuid", linkage.getUuid());
                    intent.putExtra("id", linkage.getId());
                    context.startActivity(intent);


                });
                view.findViewById(R.id.tvDeleteLinkage).setOnClickListener(v1 -> {
                    alertDialog.dismiss();
                    deleteLinkage(linkage);
                });
                alertDialog.show();
            });
        }
    }

    /**
     * Asks for confirmation first. Only the positive button sends the delete, and an exception
     * there is printed and shown as an operation-error toast; cancel just closes the dialog.
     */
    private void deleteLinkage(Linkage linkage) {
        new MAlertDialog.Builder(context)
                .setTitle(R.string.confirm_delete_linkage)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            MqttManager.deleteLinkage(linkage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastManager.showToast(R.string.operate_exception);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    public void notifyDataSetChanged(List<Linkage> list) {
        linkages.clear();
        linkages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Called from a row tap when the current user is neither master nor admin.
     */
    public abstract void showPermissionDialogAdmin();
}
