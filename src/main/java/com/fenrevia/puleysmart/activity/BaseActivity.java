/*
 * Base class of the screens. Between its onCreate and onDestroy the activity sits in
 * ActivityManager's shared list. onDestroy also unregisters EventBus and dismisses the loading
 * dialog, so subclasses only opt in. Permission requests store one listener, and both the
 * immediate answers and the later system results are reported to it.
 */
package com.fenrevia.puleysmart.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.OnPermissionListener;
import com.fenrevia.puleysmart.biz.manager.ActivityManager;
import com.fenrevia.puleysmart.widget.MAlertDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every screen: registers itself with ActivityManager, shows the loading dialog, registers
 * EventBus on request and asks for permissions.
 */
public class BaseActivity extends FragmentActivity {

    private static final int REQUEST_PERMISSION = 100;

    private ProgressDialog loadingDialog;
    private OnPermissionListener permissionListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removed again in onDestroy, so the shared list holds only screens that have not been
        // destroyed.
        ActivityManager.getActivities().add(this);
    }

    /**
     * Subclasses call this after super.onCreate; onDestroy unregisters.
     */
    public void setRegisterEventBus(boolean registerEventBus) {
        // The isRegistered guard makes a repeated call harmless. Passing false does nothing; it
        // never unregisters.
        if (registerEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The dialog is dismissed before destruction so it does not outlive the activity's window.
        hideLoading();
        ActivityManager.getActivities().remove(this);
        super.onDestroy();
    }

    public void showLoading() {
        // The dialog is created once and reused. It is not cancelable, so only hideLoading() or
        // onDestroy closes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // Showing a dialog while the activity is finishing could fail because its window is going
        // away, so it is skipped.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Tells a member that only the family's master or an admin may do this.
     */
    public void showPermissionDialogAdmin() {
        MAlertDialog.baseShowMessageDialog(R.string.remind_msg, R.string.permission_admin_only, this);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(this, cls), requestCode);
    }

    /**
     * Reports each permission to the listener: at once when already granted, else after the
     * system dialog.
     */
    public void requestPermission(OnPermissionListener listener, String... permissions) {
        // Only one listener is kept. A second call before the system answers replaces it, and
        // pending results then go to the new listener.
        permissionListener = listener;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                listener.onPermission(permission, true);
            } else {
                // Each missing permission gets its own system request, all with the same code. Two
                // missing permissions mean two requests and two later callbacks.
                ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to super, for example requests made by fragments.
        if (requestCode == REQUEST_PERMISSION && permissionListener != null) {
            for (int i = 0; i < permissions.length; i++) {
                // grantResults[i] belongs to permissions[i]. If the system returns empty arrays,
                // the listener hears nothing.
                permissionListener.onPermission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }
}
