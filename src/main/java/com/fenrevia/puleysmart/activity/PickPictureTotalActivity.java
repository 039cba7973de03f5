/*
 * Works as a bridge with no screen of its own. onCreate opens the system content picker for
 * images. onActivityResult decodes the chosen picture to a Bitmap and hands it to
 * CodeUtils.analyzeBitmap, and finishWith returns the outcome.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.InputStream;

/**
 * 从相册识别二维码: lets the system picker choose a picture, decodes its QR code and returns
 * {result_type 1, result_string text} or {result_type 2, ""} to the caller's request 102.
 */
public class PickPictureTotalActivity extends BaseActivity {

    public static final int REQUEST_PICK_PICTURE = 102;

    public static void gotoActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PickPictureTotalActivity.class), REQUEST_PICK_PICTURE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Reuses 102 as its own request code for the system picker.
        startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick finishes without setResult, so the caller sees
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        Bitmap bitmap = null;
        // try-with-resources closes the stream; a failed open or decode leaves bitmap null, which
        // is still passed on to the analyser.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CodeUtils.analyzeBitmap(bitmap, new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                finishWith(CodeUtils.RESULT_SUCCESS, result);
            }

            @Override
            public void onAnalyzeFailed() {
                finishWith(CodeUtils.RESULT_FAILED, "");
            }
        });
    }

    private void finishWith(int type, String text) {
        Intent result = new Intent();
        result.putExtra(CodeUtils.RESULT_TYPE, type);
        result.putExtra(CodeUtils.RESULT_STRING, text);
        // RESULT_OK is set for both outcomes, so callers tell success from failure by the result
        // type extra.
        setResult(RESULT_OK, result);
        finish();
    }
}
