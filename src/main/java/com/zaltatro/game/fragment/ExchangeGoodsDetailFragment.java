/*
 * Shows one exchangeable goods item: its HTML detail in a WebView and a bottom bar with the
 * remaining count and an exchange button. The goods id and position id arrive as fragment
 * arguments. Loading runs on the worker thread through MSG_WORKER_LOAD, which requests the class
 * info, rewrites its image tags and posts it to the UI thread. The UI thread then loads the HTML,
 * shows the bottom bar and reveals the content 300 ms later. Broadcasts about score changes,
 * exchange success or failure, and login update the balance and button or trigger a full reload.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.core.GameWebViewClient;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.request.GoodsClassApi;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.widgets.ScoreExchangeButton;

import java.util.ArrayList;

public class ExchangeGoodsDetailFragment extends BaseTitleFragment {
    private static final int MSG_LOAD_START = 1;
    private static final int MSG_LOAD_OK = 2;
    private static final int MSG_LOAD_FAIL = 3;
    private static final int MSG_SUCCESS_ADDHEADERLAYOUT = 4;
    private static final int MSG_WORKER_LOAD = 16;

    private static final String KEY_ID = "key_id";
    private static final String KEY_POSITIONID = "key_positionId";
    
    /** 商品ID */
    private int goodsId;
    // positionID
    private int positionId;
    /** 兑换分类信息 */
    private ExchangeGoodsClassInfo classInfo;

    /** View */
    private RelativeLayout bottomLayout;
    private WebView webView;

    private TextView scoreText;
    private TextView remainText;

    private ScoreExchangeButton exchangeButton;

    /**
     * The ids travel in the argument bundle. handleArguments reads them back and defaults each to
     * 0 if it is missing.
     */
    public static void launch(int id, int positionId) {
	Bundle args = new Bundle();
	args.putInt(KEY_ID, id);
	args.putInt(KEY_POSITIONID, positionId);
	FragmentLauncher.startFragment(ExchangeGoodsDetailFragment.class, args);
    }

    @Override
    protected void handleArguments(Bundle args) {
	super.handleArguments(args);
	if (args != null) {
	    goodsId = args.getInt(KEY_ID, 0);
	    positionId = args.getInt(KEY_POSITIONID, 0);
	}
    }

    @Override
    protected void initTitle() {
	setTitle("");
    }

    @Override
    protected void initContentViews() {
	setContentLayout(R.layout.game_fragment_exchange_good_detail);
	webView = (WebView) findChildView(R.id.game_wv_content);
	bottomLayout = (RelativeLayout) findChildView(R.id.game_layout_bottom);

	scoreText = (TextView) findChildView(R.id.game_tv_socre);
	remainText = (TextView) findChildView(R.id.game_tv_remain);

	exchangeButton = (ScoreExchangeButton) findChildView(R.id.game_btn_indiana);
	exchangeButton.setPositionId(68);

	webView.setWebViewClient(new GameWebViewClient(68));

	webView.setDrawingCacheEnabled(false);
	TextBinder.applySettings(webView.getSettings());

    }

    @Override
    protected boolean isDelayedLoad() {
	return true;
    }

    /**
     * A refresh repeats the same worker load as the first load.
     */
    @Override
    protected void onRefresh() {
	onLoadData();
    }

    @Override
    protected void onLoadData() {
	postEmptyWorkerMessage(MSG_WORKER_LOAD);
    }

    @Override
    public void handleUiMessage(Message msg) {
	super.handleUiMessage(msg);
	switch (msg.what) {
	case MSG_LOAD_START:
	    showLoadingState();
	    break;
	case MSG_LOAD_OK:
	    classInfo = (ExchangeGoodsClassInfo) msg.obj;
	    // A result whose detail HTML is null or empty is handled like MSG_LOAD_FAIL.
	    if (classInfo == null || TextUtils.isEmpty(classInfo.getGoodDetail())) {
		showToast("");
		showErrorState();
	    } else {
		// The content appears 300 ms later via MSG_SUCCESS_ADDHEADERLAYOUT, while the WebView
		// starts loading the HTML now.
		sendEmptyMessageDelayed(MSG_SUCCESS_ADDHEADERLAYOUT, 300);
		webView.loadDataWithBaseURL(null, classInfo.getGoodDetail(), "text/html", Xml.Encoding.UTF_8.toString(), "about:blank");
		bottomLayout.setVisibility(View.VISIBLE);
		refreshExchangeState();

	    }
	    break;
	case MSG_LOAD_FAIL:
	    showToast("");
	    showErrorState();
	    break;
	case MSG_SUCCESS_ADDHEADERLAYOUT:
	    showContent();
	    break;
	}
    }

    @Override
    public void handleWorkerMessage(Message msg) {
	super.handleWorkerMessage(msg);
	switch (msg.what) {
	case MSG_WORKER_LOAD:
	    // The loading state is posted to the UI thread before the blocking request starts.
	    sendEmptyMessage(MSG_LOAD_START);
	    try {
		GoodsClassApi.ClassInfoResult result = new GoodsClassApi().requestClassInfo(goodsId);
		// A null or disabled result fails at once. The break leaves the switch, so the class info
		// is never read.
		if (result == null || !result.getEnabled()) {
		    sendEmptyMessage(MSG_LOAD_FAIL);
		    break;
		}
		ExchangeGoodsClassInfo classInfo = result.getClassInfo();
		if (classInfo == null) {
		    sendEmptyMessage(MSG_LOAD_FAIL);
		} else {
		    Message toMsg = obtainMessage();
		    toMsg.what = MSG_LOAD_OK;
		    // Image tags are rewritten here on the worker thread, so the UI thread only receives
		    // converted HTML.
		    classInfo.setGoodDetail(GameUtils.convertImgTags(classInfo.getGoodDetail()));
		    toMsg.obj = classInfo;
		    toMsg.sendToTarget();
		}
	    } catch (Exception e) {
		e.printStackTrace();
		sendEmptyMessage(MSG_LOAD_FAIL);
	    }
	    break;
	}
    }

    /**
     * Nothing happens before the first successful load. The remaining count is clamped at zero, so
     * a balance of -3 shows as "0".
     */
    private void refreshExchangeState() {
	if (classInfo != null) {
	    TextBinder.setText(scoreText, SkinDrawables.concatSpans(new Spanned[]{}));

	    TextBinder.setText(remainText, buildExchangeNumber(Math.max(classInfo.getBalance(), 0)));

	    exchangeButton.setGoodsClassInfo(classInfo);
	    exchangeButton.refreshState();
	}
    }

    @Override
    public void collectActions(ArrayList<String> actions) {
	super.collectActions(actions);
	actions.add("com.zaltatro.game.action_score_num_changed");
	actions.add("com.zaltatro.game.action_score_exchange_succeed");
	actions.add("com.zaltatro.android.user_login_success");
	actions.add("com.zaltatro.game.action_score_exchange_fail");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
	super.onReceiveBroadcast(context, intent);
	String action = intent.getAction();
	// The balance is zeroed only when the broadcast's goods id is positive and equals this page's
	// id. The state is refreshed in either case.
	if (TextUtils.equals(action, "com.zaltatro.game.action_score_exchange_fail")) {
	    int goodsId = intent.getIntExtra("key_exchange_goods_id", 0);
	    if (classInfo != null && goodsId > 0 && goodsId == this.goodsId) {
		classInfo.setBalance(0);
	    }
	    refreshExchangeState();
	} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_num_changed")) {
	    refreshExchangeState();
	} else if ("com.zaltatro.game.action_score_exchange_succeed".equals(action)) {
	    GoodsInfo info = intent.getParcelableExtra("key_good_info");
	    if (classInfo == null || info == null || classInfo.getGoodsClassId() != info.getGoodsClassId())
		return;
	    classInfo.setBalance(info.getBalance());
	    classInfo.setBalance(info.getBalance());
	    refreshExchangeState();
	} else if (TextUtils.equals("com.zaltatro.android.user_login_success", action)) {
	    postEmptyWorkerMessage(MSG_WORKER_LOAD);
	}
    }

    @Override
    protected void logFragmentResume() {
	super.logFragmentResume();

	// A page-view statistic is sent on every resume with the position id from the arguments.
	GcStatisManager.sendPVstatics(68, positionId);
    }

    private Spanned buildRemindText() {
	Spanned remind = null;
	if (classInfo == null) {
	    remind = new SpannedString("");
	} else {
	    SpannableString level = new SpannableString(classInfo.getPointsText());
	    level.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    level.setSpan(new AbsoluteSizeSpan(20, true), 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    remind = SkinDrawables.concatSpans(new Spanned[]{});
	}
	return remind;
    }

    private Spanned buildRemainText() {
	Spanned remain = null;
	if (classInfo == null || classInfo.getNeedScore() <= 0) {
	    remain = new SpannedString("");
	} else {
	    SpannableString tex1 = new SpannableString("" + classInfo.getNeedScoreText());
	    tex1.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, tex1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	    tex1.setSpan(new AbsoluteSizeSpan(20, true), 0, tex1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

	    remain = SkinDrawables.concatSpans(new Spanned[]{});
	}
	return remain;
    }

    /**
     * The count is drawn at 15 dip because the second AbsoluteSizeSpan argument is true. For
     * example, a score of 42 becomes the string "42" with that size span.
     */
    private Spanned buildExchangeNumber(int score) {
	SpannableString str = new SpannableString("" + score);
	str.setSpan(new AbsoluteSizeSpan(15, true), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	return SkinDrawables.concatSpans(new Spanned[]{str});
    }
}
