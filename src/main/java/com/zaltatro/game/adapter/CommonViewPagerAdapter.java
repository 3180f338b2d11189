/*
 * Pages an externally set list of fragments, with a parallel array of titles, through a
 * state-saving ViewPager adapter. The same title lookup backs both getPageTitle and the public
 * getTitle. Page removal is switched off by an empty destroyItem.
 */
package com.zaltatro.game.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CommonViewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;
    private String[] titles;

    @Override
    public CharSequence getPageTitle(int position) {
        return getTitle(position);
    }

    public CommonViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragmentsAndTitles(ArrayList<Fragment> fragments, String[] titles) {
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null && fragments.size() > 0 ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    /**
     * Returns "" when titles is unset or the position is past the end of the array. For example, 3
     * titles with 5 fragments leaves pages 3 and 4 untitled.
     */
    public String getTitle(int position) {
        return titles != null && position < titles.length ? titles[position] : "";
    }

    /**
     * The superclass is not called here. The removal and state saving that
     * FragmentStatePagerAdapter would do for pages leaving the offscreen window is therefore
     * skipped.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

}
