/*
 * Keeps an externally supplied list of fragments and an optional array of titles, and serves them
 * to a ViewPager by position. Page count follows the fragment list, and titles are looked up by
 * the same index.
 */
package com.zaltatro.game.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class BaseViewPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private String[] titles;

    public BaseViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(ArrayList<Fragment> fragments){
        this.fragments = fragments;
    }

    /**
     * Stores both references as given. Titles are matched to fragments by index, so a shorter
     * titles array leaves later pages with an empty title.
     */
    public void setFragmentsAndTitles(ArrayList<Fragment> fragments, String[] titles) {
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // An empty or unset list yields null. On a non-empty list, a position outside its range is
        // passed straight to ArrayList.get.
        return fragments != null && fragments.size() > 0 ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    /**
     * Empties the list object the caller handed in, because the setters keep that reference rather
     * than a copy.
     */
    public void clearFragments() {
        if (fragments != null) {
            fragments.clear();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.length ? titles[position] : "";
    }

}
