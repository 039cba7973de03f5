/*
 * Shows the about screen and fills its version text by formatting the about_version string
 * resource with the version name Utils.getVerName returns for this context.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.Utils;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView aboutVersion = findViewById(R.id.about_version);
        aboutVersion.setText(getString(R.string.about_version, Utils.getVerName(this)));
    }
}
