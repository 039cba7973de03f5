/*
 * Lets the user pick a gateway for a new linkage and checks that one is chosen and online. It then
 * opens AddLinkageActivity with the linkage type and the gateway uuid, and waits for a result. A
 * successful result closes this screen too, so the flow returns to the screen that opened it.
 */
package com.fenrevia.puleysmart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.ChooseAdapter;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.Gateway;
import com.fenrevia.puleysmart.widget.MAlertDialog;

public class LinkageGatewayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values sent under the "type" extra, both into this activity and on to AddLinkageActivity.
     */
    public static final int TYPE_DEV = 1;
    public static final int TYPE_SCENE = 2;

    private int type;

    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvGatewayName;
    private ConstraintLayout layoutChoose;

    private Gateway gateway;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linkage_gateway);

        // Falls back to a device linkage when the caller sent no type.
        type = getIntent().getIntExtra("type", TYPE_DEV);

        initUI();

    }

    private void initUI() {
        tvConfirm = findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(this);

        tvCancel = findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);

        tvGatewayName = findViewById(R.id.tvGatewayName);
        layoutChoose = findViewById(R.id.layoutChoose);
        layoutChoose.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                finish();
                break;
            case R.id.tvConfirm:
                // Checked in order: no gateway chosen, then gateway offline (online == 0). Either
                // case shows a toast and stays on this screen.
                if (gateway == null) {
                    ToastManager.showToast(R.string.not_choose_gateway);
                    return;
                }
                if (gateway.getOnline() == 0) {
                    ToastManager.showToast(R.string.gateway_offline);
                    return;
                }
                addLinkage(type, gateway.getUuid());
                break;
            case R.id.layoutChoose:
                // The callback casts the chosen object to Gateway, keeps it for the confirm step
                // and shows its name.
                MAlertDialog.getChooseDialog(Gravity.TOP, ChooseAdapter.TYPE_GATEWAY,
                        object -> {
                            gateway = (Gateway) object;
                            tvGatewayName.setText(gateway.getName());
                        });
                break;
        }
    }

    private void addLinkage(int type, String uuid) {
        Intent intent = new Intent(this, AddLinkageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("uuid", uuid);
        startActivityForResult(intent, 0);
    }

    /**
     * Only one request is ever started here, so the request code is not checked. RESULT_OK closes
     * this chooser; any other result leaves it open so another gateway can be chosen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
