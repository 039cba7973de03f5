/*
 * First step of adding a gateway. The id is either typed or filled in from a scanned QR code
 * parsed as JSON. The title button sends the trimmed id to AddGatewayActivity, and this screen
 * closes when that step returns RESULT_OK. Two request codes tell the scanner's result apart from
 * the add flow's result.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import org.json.JSONObject;

/**
 * 添加网关, step 1: the gateway id, typed from its label or read from its QR code
 * ({"type":"gw","uuid":...}); the title button goes on to AddGatewayActivity.
 */
public class ScanGatewayActivity extends BaseActivity {

    private static final int REQUEST_SCAN = 1;
    private static final int REQUEST_ADD = 2;

    private EditText etGatewayId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_gateway);
        etGatewayId = findViewById(R.id.etGatewayId);
        findViewById(R.id.btnScan).setOnClickListener(v -> startActivityForResult(ZxingActivity.class, REQUEST_SCAN));
        HorizontalTitleLayout titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setRightOnclick(v -> {
            String uuid = etGatewayId.getText().toString().trim();
            if (TextUtils.isEmpty(uuid)) {
                ToastManager.showToast(R.string.gateway_id_empty);
                return;
            }
            startActivityForResult(new Intent(this, AddGatewayActivity.class).putExtra("uuid", uuid), REQUEST_ADD);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A completed add also closes this step, so Back does not lead back to it.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_SCAN && data != null && data.getIntExtra("result_type", 2) == 1) {
            try {
                // A parse error or a missing "uuid" (getString throws) is caught and falls through
                // to the not-a-gateway toast.
                JSONObject code = new JSONObject(data.getStringExtra("result_string"));
                // The method returns only when the type is "gw"; any other type also reaches the
                // toast below.
                if ("gw".equals(code.optString("type"))) {
                    etGatewayId.setText(code.getString("uuid"));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ToastManager.showToast(R.string.not_gateway_qr_code);
        } else if (requestCode == REQUEST_SCAN && data != null) {
            ToastManager.showToast(R.string.fail_scan_qr_code);
        }
    }
}
