/*
 * Callback for a click that reports only the clicked object, with no position.
 */
package com.fenrevia.puleysmart.biz;

public interface OnItemObjectClickListener {
    void onItemObjectClick(Object object);
}
