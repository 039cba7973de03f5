/*
 * Shows a grid with one cell per entry of SceneManager.PIC_ARRAY, each cell showing the scene
 * picture for its position. It allows a single choice: tapping a cell stores its position in
 * currentCheck and redraws all cells, so the checkbox image appears only on that cell.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.SceneManager;

public class ScenePicAdapter extends RecyclerView.Adapter<ScenePicAdapter.ViewHolder> {

    private Context context;
    /**
     * -1 means no picture is chosen yet; otherwise it holds the adapter position of the chosen
     * picture.
     */
    private int currentCheck = -1;

    public ScenePicAdapter(Context context) {
        this.context = context;
    }

    public int getCurrentCheck() {
        return currentCheck;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.ivScene.setImageResource(SceneManager.getScenePic(position));
        // Resource id 0 clears the image, so unchosen cells show no checkbox.
        holder.checkBox.setImageResource(position == currentCheck ? R.mipmap.checkbox : 0);
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_scene_pic, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return SceneManager.PIC_ARRAY.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivScene, checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivScene = itemView.findViewById(R.id.ivScenePic);
            checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener((view) -> {
                // The tag set in onBindViewHolder gives the holder's current position even after
                // the holder is recycled.
                int position = (int) itemView.getTag();
                currentCheck = position;
                notifyDataSetChanged();
            });
        }
    }

}
