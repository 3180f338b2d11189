/*
 * Generic ViewPager adapter base over an ArrayList of T, where each page object is itself the
 * page's View. Subclasses create and add the page views. This base counts pages and appends items.
 */
package com.zaltatro.game.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.ArrayList;
import java.util.HashSet;

public class BasePagerAdapter<T> extends PagerAdapter {
	protected Context context;
	protected ViewGroup container;
	protected LayoutInflater inflater;
	protected ArrayList<T> items;
	private int maxItems;
	private HashSet<String> seenKeys;

	public BasePagerAdapter(Context context, ViewGroup container) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.items = new ArrayList<T>();
		this.maxItems = 10;
		this.seenKeys = new HashSet<String>();
		this.context = context;
		this.container = container;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// Pages are matched by identity, so the object returned for a page must be the very View
		// added to the container.
		return view == obj;
	}

	/**
	 * Null or empty input is ignored. No notifyDataSetChanged is sent, and the pager needs one
	 * before it shows new pages.
	 */
	public void addItems(ArrayList<T> objects) {
		if (this.items == null || objects == null || objects.size() <= 0)
			return;
		this.items.addAll(objects);
	}
}
