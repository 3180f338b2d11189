/*
 * Drives a personal-center screen that shows the account, wallet, messages badge, rush-buy goods,
 * a banner, a score store list and an indiana goods grid. Work runs in message pairs from
 * BaseWorkerFragment: handleWorkerMessage performs a store-data, pay-module or count request and
 * replies with a UI message, which handleUiMessage applies to the views. The needRefresh field is
 * shared state that picks the load mode: a full load replaces banner, store, grid and required
 * coin, while a refresh load updates only rush-buy goods. The first store load waits until the
 * fragment becomes visible, and broadcasts listed in collectActions keep the views in sync with
 * login, logout, exchanges and purchases.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.RechargeActivity;
import com.zaltatro.game.adapter.IndianaGoodsAdapter;
import com.zaltatro.game.adapter.ScoreStoreAdapter;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.core.PayManager;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.entity.IndianaGoodsClassInfo;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.entity.ScoreStoreItemInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.CountRequest.CountResult;
import com.zaltatro.game.request.CountRequest;
import com.zaltatro.game.request.PayModuleCheckTask.PayModuleCheckResult;
import com.zaltatro.game.request.PayModuleCheckTask;
import com.zaltatro.game.request.StoreDataRequest.StoreDataResult;
import com.zaltatro.game.request.StoreDataRequest;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.widgets.AutoBannerWithIndicate;
import com.zaltatro.game.widgets.BoxRushBuyView;
import com.zaltatro.game.widgets.PressImageView;
import com.zaltatro.game.widgets.TipsLayout;
import com.zaltatro.game.widgets.UserAccountView;

import java.util.ArrayList;

/**
 * (游戏中心)个人中心
 */
public class BoxFragment extends BaseWorkerFragment implements View.OnClickListener {

	/** 上一次点击的时间，防止一个区域多次触发 */
	private long lastClickTime;

	/** 档数据加载中，获取数据失败等状态的提示 */
	protected TipsLayout tipsLayout;
	/**
	 * Starts hidden in initViews and is shown only when a full load returns a non-empty banner
	 * list.
	 */
	private AutoBannerWithIndicate bannerView;
	/**
	 * Unread-message badge; updateMsgNum shows it only when a user is logged in and the stored
	 * count is above zero.
	 */
	private TextView msgNumView;
	private BoxRushBuyView rushBuyView;
	private GridView indianaGridView;
	private View indianaModuleView;
	private ListView scoreStoreListView;
	private UserAccountView accountView;
	private TextView walletTagView;
	private ScoreStoreAdapter scoreStoreAdapter;
	private IndianaGoodsAdapter indianaAdapter;
	private View walletLayout;
	/**
	 * Timestamp handed to the login redirect when the wallet is tapped while logged out;
	 * onLoginSuccess passes it to consumeRequestCode to decide whether to open recharge.
	 */
	private long rechargeClickTime;
	/**
	 * Held as a field so updateScoreStore can remove the same instance it added.
	 */
	private View scoreStoreFooterView;
	/**
	 * Reported as the error code in collectPageParams; stays 0 unless setPositionFrom is called.
	 */
	private int positionFrom;
	/**
	 * Starts true and is cleared on each visible call; when the fragment is hidden with a
	 * non-empty rush-buy list, the items are marked shown and this is set back to true, so marking
	 * runs once per visible-then-hidden cycle.
	 */
	private boolean firstVisible = true;

	/**
	 * False means a full store load; true means a refresh that only updates rush-buy goods. Login
	 * and logout set it true, while first visibility and the retry button set it false.
	 */
	private boolean needRefresh = false;

