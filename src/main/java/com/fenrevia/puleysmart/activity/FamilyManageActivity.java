/*
 * Lists the user's families from the shared FamilyManager.getFamilyList() and routes to adding a
 * family or managing one. The adapter and listeners are rebuilt in onResume, not onCreate. Because
 * of this, a family that another screen adds to or removes from that shared list shows up when the
 * user returns here. Tapping a row stores that family as FamilyManager's managed family before
 * opening the detail screen, which reads it from there.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.FamilyManageAdapter;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;

public class FamilyManageActivity extends BaseActivity {

    private FamilyManageAdapter adapter;

    private RecyclerView family_list;

    private TextView family_add;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_manage);
        initView();
    }

    public void initView() {
        family_list = findViewById(R.id.family_list);
        family_add = findViewById(R.id.family_add);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initData must run before initListener because the listener is attached to the adapter
        // that initData creates.
        initData();
        initListener();

    }

    public void initData() {

        adapter = new FamilyManageAdapter(this, FamilyManager.getFamilyList());
        LinearLayoutManager layout = new LinearLayoutManager(this);
        family_list.setLayoutManager(layout);
        family_list.setAdapter(adapter);
    }

    public void initListener() {

        family_add.setOnClickListener(v -> FamilyManageAddActivity.startIntent(this));
        adapter.setItemClickListener(position -> {

            // The position indexes the same shared list the adapter was built from, so row and
            // family match.
            FamilyManager.setManageFamily(FamilyManager.getFamilyList().get(position));
            FamilyManageDetailActivity.startIntent(this);
        });
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, FamilyManageActivity.class);
        context.startActivity(intent);
    }
}
