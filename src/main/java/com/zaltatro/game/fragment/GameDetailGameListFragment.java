/*
 * Shows a game's related games from data the game already carries, with no network request.
 * newInstance stores the AppInfo in the arguments, and onCreate reads its same-games list once.
 * Every loadData call sends message 4099 and then returns that same list. Install, removal and
 * download-state broadcasts redraw the list through the inherited adapter.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.statictics.PageDurationStaticsParams;

import java.util.ArrayList;

/** 
 * @desc: 游戏详情--相关游戏 
 */
public class GameDetailGameListFragment extends CommonAppFragment {
	
	private AppInfo appInfo;
	private ArrayList<AppInfo> sameGames;

	public GameDetailGameListFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	/**
	 * 创建实例对象
	 * @param appInfo 应用信息
	 * @return 新的实例
	 */
	public static GameDetailGameListFragment newInstance(AppInfo appInfo){
		GameDetailGameListFragment f = new GameDetailGameListFragment();
		// With a null appInfo no arguments are set, so onCreate leaves sameGames null and loadData
		// returns null.
		if(appInfo != null){
			Bundle data = new Bundle();
			data.putParcelable("appInfo", appInfo);
			f.setArguments(data);
		}
		return f;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			appInfo = (AppInfo) getArguments().getParcelable("appInfo");
			if (appInfo != null) {
				// The list is taken once here; later changes to the arguments are not read again.
				sameGames = appInfo.getSameGames();
			}
		}

		setRemoveFooterOnEnd(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected ArrayList<AppInfo> loadData() {
		sendEmptyMessage(4099);
		return sameGames;
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);
		actions.add("com.zaltatro.game.action_install_state_changed");
		actions.add("com.zaltatro.game.action_app_install");
		actions.add("com.zaltatro.game.action_app_remove");
		// Unlike the category page, this list also listens for download state changes.
		actions.add("com.zaltatro.game.action_download_state_changed");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		String action = intent.getAction();
		if ("com.zaltatro.game.action_app_install".equals(action) ||
			"com.zaltatro.game.action_app_remove".equals(action) ||
			"com.zaltatro.game.action_install_state_changed".equals(action) ||
			"com.zaltatro.game.action_download_state_changed".equals(action)) {
			// The inherited adapter redraws its rows so they reflect the new install or download
			// state.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {
	}

}
