package com.fenrevia.puleysmart.biz;

/**
 * Callback for a page item click carrying the object, its position and a type code.
 */
public interface OnViewPagerItemClickListener {
    void onItemClick(Object object, int position, int type);
}
