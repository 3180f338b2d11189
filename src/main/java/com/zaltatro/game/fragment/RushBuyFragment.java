/*
 * Shows a paged list of rush-buy goods classes under a score header and keeps each row's buy
 * button current. loadData fetches a page, and on early loads it broadcasts any classes whose ids
 * came in through openWithIds. filterData hands non-empty pages to a RushBuyManager, which returns
 * the list actually displayed and runs a timer that starts after each load. Purchase broadcasts
 * from elsewhere go through worker message 1, which inserts the goods and restarts that timer. A
 * login broadcast reloads the list, and the following 4097 message restores the earlier scroll
 * position.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.RushBuyListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.RushBuyGoodsListTask;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.widgets.ScoreInfoView;
import com.zaltatro.game.widgets.rushbuy.RushBuyManager;

import java.util.ArrayList;

/**
 * 抢购-列表页
 */
public class RushBuyFragment extends PrizeTitleListFragment<RushBuyGoodsClassInfo> {

	private RushBuyListAdapter listAdapter;

	private RushBuyManager rushBuyHelper;

	private View loadingView;

	private ScoreInfoView scoreInfoView;

	/**
	 * Goods class ids from the "key_ids" argument. This stays null when the page is opened without
	 * ids, and loadData then broadcasts nothing.
	 */
	private long[] ids;

	/**
	 * Set by the login broadcast and cleared when message 4097 arrives. While it is set,
	 * filterData clears the manager before handing it the new goods.
	 */
	private boolean reloadOnLogin = false;
	
	/**
	 * First visible list position saved at login and reapplied after the reload.
	 */
	private int savedPosition = 0;

	@Override
	protected View createFooterView() {
		return null;
	}

	/**
	 * The header is added as non-selectable, so taps on it do not count as list item clicks.
	 */
	@Override
	protected void onListViewReady(ListView listView) {
		super.onListViewReady(listView);

		scoreInfoView = new ScoreInfoView(getActivity());
		scoreInfoView.setTaskInfo(67, "4");
		listView.addHeaderView(scoreInfoView, null, false);
	}

	/**
	 * Releases the header's resources when the view hierarchy is torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (scoreInfoView != null) {
			scoreInfoView.release();
		}
	}

	@Override
	protected void handleArguments(Bundle arguments) {
		super.handleArguments(arguments);

		if (arguments != null && arguments.containsKey("key_ids")) {
			ids = arguments.getLongArray("key_ids");
		}
	}

	/**
	 * Creates the adapter and the manager together so that both work on the same list view.
	 * filterData recreates the manager if it is missing.
	 */
	@Override
	protected BaseListAdapter<RushBuyGoodsClassInfo> createAdapter() {
		listAdapter = new RushBuyListAdapter(context, listView, 67);
		listAdapter.setListType(1);
		rushBuyHelper = new RushBuyManager(listView, listAdapter);
		return listAdapter;
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();

		setTitle("");
	}

	@Override
	protected void onInitViews() {
		loadingView = inflater.inflate(R.layout.game_view_loading_nodata, null);
	}

	@Override
	public void handleUiMessage(Message msg) {

		// For 4097 the adapter's items are reset before the base class handles the message, and
		// the manager's timer is started only after that handling.
		if (msg.what == 4097 && listAdapter != null && listAdapter.getItems() != null) {
			listAdapter.resetItems();
		}
		super.handleUiMessage(msg);

		// When 4100 arrives before any page has loaded, the tips layout shows the custom loading
		// view and the switch below is skipped.
		if (msg.what == 4100 && getLoadingCount() == 0 && loadingView != null) {
			tipsLayout.setCustomView(loadingView);
			tipsLayout.showState(3);
		} else {
			switch (msg.what) {
			// 刷新可视项
			case 1:
				refreshVisibleItems();
				break;
			case 4097:

				// After a login reload, transcript mode is turned off so the list stays where
				// setSelection puts it. The saved position is then restored, and message 1
				// refreshes the visible buttons after 300 ms.
				if (reloadOnLogin) {
					reloadOnLogin = false;
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					listView.setSelection(savedPosition);
					sendEmptyMessageDelayed(1, 300L);
				}
				rushBuyHelper.startTimer();
				break;
			}
		}
	}

