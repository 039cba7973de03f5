// Stand-in for the SmartRefreshLayout library: told when the user asked for more (the stand-in has no load-more
// gesture, so it is never told).
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
