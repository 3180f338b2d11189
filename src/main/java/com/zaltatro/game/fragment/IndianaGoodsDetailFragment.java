/*
 * Prize detail page. It reads a goods id from the arguments and, through MSG_LOAD_DATA on the
 * worker handler, fetches that goods class. The UI handler then sets the title, loads the detail
 * URL into the WebView, and fills the bottom bar with the needed score and the join button.
 * Refresh and a login broadcast repeat the same fetch. Score and exchange broadcasts update
 * goodsInfo in place and rebind the bar, and a join-success broadcast calls the page's addJoinNum
 * script. Page scripts can open the participation history through the JavaScript object "android".
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.request.IndianaGoodsClassDetailRequest;
import com.zaltatro.game.core.GameWebViewClient;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.entity.IndianaGoodsClassInfo;
import com.zaltatro.game.widgets.IndianaButton;

import java.util.ArrayList;

/**
 * 奖品详情页
 * 
 */
public class IndianaGoodsDetailFragment extends PrizeTitleFragment {
	/**
	 * MSG_LOAD_DATA is handled on the worker handler; the other codes are handled on the UI
	 * handler.
	 */
	private static final int MSG_LOAD_DATA = 16;
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_SHOW_LIST_DATA = 2;
	private static final int MSG_SHOW_NO_DATA = 3;
	private static final int MSG_SHOW_CONTENT = 4;

	private WebView webView;
	private RelativeLayout bottomLayout;
	private TextView scoreText;
	private IndianaButton joinButton;
	private IndianaGoodsClassInfo goodsInfo;
	/**
	 * Read from "key_id" with a default of 0, which launch writes. It is also matched against the
	 * goods id in exchange-fail broadcasts.
	 */
	private long goodsId;
	private int positionId;

	@Override
	protected void handleArguments(Bundle arguments) {
		super.handleArguments(arguments);
		if (arguments != null) {
			goodsId = arguments.getLong("key_id", 0);
			positionId = arguments.getInt("key_positionId", 0);
		}
	}

	@Override
	protected void initTitle() {
		setTitle("");
	}

	@Override
	protected void initContentViews() {
		setContentLayout(R.layout.game_fragment_indiana_good_detail);
		webView = (WebView) findChildView(R.id.game_wv_content);
		bottomLayout = (RelativeLayout) findChildView(R.id.game_layout_bottom);
		scoreText = (TextView) findChildView(R.id.game_tv_score);

		joinButton = (IndianaButton) findChildView(R.id.game_btn_indiana);
		joinButton.setPositionId(68);
		webView.setWebViewClient(new GameWebViewClient(68));
		webView.setDrawingCacheEnabled(false);
		TextBinder.applySettings(webView.getSettings(), true);

		// Page scripts reach JavaWebExternal as window.android; on newer platforms only its
		// @JavascriptInterface methods are callable.
		webView.addJavascriptInterface(new JavaWebExternal(), "android");
	}

	public class JavaWebExternal {
		@JavascriptInterface
		public void goJoinRecordPage(long id) {
			ParticipationHistoryFragment.start(id);
		}
	}

	@Override
	protected boolean isDelayedLoad() {
		return true;
	}

	@Override
	protected void onRefresh() {
		// Refresh reuses the full load path.
		onLoadData();
	}

