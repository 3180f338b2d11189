package com.zaltatro.game.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zaltatro.game.fragment.CircleCommonListFragment;

import java.util.ArrayList;
import java.util.Hashtable;

public class CirclePagerAdapter extends FragmentStatePagerAdapter {

    public static int TYPE_COMMON = 0;
    public static int TYPE_PORN = 1;

    public static String KEY_CIRCLES_ID = "VARIABLE_NAME_CIRCLES_ID";
    public static String KEY_SHOW_TYPE = "VARIABLE_NAME_SHOW_TYPE";

    /**
     * Each entry maps KEY_SHOW_TYPE and KEY_CIRCLES_ID to Integer values.
     */
    private ArrayList<Hashtable<String, Integer>> items = new ArrayList<Hashtable<String, Integer>>();

    public CirclePagerAdapter(FragmentManager fragmentManager, ArrayList<Hashtable<String, Integer>> items) {
        super(fragmentManager);
        // This replaces the default empty list. A null argument makes getCount throw.
        this.items = items;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    @Override
    public Fragment getItem(int position) {
        Hashtable<String, Integer> item = items.get(position);

        // Picture circles (TYPE_PORN) are listed by the same list fragment; their detail page is
        // chosen per circle when one is opened.
        return CircleCommonListFragment.newInstance(item.get(KEY_CIRCLES_ID));
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
