/*
 * Base for screens that show one titled list. A subclass calls setList once with a title and an
 * adapter; after that, titleLayout and rvList are set, and showEmpty can switch between the list
 * and the no-data view.
 */
package com.fenrevia.puleysmart.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

/**
 * A screen of one titled list (layout activity_list), with a text in place of the list while it
 * is empty.
 */
public class TitleListActivity extends BaseActivity {

    protected HorizontalTitleLayout titleLayout;
    protected RecyclerView rvList;
    private View layoutNoData;

    protected void setList(int titleRes, RecyclerView.Adapter adapter) {
        setContentView(R.layout.activity_list);
        titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setTitleContent(titleRes);
        layoutNoData = findViewById(R.id.layoutNoData);
        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
    }

    /**
     * Exactly one of the two views is visible after each call; calling this before setList meets
     * null views.
     */
    protected void showEmpty(boolean empty) {
        layoutNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
        rvList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
