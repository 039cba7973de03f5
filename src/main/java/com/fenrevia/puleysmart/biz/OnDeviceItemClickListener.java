/*
 * Callback for a click that carries both the clicked object and its position.
 */
package com.fenrevia.puleysmart.biz;

public interface OnDeviceItemClickListener {
    void onItemClick(Object object,int position);
}
