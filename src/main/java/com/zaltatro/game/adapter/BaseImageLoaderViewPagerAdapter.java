/*
 * Base pager adapter that keeps the item list and leaves building each page's view to
 * createItemView. instantiateItem adds the built view to the pager and returns that same view as
 * the page key. isViewFromObject compares that key by identity, and destroyItem removes it. The
 * first pager container seen is kept for subclasses to search through getContainer.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.ArrayList;

public abstract class BaseImageLoaderViewPagerAdapter<T> extends PagerAdapter {
	protected ArrayList<T> items;
	private Context context;
	private LayoutInflater inflater;
	private View container;
	

	protected View getContainer() {
		return container;
	}

	protected Context getContext() {
		return context;
	}

	public BaseImageLoaderViewPagerAdapter(Context context) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<T>();
	}

	/**
	 * A null or empty list is ignored and the previous items stay. Otherwise the given list itself
	 * is kept, not copied, and the pager is not notified.
	 */
	public void setItems(ArrayList<T> items) {
		if (items != null && items.size() > 0) {
			this.items = items;
		}
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	public ArrayList<T> getItems(){
		return items;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if(this.container == null){
			this.container = container;
		}
		View view = createItemView(position);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object == view;
	}

	protected abstract View createItemView(int position);
	
}
