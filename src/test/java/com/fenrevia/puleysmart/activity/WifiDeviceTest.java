package com.fenrevia.puleysmart.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevia.puleysmart.IrSupport;
import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.manager.MqttManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.biz.manager.WifiDeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.fenrevia.puleysmart.TestSupport.get;
import static com.fenrevia.puleysmart.TestSupport.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class WifiDeviceTest {

    private final String uuid = "plug" + System.nanoTime();
    private final IrSupport.Sniffer sniffer = new IrSupport.Sniffer(uuid);

    /** Drops the current room as logout does, for the tests that follow. */
    @After
    public void logout() {
        RoomManager.clearCurrentRoom();
    }

    /** The offline mark of the home screen's tile showing this name, or null while there is none. */
    private static View offlineMark(View view, String name) {
        if (view instanceof TextView && name.equals(((TextView) view).getText().toString()) && view.getId() == R.id.dev_name) {
            View tile = view;
            while (tile.findViewById(R.id.dev_offline) == null) {
                tile = (View) tile.getParent();
            }
            return tile.findViewById(R.id.dev_offline);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = offlineMark(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A Wi-Fi socket sits in its room; the app asks its state on the IR broker and shows when it goes off and on line,
     *  also when the list reaches a link that is still connecting. */
    @Test
    public void wifiSocketInItsRoomShowsOnlineState() throws Exception {
        int familyId = IrSupport.newFamily();
        get("wifi_dev/add?family_id=" + familyId + "&uuid=" + uuid + "&type=wifi_socket&name=Plug");
        MainActivity main = IrSupport.home(familyId);
        waitUntil(() -> WifiDeviceManager.getWifiDevice(uuid) != null
                && RoomManager.getRooms().get(0).getWifiDevices().contains(WifiDeviceManager.getWifiDevice(uuid)));
        waitUntil(() -> sniffer.sent("1008"));
        View root = main.getWindow().getDecorView();
        waitUntil(() -> offlineMark(root, "Plug") != null && offlineMark(root, "Plug").getVisibility() == View.GONE);

        // a new link, and the list handed on at once, as the home tab can while the link still connects
        MqttManager.disconnect();
        waitUntil(() -> !IrSupport.irConnected());
        int sent = sniffer.todev.size();
        MqttManager.initConn();
        MqttManager.subscribeWifiDevice();
        waitUntil(() -> sniffer.todev.size() > sent);

        get("dev/ir_power?uuid=" + uuid + "&online=0");
        waitUntil(() -> offlineMark(root, "Plug").getVisibility() == View.VISIBLE);
        get("dev/ir_power?uuid=" + uuid + "&online=1");
        waitUntil(() -> offlineMark(root, "Plug").getVisibility() == View.GONE);
    }
}
