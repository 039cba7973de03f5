/*
 * Callback for a click that reports only the clicked position.
 */
package com.fenrevia.puleysmart.biz;

public interface OnItemClickListener {
    void onItemClick(int position);
}
