/*
 * Lists the user's families with their unread counts and refetches them on every onResume. Counts
 * therefore change after the user comes back from AlertActivity. families and the adapter's rows
 * are filled together, so a tapped row's position picks the matching family.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.TwoLineAdapter;
import com.fenrevia.puleysmart.biz.LoadingCallback;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.biz.manager.UserManager;
import com.fenrevia.puleysmart.model.AlertFamily;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警消息: the user's families with their unread alert counts; a tap opens that family's alerts.
 * Returns RESULT_OK, so the caller counts the unread alerts again.
 */
public class AlertFamilyActivity extends TitleListActivity {

    private List<AlertFamily> families = new ArrayList<>();
    private TwoLineAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result is set up front, so the caller gets RESULT_OK however the user leaves,
        // including with back.
        setResult(RESULT_OK);
        adapter = new TwoLineAdapter(this, position -> AlertActivity.start(this, families.get(position).getFamilyId()));
        setList(R.string.alert_message, adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetManager.getAlertFamily(UserManager.getCurrentUserId(), new LoadingCallback<List<AlertFamily>>(this) {
            @Override
            public void onData(List<AlertFamily> data) {
                // Without clearing, each resume would append the families again, and tap positions
                // would point at stale entries.
                families.clear();
                List<String[]> rows = new ArrayList<>();
                for (int i = 0; data != null && i < data.size(); i++) {
                    // families.get(i) and row i describe the same family; the click handler
                    // depends on that.
                    families.add(data.get(i));
                    rows.add(new String[]{data.get(i).getFamilyName(), getString(R.string.unread_alert_count, data.get(i).getCount())});
                }
                adapter.setData(rows);
                showEmpty(rows.isEmpty());
            }
        });
    }
}
