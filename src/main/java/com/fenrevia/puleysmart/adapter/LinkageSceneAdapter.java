/*
 * Lists the scenes chosen for a linkage, each with its icon, name and a delete button. The
 * constructor keeps the caller's list by reference, so a delete tap and setData both change the
 * caller's list too. setData merges in place: it first drops held scenes that are not the same
 * objects as any in the new list, then appends new scenes not yet held.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.model.Scene;

import java.util.List;

public class LinkageSceneAdapter extends RecyclerView.Adapter<LinkageSceneAdapter.ViewHolder> {

    private List<Scene> scenes;
    private Context context;

    public LinkageSceneAdapter(List<Scene> scenes, Context context) {
        this.scenes = scenes;
        this.context = context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivSceneDevice;
        TextView tvDeviceName;
        Button btnDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneDevice = itemView.findViewById(R.id.ivSceneDevice);
            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            btnDelete = itemView.findViewById(R.id.btnDelete);

            btnDelete.setOnClickListener(v -> {
                // Removes the row at the index stored during bind, then redraws the whole list.
                int position = (int)itemView.getTag();
                scenes.remove(position);
                notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Scene scene = scenes.get(position);
        viewHolder.ivSceneDevice.setImageResource(SceneManager.getScenePic(scene.getMultiScene().getPic()));
        viewHolder.tvDeviceName.setText(scene.getMultiScene().getName());
        viewHolder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public LinkageSceneAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_linkage_scene, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return scenes.size();
    }

    private void keepAndRemoveData(List<Scene> scenes) {
        // Worked case: held [A,B,C], new [B,D]. A is not found, so it is removed and i steps back
        // to 0; B is kept; C is removed. addData then appends D, giving [B,D].
        for(int i =0; i < this.scenes.size(); i++) {
            Scene scene = this.scenes.get(i);
            // Matching here is by identity (==), while addData checks with contains.
            boolean isContain = false;
            for(Scene newScene : scenes) {
                // 从旧的scenes中找出已经选好的scene，跟我们最新的scenes中找出相等的
                if(scene == newScene) {
                    isContain = true;
                }
            }
            // 更新最新的数据的时候，如果原有的数据有最新的数据没有就删除。如果原有的数据有最新的数据也有就保留。
            if(!isContain) {
                this.scenes.remove(scene);
                // 如果移除成功，遍历的时候就得空出一个位置不遍历
                i--;
            }
        }
    }

    private void addData(List<Scene> scenes) {
        for(int i = 0; i < scenes.size(); i++) {
            // 以最新数据为主，只要原有数据不含有最新数据就添加。
            Scene scene = scenes.get(i);
            if(!this.scenes.contains(scene)) {
                this.scenes.add(scene);
            }
        }
    }

    /**
     * Removing first means addData appends only what the held list lacks, so kept scenes stay in
     * their old order and new ones go at the end.
     */
    public void setData(List<Scene> scenes) {
        keepAndRemoveData(scenes);
        addData(scenes);
        notifyDataSetChanged();
    }
}
