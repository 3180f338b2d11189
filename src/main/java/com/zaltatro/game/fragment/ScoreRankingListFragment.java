/*
 * Displays the score ranking list and, for a logged-in user, that user's own score and rank, with
 * loading, failure and tap-to-retry states. The first load is deferred: onLoadData posts UI code 2
 * after 400 ms, and that code calls loadRankingList, which queues the list fetch and the
 * background build on the worker. Worker results return as UI messages whose obj carries the
 * response or the drawable, and a null or disabled response turns the tips layout into its failure
 * state. The user's rank alone can be refetched with worker code 2, either after the login
 * broadcast or after a retry tap, and a failure there makes the retry text clickable again.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.request.RankingRequest;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.entity.UserRankingInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.ScoreRankingListView;
import com.zaltatro.game.widgets.TipsLayout;

import java.util.ArrayList;

/**
 * Shows the score ranking list plus the user's own score and rank. Network and bitmap work runs in
 * handleWorkerMessage, and results come back through handleUiMessage by what code: 0 is the list
 * response, 1 the background, 2 starts a full load, 3 the user rank, 4 a rank failure.
 */
public class ScoreRankingListFragment extends BaseTitleFragment implements
		View.OnClickListener {

	/**
	 * Used together with hasLoginView and loadRankingView to switch the header between a login
	 * prompt, a loading or retry line, and the user's score and rank.
	 */
	private View notLoginView;
	private View hasLoginView;

	private View contentView;

	private TextView scoreCountView;
	private TextView scoreRankingView;

	private TextView loadRankingView;

	private ScoreRankingListView rankingListView;

	/**
	 * Read from the "key_position_from" argument with a default of 0, and sent with the page-view
	 * stat on each resume. It stays 0 when no arguments are given.
	 */
	private int positionFrom;

	@Override
	protected void initTitle() {
		setTitle("积分排行");
	}

	@Override
	protected void initContentViews() {
		setContentLayout(R.layout.game_activity_score_ranking_list);

		tipsLayout = (TipsLayout) findChildView(R.id.game_layout_tips);
		contentView = findChildView(R.id.game_layout_content);

		notLoginView = findChildView(R.id.game_ll_not_login);
		hasLoginView = findChildView(R.id.game_ll_has_login);

		scoreCountView = (TextView) findChildView(R.id.game_tv_score_count);
		scoreRankingView = (TextView) findChildView(R.id.game_tv_score_ranking);

		loadRankingView = (TextView) findChildView(R.id.game_tv_load_ranking);

		rankingListView = (ScoreRankingListView) findChildView(R.id.game_srlv_ranking);

		// The score and rank block stays hidden until showUserRanking receives a non-null
		// UserRankingInfo.
		hasLoginView.setVisibility(View.GONE);

		/**
		 * 如果已经登录，要加载排名，否则，要显示“登录”按钮
		 */
		if (Environment.isLogin()) {
			// A logged-in user sees the loading text at once, because fetchRanking requests the
			// list together with the user info.
			loadRankingView.setVisibility(View.VISIBLE);
			loadRankingView.setText("正在获取您的积分排名");
			notLoginView.setVisibility(View.GONE);
		} else {
			loadRankingView.setVisibility(View.GONE);
			notLoginView.setVisibility(View.VISIBLE);
		}

		/**
		 * 默认是显示加载数据中的状态
		 */
		tipsLayout.setVisibility(View.VISIBLE);
		// State 1 is the loading state that loadRankingList also sets. showRankingData later
		// replaces it with state 2 or hides the layout.
		tipsLayout.showState(1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.game_tv_task) {
			startFragment(ScoreTaskFragment.class, null);
			GcStatisManager.sendStatistics(78,
					0, 77, "0", "0",
					"0", "0", 0);
		} else if (id == R.id.game_ll_not_login) {
			LoginRedirect.startLoginFromPage(this.getActivity(), 78);
		} else if (id == R.id.game_tv_load_ranking) {
			// On a retry tap the text goes back to loading and the view is made unclickable, so
			// repeated taps cannot queue more rank requests until UI code 4 enables it again.
			loadRankingView.setText("正在获取您的积分排名");
			loadRankingView.setClickable(false);
			// Worker code 2 fetches only the user rank through loadRankingInfo, not the whole
			// list.
			postEmptyWorkerMessage(2);
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();

		findChildView(R.id.game_tv_task).setOnClickListener(this);

		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The refresh button reruns both the list fetch and the background build.
				loadRankingList();
			}
		});

		notLoginView.setOnClickListener(this);

		loadRankingView.setOnClickListener(this);
	}

	/**
	 * The first load is sent as a delayed UI message rather than posted straight to the worker.
	 * handleUiMessage case 2 then calls loadRankingList.
	 */
	@Override
	protected void onLoadData() {
		super.onLoadData();
		
		/**
		 * 延迟加载数据
		 */
		sendEmptyMessageDelayed(2, 400);
	}

	/**
	 * Resets the tips layout to loading, then queues worker codes 0 (the list with user info) and
	 * 1 (the background drawable). Each is answered by a UI message with the same code.
	 */
	private void loadRankingList() {
		tipsLayout.showState(1);
		postEmptyWorkerMessage(0);
		postEmptyWorkerMessage(1);
	}

	@Override
	protected void handleArguments(Bundle args) {
		if (args != null) {
			positionFrom = args.getInt("key_position_from", 0);
		}
	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
		GcStatisManager.sendPVstatics(78,
				positionFrom);
	}

	@Override
	protected void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);
		// Registers for the login-success broadcast that onReceiveBroadcast handles.
		actions.add("com.zaltatro.android.user_login_success");
	}

	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		
		String action = intent.getAction();
		// After a login the header switches from the login prompt to the loading line, and only
		// the user rank is fetched. The list itself is not reloaded.
		if (TextUtils.equals(action, "com.zaltatro.android.user_login_success")) {
			notLoginView.setVisibility(View.GONE);
			loadRankingView.setText("正在获取您的积分排名");
			loadRankingView.setVisibility(View.VISIBLE);
			postEmptyWorkerMessage(2);
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case 0:
			fetchRanking();
			break;
		case 1:
			/**
			 * 产生背景图片
			 */
			Message modifyBackgroundMessage = obtainMessage();
			modifyBackgroundMessage.what = 1;
			// The drawable is built on the worker side and applied to contentView in
			// handleUiMessage case 1.
			modifyBackgroundMessage.obj = SkinDrawables
					.getRoundedSkinBitmapDrawable();
			modifyBackgroundMessage.sendToTarget();
			break;
		case 2:
			loadRankingInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Always sends UI code 0, even when the request throws. In that case obj stays null, and
	 * handleUiMessage shows tips state 2.
	 */
	private void fetchRanking() {
		RankingRequest rankingRequest = new RankingRequest();
		Message message = obtainMessage();
		RankingRequest.RankingResponse response = null;
		try {
			response = rankingRequest.getRankingWithUserInfo();
			message.obj = response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		message.what = 0;
		message.sendToTarget();
	}

	/**
	 * A null response, a missing UserRankingInfo or an exception each send UI code 4, the retry
	 * prompt. Success sends code 3 with the UserRankingInfo as obj.
	 */
	private void loadRankingInfo() {
		RankingRequest rankingRequest = new RankingRequest();

		RankingRequest.RankingResponse response = null;
		try {
			response = rankingRequest.getUserRanking();
			if (response != null && response.getUserRanking() != null) {
				Message message = this.obtainMessage();
				message.obj = response.getUserRanking();
				message.what = 3;
				message.sendToTarget();
			} else {
				sendEmptyMessage(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sendEmptyMessage(4);
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 1:
			Drawable backgroundDrawable = (Drawable) msg.obj;
			if (contentView != null && backgroundDrawable != null) {
				contentView.setBackgroundDrawable(backgroundDrawable);
			}
			break;
		case 0:
			// A null obj (the request threw) or an object of any other type shows the failure
			// state.
			if (msg.obj != null && msg.obj instanceof RankingRequest.RankingResponse) {
				showRankingData((RankingRequest.RankingResponse) msg.obj);
			} else {
				tipsLayout.showState(2);
			}
			break;
		case 3:
			// Any other obj is ignored here, which leaves the loading text as it is.
			if (msg.obj != null && msg.obj instanceof UserRankingInfo) {
				showUserRanking((UserRankingInfo) msg.obj);
			}
			break;
		case 4:
			loadRankingView.setText("获取失败，点击重试");
			// Makes the view clickable again after onClick disabled it, so the rank fetch can be
			// retried.
			loadRankingView.setClickable(true);
			break;
		case 2:
			loadRankingList();
			break;
		default:
			break;
		}
	}

	private void showRankingData(RankingRequest.RankingResponse response) {
		// A disabled response shows the failure state even if it carries a list.
		if (response != null && response.getEnabled()) {
			if (response.getRankingList() != null && response.getRankingList().size() > 0) {
				/**
				 * 排名数据不是空的，才显示，否则显示没有加载成功
				 */
				tipsLayout.setVisibility(View.GONE);
				rankingListView.setData(response.getRankingList());
			} else {
				// An empty list shows the failure state, but the user rank below is still applied.
				tipsLayout.showState(2);
			}
			// Runs for every enabled response. A null user ranking posts UI code 4, which changes
			// only the text and clickability of loadRankingView, not its visibility.
			showUserRanking(response.getUserRanking());
		} else {
			tipsLayout.showState(2);
		}
	}

	private void showUserRanking(UserRankingInfo userRankingInfo) {
		if (userRankingInfo != null) {
			loadRankingView.setVisibility(View.GONE);
			notLoginView.setVisibility(View.GONE);
			hasLoginView.setVisibility(View.VISIBLE);
			TextBinder.setText(scoreCountView, "" + userRankingInfo.getScore());
			TextBinder.setText(scoreRankingView, "" + userRankingInfo.getRank());
		} else {
			sendEmptyMessage(4);
		}
	}

	@Override
	public void onDestroyView() {
		if (rankingListView != null) {
			// Clears the list view's rankings before the base class tears down the view.
			rankingListView.clearRankings();
		}

		super.onDestroyView();
	}

}
