/*
 * Searches the local network for cameras with HiSearchSDK, lists each uid once and hands the
 * chosen uid on. The "type" extra picks what a tap does: 1 (the default) returns the uid to the
 * caller with result code 8001 and closes the screen; 0, set by startIntent, opens
 * AddHxCameraNetActivity for that uid. Pull-to-refresh runs the search again, and onDestroy stops
 * the SDK.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.velrevia.tools.HiSearchSDK;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.HxWifiListAdapter;
import com.fenrevia.puleysmart.biz.manager.ActivityManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class AddHxCameraWifiListActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Joins the camera-wave group used to close the add-camera screens together.
        ActivityManager.addCameraWaveActivity(this);
        setContentView(R.layout.activity_hx_add_camera_wifi_list);
        getIntentData();
        initView();
        initData();
        initListener();
    }

    private HiSearchSDK searchSDK;
    private RefreshLayout mRefreshLayout;
    private HxWifiListAdapter adapter;
    private RecyclerView camera_list;
    private List<HiSearchSDK.HiSearchResult> list = new ArrayList<>();

    /**
     * Stays 1 unless the intent carries "type"; startIntent here always sends 0.
     */
    private int type = 1;

    public void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        camera_list = findViewById(R.id.camera_list);
        adapter = new HxWifiListAdapter(list, this);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        camera_list.setLayoutManager(llm);
        camera_list.setAdapter(adapter);
    }

    public void initData() {
        searchSDK = new HiSearchSDK(hiTcpSearchResult -> {
            // The first result ends the refresh indicator started by a pull.
            mRefreshLayout.finishRefresh(true);
            String snStr = hiTcpSearchResult.uid;
            if (!TextUtils.isEmpty(snStr.substring(0, 4))) {
                boolean isHave = false;
                // Linear scan by uid, so a camera reported twice, or found again by a later
                // search, is added only once and keeps its first entry.
                for (HiSearchSDK.HiSearchResult result : list) {
                    if (result.uid.equals(hiTcpSearchResult.uid)) {
                        isHave = true;
                    }
                }
                if (!isHave) {
                    list.add(hiTcpSearchResult);
                    // Refreshes the whole list after each new camera.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        searchSDK.search2();
    }

    public void initListener() {
        adapter.setItemClickListener(pos -> {
            String uid = list.get(pos).uid;
            if (type == 1) {
                Intent i = new Intent();
                i.putExtra("uid", uid);
                // The caller gets the chosen uid under "uid" with result code 8001.
                setResult(8001, i);
                finish();
            } else {
                AddHxCameraNetActivity.startIntent(this, uid);
            }
        });
        // The list is not cleared, so cameras found earlier stay and repeats are skipped by the
        // uid check.
        mRefreshLayout.setOnRefreshListener(refreshlayout -> searchSDK.search2());
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, AddHxCameraWifiListActivity.class);
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    public void getIntentData() {
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the search so results stop arriving after the screen is gone.
        searchSDK.stop();
    }

}
