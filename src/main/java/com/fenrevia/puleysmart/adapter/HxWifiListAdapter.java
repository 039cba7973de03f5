/*
 * Adapter for cameras found by HiSearchSDK's local search. It holds the caller's result list by
 * reference and binds each result's uid to one text row. Its click listener reads the holder's
 * adapter position at tap time instead of a stored tag.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrevia.tools.HiSearchSDK;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.OnItemClickListener;

import java.util.List;

/**
 * Lists the uids of the cameras found on the local network.
 */
public class HxWifiListAdapter extends RecyclerView.Adapter<HxWifiListAdapter.HxWifiHolder> {
    private List<HiSearchSDK.HiSearchResult> list;
    private Context context;
    private OnItemClickListener itemClickListener;

    public HxWifiListAdapter(List<HiSearchSDK.HiSearchResult> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public HxWifiHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hx_wifi_list, parent, false);
        return new HxWifiHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HxWifiHolder holder, int position) {
        // Only the uid of each result is shown.
        holder.camera_uid.setText(list.get(position).uid);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class HxWifiHolder extends RecyclerView.ViewHolder {
        private TextView camera_uid;

        HxWifiHolder(@NonNull View itemView) {
            super(itemView);
            camera_uid = itemView.findViewById(R.id.camera_uid);
            itemView.setOnClickListener(v -> {
                // NO_POSITION is returned while the row is being removed or before a pending
                // update is laid out; such taps are dropped rather than reported as -1.
                if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
