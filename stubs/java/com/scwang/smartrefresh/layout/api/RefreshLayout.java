// Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout, which no registry serves):
// RefreshLayout, the pull-to-refresh layout as its listeners see it.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    /** Starts a refresh as a pull does; false when one is already running. */
    boolean autoRefresh();

    /** Ends the refresh and closes the header. */
    RefreshLayout finishRefresh(boolean success);
}
