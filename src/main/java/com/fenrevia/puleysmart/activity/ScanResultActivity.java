package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;

/**
 * 扫码结果: the text of a QR code that is neither a gateway nor a device (extra "result").
 */
public class ScanResultActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        TextView tvResult = findViewById(R.id.tvResult);
        tvResult.setText(getIntent().getStringExtra("result"));
    }
}
