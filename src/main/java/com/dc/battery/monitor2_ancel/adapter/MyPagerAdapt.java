/*
 * Feeds a ViewPager2 from a fixed list of fragments. Position n shows fragments.get(n) and the
 * page count is the list size, so the list order decides the page order.
 */
package com.dc.battery.monitor2_ancel.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.dc.battery.monitor2_ancel.base.BaseFragment;

import java.util.List;

/**
 * Pages of the main screen: one fragment per tab, in list order.
 */
public class MyPagerAdapt extends FragmentStateAdapter {

    private final List<BaseFragment> fragments;

    public MyPagerAdapt(@NonNull FragmentActivity activity, List<BaseFragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance already held in the list instead of creating a new one.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
