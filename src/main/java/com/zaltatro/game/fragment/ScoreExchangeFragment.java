/*
 * Lists exchangeable goods classes page by page under a score header, and opens the detail screen
 * for a tapped item. Broadcasts patch loaded items in place. A successful exchange copies balance
 * and state from the exchanged goods into its class, a failed one sets that class id's balance to
 * 0, and a score change only redraws the list.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.game.adapter.ScoreExchangeAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.ExchangeGoodsClassTask;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.widgets.ScoreInfoView;

import java.util.ArrayList;

/**
 * 积分兑换列表
 */
public class ScoreExchangeFragment extends PrizeTitleListFragment<ExchangeGoodsClassInfo> {

	private ScoreExchangeAdapter exchangeAdapter;

	private ScoreInfoView scoreInfoView;

	@Override
	protected void initContentViews() {
		super.initContentViews();

		setTitle("");
	}

	@Override
	protected void onListViewReady(ListView listView) {
		super.onListViewReady(listView);

		scoreInfoView = new ScoreInfoView(getActivity());
		scoreInfoView.setTaskInfo(72, "4");
		scoreInfoView.showDivider();
		listView.addHeaderView(scoreInfoView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (scoreInfoView != null) {
			scoreInfoView.release();
		}
	}

	@Override
	protected View createFooterView() {
		return null;
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);

		actions.add("com.zaltatro.android.user_login_success");
		actions.add("com.zaltatro.game.action_score_exchange_fail");
		actions.add("com.zaltatro.game.action_score_exchange_succeed");
		actions.add("com.zaltatro.game.action_score_num_changed");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		String action = intent.getAction();
		if ("com.zaltatro.game.action_score_exchange_succeed".equals(action)) {
			GoodsInfo info = (GoodsInfo) intent.getParcelableExtra("key_good_info");
			if (info != null && exchangeAdapter != null) {
				// Items are matched by goods class id, so broadcasts for classes that are not on
				// loaded pages change nothing.
				ExchangeGoodsClassInfo cls = exchangeAdapter.getItemById(info.getGoodsClassId());
				if (cls != null) {
					cls.setBalance(info.getBalance());
					cls.setState(info.getState());
					exchangeAdapter.notifyDataSetChanged();
				}
			}
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_exchange_fail")) {
			// An id of 0 or below, including a missing extra, skips the balance change, but the
			// list still redraws.
			int id = intent.getIntExtra("key_exchange_goods_id", 0);
			if (id > 0 && exchangeAdapter != null) {
				ExchangeGoodsClassInfo cls = exchangeAdapter.getItemById(id);
				if (cls != null) {
					cls.setBalance(0);
				}
			}
			if (exchangeAdapter != null) {
				exchangeAdapter.notifyDataSetChanged();
			}
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_num_changed")) {
			if (exchangeAdapter != null) {
				exchangeAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onItemSelected(ExchangeGoodsClassInfo item) {
		super.onItemSelected(item);

		// A null item opens nothing.
		if (item != null) {
			Navigator.openExchangeGoodsDetail(item.getGoodsClassId(), 72);
		}
	}

	@Override
	protected BaseListAdapter<ExchangeGoodsClassInfo> createAdapter() {
		exchangeAdapter = new ScoreExchangeAdapter(context, listView);
		return exchangeAdapter;
	}

	/**
	 * Uses getLoadingCount() as the page index with pageSize items. A null or disabled result, or
	 * any exception, returns null.
	 */
	@Override
	protected ArrayList<ExchangeGoodsClassInfo> loadData() {
		ExchangeGoodsClassTask.ExchangeGoodsClassResult result = null;
		try {
			ExchangeGoodsClassTask task = new ExchangeGoodsClassTask();
			result = task.fetchExchangeGoodsClasses(this.getLoadingCount(), pageSize);
			if (result != null && result.getEnabled()) {
				return result.getExchangeGoodsClasses();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Releases the adapter after the base teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		exchangeAdapter.release();
	}
}
