/*
 * Lists the current family's lock records and shows the whole record when one is tapped. onCreate
 * builds the adapter over the records list, registers the tap dialog, hands the adapter to the
 * list screen, then requests the records from the server. Each returned element is turned into a
 * LockRecord and appended, after which the adapter is refreshed and the empty view toggled. With
 * no current family nothing is requested and the list stays empty.
 */
package com.fenrevia.puleysmart.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.adapter.LockRecordAdapter;
import com.fenrevia.puleysmart.biz.LoadingCallback;
import com.fenrevia.puleysmart.biz.Utils;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.NetManager;
import com.fenrevia.puleysmart.model.LockRecord;
import com.fenrevia.puleysmart.widget.MAlertDialog;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 门锁开门记录 of the current family, newest first; a tap shows the whole record.
 */
public class DoorRecordActivity extends TitleListActivity {

    /**
     * The adapter is built over this same list instance, so records are appended to it in place
     * and never replaced by a new list.
     */
    private List<LockRecord> records = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockRecordAdapter adapter = new LockRecordAdapter(this, records);
        // The adapter hands back a plain Object, so the cast to LockRecord relies on the adapter
        // only holding entries from records.
        adapter.setOnItemObjectClickListener(object -> {
            LockRecord record = (LockRecord) object;
            new MAlertDialog.Builder(this).setTitle(record.getLockName())
                    .setMessage(record.getName() + " " + record.getMode() + "\n" + record.getTime())
                    .setPositiveButton(R.string.confirm, (dialog, which) -> dialog.dismiss())
                    .create().show();
        });
        setList(R.string.door_record, adapter);
        if (FamilyManager.getCurrentFamily() == null) {
            return;
        }
        NetManager.getLockRecord(FamilyManager.getCurrentFamily().getId() + "", new LoadingCallback<JsonArray>(this) {
            @Override
            public void onData(JsonArray data) {
                // The null check sits in the loop condition, so a null response runs no iterations
                // and still reaches the empty-view update below.
                for (int i = 0; data != null && i < data.size(); i++) {
                    try {
                        // Each element is turned back into text and parsed with org.json because
                        // Utils.getDoorByRecord takes a JSONObject. A null result or an exception
                        // skips only that element, and the loop goes on with the next one.
                        LockRecord record = Utils.getDoorByRecord(new JSONObject(data.get(i).toString()), DoorRecordActivity.this);
                        if (record != null) {
                            records.add(record);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                adapter.notifyDataSetChanged();
                // Called after every response, so an empty or fully skipped response shows the
                // empty view.
                showEmpty(records.isEmpty());
            }
        });
    }
}
