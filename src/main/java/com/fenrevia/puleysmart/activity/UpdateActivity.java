/*
 * Checks for a newer app build and installs it. onCreate shows the installed version name, then
 * checkVersion sends the installed version code to the server, and a non-null answer fills in the
 * new version and shows the download button. download streams the package into the cache directory
 * on a new thread. It posts progress and the final installer launch back through runOnUiThread,
 * because views may be touched only on the UI thread.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the server for the newest app version and compares it with the installed one; a newer
 * version shows what changed and a download button: the package is downloaded with its progress
 * shown, then handed to the installer.
 */
public class UpdateActivity extends BaseActivity {

    private TextView updateState;
    private TextView updateContent;
    private Button updateDownload;
    private ProgressBar updateProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        TextView updateCurrent = findViewById(R.id.update_current);
        updateState = findViewById(R.id.update_state);
        updateContent = findViewById(R.id.update_content);
        updateDownload = findViewById(R.id.update_download);
        updateProgress = findViewById(R.id.update_progress);
        updateCurrent.setText(getString(R.string.update_current, Utils.getVerName(this)));
        checkVersion();
    }

    private void checkVersion() {
        showLoading();
        // Stays 0 if the package lookup fails, and the request is then sent with 0.
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The server answers with the newest version only when it is newer than ours.
        NetManager.checkVersion(versionCode, new BaseCallback<Update>() {
            @Override
            public void onSuccess(Update update) {
                hideLoading();
                // A null answer means there is no newer version, so only the state text changes
                // and the button stays hidden.
                if (update == null) {
                    updateState.setText(R.string.update_latest);
                    return;
                }
                updateState.setText(getString(R.string.update_new, update.getVersionName()));
                updateContent.setText(update.getContent());
                updateDownload.setVisibility(View.VISIBLE);
                // The listener captures this answer's url for the download.
                updateDownload.setOnClickListener(v -> download(update.getUrl()));
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
                // Each outcome hides the loading view before the base callback handles the error.
                hideLoading();
                super.onFail(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideLoading();
                super.onFailure(call, t);
            }
        });
    }

    /**
     * The body is read on a worker thread; the percentage goes to the progress bar.
     */
    private void download(String url) {
        // Disabled so a second tap cannot start another download into the same file; only the
        // failure path enables it again.
        updateDownload.setEnabled(false);
        updateProgress.setVisibility(View.VISIBLE);
        // A fixed name, so each download overwrites the previous package.
        File apk = new File(getCacheDir(), "update.apk");
        new Thread(() -> {
            try {
                Response<ResponseBody> response = NetManager.downloadApk(url).execute();
                // Throwing here sends a bad status or an empty body to the same catch as network
                // and file errors.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = response.body().contentLength();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        done += n;
                        // The multiplication is done in long, so large files do not overflow. For
                        // example, 4,096 of 8,192 bytes gives 409,600 / 8,192 = 50. An unknown
                        // length (total 0 or -1) shows 0 until the end.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        runOnUiThread(() -> updateProgress.setProgress(percent));
                    }
                }
                // Runs after try-with-resources has closed both streams, so the installer sees the
                // complete file.
                runOnUiThread(() -> {
                    updateProgress.setProgress(100);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The cache file is exposed through a content URI whose authority is the
                    // package name plus ".fileprovider".
                    intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
                            "application/vnd.android.package-archive");
                    // Lets the installer read the URI even though it has no access to this app's
                    // cache directory.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                });
            } catch (IOException e) {
                runOnUiThread(() -> {
                    updateDownload.setEnabled(true);
                    ToastManager.showToast(R.string.net_connect_fail);
                });
            }
        }).start();
    }
}
