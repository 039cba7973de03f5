/*
 * Shows a list of {title, content} string pairs as two-line rows inflated from item_lock_record.
 * setData replaces the whole list and redraws it. onBindViewHolder fills each row from the pair at
 * its position and stores that position in the row's tag. The click listener, set once per
 * ViewHolder, reads the tag back to report which row was tapped.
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

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of two-line rows (title, content); a tap reports the row's position.
 */
public class TwoLineAdapter extends RecyclerView.Adapter<TwoLineAdapter.ViewHolder> {

    private Context context;
    private List<String[]> rows = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public TwoLineAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Each row is {title, content}.
     */
    public void setData(List<String[]> data) {
        // The rows are copied into this adapter's own list, so later changes to the caller's list
        // only show after another setData call.
        rows.clear();
        rows.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lock_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each array needs at least two elements; a one-element array throws at index 1.
        holder.tvTitle.setText(rows.get(position)[0]);
        holder.tvContent.setText(rows.get(position)[1]);
        // The tag is rewritten on every bind, so a recycled row reports the position it shows now,
        // not the one it was created for.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvContent = itemView.findViewById(R.id.tvContent);
            itemView.setOnClickListener(v -> onItemClickListener.onItemClick((int) itemView.getTag()));
        }
    }
}
