/*
 * Wraps Glide so callers can load an image from a URL, file, resource id or Bitmap into an
 * ImageView with one static call. Each overload starts its own request, tied to the given context.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenrevia.puleysmart.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Glide图片管理类
 */
public class GlideImgManager {

    /**
     * The placeholder shows while the image loads, and the error image shows if the load fails.
     */
    public static void loadImage(Context context, final String url, int errorImg, int placeholderImg, ImageView iv) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholderImg)
                .error(errorImg)
                .into(iv);
    }

    public static void loadImage(Context context, File file, ImageView iv) {
        Glide.with(context)
                .load(file)
                .into(iv);
    }

    /**
     * Resource images are sized to 400 by 300 pixels instead of the view's own size.
     */
    public static void loadImage(Context context, int resourceId, ImageView iv) {
        Glide.with(context)
                .load(resourceId)
                .override(400, 300)
                .into(iv);
    }

    public static void loadImage(Context context, String url, CircleImageView iv) {
        Glide.with(context).load(url).into(iv);
    }

    public static void loadImage(Context context, String url, ImageView iv) {
        Glide.with(context)
                .load(url)
                .into(iv);
    }

    /**
     * The bitmap is encoded to PNG bytes in memory, and Glide loads from that byte array. PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    public static void loadImage(Context context, Bitmap bitmap, ImageView iv) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();
        Glide.with(context)
                .load(bytes)
                .into(iv);
    }
}
