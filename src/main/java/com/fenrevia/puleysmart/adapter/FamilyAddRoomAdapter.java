/*
 * Adapter for choosing rooms for a new family. It keeps the caller's list by reference and draws
 * each RoomAdd's name with a chosen or unchosen icon. A tap passes the row position to the
 * listener. This adapter never changes isChecked itself, so the icons change only after the
 * adapter is notified of changes made elsewhere.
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
import com.fenrevia.puleysmart.biz.OnItemClickListener;
import com.fenrevia.puleysmart.model.RoomAdd;

import java.util.List;

/**
 * Room names offered for a new family, each ticked or not; a tap reports the position.
 */
public class FamilyAddRoomAdapter extends RecyclerView.Adapter<FamilyAddRoomAdapter.ViewHolder> {

    private Context context;
    private List<RoomAdd> roomAdds;
    private OnItemClickListener onItemClickListener;

    public FamilyAddRoomAdapter(Context context, List<RoomAdd> roomAdds) {
        this.context = context;
        this.roomAdds = roomAdds;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_family_add_room, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RoomAdd roomAdd = roomAdds.get(position);
        holder.tvRoomName.setText(roomAdd.getName());
        holder.ivCheck.setImageResource(roomAdd.isChecked() ? R.mipmap.family_manage_choose : R.mipmap.family_manage_unchoose);
        // The position is stored as the row's tag on every bind, so a recycled row reports its
        // current position when tapped.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return roomAdds.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRoomName;
        ImageView ivCheck;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRoomName = itemView.findViewById(R.id.tvRoomName);
            ivCheck = itemView.findViewById(R.id.ivCheck);
            itemView.setOnClickListener(v -> {
                // The listener is read at tap time, so it may be set after the adapter is
                // attached; with none set, taps are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((int) itemView.getTag());
                }
            });
        }
    }
}
