/*
 * Shows the scenes from SceneManager in a three-column grid where they can be run, added, edited
 * or deleted. refresh copies SceneManager's list into the list the adapter reads, and it runs
 * again for each SCENE_CHANGE EventMessage on the main thread while the view exists. A tap sends
 * each of the scene's gateway Scenes over MQTT. The add button and a long press first check that
 * the user is the master or an admin. Adding and editing both open EditSceneActivity and are told
 * apart by the "type" extra.
 */
package com.fenrevia.puleysmart.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.BaseActivity;
import com.fenrevia.puleysmart.activity.EditSceneActivity;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.SceneManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.biz.manager.VibrateManager;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.MultiScene;
import com.fenrevia.puleysmart.model.Scene;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 情景 tab: a tap runs a scene on each of its gateways; the master or an admin adds scenes with
 * the title button and edits or deletes one with a long press.
 */
public class SceneFragment extends BaseFragment {

    private View layoutNoData;
    private List<MultiScene> scenes = new ArrayList<>();
    private SceneAdapter sceneAdapter = new SceneAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here pairs with the unregistration in BaseFragment.onDestroy, so events can
        // still arrive after the view is gone.
        setNeedRegisterEventBus(true);
        HorizontalTitleLayout titleLayout = view.findViewById(R.id.titleLayout);
        titleLayout.setLeftImgVis(View.GONE);
        titleLayout.setTitleContent(R.string.scene_title);
        titleLayout.setRightImgSrc(R.mipmap.main_add);
        titleLayout.setRightOnclick(v -> {
            if (canEdit()) {
                editScene(null);
            }
        });
        layoutNoData = view.findViewById(R.id.layoutNoData);
        RecyclerView rvScene = view.findViewById(R.id.rvList);
        // The grid has three columns of scene tiles.
        rvScene.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rvScene.setAdapter(sceneAdapter);
        refresh();
    }

    private void refresh() {
        scenes.clear();
        scenes.addAll(SceneManager.getScenes());
        sceneAdapter.notifyDataSetChanged();
        // The empty-state layout shows only when SceneManager has no scenes.
        layoutNoData.setVisibility(scenes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Between the view's destruction and onDestroy, getView() is null; the check keeps refresh
        // from touching a dead layoutNoData.
        if ("SCENE_CHANGE".equals(message.getAction()) && getView() != null) {
            refresh();
        }
    }

    private boolean canEdit() {
        if (FamilyManager.isMaster() || FamilyManager.isAdmin()) {
            return true;
        }
        ((BaseActivity) getActivity()).showPermissionDialogAdmin();
        return false;
    }

    /**
     * null adds a scene
     */
    private void editScene(MultiScene scene) {
        Intent intent = new Intent(getContext(), EditSceneActivity.class);
        if (scene == null) {
            intent.putExtra("type", EditSceneActivity.TYPE_ADD);
        } else {
            intent.putExtra("type", EditSceneActivity.TYPE_EDIT);
            // EditSceneActivity gets the edited scene only as its name and picture extras.
            intent.putExtra("name", scene.getName());
            intent.putExtra("pic", scene.getPic());
        }
        startActivity(intent);
    }

    private void executeScene(MultiScene multiScene) {
        // Nothing is sent while SceneManager reports the scene's gateways offline. Each Scene is
        // sent separately, and a failure is printed without stopping the rest.
        if (!SceneManager.isSceneGatewayOnline(multiScene)) {
            ToastManager.showToast(R.string.gateway_offline);
            return;
        }
        for (Scene scene : multiScene.getScenes()) {
            try {
                MqttManager.executeScene(scene);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The device vibrates once after all sends were tried, whether or not any failed.
        VibrateManager.vibrateShort();
    }

    private void showSceneMenu(MultiScene multiScene) {
        new MAlertDialog.Builder(getContext())
                .setTitle(multiScene.getName())
                .setPositiveButton(R.string.edit_scene, (dialog, which) -> {
                    dialog.dismiss();
                    editScene(multiScene);
                })
                .setNegativeButton(R.string.delete_scene, (dialog, which) -> {
                    dialog.dismiss();
                    // A delete request goes out for each gateway Scene; the grid is not changed
                    // here and refreshes only through a SCENE_CHANGE event.
                    for (Scene scene : multiScene.getScenes()) {
                        try {
                            MqttManager.deleteScene(scene);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .create().show();
    }

    class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_scene, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            MultiScene scene = scenes.get(position);
            holder.ivScenePic.setImageResource(SceneManager.getScenePic(scene.getPic()));
            holder.tvSceneName.setText(scene.getName());
            // The position is stored as the tag, so the listeners set once in ViewHolder read the
            // current item even after the holder is reused for another position.
            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return scenes.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivScenePic;
            TextView tvSceneName;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivScenePic = itemView.findViewById(R.id.ivScenePic);
                tvSceneName = itemView.findViewById(R.id.tvSceneName);
                itemView.setOnClickListener(v -> executeScene(scenes.get((int) itemView.getTag())));
                itemView.setOnLongClickListener(v -> {
                    if (canEdit()) {
                        showSceneMenu(scenes.get((int) itemView.getTag()));
                    }
                    return true;
                });
            }
        }
    }
}
