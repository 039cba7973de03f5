/*
 * Shows camera names from a list of plain objects, one choose_camera_item row per entry. Only
 * HxCamera entries get their name written. Every row, whatever its class, stores its position in
 * the view tag. The click handler reads the tag and passes that position to the registered
 * OnItemClickListener, so the caller looks the object up in its own list.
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
import com.fenrevia.puleysmart.model.HxCamera;

import java.util.ArrayList;
import java.util.List;

public class ChooseCameraAdapter extends RecyclerView.Adapter {
    /**
     * The empty ArrayList is replaced by the constructor's list, which is kept by reference.
     */
    private List<Object> objectList = new ArrayList<>();
    private Context context;

    private OnItemClickListener onItemClickListener;

    public ChooseCameraAdapter(Context context, List<Object> objectList) {
        this.context = context;
        this.objectList = objectList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.choose_camera_item, parent, false);
        return new CameraViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CameraViewHolder cameraHolder = (CameraViewHolder) holder;


        // Entries of any other class still take a row, a tag and a click, but no name is set here.
        if (objectList.get(position) instanceof HxCamera) {
            HxCamera camera = (HxCamera) objectList.get(position);
            cameraHolder.camera_name.setText(camera.getName());
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {
        private TextView camera_name;

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
            camera_name = itemView.findViewById(R.id.camera_name);

            itemView.setOnClickListener(v -> {
                // The tag is unboxed from Integer, and the listener must be set before the first
                // click.
                onItemClickListener.onItemClick((Integer) itemView.getTag());
            });
        }
    }
}
