/*
 * Hosts the QR scanning screen and returns its outcome to the caller through setResult. A
 * CaptureFragment does the camera scanning and reports through analyzeCallback. That callback
 * finishes with result_type 1 and the decoded text, or with result_type 2 and an empty string. A
 * flash toggle and a photo-library button sit beside the scanner; the library path first needs the
 * storage permission and then opens PickPictureTotalActivity. A result arriving under request code
 * 102 is relayed to the caller in the same bundle format.
 */
package com.fenrevia.puleysmart.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.widget.MAlertDialog;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

public class ZxingActivity extends BaseActivity {

    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    public static final int APPLY_READ_EXTERNAL_STORAGE = 0x111;
    private CaptureFragment captureFragment;
    /**
     * Torch state kept locally. Each tap flips it, and both the icon and the
     * CodeUtils.isLightEnable argument are chosen from it.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        captureFragment = new CaptureFragment();
        // The callback is set before the fragment is attached, so even the first decode reaches
        // this activity.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        initView();
    }


    private void initView() {
        LinearLayout flash = findViewById(R.id.linear1);
        ImageView flashview = findViewById(R.id.IV_flash);
        flash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isOpen) {
                    flashview.setBackgroundResource(R.mipmap.flash_open);
                    CodeUtils.isLightEnable(true);
                    isOpen = true;
                } else {
                    flashview.setBackgroundResource(R.mipmap.flash_close);
                    CodeUtils.isLightEnable(false);
                    isOpen = false;
                }
            }
        });
        LinearLayout photoLibrary = findViewById(R.id.linear4);
        photoLibrary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens directly when the permission is already granted. Otherwise the
                // system prompt is shown, and the outcome arrives in onRequestPermissionsResult.
                int selfPermission = ContextCompat.checkSelfPermission(ZxingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ZxingActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, APPLY_READ_EXTERNAL_STORAGE);
                } else {
                    PickPictureTotalActivity.gotoActivity(ZxingActivity.this);
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == APPLY_READ_EXTERNAL_STORAGE) {
            // An empty grantResults array counts as denied, so only an explicit grant opens the
            // picker here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PickPictureTotalActivity.gotoActivity(this);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new MAlertDialog.Builder(this)
                        .setTitle("需要获取权限")//设置对话框标题
                        .setMessage("读取相册，建议允许获取外部存储权限。")//设置显示的内容
                        .setPositiveButton("重新获取相册", new DialogInterface.OnClickListener() {//添加确定按钮

                            @Override
                            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(ZxingActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, APPLY_READ_EXTERNAL_STORAGE);
                            }

                        }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {//添加返回按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create().show();
            } else {
                // No rationale after a denial means the system prompt will not appear again. This
                // dialog therefore offers the app's system details page, where the permission can
                // be granted by hand.
                new MAlertDialog.Builder(this)
                        .setTitle("需要获取权限")//设置对话框标题
                        .setMessage("读取相册需要获取本地权限，由于设置了“不再提醒”，请手动允许获取外部存储权限。")//设置显示的内容
                        .setPositiveButton("进入“应用详情”", new DialogInterface.OnClickListener() {//添加确定按钮

                            @Override
                            public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }

                        }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {//添加返回按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create().show();

            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK with a request code other than 102 falls through to the RESULT_CANCELED case
        // and is ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == PickPictureTotalActivity.REQUEST_PICK_PICTURE) {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // Without extras there is nothing to relay; the return also skips the
                        // super call.
                        if (bundle == null) {
                            return;
                        }
                        // Only result_type 1 is relayed. The text is repacked under the same keys
                        // analyzeCallback uses, so the caller reads both paths the same way, and
                        // then this screen closes. Any other type keeps the scanner open.
                        if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                            String result = bundle.getString(CodeUtils.RESULT_STRING);
                            Bundle resultBundle = new Bundle();
                            resultBundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
                            resultBundle.putString(CodeUtils.RESULT_STRING, result);
                            Intent resultIntent = new Intent();
                            resultIntent.putExtras(resultBundle);
                            setResult(RESULT_OK, resultIntent);
                            finish();
                        }
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    /**
     * Both outcomes end the screen with RESULT_OK. Callers tell success from failure by
     * result_type: 1 comes with the decoded text, 2 with an empty string.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, result);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            bundle.putString(CodeUtils.RESULT_STRING, "");
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // The anonymous callback holds a reference to this activity, so it is detached from the
        // fragment before teardown.
        captureFragment.setAnalyzeCallback(null);
        super.onDestroy();
    }
}
