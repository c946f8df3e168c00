/*
 * Holds two parallel lists, fragments and titles, filled by addFrag before the adapter is set on a
 * pager; getItem, getCount and getPageTitle all read them by the same position.
 */
package com.bralevel.fullbackup.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the fragments added to it, in the order added, with their titles as the tab titles. A state
 * adapter removes the fragments of an adapter it replaces, so a rebuilt pager shows the new ones.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The two lists stay the same length because addFrag is their only writer, so a position valid
     * in one is valid in the other.
     */
    private final List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private final List<String> mFragmentTitleList = new ArrayList<String>();

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * Must be called before setAdapter; the pager reads getCount when the adapter is set.
     */
    public void addFrag(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
