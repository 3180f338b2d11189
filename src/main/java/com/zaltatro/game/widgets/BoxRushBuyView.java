/*
 * Shows one featured rush-buy item in a header and the other items in a grid, and counts down
 * their remaining seconds. setGoodsList splits the list, fills the header and adapter, and starts
 * a one-second Timer; each tick decrements every item's leftTime on the timer thread and posts to
 * uiHandler, which refreshes the attached grid cells and the header. A HandlerThread with
 * workerHandler fetches the featured item's tip text off the UI thread on sign-in or when the
 * featured item is updated, then posts back to uiHandler. onDetach must be called to stop the
 * timer, unregister from SignInManager and quit the worker thread.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.RushBuyAdapter;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;
import com.zaltatro.game.entity.SignInfo;
import com.zaltatro.game.request.RushBuyGoodsClassTask;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.rushbuy.RushBuyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 盒子抢购View
 * 
 */
public class BoxRushBuyView extends LinearLayout implements SignInManager.SignInListener {

	private TextView topScoreText;
	private TextView topGoodNumText;
	private TextView topSignText;
	private TextView finishText;
	private NetworkImageView topIcon;
	private CountDownView countDownView;
	private RushBuyButton buyButton;
	/**
	 * Holds every item, including the featured one; this is the list the countdown ticks.
	 */
	private ArrayList<RushBuyGoodsClassInfo> rushBuyList; // 所有抢购商品列表
	private InnerGridView gridView;
	private RushBuyAdapter gridAdapter;
	private RushBuyGoodsClassInfo featuredGoods; // 推荐商品
	private View bgView;
	private Timer countDownTimer;

	private static class UiHandler extends Handler {
		private final WeakReference<BoxRushBuyView> owner;

		public UiHandler(BoxRushBuyView view) {
			owner = new WeakReference<BoxRushBuyView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (owner.get() != null) {
				owner.get().onUiMessage(msg);
			}
		}

		/**
		 * Drops pending messages and the reference, so no later message reaches the view.
		 */
		public void clear() {
			removeCallbacksAndMessages(null);
			owner.clear();
		}
	}

	private static class WorkerHandler extends Handler {
		private final WeakReference<BoxRushBuyView> owner;

		public WorkerHandler(BoxRushBuyView view, Looper looper) {
			super(looper);
			owner = new WeakReference<BoxRushBuyView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (owner.get() != null) {
				owner.get().onWorkerMessage(msg);
			}
		}

		/**
		 * 退出工作线程并清除消息
		 */
		public void release() {
			// Quitting the looper ends the worker thread; a fetch already running still completes,
			// and the message it then posts finds no owner and is ignored.
			if (getLooper() != null) {
				getLooper().quit();
			}
			removeCallbacksAndMessages(null);
			owner.clear();
		}
	}

	protected UiHandler uiHandler = new UiHandler(this);
	/**
	 * Worker code 1 equals MSG_REFRESH_TOP_INFO but is only ever sent to workerHandler, so the two
	 * do not collide.
	 */
	private static final int MSG_SET_WORKER_MSG_TIMER = 1;
	private static final int MSG_REFRESH_TOP_INFO = 1;
	private static final int MSG_REFRESH_ITEM_COUNT_DOWNS = 2;
	private static final int MSG_UI_GRID_ITEMS = 0;

