/*
 * Lists either gateways or families by name in one row layout, with the type passed to the
 * constructor deciding which class every item is cast to in onBindViewHolder. Each bound row
 * stores its adapter position in the view tag. The click handler set up in ViewHolder reads that
 * tag back and routes through onItemClick. onItemClick hands the item object to one listener and
 * the position to the other, in that order.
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
import com.fenrevia.puleysmart.biz.OnItemObjectClickListener;
import com.fenrevia.puleysmart.model.Family;
import com.fenrevia.puleysmart.model.Gateway;

import java.util.List;

public class ChooseAdapter extends RecyclerView.Adapter<ChooseAdapter.ViewHolder> {

    /**
     * These are the values for the constructor's type argument; every entry in data must be an
     * instance of the class matching the chosen value, or the cast in onBindViewHolder fails.
     */
    public static final int TYPE_GATEWAY = 1;
    public static final int TYPE_FAMILY = 2;

    /**
     * Raw list of Gateway or Family objects, kept by reference, so changes made by the owner show
     * after a redraw.
     */
    private List data;
    private Context context;
    private int type;
    private OnItemObjectClickListener onItemObjectClickListener;
    private OnItemClickListener onItemClickListener;

    public Object getItem(int position) {
        return data.get(position);
    }

    public ChooseAdapter(List data, Context context, int type) {
        this.data = data;
        this.context = context;
        this.type = type;
    }

    public void setOnItemObjectClickListener(OnItemObjectClickListener onItemObjectClickListener) {
        this.onItemObjectClickListener = onItemObjectClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Both listeners are called on every click without a check, so both setters must be called
     * before any row can be clicked.
     */
    private void onItemClick(int position) {
        onItemObjectClickListener.onItemObjectClick(getItem(position));
        onItemClickListener.onItemClick(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the two type constants set the name; any other value binds rows without text.
        switch (type) {
            case TYPE_GATEWAY:
                Gateway gateway = (Gateway) getItem(position);
                holder.tvName.setText(gateway.getName());
                break;
            case TYPE_FAMILY:
                Family family = (Family) getItem(position);
                holder.tvName.setText(family.getName());
                break;
        }
        // The position is stored at bind time so the click handler gets the row's current position
        // even after the holder is recycled for another item.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName=itemView.findViewById(R.id.tvName);
            // The tag is read when the click happens rather than when the holder is built, because
            // one holder is rebound to many positions.
            itemView.setOnClickListener(v -> onItemClick((int)itemView.getTag()));
        }
    }
}
