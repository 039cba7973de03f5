/*
 * Pages a ViewPager by room. Each page holds a two-column grid of that room's devices, or a
 * placeholder when the room has none. instantiateItem registers a HomeRefresh bundle for each room
 * page with HomeRefreshManager, and destroyItem drops it, so visible pages can be updated in
 * place. setData reloads the rooms from RoomManager, then either refreshes those registered pages
 * or has the pager rebuild every page by counting down mChildCount in getItemPosition.
 */
package com.fenrevia.puleysmart.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrevia.puleysmart.R;
import com.fenrevia.puleysmart.biz.OnViewPagerItemClickListener;
import com.fenrevia.puleysmart.biz.manager.FamilyManager;
import com.fenrevia.puleysmart.biz.manager.HomeRefreshManager;
import com.fenrevia.puleysmart.biz.manager.RoomManager;
import com.fenrevia.puleysmart.model.EventMessage;
import com.fenrevia.puleysmart.model.HomeRefresh;
import com.fenrevia.puleysmart.model.Room;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceViewpagerAdapter extends PagerAdapter {
    private Context context;
    private List<Room> roomList;
    private OnViewPagerItemClickListener onViewPagerItemClickListener;
    /**
     * These view fields are overwritten by every instantiateItem call, so they always point at the
     * most recently built page.
     */
    private RecyclerView dev_list;
    private ConstraintLayout cl_no_device;
    private TextView add_device;
    /**
     * The number of pages still to be reported as POSITION_NONE after the last
     * notifyDataSetChanged.
     */
    private int mChildCount = 0;

    public DeviceViewpagerAdapter(Context context) {
        this.context = context;
        roomList = new ArrayList<>();
    }

    public void setOnViewPagerItemClickListener(OnViewPagerItemClickListener onViewPagerItemClickListener) {
        this.onViewPagerItemClickListener = onViewPagerItemClickListener;
    }

    @Override
    public int getCount() {
        // With no rooms, one page is still shown: for example, 0 rooms give 1 page and 3 rooms
        // give 3. In that case instantiateItem adds the inflated view without binding anything.
        return roomList.size() == 0 ? 1 : roomList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int listIndex) {
        // Inflating with a null parent means the layout_ attributes on the layout's root view are
        // not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.device_viewpager, null);
        dev_list = view.findViewById(R.id.dev_list);
        cl_no_device = view.findViewById(R.id.cl_no_device);
        add_device = view.findViewById(R.id.add_device);
        if (roomList.size() > 0) {
            Room room = roomList.get(listIndex);
            if (RoomManager.roomHasDevice(room)) {
                dev_list.setVisibility(View.VISIBLE);
                cl_no_device.setVisibility(View.GONE);
            } else {
                dev_list.setVisibility(View.GONE);
                cl_no_device.setVisibility(View.VISIBLE);
                if (FamilyManager.isMaster()) {
                    add_device.setVisibility(View.VISIBLE);
                } else {
                    add_device.setVisibility(View.GONE);
                }
            }
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            final DeviceAdapter deviceAdapter = new DeviceAdapter(context,
                    room.getDevices(),
                    room.getIrDevices(),
                    room.getWifiDevices());
            dev_list.setLayoutManager(gridLayoutManager);
            dev_list.setAdapter(deviceAdapter);
            // Wraps the grid's listener so that the outer listener also receives this page's room
            // index, along with the entry and its position in the grid.
            deviceAdapter.setOnDeviceItemClickListener((deviceObject, position) -> onViewPagerItemClickListener.onItemClick(deviceObject, listIndex, position));
            add_device.setOnClickListener(v -> EventBus.getDefault().post(new EventMessage("SHOW_PLUS_MENU")));
            HomeRefresh homeRefresh = new HomeRefresh();
            homeRefresh.setRecyclerView(dev_list);
            homeRefresh.setNoDevice(cl_no_device);
            homeRefresh.setDeviceAdapter(deviceAdapter);
            homeRefresh.setRoom(room);
            // Registering the page's grid, placeholder, adapter and room lets
            // HomeRefreshManager.refreshData update this page later without rebuilding it.
            HomeRefreshManager.add(homeRefresh);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The placeholder page shown for zero rooms, and any page beyond a shrunk roomList, have
        // no room to clear, so only the view is removed.
        if (position >= roomList.size()) return;
        HomeRefreshManager.clear(roomList.get(position));
    }

    @Override
    public void notifyDataSetChanged() {
        // The count is stored just before the pager calls getItemPosition once for each current
        // page.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    // After a data change, report every current page as gone so the pager rebuilds them
    @Override
    public int getItemPosition(Object object) {
        // For example, with 3 pages the first three calls return POSITION_NONE and later calls
        // fall through to the default.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Reloads the rooms from RoomManager. When isClear is true, or the number of pages changed,
     * all registered refreshes are dropped and every page is rebuilt. Otherwise the existing pages
     * are updated through HomeRefreshManager without notifying the pager.
     */
    public void setData(boolean isClear) {
        // The page count is taken before the reload. For example, going from 0 rooms to 1 room
        // keeps 1 page, so the in-place refresh path is taken.
        int count = getCount();
        roomList.clear();
        roomList.addAll(RoomManager.getRooms());
        if (isClear || count != getCount()) {
            HomeRefreshManager.getRefreshes().clear();
            notifyDataSetChanged();
        } else {
            HomeRefreshManager.refreshData(roomList);
        }
    }
}
