package com.fenrevia.puleysmart.widget;

import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenrevia.puleysmart.model.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * A floating camera view that CameraOverlayService adds to the window manager. Its owner ends it
 * with exitOverlay (off the screen) and onDestroy (camera released); a close control in the view
 * asks for both by posting FINISH_CAMERA.
 */
public abstract class CameraLayout extends FrameLayout {

    public CameraLayout(Context context) {
        super(context);
    }

    /**
     * Shows the camera with this id and connects to it.
     */
    public abstract void setCameraIdConnect(String cameraId);

    /**
     * Releases the camera.
     */
    public abstract void onDestroy();

    /**
     * Takes the view off the screen.
     */
    public void exitOverlay() {
        if (isAttachedToWindow()) {
            WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this);
        }
    }

    protected void requestClose() {
        EventBus.getDefault().post(new EventMessage("FINISH_CAMERA"));
    }
}