	/**
	 * Visits only rows currently attached to the list. The header and any view whose tag is not a
	 * ViewHolder fail the instanceof check and are skipped.
	 */
	private void refreshVisibleItems() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			View view = listView.getChildAt(i);
			if (view != null) {
				Object tag = view.getTag();
				if (tag != null && tag instanceof RushBuyListAdapter.ViewHolder) {
					RushBuyListAdapter.ViewHolder holder = (RushBuyListAdapter.ViewHolder) tag;
					if (holder != null && holder.rushBuyButton != null) {
						holder.rushBuyButton.refreshPurchaseState();
					}
				}
			}
		}
	}

	/**
	 * Receives broadcasts forwarded by onReceiveBroadcast as message 1, with the Intent in obj.
	 */
	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);

		switch (msg.what) {
		case 1:
			if (msg.obj != null && msg.obj instanceof Intent) {
				Intent intent = (Intent) msg.obj;
				handlePurchaseUpdate(intent);
			}
			break;
		}
	}

	/**
	 * Does nothing once onDestroy has cleared the manager.
	 */
	private void handlePurchaseUpdate(Intent intent) {
		RushBuyGoodsClassInfo clazz = (RushBuyGoodsClassInfo) intent.getParcelableExtra("key_update_info");
		if (rushBuyHelper != null) {
			rushBuyHelper.insertGoods(clazz);
			rushBuyHelper.restartTimer();
		}
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);

		String action = intent.getAction();

		if (TextUtils.equals(action, "com.zaltatro.game.action_score_purchase_succeed")) {
			String from = intent.getStringExtra("key_from");
			// Broadcasts tagged with this class's name come from its own loadData and are skipped,
			// so goods it just loaded are not inserted again.
			if (!TextUtils.isEmpty(from) && from.equals(RushBuyFragment.class.getCanonicalName())) {
				// 忽略
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = intent;
				postWorkerMessage(msg);
			}
		} else if (TextUtils.equals("com.zaltatro.android.user_login_success", action)) {
			// Records the scroll position and then reloads. The rest of the handling happens in
			// filterData and in message 4097.
			reloadOnLogin = true;
			savedPosition = listView.getFirstVisiblePosition();
			reload();
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_app_install")) {
			String packageName = intent.getStringExtra("packageName");
			// Redraws only when the installed package belongs to one of the listed items.
			if (!TextUtils.isEmpty(packageName) && listAdapter != null && listAdapter.hasAppPackage(packageName)) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Passes getLoadingCount() as the page index together with pageSize, and returns null when the
	 * result is not enabled.
	 */
	@Override
	protected ArrayList<RushBuyGoodsClassInfo> loadData() {
		RushBuyGoodsListTask.RushBuyGoodsListResult result = null;
		RushBuyGoodsListTask task = new RushBuyGoodsListTask();
		result = task.fetchRushBuyGoodsList(pageSize, getLoadingCount(), 0, 0);

		// Only while getLoadingCount() is below 2, each fetched class that matches an id in ids is
		// broadcast, tagged with this class's name so this fragment's receiver ignores it. For
		// example, ids {5} and a page that holds class 5 produce one broadcast carrying that
		// class.
		if (getLoadingCount() < 2 && result.getRushBuyGoodsClasses() != null && context != null && ids != null) {
			for (RushBuyGoodsClassInfo clazz : result.getRushBuyGoodsClasses()) {
				if (clazz != null) {
					// 根据ids发出广播更新状态
					for (int i = 0; i < ids.length; i++) {
						if (clazz.getGoodsClassId() == ids[i] && context != null) {
							Intent intent = new Intent("com.zaltatro.game.action_score_purchase_succeed");
							intent.putExtra("key_update_info", clazz);
							intent.putExtra("key_from", RushBuyFragment.class.getCanonicalName());
							BroadcastHelper.sendBroadcast(intent);
						}
					}
				}
			}
		}

		return result.getEnabled() ? result.getRushBuyGoodsClasses() : null;
	}

	/**
	 * Non-empty pages go through the manager, which returns the list to display. Null or empty
	 * pages fall back to the base filter.
	 */
	@Override
	protected ArrayList<RushBuyGoodsClassInfo> filterData(ArrayList<RushBuyGoodsClassInfo> data) {
		if (rushBuyHelper == null) {
			rushBuyHelper = new RushBuyManager(listView, listAdapter);
		}
		if (reloadOnLogin) {
			rushBuyHelper.clearAll();
		}
		ArrayList<RushBuyGoodsClassInfo> results = null;
		if (data != null && data.size() > 0) {
			rushBuyHelper.setGoods(data);
			results = rushBuyHelper.getDisplayList();
		} else {
			results = super.filterData(data);
		}

		return results;
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);

		actions.add("com.zaltatro.game.action_score_purchase_succeed");
		actions.add("com.zaltatro.android.user_login_success");
		actions.add("com.zaltatro.game.action_app_install");
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {

	}

	/**
	 * Stops the timer and drops the manager, so later worker messages skip handlePurchaseUpdate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (rushBuyHelper != null) {
			rushBuyHelper.stopTimer();
			rushBuyHelper = null;
		}
	}

	/**
	 * Null or empty ids open the list with no arguments.
	 */
	public static void openWithIds(long[] ids) {
		if (ids != null && ids.length > 0) {
			Bundle bundle = new Bundle();
			bundle.putLongArray("key_ids", ids);
			FragmentLauncher.startFragment(RushBuyFragment.class, bundle);
		} else {
			FragmentLauncher.startFragment(RushBuyFragment.class, null);
		}
	}
}
