package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.BaseCallback;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.model.BaseResult;
import com.fenrevia.puleysmart.model.Update;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks the server for the newest app version and compares it with the installed one; a newer
 * version shows what changed and a download button that opens its url.
 */
public class UpdateActivity extends BaseActivity {

    private TextView updateState;
    private TextView updateContent;
    private Button updateDownload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        TextView updateCurrent = findViewById(R.id.update_current);
        updateState = findViewById(R.id.update_state);
        updateContent = findViewById(R.id.update_content);
        updateDownload = findViewById(R.id.update_download);
        updateCurrent.setText(getString(R.string.update_current, Utils.getVerName(this)));
        checkVersion();
    }

    private void checkVersion() {
        showLoading();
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
                if (update == null) {
                    updateState.setText(R.string.update_latest);
                    return;
                }
                updateState.setText(getString(R.string.update_new, update.getVersionName()));
                updateContent.setText(update.getContent());
                updateDownload.setVisibility(View.VISIBLE);
                updateDownload.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrl()))));
            }

            @Override
            public void onFail(Call<BaseResult> call, Response<BaseResult> response) {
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
}
