/*
 * Loads one family's alerts once, in onCreate, and shows each as two lines. The first line is the
 * alert's name followed by the text for its type, from AlertManager. The second line is its time,
 * formatted by Utils.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.TwoLineAdapter;
import com.fenrevia.puleysmart.biz.LoadingCallback;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.AlertManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.model.Alert;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警记录 of one family (extra "familyId"); reading them marks them read on the server.
 */
public class AlertActivity extends TitleListActivity {

    public static void start(Context context, int familyId) {
        Intent starter = new Intent(context, AlertActivity.class);
        starter.putExtra("familyId", familyId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click handler is empty, so tapping a row does nothing.
        TwoLineAdapter adapter = new TwoLineAdapter(this, position -> {
        });
        setList(R.string.alert_message, adapter);
        // The family id is sent as a string. A missing extra defaults to 0 and is sent as "0".
        NetManager.getAlert(getIntent().getIntExtra("familyId", 0) + "", new LoadingCallback<List<Alert>>(this) {
            @Override
            public void onData(List<Alert> alerts) {
                List<String[]> rows = new ArrayList<>();
                // A null list is treated like an empty one: no rows are added and the empty view
                // is shown.
                for (int i = 0; alerts != null && i < alerts.size(); i++) {
                    Alert alert = alerts.get(i);
                    rows.add(new String[]{alert.getName() + " " + getString(AlertManager.getDescResIdByType(alert.getType())),
                            Utils.getTime(alert.getTime())});
                }
                adapter.setData(rows);
                showEmpty(rows.isEmpty());
            }
        });
    }
}
