/*
 * Shows one mixed list of headers and devices for device management. getItemViewType turns String
 * and Gateway entries into header rows and every other entry into a content row. onBindViewHolder
 * fills each row by checking the entry's runtime type: headers show gateway online state, and
 * content rows show device name, room, icon and offline mark. Taps on content rows are passed on
 * by position or by object, depending on which listener was set before the rows were created.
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
import com.fenrevia.puleysmart.biz.OnItemObjectClickListener;
import com.fenrevia.puleysmart.biz.manager.DeviceManager;
import com.fenrevia.puleysmart.biz.manager.IrDeviceManager;
import com.fenrevia.puleysmart.model.BaseDevice;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.HxCamera;
import com.fenrevia.puleysmart.model.IrDevice;
import com.fenrevia.puleysmart.model.IrRemote;

import java.util.List;

public class ManageBaseAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnItemObjectClickListener onItemObjectClickListener;
    /**
     * Held by reference; notifyDataSetChanged(List) swaps it for another list.
     */
    private List<Object> list;
    private final int TYPE_TITLE = 0;
    private final int TYPE_CONTENT = 1;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemObjectClickListener(OnItemObjectClickListener onItemObjectClickListener) {
        this.onItemObjectClickListener = onItemObjectClickListener;
    }

    public ManageBaseAdapter(Context context, List<Object> list) {
        this.context = context;
        this.list = list;
    }

    public boolean isIrEmpty() {
        // True only when the list holds no entries at all, headers included.
        return list.size() <= 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TITLE:
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.manage_base_title_item, parent, false));
            case TYPE_CONTENT:
                return new ContentViewHolder(LayoutInflater.from(context).inflate(R.layout.base_content_item, parent, false));
            default:
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.base_content_item, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = list.get(position);
        // Strings are plain section titles and gateways are headers with an online label. Anything
        // else, null included, becomes a content row.
        if (obj instanceof String || obj instanceof Gateway) {
            return TYPE_TITLE;
        }
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = list.get(position);
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                if (object instanceof String) {
                    viewHolder.letter_name.setText((String) object);
                    // Holders are recycled between both header kinds, so the online label is
                    // hidden but keeps its space for plain titles and is shown again for gateways.
                    viewHolder.tvOnline.setVisibility(View.INVISIBLE);
                } else if (object instanceof Gateway) {
                    Gateway gateway = (Gateway) object;
                    String gatewayName = gateway.getName();
                    // A gateway with no devices gets the nothing-to-manage text appended to its
                    // name.
                    if(gateway.getDevices().isEmpty()) {
                        gatewayName = gatewayName + context.getString(R.string.camera_manage_nothing);
                    }
                    viewHolder.letter_name.setText(gatewayName);
                    viewHolder.tvOnline.setVisibility(View.VISIBLE);
                    if (gateway.isOnline()) {
                        viewHolder.tvOnline.setText(R.string.online);
                        viewHolder.tvOnline.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        viewHolder.tvOnline.setText(R.string.offline);
                        viewHolder.tvOnline.setTextColor(context.getResources().getColor(R.color.delete_red));
                    }
                }
                break;
            case TYPE_CONTENT:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                // The type checks are separate ifs, not else-ifs, so an entry matching more than
                // one type ends with the values of the last matching block. An entry of none of
                // these types leaves the holder's old values.
                if (object instanceof BaseDevice) {
                    BaseDevice baseDevice = (BaseDevice) object;
                    contentViewHolder.brand_name.setText(baseDevice.getName());
                    // A device without a room shows an empty room line.
                    contentViewHolder.room_name.setText(baseDevice.getRoom() == null ? "" : baseDevice.getRoom().getName());
                    contentViewHolder.dev_src.setImageResource(DeviceManager.getDevSrc(baseDevice.getType(), baseDevice.getDevIndex()));
                    contentViewHolder.ivOffline.setVisibility(baseDevice.isOnline() ? View.INVISIBLE : View.VISIBLE);
                }
                if (object instanceof IrDevice) {
                    IrDevice irDevice = (IrDevice) object;
                    contentViewHolder.brand_name.setText(irDevice.getName());
                    contentViewHolder.room_name.setText(irDevice.getRoom().getName());
                    contentViewHolder.dev_src.setImageResource(IrDeviceManager.getDevSrc(irDevice.getType()));
                    // An IR device's online state comes from its remote: the offline mark shows
                    // when that remote is offline.
                    contentViewHolder.ivOffline.setVisibility(irDevice.getIrRemote().isOnline() ? View.INVISIBLE : View.VISIBLE);
                }
                if (object instanceof IrRemote) {
                    IrRemote irRemote = (IrRemote) object;
                    contentViewHolder.brand_name.setText(irRemote.getName());
                    contentViewHolder.room_name.setText("");
                    // A remote's own icon also reflects its state, alongside the offline mark.
                    contentViewHolder.dev_src.setImageResource(irRemote.isOnline() ? R.mipmap.remote_on : R.mipmap.remote_off);
                    contentViewHolder.ivOffline.setVisibility(irRemote.isOnline() ? View.INVISIBLE : View.VISIBLE);
                }
                // Cameras show no room text and no offline icon.
                if(object != null && object instanceof HxCamera) {
                    contentViewHolder.brand_name.setText(((HxCamera) object).getName());
                    contentViewHolder.room_name.setText("");
                    contentViewHolder.ivOffline.setVisibility(View.INVISIBLE);
                    contentViewHolder.dev_src.setImageResource(R.mipmap.camera_manage_ic);
                }
                // Only content rows get a position tag; header holders never attach a click
                // handler, so nothing reads a tag from them.
                contentViewHolder.itemView.setTag(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView letter_name;
        private TextView tvOnline;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            letter_name = itemView.findViewById(R.id.letter_name);
            tvOnline = itemView.findViewById(R.id.tvOnline);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        private TextView brand_name;
        private TextView room_name;
        private ImageView ivOffline;
        private ImageView dev_src;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            brand_name = itemView.findViewById(R.id.brand_name);
            room_name = itemView.findViewById(R.id.room_name);
            ivOffline = itemView.findViewById(R.id.ivOffline);
            dev_src = itemView.findViewById(R.id.dev_src);

            // Listeners are checked once per holder, here, so they must be set before the
            // RecyclerView creates its holders. If both are set, the object listener replaces the
            // position one because it is set second.
            if (onItemClickListener != null) {
                itemView.setOnClickListener(v -> onItemClickListener.onItemClick((int)itemView.getTag()));
            }

            if (onItemObjectClickListener != null) {
                itemView.setOnClickListener(v -> {
                    int position = (int) itemView.getTag();
                    onItemObjectClickListener.onItemObjectClick(list.get(position));
                });
            }
        }
    }

    /**
     * Counts only BaseDevice entries, so a list holding a title and an IR remote gives true here,
     * while isIrEmpty gives false.
     */
    public boolean isEmpty() {
        int total = 0;
        for (Object obj : list) {
            if (obj instanceof BaseDevice) {
                total++;
            }
        }
        return (total == 0);
    }

    public void notifyDataSetChanged(List rooms) {
        // Takes the new list by reference and redraws all rows. The parameter is a raw List, so
        // entries of any type may come in.
        this.list = rooms;
        notifyDataSetChanged();
    }
}
