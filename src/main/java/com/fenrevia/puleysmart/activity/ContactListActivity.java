/*
 * Asks for READ_CONTACTS through BaseActivity and fills two lists in step once it is granted:
 * numbers and the rows that back the ListView. A tap returns numbers.get(position). On denial the
 * list stays empty and a toast asks for the permission.
 */
package com.fenrevia.puleysmart.activity;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.ToastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone's contacts that have a number; a tap returns that number (digits and '+' only)
 * as extra "number" with result code 8001.
 */
public class ContactListActivity extends BaseActivity {

    public static final int RESULT_CONTACT = 8001;

    /**
     * Each entry matches the row at the same index in rows.
     */
    private final List<String> numbers = new ArrayList<>();
    /**
     * This is the adapter's own backing list, so it is refilled in place and then
     * notifyDataSetChanged is called.
     */
    private final List<String> rows = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        ListView contactList = findViewById(R.id.contact_list);
        TextView contactEmpty = findViewById(R.id.contact_empty);
        contactList.setEmptyView(contactEmpty);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        contactList.setAdapter(adapter);
        contactList.setOnItemClickListener((parent, view, position, id) -> {
            Intent data = new Intent();
            data.putExtra("number", numbers.get(position));
            setResult(RESULT_CONTACT, data);
            finish();
        });
        // If the permission is already granted, this callback runs at once, inside onCreate.
        requestPermission((permission, isAccept) -> {
            if (isAccept) {
                readContacts();
                adapter.notifyDataSetChanged();
            } else {
                ToastManager.showToast(R.string.permission_plz);
                contactEmpty.setVisibility(View.VISIBLE);
            }
        }, Manifest.permission.READ_CONTACTS);
    }

    private void readContacts() {
        // Clearing first means a repeated read replaces the lists rather than duplicating them.
        numbers.clear();
        rows.clear();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            // Keeps only digits and '+', so "(020) 1234-5678" becomes "02012345678". A null
            // number, or one with no digits or '+', becomes "" and is skipped.
            String number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[^0-9+]", "");
            if (!number.isEmpty()) {
                numbers.add(number);
                // A null name leaves just the number; otherwise the row is the name, two spaces,
                // then the number.
                rows.add((name == null ? "" : name + "  ") + number);
            }
        }
        cursor.close();
    }
}
