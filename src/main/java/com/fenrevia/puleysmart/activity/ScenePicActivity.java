/*
 * Shows the scene pictures in a grid through ScenePicAdapter and returns the checked index as
 * "pic" on confirm. The adapter's current check is the only state this screen keeps.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ScenePicAdapter;
import com.fenrevia.puleysmart.biz.manager.ToastManager;

/**
 * 选择情景图片; returns "pic", the index into SceneManager.PIC_ARRAY.
 */
public class ScenePicActivity extends TitleListActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScenePicAdapter adapter = new ScenePicAdapter(this);
        setList(R.string.choose_scene_pic, adapter);
        // Four pictures per row.
        rvList.setLayoutManager(new GridLayoutManager(this, 4));
        titleLayout.setRightBackText(R.string.confirm, View.VISIBLE);
        titleLayout.setRightOnclick(v -> {
            // A negative check means nothing has been picked yet: a hint is shown and the screen
            // stays open.
            if (adapter.getCurrentCheck() < 0) {
                ToastManager.showToast(R.string.choose_scene_pic_plz);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("pic", adapter.getCurrentCheck()));
            finish();
        });
    }
}
