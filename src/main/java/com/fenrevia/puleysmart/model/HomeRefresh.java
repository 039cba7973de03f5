/*
 * Groups the room, its RecyclerView, the empty-state view and the DeviceAdapter of one home-screen
 * page so code can reach them together and redraw the page in place. Every field starts null and
 * is filled by its setter, and views held here stay reachable as long as this object does.
 */
package com.fenrevia.puleysmart.model;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrevia.puleysmart.adapter.DeviceAdapter;

/**
 * The views of one room page on the home screen, so the page can be redrawn in place.
 */
public class HomeRefresh {
    private Room room;
    private RecyclerView recyclerView;
    /** 无设备时显示的布局 */
    private View noDevice;
    private DeviceAdapter deviceAdapter;

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public View getNoDevice() {
        return noDevice;
    }

    public void setNoDevice(View noDevice) {
        this.noDevice = noDevice;
    }

    public DeviceAdapter getDeviceAdapter() {
        return deviceAdapter;
    }

    public void setDeviceAdapter(DeviceAdapter deviceAdapter) {
        this.deviceAdapter = deviceAdapter;
    }
}
