/*
 * Adapter for the room tab strip. It starts empty and shows nothing until setData copies
 * RoomManager's rooms into its own list, so later changes there appear only after another setData
 * call. Each bind colours the name by the room's current flag and stores the position as the row
 * tag for the click listener.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.OnItemClickListener;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.model.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Room tabs of the home screen, read from RoomManager; the current room is highlighted and a tap
 * reports the position.
 */
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter and refilled in place by setData, never replaced.
     */
    private List<Room> rooms = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public RoomAdapter(Context context) {
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies the current family's rooms from RoomManager and redraws.
     */
    public void setData() {
        rooms.clear();
        rooms.addAll(RoomManager.getRooms());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Room room = rooms.get(position);
        holder.tvRoom.setText(room.getName());
        // Orange marks the room whose isCurrent is true and grey marks the rest; a recycled row is
        // recoloured on every bind.
        holder.tvRoom.setTextColor(context.getResources().getColor(room.isCurrent() ? R.color.home_orange : R.color.home_grey));
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRoom;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRoom = itemView.findViewById(R.id.tvRoom);
            itemView.setOnClickListener(v -> {
                // With no listener set a tap does nothing; otherwise the tagged position is
                // reported.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick((int) itemView.getTag());
                }
            });
        }
    }
}
