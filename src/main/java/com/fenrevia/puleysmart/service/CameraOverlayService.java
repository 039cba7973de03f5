package com.fenrevia.puleysmart.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenrevia.puleysmart.widget.CameraLayout;

/**
 * Shows a camera's live view floating over other screens. Bound by HomeFragment; the view is taken
 * off the screen when the last client unbinds.
 */
public class CameraOverlayService extends Service {

    private CameraLayout cameraLayout;

    public class Binder extends android.os.Binder {
        public CameraOverlayService getService() {
            return CameraOverlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    /**
     * @param top    the top inset of the screen, the overlay is placed below it
     * @param layout the camera view, replacing any shown before
     */
    public void startOverlay(int top, CameraLayout layout) {
        stopOverlay();
        cameraLayout = layout;
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = top;
        getWindowManager().addView(layout, params);
    }

    /**
     * Takes the camera view off the screen if it is still shown.
     */
    public void stopOverlay() {
        if (cameraLayout != null && cameraLayout.isAttachedToWindow()) {
            getWindowManager().removeView(cameraLayout);
        }
        cameraLayout = null;
    }

    // The same window manager CameraLayout.exitOverlay removes the view from
    private WindowManager getWindowManager() {
        return (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void onDestroy() {
        stopOverlay();
        super.onDestroy();
    }
}
