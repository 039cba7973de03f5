/*
 * Confirms adding the gateway whose uuid came in the intent. The title bar's right button checks
 * the typed name and that a current family exists, then calls NetManager.addGateway with the
 * family id; on onData it toasts, posts GET_GATEWAY, sets RESULT_OK and closes.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.LoadingCallback;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.AddGatewayResult;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加网关 (extra "uuid") to the current family under the name the user gives; then the home screen
 * loads the gateways again. Returns RESULT_OK once added.
 */
public class AddGatewayActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_gateway);
        // The uuid is shown and sent as received, including null when the extra is missing.
        String uuid = getIntent().getStringExtra("uuid");
        TextView tvGatewayId = findViewById(R.id.tvGatewayId);
        tvGatewayId.setText(uuid);
        EditText etGatewayName = findViewById(R.id.etGatewayName);
        HorizontalTitleLayout titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setRightOnclick(v -> {
            // Trimmed, so a name of only spaces counts as empty.
            String name = etGatewayName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastManager.showToast(R.string.name_empty);
                return;
            }
            // The family id for the request comes from the current family, so one must exist.
            if (FamilyManager.getCurrentFamily() == null) {
                ToastManager.showToast(R.string.add_family_first);
                return;
            }
            // The id becomes a string by concatenation, for example 12 becomes "12".
            NetManager.addGateway(FamilyManager.getCurrentFamily().getId() + "", uuid, name, new LoadingCallback<AddGatewayResult>(this) {
                @Override
                public void onData(AddGatewayResult result) {
                    ToastManager.showToast(R.string.add_gateway_success);
                    // The event carries only its action name, so subscribers load the gateways
                    // themselves.
                    EventBus.getDefault().post(new EventMessage("GET_GATEWAY"));
                    setResult(RESULT_OK);
                    finish();
                }
            });
        });
    }
}
