/*
 * Shows a fixed-width popup list under an anchor view and dims the rest of the activity window
 * while it is up. The constructor builds the RecyclerView, TRMenuAdapter and PopupWindow once. The
 * chained setters either pass straight to the adapter or set flags that showAsDropDown reads when
 * it shows, so those flags must be set before showing. The dismiss listener restores full window
 * opacity however the popup goes away.
 */
package com.fenrevia.puleysmart.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.TRMenuAdapter;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.model.MenuItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under an anchor view, listing MenuItemModel rows through TRMenuAdapter. Set it
 * up with the chained calls, then showAsDropDown; a tap reports the row's position and closes it.
 */
public class TopRightMenu {

    public interface OnMenuItemModelClickListener {
        void onMenuItemModelClick(int position);
    }

    private Activity activity;
    private PopupWindow popupWindow;
    private TRMenuAdapter adapter;
    /**
     * The adapter is given this same list; later additions are appended to it and handed back
     * through setData.
     */
    private List<MenuItemModel> menuItemList = new ArrayList<>();
    private boolean dimBackground = true;
    private boolean needAnimationStyle = true;
    private int animationStyle = R.style.TRM_ANIM_STYLE;

    public TopRightMenu(Activity activity) {
        this.activity = activity;
        RecyclerView list = (RecyclerView) LayoutInflater.from(activity).inflate(R.layout.widget_top_right_menu, null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new TRMenuAdapter(activity, this, menuItemList, true);
        list.setAdapter(adapter);
        // 160 dp wide, as tall as its content, and focusable.
        popupWindow = new PopupWindow(list, Utils.dip2px(activity, 160), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // Runs on every dismissal, from an outside tap or from dismiss, so the dimming is always
        // undone.
        popupWindow.setOnDismissListener(() -> setBackgroundAlpha(1f));
    }

    public TopRightMenu showIcon(boolean show) {
        adapter.setShowIcon(show);
        return this;
    }

    public TopRightMenu dimBackground(boolean dim) {
        this.dimBackground = dim;
        return this;
    }

    public TopRightMenu needAnimationStyle(boolean need) {
        this.needAnimationStyle = need;
        return this;
    }

    public TopRightMenu setAnimationStyle(int style) {
        this.animationStyle = style;
        return this;
    }

    public TopRightMenu addMenuList(List<MenuItemModel> items) {
        // Appends rather than replaces, so passing the same items twice shows each row twice.
        menuItemList.addAll(items);
        adapter.setData(menuItemList);
        return this;
    }

    /**
     * Draws a divider under every row but the last.
     */
    public TopRightMenu setItemDecoration() {
        adapter.setItemDecoration(true);
        return this;
    }

    public TopRightMenu setOnMenuItemClickListener(OnMenuItemModelClickListener listener) {
        adapter.setOnMenuItemModelClickListener(listener);
        return this;
    }

    public TopRightMenu showAsDropDown(View anchor, int xoff, int yoff) {
        // A call while the popup is showing does nothing, so animation and dimming are applied
        // once per showing.
        if (!popupWindow.isShowing()) {
            // Style 0 shows the popup without a window animation.
            popupWindow.setAnimationStyle(needAnimationStyle ? animationStyle : 0);
            popupWindow.showAsDropDown(anchor, xoff, yoff);
            if (dimBackground) {
                setBackgroundAlpha(0.75f);
            }
        }
        return this;
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The alpha applies to the whole activity window: 0.75 while the menu is shown, 1 after it
        // is dismissed.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
