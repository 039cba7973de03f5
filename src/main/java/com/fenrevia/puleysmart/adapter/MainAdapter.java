/*
 * Supplies the four main tabs to a pager from fragments created once up front. They are added in
 * the order home, scene, daily, mine, so positions 0 to 3 map to those tabs.
 */
package com.fenrevia.puleysmart.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fenrevia.puleysmart.fragment.DailyFragment;
import com.fenrevia.puleysmart.fragment.HomeFragment;
import com.fenrevia.puleysmart.fragment.MineFragment;
import com.fenrevia.puleysmart.fragment.SceneFragment;

import java.util.ArrayList;

public class MainAdapter extends FragmentStatePagerAdapter {
    private HomeFragment homeFragment;
    private SceneFragment sceneFragment;
    private DailyFragment dailyFragment;
    private MineFragment mineFragment;
    private ArrayList<Fragment> fragments;

    public MainAdapter(FragmentManager fm) {
        super(fm);
        // initData must run before addFragment, which adds the fields that initData creates.
        // Calling addFragment again would append the same four fragments a second time.
        initData();
        addFragment();
    }

    public void initData(){
        fragments = new ArrayList<>();
        homeFragment = new HomeFragment();
        sceneFragment = new SceneFragment();
        dailyFragment = new DailyFragment();
        mineFragment = new MineFragment();
    }
    public void addFragment(){
        fragments.add(homeFragment);
        fragments.add(sceneFragment);
        fragments.add(dailyFragment);
        fragments.add(mineFragment);
    }

    /**
     * Returns the same instance the pager shows at position 0.
     */
    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }
}