	/**
	 * When DebugConfig.enabled is set, prints the Hack class to standard output; otherwise the
	 * constructor does nothing.
	 */
	public BoxFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public static BoxFragment newInstance() {
		return new BoxFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root is not attached here and its own layout
		// params from the container are not applied.
		return inflater.inflate(R.layout.game_fragment_box, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first because bindListeners and setupAdapters dereference the view
		// fields it assigns.
		initViews();
		bindListeners();
		setupAdapters();
		// The count fetch starts right away, while the store data waits for setUserVisibleHint.
		postEmptyWorkerMessage(MSG_WK_FETCH_COUNT);
	}

	/**
	 * Last count from CountRequest or from a store result total; compared with the saved red-point
	 * version in updateRequiredCoin.
	 */
	private int requiredCoin = 0;
	/**
	 * Makes the first visible call load data once; onDestroy resets it so a new instance of the
	 * view reloads.
	 */
	private boolean dataLoaded = false;

	private void initViews() {
		tipsLayout = (TipsLayout) findChildView(R.id.game_custom_tipslayout);

		scoreStoreListView = (ListView) findChildView(R.id.game_lv_score_store);
		// 积分商城列表头部
		View header = View.inflate(getActivity(), R.layout.game_header_box, null);
		// Added before setupAdapters calls setAdapter; older platform versions of ListView refuse
		// header views added after an adapter is set.
		scoreStoreListView.addHeaderView(header);
		// Inflated but not attached; updateScoreStore attaches it only when there are store items.
		scoreStoreFooterView = View.inflate(getActivity(), R.layout.game_footer_box, null);

		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Retry forces a full load, which first shows the loading state, and loadData
				// rechecks the wallet module.
				needRefresh = false;
				postEmptyWorkerMessage(MSG_WK_LOAD_DATA);
				loadData();
			}
		});

		accountView = (UserAccountView) findChildView(R.id.game_uav_my_account);
		accountView.showArrow();

		((PressImageView) findChildView(R.id.game_iv_msg)).setDefaultImageResId(R.drawable.game_img_box_my_msg);

		((PressImageView) findChildView(R.id.game_iv_wallet)).setDefaultImageResId(R.drawable.game_img_box_wallet);

		((PressImageView) findChildView(R.id.game_iv_score_ranking)).setDefaultImageResId(R.drawable.game_img_box_score_ranking);

		TextView viewTv = ((TextView) findChildView(R.id.game_tv_my_msg));
		viewTv.setTextColor(SkinDrawables.getPrimaryTextColors());

		walletLayout = findChildView(R.id.game_fl_wallet);
		walletTagView = (TextView) findChildView(R.id.game_tv_wallet_tag);

		viewTv = ((TextView) findChildView(R.id.game_tv_wallet));
		viewTv.setTextColor(SkinDrawables.getPrimaryTextColors());

		viewTv = ((TextView) findChildView(R.id.game_tv_score_ranking));
		viewTv.setTextColor(SkinDrawables.getPrimaryTextColors());

		rushBuyView = (BoxRushBuyView) findChildView(R.id.game_brbv_rush_buy);
		rushBuyView.setPositionId(29);

		bannerView = (AutoBannerWithIndicate) findChildView(R.id.game_banner_layout);
		// Fixes the banner's aspect through the layout banner's ratio setter.
		bannerView.getLayoutBanner().setRatio(3.6f, 1, 0.0f);
		bannerView.setPositionId(129);
		// Stays hidden until updateBanner sees banners from a full load.
		bannerView.setVisibility(View.GONE);

		msgNumView = (TextView) findChildView(R.id.game_tv_msg_num);

		indianaModuleView = findChildView(R.id.game_ll_indiana_module);
		indianaGridView = (GridView) findChildView(R.id.game_gv_indiana);
	}

	private void bindListeners() {

		findChildView(R.id.game_fl_my_msg).setOnClickListener(this);
		findChildView(R.id.game_ll_score_ranking).setOnClickListener(this);
		findChildView(R.id.game_ll_rush_buy).setOnClickListener(this);
		findChildView(R.id.game_ll_indiana).setOnClickListener(this);
		accountView.setOnAccountViewClick(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Logged-out taps go to login; logged-in taps open the user center and record a
				// click.
				if (!Environment.isLogin()) {
					LoginRedirect.startLoginWithStatDefault(getActivity(), 29, "5");
				} else {
					CommonHelper.openUserCenter(4, true, true, false);
					sendClickStatistics(9);
					// 签到
					if (GameConfig.getInstance().shouldShowShakeAvator(Environment.getUserId())) {
						// Stopping the animation and marking the user means shouldShowShakeAvator
						// will not restart it for this user.
						accountView.stopSignAnimation();
						GameConfig.getInstance().markShakeAvator(Environment.getUserId());
					}
				}
			}
		});
		findChildView(R.id.game_fl_wallet).setOnClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				// Shares lastClickTime with onClick, so a tap on any guarded area blocks the
				// others for 1000 ms.
				if (isClickTooFast(1000)) {
					return;
				}
				if (!Environment.isLogin()) {
					// Saving the timestamp lets onLoginSuccess open recharge once the login
					// started here completes.
					rechargeClickTime = System.currentTimeMillis();
					LoginRedirect.startLoginWithStat(getActivity(), 29, "5", rechargeClickTime);
					showToast("登录后充值");
				} else {
					startActivity(RechargeActivity.createIntent(getActivity()));
				}
				// The click is counted whether or not the user was logged in.
				sendClickStatistics(5);
			}
		});

		indianaGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				IndianaGoodsClassInfo info = (IndianaGoodsClassInfo) indianaAdapter.getItem(position);
				// A null item is ignored, so a tap without goods data does nothing.
				if (info != null) {
					IndianaGoodsDetailFragment.launch(info.getActId(), 0);
					GcStatisManager.sendStatisticsWithId(29, 107, "" + info.getActId());
				}
			}

		});
	}

	private void setupAdapters() {
		// Page id for the sign button; the sign animation is only started when a user is already
		// logged in.
		accountView.setSignButtonPageId(29);
		scoreStoreAdapter = new ScoreStoreAdapter(getActivity(), scoreStoreListView);
		scoreStoreListView.setAdapter(scoreStoreAdapter);
		rushBuyView.setPositionId(29);
		indianaAdapter = new IndianaGoodsAdapter(getActivity(), indianaGridView);
		indianaGridView.setAdapter(indianaAdapter);
		if (Environment.isLogin()) {
			startSignAnimationIfNeeded();
		}
	}

	private void startSignAnimationIfNeeded() {
		// Guards calls that arrive before initViews has assigned the view, such as a login
		// broadcast.
		if (accountView == null) {
			return;
		}
		if (GameConfig.getInstance().shouldShowShakeAvator(Environment.getUserId())) {
			accountView.startSignAnimation();
		}
	}

	private void loadData() {
		// When the saved config already allows recharge the wallet shows at once; otherwise
		// MSG_WK_GET_WALLET asks the server after 100 ms and MSG_DO_SHOW_WALLET shows the wallet
		// and saves the flag, so later loads skip the request.
		if (GameConfig.getInstance().isShowRechargeModule()) {
			showWallet();
		} else {
			postEmptyWorkerMessageDelayed(MSG_WK_GET_WALLET, 100);
		}
	}

	private void showWallet() {
		if (accountView != null) {
			accountView.setGameCoinVisibility(View.VISIBLE);
		}
		if (walletLayout != null) {
			walletLayout.setVisibility(View.VISIBLE);
		}
		updateWalletTag();
	}

	private void updateWalletTag() {
		if (walletTagView != null) {
			String tag = PayManager.getRatioDesc();
			// The tag is shown only when the ratio description is non-empty and PayManager reports
			// ratio info; otherwise it is hidden.
			if (!TextUtils.isEmpty(tag) && PayManager.hasRatioInfo()) {
				walletTagView.setVisibility(View.VISIBLE);
				walletTagView.setText(tag);
			} else {
				walletTagView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void collectActions(ArrayList<String> actions) {
		actions.add("com.zaltatro.android.user_login_success"); // 登录
		actions.add("com.zaltatro.android.user_logout"); // 退出
		actions.add("com.zaltatro.game.action_score_purchase_succeed"); // 抢购成功
		actions.add("com.zaltatro.game.action_task_completed"); // 任务完成
		actions.add("com.zaltatro.game.action_score_num_changed"); // 积分变化
		actions.add("com.zaltatro.game.action_score_exchange_fail");// 兑换失败
		actions.add("com.zaltatro.game.action_score_exchange_succeed");// 兑换成功
		actions.add("com.zaltatro.game.action_score_rush_buy_fail"); // 抢购失败
		actions.add("com.zaltatro.game.action_youbi_ratio_change"); // 游币比例更新
		actions.add("com.zaltatro.game.action_youbi_num_changed"); // 游币数
		actions.add("com.zaltatro.game.action_my_messages_change"); // 我的消息变化
		actions.add("com.zaltatro.game.action_game_center_data_synchronized"); // 数据同步
		actions.add("com.zaltatro.game.action_app_install"); // 安装应用
		actions.add("com.zaltatro.game.action_indiana_join_success");// 夺宝参与成功
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		if (TextUtils.equals(action, "com.zaltatro.android.user_login_success")) {
			onLoginSuccess();
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_purchase_succeed")) {
			RushBuyGoodsClassInfo rushBuyGoodsClassInfo = intent
					.getParcelableExtra("key_update_info");
			rushBuyView.updateGoods(rushBuyGoodsClassInfo);
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_exchange_succeed")) {
			GoodsInfo info = intent.getParcelableExtra("key_good_info");
			if (info != null && scoreStoreAdapter != null) {
				scoreStoreAdapter.updateGoods(info);
			}
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_exchange_fail")) {
			// A goods id of 0 is the default for a missing extra, so only a positive id updates
			// that goods with a zero balance; the list is redrawn in both cases.
			int goodsClassId = intent.getIntExtra("key_exchange_goods_id", 0);
			if (goodsClassId > 0) {
				GoodsInfo info = new GoodsInfo();
				info.setGoodsClassId(goodsClassId);
				info.setBalance(0);
				scoreStoreAdapter.updateGoods(info);
			}
			scoreStoreAdapter.notifyDataSetChanged();
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_num_changed")
				|| TextUtils.equals(action, "com.zaltatro.game.action_youbi_num_changed")) {
			if (scoreStoreAdapter != null) {
				scoreStoreAdapter.notifyDataSetChanged();
			}
		} else if (TextUtils.equals(action, "com.zaltatro.android.user_logout")) {
			// Logout triggers a refresh-mode load, so only rush-buy goods are refetched, and the
			// badge hides because isLogin is now false.
			needRefresh = true;
			postEmptyWorkerMessage(MSG_WK_LOAD_DATA);
			accountView.updateAccountInfo();
			walletTagView.setVisibility(View.GONE);
			updateMsgNum();
			if (scoreStoreAdapter != null) {
				scoreStoreAdapter.notifyDataSetChanged();
			}
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_score_rush_buy_fail")) {
			if (rushBuyView != null) {
				rushBuyView.refreshAll();
			}
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_youbi_ratio_change")) {
			updateWalletTag();
		} else if (action.equals("com.zaltatro.game.action_my_messages_change")) {
			updateMsgNum();
		} else if (action.equals("com.zaltatro.game.action_game_center_data_synchronized")) {
			updateMsgNum();
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_app_install")) {
			String packageName = intent.getStringExtra("packageName");
			if (rushBuyView != null && rushBuyView.isSameGoods(packageName)) {
				rushBuyView.refreshAll();
			}
		} else if (TextUtils.equals(action, "com.zaltatro.game.action_indiana_join_success")) {
			// Both extras default to -1, and the grid changes only when both are present and the
			// act id is in the adapter.
			long actId = intent.getLongExtra("key_act_id", -1);
			int joinNum = intent.getIntExtra("key_join_num", -1);
			if (actId != -1 && joinNum != -1) {
				IndianaGoodsClassInfo info = indianaAdapter.findGoodsById(actId);
				if (info != null) {
					info.setJoinNum(joinNum);
					indianaAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void updateMsgNum() {
		// The count is read even when logged out; the badge then stays hidden whatever the count.
		int msgNum = GameConfig.getInstance().getMyMsgNum();
		if (msgNumView != null) {
			if (!Environment.isLogin()) {
				msgNumView.setVisibility(View.GONE);
			} else if (msgNum > 0) {
				msgNumView.setText(msgNum + "");
				msgNumView.setVisibility(View.VISIBLE);
			} else {
				msgNumView.setVisibility(View.GONE);
			}
		}
	}

	private void onLoginSuccess() {
		// Opens recharge only if the login began from a wallet tap whose timestamp matches.
		boolean openRecharge = LoginRedirect.consumeRequestCode(rechargeClickTime);
		if (openRecharge) {
			startActivity(RechargeActivity.createIntent(getActivity()));
		}
		// Requests a refresh-mode load so the rush-buy goods reflect the new user.
		needRefresh = true;
		postEmptyWorkerMessage(MSG_WK_LOAD_DATA);
		startSignAnimationIfNeeded();
		updateWalletTag();
		if (scoreStoreAdapter != null) {
			scoreStoreAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Worker and UI codes belong to separate handlers, so MSG_WK_LOAD_DATA and
	 * MSG_DO_UPDATE_GRID_VIEW can both be 1 without clashing.
	 */
	private static final int MSG_WK_LOAD_DATA = 1;
	private static final int MSG_WK_GET_WALLET = 2;
	private static final int MSG_WK_FETCH_COUNT = 3;
	private static final int MSG_DO_UPDATE_GRID_VIEW = 1;
	private static final int MSG_DO_SHOW_WALLET = 4;
	private static final int MSG_DO_SHOW_GRID_ERROR = 6;
	private static final int MSG_DO_SHOW_GRID_STATE = 7;
	private static final int MSG_DO_UPDATE_REQUIRED_COUNT = 8;

	@Override
	public void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case MSG_WK_LOAD_DATA:
			StoreDataRequest request = new StoreDataRequest();
			try {
				// Snapshots the mode at request time and sends it in arg1, because needRefresh may
				// change before the reply is handled.
				boolean refresh = needRefresh;
				if (!refresh) {
					// The loading state is shown only for a full load; refresh loads update
					// silently.
					sendEmptyMessage(MSG_DO_SHOW_GRID_STATE);
				}
				StoreDataResult storeDataRequest = request.fetchStoreData(refresh);
				// A null result or one not enabled shows the error state instead of updating
				// views.
				if (storeDataRequest != null && storeDataRequest.getEnabled()) {
					Message result = obtainMessage();
					result.what = MSG_DO_UPDATE_GRID_VIEW;
					result.obj = storeDataRequest;
					result.arg1 = refresh ? 1 : 0;
					result.sendToTarget();
				} else {
					sendEmptyMessage(MSG_DO_SHOW_GRID_ERROR);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendEmptyMessage(MSG_DO_SHOW_GRID_ERROR);
			}
			break;
		case MSG_WK_GET_WALLET:
			PayModuleCheckTask task = new PayModuleCheckTask();
			PayModuleCheckResult payModuleFlag = task.fetchPayModuleFlag();
			Message reply;
			// The reply is sent even if the check returned null; the UI side checks for null and
			// the enabled flag.
			reply = new Message();
			reply.what = MSG_DO_SHOW_WALLET;
			reply.obj = payModuleFlag;
			sendMessage(reply);
			break;
		case MSG_WK_FETCH_COUNT:
			CountRequest cRequest = new CountRequest();
			try {
				CountResult result = cRequest.fetchCount();
				// Only an enabled result is forwarded; a null result or an exception leaves the UI
				// unchanged.
				if (result != null && result.getEnabled()) {
					Message msgReply = obtainMessage();
					msgReply.what = MSG_DO_UPDATE_REQUIRED_COUNT;
					// The UI side casts this object to Integer before use.
					msgReply.obj = result.getCount();
					msgReply.sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_DO_UPDATE_GRID_VIEW:
			if (msg.obj instanceof StoreDataResult) {
				tipsLayout.hide();
				StoreDataResult result = (StoreDataResult) msg.obj;
				// The result is applied with the refresh mode it was fetched with.
				boolean pendingRefresh = needRefresh;
				needRefresh = msg.arg1 == 1;
				updateBanner(result);
				needRefresh = pendingRefresh;
			}
			break;
		case MSG_DO_SHOW_WALLET:
			PayModuleCheckResult result = (PayModuleCheckResult) msg.obj;
			// Only a true pay-module flag shows the wallet and saves the setting; otherwise
			// nothing is saved, so the next loadData asks the server again.
			if (result != null && result.getEnabled()) {
				boolean payModuleEnabled = result.isPayModuleEnabled();
				if (payModuleEnabled) {
					showWallet();
					GameConfig.getInstance().setShowRechargeModule(payModuleEnabled);
				}
			}
			break;
		case MSG_DO_SHOW_GRID_ERROR:
			tipsLayout.showState(2);
			break;
		case MSG_DO_SHOW_GRID_STATE:
			tipsLayout.showState(1);
			break;
		case MSG_DO_UPDATE_REQUIRED_COUNT:
			if (msg.obj != null) {
				// Unboxes the count sent by MSG_WK_FETCH_COUNT.
				updateRequiredCoin(((Integer) msg.obj).intValue());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rush-buy goods are updated in both modes; banner, score store, indiana grid and required
	 * coin only on a full load.
	 */
	private void updateBanner(StoreDataResult result) {
		if (result != null) {
			updateRushBuy(result.getRushBuyGoods());
			if (needRefresh) {
				return;
			}
			if (GameUtils.isNotEmpty(result.getBanners())) {
				bannerView.setVisibility(View.VISIBLE);
				bannerView.setBanners(result.getBanners());
			} else {
				bannerView.setVisibility(View.GONE);
			}
			updateScoreStore(result.getScoreStoreItems());
			updateIndianaList(result.getIndianaGoods());
			updateRequiredCoin(result.getTotal());
		}
	}

	private void updateIndianaList(ArrayList<IndianaGoodsClassInfo> goods) {
		// An empty list or a missing adapter hides the whole indiana module; otherwise the
		// adapter's items are replaced, not appended.
		if (GameUtils.isNotEmpty(goods) && indianaAdapter != null) {
			indianaAdapter.clearItems();
			indianaAdapter.addItems(goods);
			indianaAdapter.notifyDataSetChanged();
			indianaModuleView.setVisibility(View.VISIBLE);
		} else {
			indianaModuleView.setVisibility(View.GONE);
		}
	}

	private void updateRequiredCoin(int count) {
		// Example: saved version 5 and count 7 shows the red point; count 5 or 0 does not. This
		// method never hides the point, and setUserVisibleHint saves the count as the new version
		// while visible.
		this.requiredCoin = count;
		Fragment parent = getParentFragment();
		if (parent != null && parent instanceof GameCenterFragment) {
			GameCenterFragment myFragment = (GameCenterFragment) parent;
			if (myFragment.isAlive()) {
				int old = GameConfig.getInstance().getTabMyRedPointVersion();
				if (this.requiredCoin != 0 && this.requiredCoin > old) {
					myFragment.showMineRedPoint(true);
				}
			}
		}
	}

	private void updateScoreStore(ArrayList<ScoreStoreItemInfo> items) {
		// Empty or null items hide the store section and divider and detach the footer.
		if (GameUtils.isNotEmpty(items)) {
			findChildView(R.id.game_ll_score_store).setVisibility(View.VISIBLE);
			findChildView(R.id.game_v_divider_score_store).setVisibility(View.VISIBLE);
			if (scoreStoreAdapter != null) {
				scoreStoreAdapter.clearItems();
				scoreStoreAdapter.addItems(items);
				scoreStoreAdapter.notifyDataSetChanged();
			}
			// The footer count checks keep at most one footer attached across repeated loads.
			if (scoreStoreListView.getFooterViewsCount() == 0) {
				scoreStoreListView.addFooterView(scoreStoreFooterView);
			}
		} else {
			if (scoreStoreListView.getFooterViewsCount() > 0) {
				scoreStoreListView.removeFooterView(scoreStoreFooterView);
			}
			findChildView(R.id.game_ll_score_store).setVisibility(View.GONE);
			findChildView(R.id.game_v_divider_score_store).setVisibility(View.GONE);
		}
	}

	private void updateRushBuy(ArrayList<RushBuyGoodsClassInfo> rushBuyGoods) {
		if (rushBuyView != null) {
			// Passes the current load mode; visibility then follows the list the view holds after
			// the update.
			rushBuyView.setGoodsList(rushBuyGoods, needRefresh);
			if (rushBuyView.getRushBuyList() != null && rushBuyView.getRushBuyList().size() > 0) {
				rushBuyView.setVisibility(View.VISIBLE);
			} else {
				rushBuyView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// On the first visible call: refresh the account, check the wallet, and start a full store
		// load.
		if (isVisibleToUser) {
			if (!dataLoaded) {
				if (accountView != null) {
					accountView.refreshAccount();
				}
				loadData();
				needRefresh = false;
				postEmptyWorkerMessage(MSG_WK_LOAD_DATA);
				dataLoaded = true;
			}
			updateMsgNum();
			// Saving the current count as the red-point version stops the same count from showing
			// the point again.
			if (requiredCoin != 0) {
				GameConfig.getInstance().setTabMyRedPointVersion(requiredCoin);
			}
			if (accountView != null) {
				accountView.refreshScoreViews();
			}
			firstVisible = false;
		} else {
			// Hiding after being visible marks each shown rush-buy goods id and redraws the view.
			if (!firstVisible) {
				if (rushBuyView != null) {
					ArrayList<RushBuyGoodsClassInfo> list = rushBuyView.getRushBuyList();
					if (list != null && list.size() > 0) {
						for (RushBuyGoodsClassInfo goods : list) {
							GameConfig.getInstance().markRushBuyNewShown(goods.getGoodsClassId());
						}
						rushBuyView.refreshAll();
						firstVisible = true;
					}
				}
			}
		}
	}

	/**
	 * Only an accepted click updates lastClickTime. Example with a 1000 ms interval: taps at t,
	 * t+600 and t+1200 give accepted, rejected, accepted, since t+1200 minus t is not below 1000.
	 */
	private boolean isClickTooFast(long timeInterval) {
		// 点击过速处理
		long currentMS = System.currentTimeMillis();
		if (currentMS - lastClickTime < timeInterval) {
			return true;
		} else {
			lastClickTime = currentMS;
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		if (isClickTooFast(1000)) {
			return;
		}
		int id = v.getId();
		if (id == R.id.game_ll_rush_buy) {
			// 更多抢购
			if (rushBuyView != null && rushBuyView.getRushBuyList() != null) {
				// Null entries leave 0 in their slot of the id array; with no list, null is passed
				// instead.
				long[] ids = new long[rushBuyView.getRushBuyList().size()];
				for (int i = 0; i < ids.length; i++) {
					RushBuyGoodsClassInfo rushGoods = rushBuyView.getRushBuyList().get(i);
					if (rushGoods != null) {
						ids[i] = rushGoods.getGoodsClassId();
					}
				}
				RushBuyFragment.openWithIds(ids);
			} else {
				RushBuyFragment.openWithIds(null);
			}
			sendClickStatistics(7);
		}
		// A separate chain from the rush-buy check above; each id matches only one branch.
		if (id == R.id.game_fl_my_msg) {
			// 清空小红点
			GameConfig.getInstance().setMyMsgNum(0);
			updateMsgNum();
			sendClickStatistics(2);
			startFragment(MessageUpListFragment.class, null);
		} else if (id == R.id.game_ll_score_ranking) {
			GcStatisManager.sendStatistics(29, 83);
			openScoreRanking();
		} else if (id == R.id.game_ll_indiana) {
			startFragment(IndianaHistoryFragment.class, null);
			GcStatisManager.sendStatistics(29, 106);
		}
	}

	private void openScoreRanking() {
		Bundle args = new Bundle();
		// Tells the ranking list which page opened it.
		args.putInt("key_position_from", 29);
		startFragment(ScoreRankingListFragment.class, args);
	}

	private void sendClickStatistics(int target) {
		// Click statistics use action 9 with the given target.
		sendStatistics(target, 9);
	}

	private void sendStatistics(int target, int action) {
		// Sends the target as a string in one field, with the other fields fixed.
		GcStatisManager.sendStatistics(29, 0, action, "0", "" + target, "0", "0", 0);
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {
		params.setPageId(29);
		params.setErrorCode(positionFrom);
	}

	@Override
	public void onDestroy() {
		// Releases both adapters and the account view; dataLoaded is reset so a reused instance
		// loads again when next visible.
		super.onDestroy();
		if (scoreStoreAdapter != null) {
			scoreStoreAdapter.release();
		}
		if (indianaAdapter != null) {
			indianaAdapter.release();
		}
		dataLoaded = false;
		if (accountView != null) {
			accountView.release();
		}
		if (rushBuyView != null) {
			rushBuyView.onDetach();
			// Nulling the view makes the null-guarded broadcast branches skip rush-buy updates
			// after destruction.
			rushBuyView = null;
		}
	}

	/**
	 * Value reported in collectPageParams; set it before page statistics are collected.
	 */
	public void setPositionFrom(int positionFrom) {
		this.positionFrom = positionFrom;
	}
}
