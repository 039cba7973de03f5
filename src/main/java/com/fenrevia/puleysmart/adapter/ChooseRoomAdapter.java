/*
 * Single-choice list of rooms, with one CheckBox per row. checkPosition holds the index of the
 * chosen room, or -1 for none. setCheck preselects a room by id, and getRoom returns the chosen
 * Room. A click stores the row's tagged position in checkPosition and redraws everything, so only
 * that row stays checked.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.model.Room;

import java.util.List;

public class ChooseRoomAdapter extends RecyclerView.Adapter<ChooseRoomAdapter.ViewHolder> {

    private Context context;
    private List<Room> rooms;
    /**
     * -1 means no room is chosen yet; getRoom returns null in that case.
     */
    private int checkPosition = -1;

    public ChooseRoomAdapter(Context context, List<Room> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    public Room getRoom() {
        if (checkPosition == -1) {
            return null;
        }
        // The index is into the current rooms list, so the list must not shrink below
        // checkPosition + 1 after a choice is made.
        return rooms.get(checkPosition);
    }

    /**
     * Scans the whole list without stopping, so with duplicate ids the last match wins. An id with
     * no match leaves the previous choice unchanged. It does not redraw, so call it before the
     * list is shown or notify afterwards.
     */
    public void setCheck(int id) {
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getId() == id) {
                checkPosition = i;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvName.setText(rooms.get(position).getName());
        // Each row is checked only when its position equals checkPosition, which clears the check
        // on the previously chosen row when it is rebound.
        holder.cbRoom.setChecked(position == checkPosition);
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_room, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        CheckBox cbRoom;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvRoomName);
            cbRoom = itemView.findViewById(R.id.cbRoom);
            itemView.setOnClickListener(v -> {
                // Clicking the row that is already chosen keeps it chosen; there is no way to
                // return to -1 by tapping.
                checkPosition = (int) itemView.getTag();
                notifyDataSetChanged();
            });
        }
    }
}
