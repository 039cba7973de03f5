/*
 * Collects one new room name and hands it back to the caller. The taken names from the intent are
 * used twice: RoomManager removes them from the preset list that is shown below the field, and
 * save() rejects them. Tapping a suggestion only fills the field. The screen returns a result only
 * when the title bar's right action passes both of save()'s checks.
 */
package com.fenrevia.puleysmart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.ToastManager;
import com.fenrevia.puleysmart.model.RoomAdd;
import com.fenrevia.puleysmart.widget.CustomEditText;
import com.fenrevia.puleysmart.widget.HorizontalTitleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for one new room name. The names already taken come in the "roomNames" extra; the preset
 * names not yet taken are offered below the field. Save returns the name as "roomName" with result
 * code 9001.
 */
public class AddRoomActivity extends BaseActivity {

    public static final int RESULT_ROOM = 9001;

    private CustomEditText roomNameEdt;
    private ArrayList<String> roomNames;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_room);
        roomNames = getIntent().getStringArrayListExtra("roomNames");
        // A missing extra becomes an empty list, so save() can call contains() without a null
        // check and every preset name stays on offer.
        if (roomNames == null) {
            roomNames = new ArrayList<>();
        }
        roomNameEdt = findViewById(R.id.room_name_edt);
        HorizontalTitleLayout titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setRightOnclick(v -> save());

        List<String> suggestions = new ArrayList<>();
        // generateRoomAddData builds the preset rooms, and resolveRoomAddData filters them against
        // the taken names. Only the names of what remains are shown.
        for (RoomAdd roomAdd : RoomManager.resolveRoomAddData(RoomManager.generateRoomAddData(this), roomNames)) {
            suggestions.add(roomAdd.getName());
        }
        ListView suggestList = findViewById(R.id.room_suggest_list);
        suggestList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, suggestions));
        suggestList.setOnItemClickListener((parent, view, position, id) -> {
            roomNameEdt.setText(suggestions.get(position));
            // Puts the cursor after the filled text. For example, a 7-letter suggestion gives
            // selection 7, so the user can keep typing at the end.
            roomNameEdt.setSelection(suggestions.get(position).length());
        });
    }

    private void save() {
        // Trimming makes "  Kitchen " count as "Kitchen", and it turns a name of only spaces into
        // an empty string that the next check rejects.
        String name = roomNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastManager.showToast(R.string.family_manage_add_name_hint);
            return;
        }
        // List.contains uses String.equals, so the match is exact and case-sensitive: "kitchen"
        // passes when "Kitchen" is taken.
        if (roomNames.contains(name)) {
            ToastManager.showToast(R.string.family_manage_add_name_same);
            return;
        }
        Intent data = new Intent();
        data.putExtra("roomName", name);
        // The result code is RESULT_ROOM, not RESULT_OK, so the caller must check for 9001.
        // Leaving with back returns no name.
        setResult(RESULT_ROOM, data);
        finish();
    }
}