	/**
	 * Runs on the main thread: code 0 comes from each timer tick, 1 from the worker fetch, 2 from
	 * the delayed refresh in setGoodsList.
	 */
	public boolean onUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UI_GRID_ITEMS:
			updateGridItems();
			break;
		case MSG_REFRESH_TOP_INFO:
			refreshTopInfo(false);
			break;
		case MSG_REFRESH_ITEM_COUNT_DOWNS:
			refreshItemCountdowns();
			break;
		}
		return true;
	}

	public boolean onWorkerMessage(Message msg) {
		switch (msg.what) {
		case MSG_SET_WORKER_MSG_TIMER:
			requestRushBuyInfo();
			break;
		}
		return true;
	}

	/**
	 * Created with the view and started in the constructor; getLooper waits until the thread's
	 * looper is ready.
	 */
	private HandlerThread workerThread = new HandlerThread("BoxRushBuyView worker:" + getClass().getSimpleName());
	protected WorkerHandler workerHandler;

	private void updateGridItems() {

		refreshTopInfo(false);
		// Only cells currently attached to the grid are touched; each holds its ViewHolder under
		// the item layout id as tag key.
		for (int i = 0; i < gridView.getChildCount(); i++) {
			View view = gridView.getChildAt(i);
			if (view != null) {
				Object childTag = view.getTag(R.layout.game_item_box_rush_buy);
				if (childTag != null && childTag instanceof RushBuyAdapter.ViewHolder) {
					RushBuyAdapter.ViewHolder h = (RushBuyAdapter.ViewHolder) childTag;
					if (h != null && h.rushBuyButton != null) {
						RushBuyGoodsClassInfo goods = h.rushBuyButton.getGoodsClassInfo();
						if (goods != null) {
							if(h.countDown != null){
								h.countDown.setCountdown(goods.getLeftTime());
							}
							
							h.rushBuyButton.refreshButtonState();
							// A leftTime of -1 is what tickCountdown writes when an item reaches
							// zero.
							if (goods.getLeftTime() == -1) {
								gridAdapter.showFinishedState(h, true);
								RushBuyManager.setStatusText(h.finished, goods, "");
							}
						}
					}
				}
			}

		}

	}

	public ArrayList<RushBuyGoodsClassInfo> getRushBuyList() {
		return rushBuyList;
	}

	public void setPositionId(int positionId) {
		if (buyButton != null) {
			buyButton.setPositionId(positionId);
		}
		if (gridAdapter != null) {
			gridAdapter.setPositionId(positionId);
		}
	}

	public BoxRushBuyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		workerThread.start();
		workerHandler = new WorkerHandler(this, workerThread.getLooper());
		setOrientation(LinearLayout.VERTICAL);

		inflate(context, R.layout.game_view_box_rush_buy, this);

		topIcon = (NetworkImageView) findViewById(R.id.game_iv_top_icon);
		topScoreText = (TextView) findViewById(R.id.game_tv_top_score);
		topGoodNumText = (TextView) findViewById(R.id.game_tv_top_good_num);
		topSignText = (TextView) findViewById(R.id.game_tv_top_sign);
		countDownView = (CountDownView) findViewById(R.id.game_cdv_top);
		finishText = (TextView) findViewById(R.id.game_tv_top_finish);
		bgView = findViewById(R.id.game_rect_bg_rushview);

		//皮肤换色处理
		setLineFilter(bgView);

		buyButton = (RushBuyButton) findViewById(R.id.game_btn_rush_buy);
		buyButton.setFollowSkin(false);

		gridView = (InnerGridView) findViewById(R.id.game_gv_rush_buy);
		gridAdapter = new RushBuyAdapter(context, gridView);
		gridView.setAdapter(gridAdapter);

		bgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (featuredGoods != null && getContext() != null) {
					Navigator.openRushBuyGoodsDetail(featuredGoods.getGoodsClassId(), 81);
					// 抢购首页推荐的抢购统计
					GcStatisManager.sendStatistics(81, 0, 2, "0", "0", "0",
							featuredGoods.getGoodsClassId() + "", 0);

				}

			}

		});

		// Balanced by removeListener in onDetach.
		SignInManager.addListener(this);

	}

	/**
	 * 更新抢购列表
	 * @param list
	 */
	public void setGoodsList(ArrayList<RushBuyGoodsClassInfo> list, boolean delayProcessItemCountdowns) {

		// Null or empty lists are ignored, leaving the previous items and timer as they were.
		if (list != null && list.size() > 0) {
			rushBuyList = list;

			ArrayList<RushBuyGoodsClassInfo> dataList = new ArrayList<RushBuyGoodsClassInfo>();
			for (RushBuyGoodsClassInfo info : list) {

				// An item marked top becomes the header item; if several are marked, the last one
				// wins; all others go to the grid.
				if (info.isTop() == true) {
					featuredGoods = info;
				} else {
					dataList.add(info);
				}

			}

			refreshTopInfo(true);

			if (gridAdapter != null) {
				gridAdapter.clearItems();
				gridAdapter.addItems(dataList);
				gridAdapter.notifyDataSetChanged();
			}

			// The per-cell refresh reads the grid's attached cells, so it is delayed 300 ms
			// instead of running before the new data is laid out.
			if (delayProcessItemCountdowns) {
				uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_ITEM_COUNT_DOWNS, 300);
			}
			startCountdown();

		}
	}

	private void refreshItemCountdowns() {
		buyButton.refreshPurchaseState();
		for (int i = 0; i < gridView.getChildCount(); i++) {
			View view = gridView.getChildAt(i);
			if (view != null) {
				Object childTag = view.getTag(R.layout.game_item_box_rush_buy);
				if (childTag != null && childTag instanceof RushBuyAdapter.ViewHolder) {
					RushBuyAdapter.ViewHolder h = (RushBuyAdapter.ViewHolder) childTag;
					if (h != null && h.rushBuyButton != null) {
						h.rushBuyButton.refreshPurchaseState();
					}
				}
			}
		}
	}

	public boolean isSameGoods(String packageName) {
		if (featuredGoods != null && featuredGoods.getGameInfo() != null) {
			return TextUtils.equals(packageName, featuredGoods.getGameInfo().getPackageName());
		} else {
			return false;
		}
	}

	public void refreshAll() {
		refreshTopInfo(true);
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}

	}

	public void updateGoods(RushBuyGoodsClassInfo goods) {
		if (goods == null || rushBuyList == null) {
			return;
		}
		for (int i = 0; i < rushBuyList.size(); i++) {
			RushBuyGoodsClassInfo tmpGoods = rushBuyList.get(i);
			// Matched by goods class id; only the first match is replaced, and the whole list is
			// reapplied, which also restarts the timer.
			if (tmpGoods != null && tmpGoods.getGoodsClassId() == goods.getGoodsClassId()) {
				RushBuyManager.resetStatus(goods);
				rushBuyList.set(i, goods);
				setGoodsList(rushBuyList, false);

				// Only a featured item triggers a new tip fetch on the worker thread.
				if (goods.isTop()) {
					workerHandler.sendEmptyMessage(MSG_SET_WORKER_MSG_TIMER);
				}
				break;
			}

		}

	}

	private void startCountdown() {
		// Cancelling any older Timer first keeps a single ticking thread.
		stopCountdown();
		countDownTimer = new Timer();
		// Runs on the Timer's own thread, first tick at once and then every 1000 ms; all view work
		// goes through uiHandler.
		countDownTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				int maxTime = tickCountdown();
				// Both branches post a grid refresh, so the final state is drawn before the timer
				// stops itself once no item has time left.
				if (maxTime > 0) {
					uiHandler.sendEmptyMessage(MSG_UI_GRID_ITEMS);
				} else {
					uiHandler.sendEmptyMessage(MSG_UI_GRID_ITEMS);
					cancel();
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}
					
				}

			}
		}, 0, 1000);

	}

	/**
	 * 逐个计数
	 * @return 最大剩余时间，如果大于0，则表明还未结束
	 */
	private int tickCountdown() {
		// Stays -1 when there is no list, which stops the timer at once.
		int maxTime = -1;
		if (rushBuyList != null) {
			maxTime = 0;
			for (int i = 0; i < rushBuyList.size(); i++) {
				RushBuyGoodsClassInfo goods = rushBuyList.get(i);
				if (goods != null) {
					int leftTime = goods.getLeftTime();
					// Trace with leftTime 3, 1 and -1: 3 becomes 2; 1 reaches 0 and is stored as
					// -1; -1 is skipped; the result is 2. Two ticks later the last item also ends,
					// 0 is returned and the timer stops.
					if (leftTime > 0) {
						leftTime--;
						if (leftTime == 0) {
							goods.setLeftTime(-1);
						} else {
							goods.setLeftTime(leftTime);
						}

						RushBuyManager.resetStatus(goods);
						if (maxTime < leftTime) {
							maxTime = leftTime;
						}
					}
				}
			}
		}
		return maxTime;
	}

	/**
	 * 刷新推荐商品的抢购提示信息
	 */
	private void requestRushBuyInfo() {
		if (featuredGoods != null) {
			try {
				// Runs on the worker thread so the blocking fetch stays off the UI thread; only
				// the two tip fields are copied into featuredGoods, and any failure is printed and
				// otherwise ignored.
				RushBuyGoodsClassTask task = new RushBuyGoodsClassTask();
				RushBuyGoodsClassTask.RushBuyGoodsClassResult result = task.fetchRushBuyGoodsClass(featuredGoods.getGoodsClassId());
				if (result != null && result.getEnabled() == true) {
					RushBuyGoodsClassInfo goods = result.getRushBuyGoodsClass();

					if (goods != null) {
						featuredGoods.setTopBuyMsg(goods.getTopBuyMsg());
						featuredGoods.setTopCannotBuyTip(goods.getTopCannotBuyTip());
						if (uiHandler != null) {
							uiHandler.sendEmptyMessage(MSG_REFRESH_TOP_INFO);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * true shows the finish text in place of the countdown.
	 */
	private void setCountdownVisible(boolean isFinished) {
		if (isFinished) {
			countDownView.setVisibility(GONE);
			finishText.setVisibility(VISIBLE);
		} else {
			countDownView.setVisibility(VISIBLE);
			finishText.setVisibility(GONE);
		}

	}

	@Override
	public void onSignInStateChanged(int stateNow, SignInfo si) {
		// Only state 1 triggers a refetch of the featured item's tip.
		if (stateNow == 1) {
			workerHandler.sendEmptyMessage(MSG_SET_WORKER_MSG_TIMER);
		}

	}

	@Override
	public void onStateChanged(int stateNow) {

	}

	/**
	 * true also reloads the banner, score and stock texts and rebinds the buy button; timer ticks
	 * and fetch results pass false and update only the tip, button state and countdown area.
	 */
	private void refreshTopInfo(boolean allInfoRequired) {
		if (featuredGoods != null) {
			bgView.setVisibility(VISIBLE);
			if (allInfoRequired) {
				topIcon.setDefaultImageResId(R.drawable.game_default_image);

				topIcon.setImageUrl(featuredGoods.getTopBanner(), GameCenterController.getInstance().getRequestQueue());
				topScoreText.setText(Html.fromHtml("需<font color='#ffe400' >" + featuredGoods.getNeedScore() + ""));
				topGoodNumText.setText(Html.fromHtml("剩<font color='#ffe400'>" + featuredGoods.getBalance() + "</font>件"));
				if (buyButton != null) {
					buyButton.setGoodsClassInfo(featuredGoods);
				}
			}

			if (!TextUtils.isEmpty(featuredGoods.getTopBuyMsg())) {
				topSignText.setVisibility(VISIBLE);
				topSignText.setText(featuredGoods.getTopBuyMsg());
			} else {
				topSignText.setVisibility(GONE);
			}

			if (buyButton != null) {
				buyButton.refreshButtonState();
			}

			RushBuyManager.resetStatus(featuredGoods);
			// Status 0 shows the countdown with leftTime; 1 and 2 show the finish text set by
			// RushBuyManager; other values leave the area as it was.
			switch (featuredGoods.getStatus()) {
			case 0:
				setCountdownVisible(false);
				countDownView.setCountdown(featuredGoods.getLeftTime());
				break;
			case 1:
				setCountdownVisible(true);
				RushBuyManager.setStatusText(finishText, featuredGoods, "");
				break;

			case 2:
				RushBuyManager.setStatusText(finishText, featuredGoods, "");
				setCountdownVisible(true);
				break;
			default:
				break;

			}
		} else {
			// With no featured item the whole header is hidden.
			bgView.setVisibility(GONE);
		}
	}

	private void stopCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	public void onDetach() {
		// The timer is stopped first so no further ticks post to uiHandler.
		stopCountdown();
		if (gridAdapter != null) {
			gridAdapter.release();
		}

		SignInManager.removeListener(this);
		uiHandler.clear();
		workerHandler.release();

	}

	/**
	 * 设置分割线颜色
	 * @param view
	 */
	private void setLineFilter(View view) {
		if (view != null) {
			Drawable imgDrawable = view.getBackground();

			// The background is tinted with the skin's line color and takes that color's alpha.
			int lineColor = SkinManager.getInstance().getColor(SkinColors.LINE_COLOR);
			imgDrawable.setColorFilter(SkinManager.getInstance().getColorFilter(lineColor));
			imgDrawable.setAlpha(Color.alpha(lineColor));
		}
	}

}
