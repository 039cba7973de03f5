/*
 * Keeps entries for home-page rooms, each holding a room with its device list view, empty-state
 * view and adapter, so a room can be redrawn when its devices change. add merges entries by room
 * id, and clear drops a room's entries. refreshData shows the list and refreshes the adapter when
 * RoomManager reports devices in the room; otherwise it shows the empty-state view.
 */
package com.fenrevia.puleysmart.biz.manager;

import android.view.View;

import com.fenrevia.puleysmart.model.HomeRefresh;
import com.fenrevia.puleysmart.model.Room;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 首页刷新管理类
 */
public class HomeRefreshManager {

    /**
     * Static and shared by every call. Entries are matched by room id throughout.
     */
    private static List<HomeRefresh> refreshes = Collections.synchronizedList(new ArrayList<HomeRefresh>()); //数据列表

    public static List<HomeRefresh> getRefreshes() {
        return refreshes;
    }

    /**
     * 添加刷新数据
     *
     * @param homeRefresh
     */
    public static void add(HomeRefresh homeRefresh) {
        for (HomeRefresh refresh : refreshes) {
            // An entry that has no room is passed over; a new entry without a room is appended.
            if (refresh.getRoom() == null || homeRefresh == null || homeRefresh.getRoom() == null) {
                continue;
            }
            // When the room id matches, the existing entry takes the new views and room in place
            // and keeps its position in the list. Setting homeRefresh to null then stops it from
            // being appended.
            if (refresh.getRoom().getId() == homeRefresh.getRoom().getId()) {
                refresh.setDeviceAdapter(homeRefresh.getDeviceAdapter());
                refresh.setNoDevice(homeRefresh.getNoDevice());
                refresh.setRecyclerView(homeRefresh.getRecyclerView());
                refresh.setRoom(homeRefresh.getRoom());
                homeRefresh = null;
                break;
            }
        }
        // This is reached with null either after a merge or when null was passed in. In both cases
        // nothing is appended.
        if (homeRefresh != null) {
            refreshes.add(homeRefresh);
        }
    }

    /**
     * 清除刷新数据
     *
     * @param room
     */
    public static void clear(Room room) {
        // Removal goes through the iterator, because changing the list directly inside the loop
        // would throw ConcurrentModificationException.
        for (Iterator<HomeRefresh> iterator = refreshes.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getRoom().getId() == room.getId()) {
                iterator.remove();
            }
        }
    }

    /**
     * 刷新房间内数据
     *
     * @param room
     */
    public static void refreshData(Room room) {
        for (HomeRefresh refresh : refreshes) {
            if (refresh.getRoom().getId() == room.getId()) {
                if (RoomManager.roomHasDevice(room)) {
                    refresh.getRecyclerView().setVisibility(View.VISIBLE);
                    refresh.getNoDevice().setVisibility(View.GONE);
                    refresh.getDeviceAdapter().refreshAdapter(room);
                } else {
                    refresh.getRecyclerView().setVisibility(View.GONE);
                    refresh.getNoDevice().setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 刷新房间内数据
     *
     * @param rooms
     */
    public static void refreshData(List<Room> rooms) {
        // Each room is checked against every entry, so the work grows with rooms times entries. A
        // room with no matching entry changes nothing.
        for (Room room : rooms) {
            for (HomeRefresh refresh : refreshes) {
                if (refresh.getRoom().getId() == room.getId()) {
                    if (RoomManager.roomHasDevice(room)) {
                        refresh.getRecyclerView().setVisibility(View.VISIBLE);
                        refresh.getNoDevice().setVisibility(View.GONE);
                        refresh.getDeviceAdapter().refreshAdapter(room);
                    } else {
                        refresh.getRecyclerView().setVisibility(View.GONE);
                        refresh.getNoDevice().setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
