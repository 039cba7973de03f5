/*
 * Adapter for a family's member list. The family passed to the constructor stays fixed and decides
 * which row is labelled owner, while setData swaps in a new user list and redraws every row. Each
 * bind stores the position as the row tag, and the click listener in ViewHolder reads it to report
 * the tapped position.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.OnItemClickListener;
import com.fenrevia.puleysmart.biz.manager.GlideImgManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.Family;
import com.fenrevia.puleysmart.model.User;

import java.util.List;

/**
 * Members of one family: avatar, nickname, phone, and "owner" for the family's parent; a tap
 * reports the position.
 */
public class FamilyManageMemberAdapter extends RecyclerView.Adapter<FamilyManageMemberAdapter.ViewHolder> {

    private Context context;
    private List<User> users;
    private Family family;
    private OnItemClickListener onItemClickListener;

    public FamilyManageMemberAdapter(Context context, List<User> users, Family family) {
        this.context = context;
        this.users = users;
        this.family = family;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws all rows.
     */
    public void setData(List<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_family_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        User user = users.get(position);
        // Set before the null check, so a blank row still reports its position when tapped.
        holder.itemView.setTag(position);
        // The detail screen appends the family's parent, which may be unknown.
        if (user == null) {
            holder.tvName.setText("");
            holder.tvPhone.setText("");
            holder.tvRole.setText("");
            return;
        }
        holder.tvName.setText(user.getName());
        holder.tvPhone.setText(user.getUsername());
        // A row is the owner when the family's parent has this user's uid, for example parent uid
        // 12 and row uid 12. A missing family or parent labels every row as member.
        boolean owner = family != null && family.getParent() != null && family.getParent().getUid() == user.getUid();
        holder.tvRole.setText(owner ? R.string.family_manage_owner : R.string.family_manage_member);
        if (!TextUtils.isEmpty(user.getHead())) {
            GlideImgManager.loadImage(context, UserManager.HEAD + user.getHead(), holder.ivHead);
        } else {
            // The default image is set explicitly so a recycled row does not keep the previous
            // member's avatar.
            holder.ivHead.setImageResource(R.mipmap.user_head_default);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHead;
        TextView tvName;
        TextView tvPhone;
        TextView tvRole;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.ivHead);
            tvName = itemView.findViewById(R.id.tvName);
            tvPhone = itemView.findViewById(R.id.tvPhone);
            tvRole = itemView.findViewById(R.id.tvRole);
            itemView.setOnClickListener(v -> {
                // With no listener set, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((int) itemView.getTag());
                }
            });
        }
    }
}
