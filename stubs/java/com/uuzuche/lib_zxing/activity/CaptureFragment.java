// Stand-in for the lib_zxing QR library: CaptureFragment, a small working replacement. It shows the back camera's
// preview and decodes its frames with the served ZXing core, one frame at a time on a worker thread, until a code
// is found; the text then goes to the AnalyzeCallback (with no picture) on the main thread.
package com.uuzuche.lib_zxing.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureFragment";

    /** The open camera, for CodeUtils.isLightEnable. */
    static volatile Camera camera;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CodeUtils.AnalyzeCallback analyzeCallback;
    private SurfaceHolder holder;
    private ExecutorService decoder;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(inflater.getContext());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        decoder = Executors.newSingleThreadExecutor();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "no camera", e);
            return;
        }
        if (camera == null) return;
        camera.setDisplayOrientation(90);
        camera.setOneShotPreviewCallback(this);
        if (holder != null) startPreview();
    }

    @Override
    public void onPause() {
        Camera c = camera;
        camera = null;
        if (c != null) {
            c.setOneShotPreviewCallback(null);
            c.stopPreview();
            c.release();
        }
        if (decoder != null) decoder.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    /** One NV21 frame: its luma is decoded on the worker; without a code the next frame is asked for. */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera c) {
        if (c == null || c != camera || decoder == null || decoder.isShutdown()) return;
        final Camera.Size size = c.getParameters().getPreviewSize();
        final int width = size.width, height = size.height;
        decoder.execute(() -> {
            String text = data != null && data.length >= width * height
                    ? CodeUtils.decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false), false)
                    : null;
            handler.post(() -> {
                if (c != camera) return;
                if (text == null) {
                    c.setOneShotPreviewCallback(this);
                } else if (analyzeCallback != null) {
                    analyzeCallback.onAnalyzeSuccess(null, text);
                }
            });
        });
    }
}
