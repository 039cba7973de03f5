/*
 * Builds one text row for each Wi-Fi device by walking every room that RoomManager returns. It
 * then shows those rows in a plain list, with a separate view shown when there are no rows.
 */
package com.fenrevia.puleysmart.shengbike.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.activity.BaseActivity;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.model.Room;
import com.fenrevia.puleysmart.model.WifiDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The smart (Wi-Fi) devices of the current family, by name and online state.
 */
public class JdDeviceListActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_device_list);
        // Rows follow room order, then each room's own device order.
        List<String> rows = new ArrayList<>();
        for (Room room : RoomManager.getRooms()) {
            for (WifiDevice device : room.getWifiDevices()) {
                // A row is the device name, two spaces, then the localized online or offline text.
                // Only online == 1 counts as online; any other value shows as offline.
                rows.add(device.getName() + "  " + getString(device.isOnline() ? R.string.online : R.string.offline));
            }
        }
        ListView jdDeviceList = findViewById(R.id.jd_device_list);
        // The list is filled once in onCreate and is not refreshed here when devices change later.
        jdDeviceList.setEmptyView(findViewById(R.id.jd_device_empty));
        jdDeviceList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
