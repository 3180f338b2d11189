/*
 * Shows a header strip of recommended apps four at a time and moves to the next page of the full
 * list on each refresh. addItems keeps the whole list in allItems, stores the last page index in
 * maxPage and hands only one page to the base adapter. refresh() then builds the next page and
 * swaps it in, wrapping back to page 0 after the last one. buildPage advances currentPage on every
 * call, so addItems followed by repeated refresh calls walks pages 0, 1, 2 and so on. Tapping an
 * item sends a statistics event and opens the game detail screen with sourceId.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.gif.GifView;

import java.util.ArrayList;

public class HeaderRecommendAdapter extends BaseListAdapter<AppInfo>{

	/**
	 * The zero-based index of the last page; addItems replaces it, so the initial 3 applies only
	 * before that call.
	 */
	private int maxPage = 3;
	/**
	 * The index of the page that the next buildPage call will produce.
	 */
	private int currentPage = 0;
	/**
	 * Passed to the statistics call and to the detail screen on every tap.
	 */
	private int sourceId;
	private ArrayList<AppInfo> allItems;
	
	public HeaderRecommendAdapter(Context context, ViewGroup container,int sourceId) {
		super(context, container);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.sourceId = sourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemCache = null;
		// The click listener is attached once, when the row is created. It reads the app from the
		// row's keyed tag, which getView rewrites on every bind, so recycled rows report the right
		// app.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.game_item_home_header_recommend, null);
			itemCache = new ViewHolder();
			itemCache.iconView = (GifView) convertView
					.findViewById(R.id.game_iv_app_icon);
			itemCache.nameView = (TextView) convertView
					.findViewById(R.id.game_tv_app_name);
			convertView.setTag(R.id.game_tag_item_cache, itemCache);
			convertView.setOnClickListener(new View.OnClickListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onClick(View v) {
					AppInfo appInfo = (AppInfo) v
							.getTag(R.id.game_layout_recommoned_item);
					if (appInfo != null) {

						// Sends the tap event, with the app id as a string, before opening the
						// detail screen.
						GcStatisManager.sendStatistics(sourceId,
								appInfo.getPositionFrom(), 43, ""
										+ appInfo.getAppId(), "0", "0", "0", 0);
						FragmentLauncher.startFragment(GameDetailFragment.class,
								GameDetailFragment.createDefaultArguments(
										appInfo, sourceId, 0, 0L));
					}
				}
			});

		} else {
			itemCache = (ViewHolder) convertView
					.getTag(R.id.game_tag_item_cache);
		}

		AppInfo info = getItem(position);
		// A null item skips binding entirely, and an empty name or icon URL is not written, so the
		// row keeps what it showed before.
		if (info != null) {
			convertView.setTag(R.id.game_layout_recommoned_item, info);
			if (!TextUtils.isEmpty(info.getAppName())) {
				itemCache.nameView.setText(info.getAppName());

			}
			String iconUrl = info.getIconUrl();
			if (!TextUtils.isEmpty(iconUrl)) {
				helper.show(itemCache.iconView, iconUrl,
						R.drawable.game_img_default_icon);
			}
		}
		return convertView;
	}
	
	/***
	 * 将所有数据传入
	 * @param items
	 */
	@Override
	public void addItems(ArrayList<AppInfo> items){
		// A null list is ignored and leaves both allItems and the shown page unchanged.
		if(items == null){
			return;
		}
		this.allItems = items;
		// maxPage becomes the index of the last non-empty 4-item page. For 10 items, 10/4=2 with
		// remainder 2, so maxPage is 2 (pages 0-2). For 8 items, 2 minus 1 for the exact fit gives
		// maxPage 1. For 3 items, maxPage is 0.
		int mPage = allItems.size() / 4;
		if(mPage>0){
			maxPage = mPage - (allItems.size()%4==0?1:0);
		}else{
			maxPage = mPage;
		}
		
		/***
		 * 将所有数据处理后传入
		 */
		ArrayList<AppInfo> list = buildPage();
		// Only the built page reaches the base adapter; the full list stays in allItems for later
		// pages.
		super.addItems(list);
	}
	
	/***
	 * 所有数据中获得一页
	 * @return 
	 */
	private ArrayList<AppInfo> buildPage() {
		
		// Returns null before addItems has supplied a list, and refresh treats that as nothing to
		// do.
		if(allItems == null){
			return null;
		}
		// A page past maxPage wraps to the first; for example, after pages 0, 1 and 2 of 10 items,
		// currentPage is 3 and restarts at 0.
		if(currentPage<0||currentPage>maxPage){
			currentPage = 0;
		}
		int from = currentPage * 4;
		if(from > allItems.size()-1){
			currentPage = 0;
		}else if(from == allItems.size()-1){
			from = allItems.size()-1;
		}
		// The end index is clipped to the list size, so the last page of 10 items covers only
		// indices 8 and 9. Null entries in the range are dropped, so a page can hold fewer than 4.
		int to = from + 4;
		if(to > allItems.size()){
			to = allItems.size();
		}
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		for(int index = from; index < to;index++){
			AppInfo appInfo = allItems.get(index);
			if(appInfo!=null){
				list.add(appInfo);
			}
		}
		// Advanced after building so that the next call produces the following page.
		currentPage++;
		return list;
	}
	
	/**
	 * Replaces the current items with the next page and notifies the view; it does nothing until
	 * addItems has run.
	 */
	public void refresh(){
		ArrayList<AppInfo> list = buildPage();
		if(list != null){
			this.items.clear();
			this.items = list;
			this.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		GifView iconView;
		TextView nameView;

		ViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}
}
