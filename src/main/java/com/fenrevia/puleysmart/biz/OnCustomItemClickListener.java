/*
 * Callback for a tap or a long press on a list position.
 */
package com.fenrevia.puleysmart.biz;

public interface OnCustomItemClickListener {
    void onItemClick(int position);
    void onItemLongClick(int position);
}
