/*
 * Shows a list row as content with a menu strip parked past its right edge, and reveals that strip
 * by scrolling the row's own contents left. onMeasure and onLayout place the children side by
 * side. open, close and drag only change scrollX, which is clamped to 0 through getMenuWidth, and
 * isOpen reads it back. OnSwipeItemTouchListener, attached to the RecyclerView, decides on
 * ACTION_DOWN and ACTION_MOVE whether to take over a gesture, then moves the row under the finger
 * and snaps it on release. It keeps the one open row in openItem, so a touch anywhere but that
 * row's menu shuts it first.
 */
package com.fenrevia.puleysmart.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children form a menu laid out to
 * the right of it. Swiping the row left reveals the menu; OnSwipeItemTouchListener, added to the
 * RecyclerView, does the swiping and keeps at most one row open.
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child sets the row's height, and the menu children are then forced to that
        // exact height so the strip lines up with the content.
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? content.getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int height = content.getMeasuredHeight();
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            // A menu child is measured against an unspecified parent width, so a WRAP_CONTENT menu
            // takes its natural width and a fixed width in its layout params is used as given.
            int menuWidth = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width);
            menu.measure(menuWidth, exactHeight);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The content always fills the row's own width, so every menu starts at or past the
            // right edge and shows only by scrolling; e.g. a row 1080 wide with menus 200 and 150
            // wide puts them at x 1080 and 1280.
            int w = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(x, 0, x + w, b - t);
            x += w;
        }
    }

    /**
     * Total width of the visible menu children.
     */
    public int getMenuWidth() {
        // Sums measured widths, so it is meaningful only after a measure pass; GONE menus are
        // skipped here as in onLayout, keeping the scroll limit equal to the laid-out strip.
        int w = 0;
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                w += getChildAt(i).getMeasuredWidth();
            }
        }
        return w;
    }

    public boolean isOpen() {
        // Any scroll past zero counts, so a row left partly dragged is reported open.
        return getScrollX() > 0;
    }

    public void open() {
        scrollTo(getMenuWidth(), 0);
    }

    public void close() {
        scrollTo(0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Shutting on detach means a row attached again later starts with its content in place.
        close();
    }

    private void drag(int dx) {
        // Clamps the new scroll to 0 through the menu width; e.g. with a 200-wide menu at scroll
        // 150, dx 80 gives 200 and dx -200 gives 0.
        scrollTo(Math.max(0, Math.min(getMenuWidth(), getScrollX() + dx)), 0);
    }

    /**
     * Drives the SwipeItemLayout rows of a RecyclerView: a horizontal drag moves the row under the
     * finger, a release snaps it open or shut, and a touch anywhere but the open row's menu shuts
     * the open row.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        /**
         * The row left open by the last release; it is cleared whenever a touch or a menu tap
         * shuts it.
         */
        private SwipeItemLayout openItem;
        private SwipeItemLayout touchItem;
        private float downX;
        private float downY;
        private float lastX;
        private boolean dragging;
        // Set when a touch only shut the open row; the rest of that gesture is swallowed.
        private boolean swallow;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = e.getX();
                    downY = e.getY();
                    dragging = false;
                    swallow = false;
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    touchItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    if (openItem != null && openItem.isOpen()) {
                        boolean onMenu = touchItem == openItem
                                && e.getX() >= openItem.getRight() - openItem.getMenuWidth();
                        if (!onMenu) {
                            openItem.close();
                            openItem = null;
                            swallow = true;
                            // Intercepting on the down takes the whole gesture, so children see no
                            // click, and swallow makes onTouchEvent ignore the rest of it.
                            return true;
                        }
                    }
                    return false;
                case MotionEvent.ACTION_UP:
                    // A tap on the open row's menu: shut the row once the tap has been handled.
                    if (openItem != null && touchItem == openItem) {
                        final SwipeItemLayout item = openItem;
                        // Posting defers the close until after this event is dispatched, so the
                        // menu child still gets its click on a visible menu.
                        item.post(item::close);
                        openItem = null;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (touchItem != null && !dragging) {
                        float dx = e.getX() - downX;
                        float dy = e.getY() - downY;
                        // A drag starts only once horizontal travel passes the system touch slop
                        // and exceeds vertical travel, leaving vertical scrolls to the
                        // RecyclerView.
                        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                            dragging = true;
                            // Resetting lastX here keeps the row from jumping by the slop distance
                            // on the first drag step.
                            lastX = e.getX();
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            return true;
                        }
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (swallow) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (dragging && touchItem != null) {
                        // A finger moving left makes lastX minus x positive, which scrolls the
                        // content left and uncovers more menu.
                        touchItem.drag((int) (lastX - e.getX()));
                        lastX = e.getX();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging && touchItem != null) {
                        // Snaps at the halfway mark; with a 200-wide menu a scroll of 101 opens
                        // and 100 shuts. A cancel is handled like a release, so the row never
                        // stays halfway.
                        if (touchItem.getScrollX() > touchItem.getMenuWidth() / 2) {
                            touchItem.open();
                            openItem = touchItem;
                        } else {
                            touchItem.close();
                        }
                    }
                    dragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
