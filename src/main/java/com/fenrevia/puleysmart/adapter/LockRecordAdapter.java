/*
 * Shows lock records as two-line rows and passes the tapped record to an outside listener. Bind
 * stores each row's index as its tag, and the tap handler reads it back to pick the record from
 * the current list. setData swaps in a new list and remove drops a single record, each followed by
 * a full redraw.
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
import com.fenrevia.puleysmart.biz.OnItemObjectClickListener;
import com.fenrevia.puleysmart.model.LockRecord;

import java.util.List;

public class LockRecordAdapter extends RecyclerView.Adapter<LockRecordAdapter.ViewHolder> {

    private Context context;
    private List<LockRecord> records;
    private OnItemObjectClickListener onItemObjectClickListener;

    public void setOnItemObjectClickListener(OnItemObjectClickListener onItemObjectClickListener) {
        this.onItemObjectClickListener = onItemObjectClickListener;
    }

    public LockRecordAdapter(Context context, List<LockRecord> records) {
        this.context = context;
        this.records = records;
    }

    @NonNull
    @Override
    public LockRecordAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LockRecordAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_lock_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LockRecordAdapter.ViewHolder viewHolder, int position) {
        LockRecord record = records.get(position);
        // The title joins name, mode and lock name with no separator, so A, opened and Door give
        // AopenedDoor.
        viewHolder.tvTitle.setText(record.getName() + record.getMode() + record.getLockName());
        viewHolder.tvContent.setText(record.getTime());

        viewHolder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvContent;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvContent = itemView.findViewById(R.id.tvContent);

            // The listener must be set before any row is tapped, since it is called without a null
            // check.
            itemView.setOnClickListener(v -> {
                int position = (int)itemView.getTag();
                LockRecord lockRecord = records.get(position);
                onItemObjectClickListener.onItemObjectClick(lockRecord);
            });
        }
    }

    public void setData(List<LockRecord> records) {
        // The new list replaces the held reference rather than being copied.
        this.records = records;
        notifyDataSetChanged();
    }

    public void remove(LockRecord lockRecord) {
        // Redraws only when the record was actually in the list.
        if(records.remove(lockRecord)) {
            notifyDataSetChanged();
        }
    }
}
