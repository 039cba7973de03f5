/*
 * Callback receiving a batch of permission names with an int array of grant results.
 */
package com.fenrevia.puleysmart.biz;

public interface OnPermissionsListener {
    void onPermissions(String[] permissions,int[] grantResults);
}
