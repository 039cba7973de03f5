/*
 * Callback reporting whether a single named permission was granted.
 */
package com.fenrevia.puleysmart.biz;

public interface OnPermissionListener {
    void onPermission(String permission,boolean isPermission);
}