	@Override
	protected void onLoadData() {
		postEmptyWorkerMessage(MSG_LOAD_DATA);
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_LOADING:
			showLoadingState();
			break;

		case MSG_SHOW_LIST_DATA:
			goodsInfo = (IndianaGoodsClassInfo) msg.obj;
			if (goodsInfo != null && !TextUtils.isEmpty(goodsInfo.getDetailUrl())) {
				// The content is shown 300 ms later rather than when the page finishes loading,
				// and the bottom bar is filled at once.
				sendEmptyMessageDelayed(MSG_SHOW_CONTENT, 300);
				setTitle(goodsInfo.getName());
				webView.loadUrl(goodsInfo.getDetailUrl());

				bottomLayout.setVisibility(View.VISIBLE);
				updateGoodsViews();
			} else {
				showToast("");
				showErrorState();
			}
			break;

		case MSG_SHOW_NO_DATA:
			showToast("");
			showErrorState();
			break;

		case MSG_SHOW_CONTENT:
			showContent();
			break;

		default:
			break;
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case MSG_LOAD_DATA:
			// The loading state is posted before the blocking request.
			sendEmptyMessage(MSG_SHOW_LOADING);
			try {
				IndianaGoodsClassDetailRequest requestApi = new IndianaGoodsClassDetailRequest();
				IndianaGoodsClassDetailRequest.IndianaGoodsClassDetailResult result = requestApi.fetchGoodsClass(goodsId);
				if (result != null && result.getEnabled()) {
					IndianaGoodsClassInfo goodsClass = result.getGoodsClass();
					if (goodsClass != null) {
						Message message = obtainMessage();
						message.what = MSG_SHOW_LIST_DATA;
						goodsClass.setDetailUrl(goodsClass.getDetailUrl());
						message.obj = goodsClass;
						message.sendToTarget();
					} else {
						sendEmptyMessage(MSG_SHOW_NO_DATA);
					}
				} else {
					sendEmptyMessage(MSG_SHOW_NO_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendEmptyMessage(MSG_SHOW_NO_DATA);
			}
			break;
		default:
			break;
		}
	}

	private void updateGoodsViews() {
		if (goodsInfo != null) {

			scoreText.setText(formatScore(goodsInfo.getNeedScore()));
			joinButton.setGoodsClassInfo(goodsInfo);
			joinButton.updateButtonState();
		}
	}

	@Override
	public void collectActions(ArrayList<String> filter) {
		super.collectActions(filter);
		filter.add("com.zaltatro.game.action_score_num_changed");
		filter.add("com.zaltatro.game.action_score_exchange_succeed");
		filter.add("com.zaltatro.android.user_login_success");
		filter.add("com.zaltatro.game.action_score_exchange_fail");
		filter.add("com.zaltatro.game.action_indiana_join_success");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		String action = intent.getAction();
		if (TextUtils.equals(action, "com.zaltatro.game.action_score_exchange_fail")) {
			// The int extra is compared with the long id by widening. Ids of 0 or below never
			// match, but the views are refreshed in every case.
			int goodsClassId = intent.getIntExtra("key_exchange_goods_id", 0);
			if (goodsInfo != null && goodsClassId > 0 && goodsClassId == goodsId) {
				goodsInfo.setBalance(0);
			}
			updateGoodsViews();
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_num_changed")) {
			updateGoodsViews();
		} else if ("com.zaltatro.game.action_score_exchange_succeed".equals(action)) {
			GoodsInfo info = intent.getParcelableExtra("key_good_info");
			// Matched by goods class id; on a match the broadcast's balance and state are copied
			// into goodsInfo.
			if (goodsInfo != null && info != null && goodsInfo.getGoodsClassId() == info.getGoodsClassId()) {
				goodsInfo.setBalance(info.getBalance());
				goodsInfo.setStatus(info.getState());
				updateGoodsViews();
			}
		} else if (TextUtils.equals("com.zaltatro.android.user_login_success", action)) {
			// 登录成功之后应该重新请求数据
			postEmptyWorkerMessage(MSG_LOAD_DATA);
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_indiana_join_success")) {
			// 应用加入夺宝成功之后修改状态值
			// 执行h5页面方法
			final int join_num = intent.getIntExtra("key_join_num", -1);
			// -1 is the default when the extra is missing. For example, 3 runs
			// "javascript:addJoinNum(3)" through webView.post.
			if (join_num != -1) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:addJoinNum(" + join_num + ")");
					}
				});
			}
		} 
	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
	}

	private Spanned formatScore(int score) {
		// The score is a single span sized 25 dip, since true selects dip units. For example, 500
		// renders as "500" at that size.
		SpannableString spanNum = new SpannableString("" + score);
		spanNum.setSpan(new AbsoluteSizeSpan(25, true), 0, spanNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return SkinDrawables.concatSpans(new Spanned[]{spanNum});
	}

	/**
	 * Builds the arguments that handleArguments reads back under the same keys.
	 */
	public static void launch(long goodsId, int positionId) {
		// 奖品详情
		Bundle arguments = new Bundle();
		arguments.putLong("key_id", goodsId);
		arguments.putInt("key_positionId", positionId);

		FragmentLauncher.startFragment(IndianaGoodsDetailFragment.class, arguments);
	}

}
