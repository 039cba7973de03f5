/*
 * Multi-select list of scenes in one of two modes, fixed by the constructor used. One mode takes a
 * list of MultiScene objects; the other takes a list of Scene objects and reads each one's name
 * and picture from its MultiScene. getItemCount, onBindViewHolder and the click handler check
 * scenes first, so only one list is ever used. Each row shows a picture, a name, a checkmark and
 * an offline marker. A click flips the model's select flag, updates choosed, calls the abstract
 * onChooseScene and redraws all rows.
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
import com.fenrevia.puleysmart.biz.manager.GatewayManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.model.MultiScene;
import com.fenrevia.puleysmart.model.Scene;

import java.util.List;

/**
 * 多联动选择
 */
public abstract class ChooseSceneAdapter extends RecyclerView.Adapter<ChooseSceneAdapter.ViewHolder> {

    /**
     * Exactly one of these two lists is set, depending on which constructor was used; the other
     * stays null.
     */
    private List<MultiScene> scenes;
    private List<Scene> linkageScenes;
    private Context context;
    /**
     * Tells whether any scene is selected. A selected row being bound also sets it, so selections
     * made before the list appeared count once they are drawn.
     */
    private boolean choosed = false;
    private boolean chooseSingle = false;

    /**
     * Called after every toggle, once choosed has been updated, so isChoosed() already reflects
     * the click.
     */
    public abstract void onChooseScene();

    public boolean isChoosed() {
        return choosed;
    }


    public ChooseSceneAdapter(Context context, List<Scene> linkageScenes, boolean chooseSingle) {
        this.context = context;
        this.linkageScenes = linkageScenes;
        this.chooseSingle = chooseSingle;
    }

    public ChooseSceneAdapter(List<MultiScene> scenes, Context context) {
        this.scenes = scenes;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // MultiScene mode takes priority, matching getItemCount.
        if (scenes != null) {
            MultiScene scene = scenes.get(position);
            holder.ivSceneDevice.setImageResource(SceneManager.getScenePic(scene.getPic()));
            holder.tvDeviceName.setText(scene.getName());
            if (scene.isSelect()) {
                choosed = true;
                holder.cbSceneDevice.setImageResource(R.mipmap.family_manage_choose);
            } else {
                holder.cbSceneDevice.setImageResource(R.mipmap.family_manage_unchoose);
            }
            // Whether the offline marker shows is decided by SceneManager for the whole
            // MultiScene.
            holder.ivOffline.setVisibility(SceneManager.isSceneGatewayOnline(scene)?View.INVISIBLE:View.VISIBLE);
        } else if (linkageScenes != null) {
            Scene scene = linkageScenes.get(position);
            holder.ivSceneDevice.setImageResource(SceneManager.getScenePic(scene.getMultiScene().getPic()));
            holder.tvDeviceName.setText(scene.getMultiScene().getName());

            if (scene.isSelect()) {
                holder.cbSceneDevice.setImageResource(R.mipmap.family_manage_choose);
                choosed = true;
            } else {
                holder.cbSceneDevice.setImageResource(R.mipmap.family_manage_unchoose);
            }
            // In Scene mode the gateway is looked up by the scene's uuid and dereferenced
            // directly, so a gateway must exist for every uuid in the list.
            Gateway gateway = GatewayManager.getGateway(scene.getUuid());
            holder.ivOffline.setVisibility(gateway.isOnline()?View.INVISIBLE:View.VISIBLE);
        }


        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // When scenes is null, linkageScenes must have been given, or this throws.
        if (scenes != null) {
            return scenes.size();
        } else {
            return linkageScenes.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSceneDevice;
        TextView tvDeviceName;
        ImageView cbSceneDevice;
        ImageView ivOffline;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivSceneDevice = itemView.findViewById(R.id.ivSceneDevice);
            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            cbSceneDevice = itemView.findViewById(R.id.cbSceneDevice);
            ivOffline = itemView.findViewById(R.id.ivOffline);

            // The checkmark is updated at once and then again by the full redraw; a deselect
            // leaves choosed true only while another scene is still selected.
            itemView.setOnClickListener(v -> {
                // The position comes from the tag set at bind time, so it matches the row the user
                // sees.
                int position = (int) itemView.getTag();
                if (scenes != null) {
                    MultiScene scene = scenes.get(position);
                    if (scene.isSelect()) {
                        scene.setSelect(false);
                        cbSceneDevice.setImageResource(R.mipmap.family_manage_unchoose);
                        // choosed is reset and then ORed across every scene; for example, with A
                        // and C selected, deselecting A leaves it true because of C, and
                        // deselecting C next makes it false.
                        choosed = false;
                        for (MultiScene s : scenes) {
                            choosed = choosed || s.isSelect();
                        }
                    } else {
                        scene.setSelect(true);
                        cbSceneDevice.setImageResource(R.mipmap.family_manage_choose);
                        choosed = true;
                    }
                    onChooseScene();
                } else if (linkageScenes != null) {
                    Scene scene = linkageScenes.get(position);
                    if (scene.isSelect()) {
                        scene.setSelect(false);
                        cbSceneDevice.setImageResource(R.mipmap.family_manage_unchoose);
                        choosed = false;
                        for (Scene s : linkageScenes) {
                            choosed = choosed || s.isSelect();
                        }
                    } else {
                        scene.setSelect(true);
                        cbSceneDevice.setImageResource(R.mipmap.family_manage_choose);
                        choosed = true;
                    }
                    onChooseScene();
                }
                // The redraw rebinds all rows so checkmarks and offline markers match the models.
                notifyDataSetChanged();
            });
        }
    }
}
