/*
 * Lists the family's cameras; a tap opens the camera's management screen.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ChooseCameraAdapter;
import com.fenrevia.puleysmart.biz.manager.CameraManager;

/**
 * The adapter gets CameraManager's own camera list, so renames and deletions made elsewhere show
 * up after notifyDataSetChanged.
 */
public class CameraManageListActivity extends BaseActivity {

    private ChooseCameraAdapter adapter;
    private TextView camera_manage_empty;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_manage_list);
        RecyclerView camera_manage_list = findViewById(R.id.camera_manage_list);
        camera_manage_empty = findViewById(R.id.camera_manage_empty);
        adapter = new ChooseCameraAdapter(this, CameraManager.getCameras());
        adapter.setOnItemClickListener(position -> {
            // Passes the tapped camera to the detail screen through CameraManager. The position
            // indexes the same list the adapter shows.
            CameraManager.setCurrentManageCamera(CameraManager.getCameras().get(position));
            CameraManageDetailActivity.startIntent(this);
        });
        camera_manage_list.setLayoutManager(new LinearLayoutManager(this));
        camera_manage_list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The detail screen may have renamed or deleted a camera
        adapter.notifyDataSetChanged();
        // Recomputed on every resume, so the empty label appears once the last camera has been
        // deleted.
        camera_manage_empty.setVisibility(CameraManager.getCameras().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, CameraManageListActivity.class));
    }
}
