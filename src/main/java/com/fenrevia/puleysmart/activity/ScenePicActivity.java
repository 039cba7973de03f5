package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ScenePicAdapter;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

/**
 * 选择情景图片; returns "pic", the index into SceneManager.PIC_ARRAY.
 */
public class ScenePicActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ScenePicAdapter adapter = new ScenePicAdapter(this);
        RecyclerView rvScenePic = findViewById(R.id.rvList);
        rvScenePic.setLayoutManager(new GridLayoutManager(this, 4));
        rvScenePic.setAdapter(adapter);
        HorizontalTitleLayout titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setTitleContent(R.string.choose_scene_pic);
        titleLayout.setRightBackText(R.string.confirm, View.VISIBLE);
        titleLayout.setRightOnclick(v -> {
            if (adapter.getCurrentCheck() < 0) {
                ToastManager.showToast(R.string.choose_scene_pic_plz);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("pic", adapter.getCurrentCheck()));
            finish();
        });
    }
}
