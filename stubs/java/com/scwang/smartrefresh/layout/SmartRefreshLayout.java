// Stand-in for the SmartRefreshLayout library: SmartRefreshLayout, a small working replacement. Its content (the
// child from the layout) follows a downward pull while the content is scrolled to its top; let go past the header's
// height, the header shows a spinner and the refresh listener is called; finishRefresh closes the header again.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final ProgressBar header;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new ProgressBar(context);
        header.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(headerHeight / 2, headerHeight / 2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = headerHeight / 4;
        addView(header, lp);
    }

    /** The view that is pulled: the last child from the layout. */
    private View content() {
        int n = getChildCount();
        View last = n > 0 ? getChildAt(n - 1) : null;
        return last == header ? null : last;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        // Only the refresh half is kept here, so onLoadMore is never called, whereas the library's
        // setOnRefreshLoadMoreListener also sets the listener as the load-more listener and turns
        // loading more on.
        refreshListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (refreshing) return false;
        startRefresh();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // success is ignored in this stub, and the header closes at once; the library passes it to
        // the header, which shows a finished or failed state before closing.
        refreshing = false;
        moveContent(0);
        return this;
    }

    private void startRefresh() {
        refreshing = true;
        moveContent(headerHeight);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void moveContent(float offset) {
        View content = content();
        if (content != null) content.setTranslationY(offset);
        header.setVisibility(offset > 0 ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (refreshing || content == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && !content.canScrollVertically(-1)) dragging = true;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the finger's way, as a spring would give.
                moveContent(Math.max(0, (ev.getY() - downY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) / 2 >= headerHeight) {
                    startRefresh();
                } else {
                    moveContent(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
