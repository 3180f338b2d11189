/*
 * Drives a 3×3 lottery grid in which the eight border cells light up one after another, clockwise,
 * while the centre cell shows the grand-prize image. A Handler message loop calls getRunInfo to
 * move the lit cell and choose the next delay. onMessage then passes that index to every
 * LotteryCoverView, which it finds by the ids 0–8 that the adapter assigns. The int state moves
 * from 1 (slow, 1000 ms per step) to 2 (fast, 50 ms), then 3 (slowing onto a target), then 0
 * (stopped). start and stop select 1 and 2, showResult picks the target only while in 2, and a
 * listener gets the result one second after the wheel stops.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.entity.LotteryGoodsClassInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 抽奖游戏区域
 */
public class LotteryView extends InnerGridView {

	/** 上下文 */
	private Context mContext;

	/** 九宫 */
	private LotteryGridAdapter adapter;

	/**
	 * Holds this view only weakly, so pending messages do not keep a detached view alive; message
	 * 1 is the animation tick and message 2 delivers the result.
	 */
	protected LotteryHandler handler = new LotteryHandler(this);

	/** 状态：是否在转圈 */
	private int state;

	/* 转圈的步伐和时间 */
	private int runPhase, diffTime, spinCount, spinTime;

	/* 主要金奖的位置 */
	private int focusPosition;

	/**
	 * Set by showResult; when the wheel stops, more than one item lights every cell, null or empty
	 * clears them all, and the list goes unchanged to the listener.
	 */
	private ArrayList<GoodsInfo> goodsList;

	private OnResultListener listener;

	/** saveId到九宫位置的映射 */
	private HashMap<Integer, Integer> map;

	public LotteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		mContext = context;
		map = new HashMap<Integer, Integer>();
		adapter = new LotteryGridAdapter(context, this);
		setAdapter(adapter);

		// The state field starts at 0, so this first start always launches the message loop from
		// runPhase 0 in slow mode.
		start(); // 开启旋转
	}

	/**
	 * 是否正在执行旋转
	 */
	public boolean isSpinning() {
		// State 3 also lasts through the one-second result delay, because setState(0) leaves state
		// unchanged while a listener is waiting.
		return state == 2 || state == 3;
	}

	/**
	 * 开始慢速旋转
	 */
	public void start() {
		setState(1);
	}

	/**
	 * 切换为快速旋转
	 */
	public void stop() {
		setState(2);
	}

	/**
	 * 展示selectedGoods
	 * 
	 * @param selectedGoods
	 * @param lis
	 */
	public void showResult(ArrayList<GoodsInfo> selectedGoods,
			OnResultListener lis) {
		// Ignored unless the wheel is in fast mode, so calls during slow spin, deceleration or
		// after stopping have no effect.
		if (state == 2) {
			goodsList = selectedGoods;
			listener = lis;
			if (selectedGoods != null && selectedGoods.size() == 1) {
				GoodsInfo tempGoodinfo = selectedGoods.get(0);
				int saveId = tempGoodinfo.getGoodsClassId();
				// The map is filled in the adapter's getView, so only cells already bound can be
				// found here.
				if (map.containsKey(saveId)) {
					focusPosition = map.get(saveId);
					setState(3);
				} else {
					// An unknown class id clears goodsList, so the listener later receives null,
					// and the wheel stops on cell 5.
					goodsList = null;
					focusPosition = 5;
					setState(3); // 数据有误，停在图片
				}
			} else {
				// Null results or results with several items stop on cell 8, the bottom-right
				// corner.
				focusPosition = 8;
				setState(3);
			}

		}

	}

	private void showCovers() {
		for (int i = 0; i < 9; i++) {
			LotteryCoverView coverView = (LotteryCoverView) findViewById(i);
			if (coverView != null) {
				// Passing each cell's own index as the lit index highlights every cover at once.
				coverView.updateHighlight(true, i);
			}
		}
	}

	private void hideCovers() {
		for (int i = 0; i < 9; i++) {
			LotteryCoverView coverView = (LotteryCoverView) findViewById(i);
			if (coverView != null) {
				// Index -1 matches no cell, so every cover is cleared.
				coverView.updateHighlight(true, -1);
			}
		}
	}

	/**
	 * With 1 or 2 while the loop is already running, only the lap count is reset and the speed
	 * swapped; only from state 0 is the loop restarted from runPhase 0.
	 */
	private void setState(int state) {
		switch (state) {
		case 1:// 开始
			spinCount = 0;
			if (this.state == 0) { // 如果上一轮结束，初始化并继续执行
				runPhase = 0;
				handler.sendEmptyMessage(1);
			}
			break;
		case 2: // 停止
			spinCount = 0;
			if (this.state == 0) { // 如果上一轮结束，初始化并继续执行
				runPhase = 0;
				handler.sendEmptyMessage(1);
			}

			if (this.state == 3) // 如果已经决定了结果停止区域，不再改变状态为 停止中
				return;

			break;
		case 3:// 状态：减速中，转到展示区域
			break;

		case 0: // 状态：结束
			// Drops any pending tick so the last highlight stays on the target cell.
			handler.removeMessages(1);
			if (goodsList != null && goodsList.size() > 0) {
				if (goodsList.size() > 1) {
					showCovers();
				}
			} else {
				hideCovers();
			}
			if (listener != null) {
				// Returning here keeps state at 3 until message 2 fires a second later; without a
				// listener state becomes 0 at once.
				handler.sendEmptyMessageDelayed(2, 1000);
				return; // 状态在结果回调时再置为结束
			}

			break;

		default:
			break;
		}

		this.state = state;
	}

	public void onMessage(Message msg) {
		switch (msg.what) {
		case 1: // UI刷新消息

			RunInfo info = getRunInfo();
			for (int i = 0; i < 9; i++) {
				LotteryCoverView coverView = (LotteryCoverView) findViewById(i);
				if (coverView != null) {
					coverView.updateHighlight(
							state == 2 || state == 3, info.getIndex());
				}
			}

			// A delay of zero or less, which getRunInfo gives once deceleration ends, stops the
			// wheel instead of scheduling another tick.
			long delay = info.getEndTime() - System.currentTimeMillis();
			if (delay > 0) {
				handler.sendEmptyMessageDelayed(1, delay);
			} else {
				setState(0);
			}

			break;
		case 2: // 动画结束，显示最后结果

			state = 0;
			if (null != listener) {
				listener.onResult(goodsList);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 获取下一次运行信息
	 */
	private RunInfo getRunInfo() {
		// Each call moves runPhase one cell clockwise, 0→1→2→5→8→7→6→3→0, never touching 4; every
		// pass out of 0 counts a new lap in spinCount.
		RunInfo info = new RunInfo();
		// 区域 0 1 2 3 5 6 7 8 分别对应 1 2 3 8 4 7 6 5
		// 大奖区域为 4区中间，排序为 1-3，8-4，7-5
		switch (runPhase) {
		case 0: // 第一次进入
			spinCount++;
			runPhase = 1; // 移到1，显示高亮
			break;
		case 1: // 开始向右移动
			runPhase = 2; // 移到2，显示高亮
			break;
		case 2: // 移到右上角，向下移动
			runPhase = 5; // 移到5，显示高亮
			break;
		case 3: // 也就是回到了0，完成了一圈，即完成第一个转圈动画
			runPhase = 0; // 重新回到0
			break;
		case 5: // 也就是向下移动到了底部，继续向左移动
			runPhase = 8; // 移动到8，显示高亮
			break;
		case 6: // 也就是向上移动到了顶部，继续向右移动
			runPhase = 3; // 移动到3，显示高亮
			break;
		case 7: // 在左下角，继续向上
			runPhase = 6; // 移动到6，显示高亮
			break;
		case 8: // 在底部向左移动
			runPhase = 7; // 移动到7，显示高亮
			break;
		}
		if (state == 3) { // 减速中
			// Slowing starts once at least three laps have begun since stop() and the lit cell is
			// focusPosition; after that spinTime > 0 keeps it going whatever cell is lit.
			if (spinCount > 2 && (focusPosition == runPhase || spinTime > 0)) { // 已转完2圈，并且在关注区域或者指定区域已开始减速（目标区域显示成功）
				spinTime++;
				// The delay grows quadratically: spinTime 1 gives 64 ms, 4 gives 282 ms, 8 gives
				// 978 ms and 9 gives 1224 ms, which ends the spin. Those steps cover one full lap
				// of eight cells, so the last lit cell is focusPosition again.
				diffTime = (int) (50 + 29 * spinTime * spinTime / 2.0f);
				if (diffTime > 1000) { // 超过1000ms，则表示转动时间过完
					diffTime = 0;
					spinTime = 0;
					// With focusPosition at -1 no cell can match, so another tick in state 3
					// cannot restart the slowdown.
					focusPosition = -1;
				}
			} else {
				diffTime = 50;
			}
		} else if (state == 1) { // 开始状态 慢速旋转
			diffTime = 1000;
		} else if (state == 2) { // 开始状态 快速旋转
			diffTime = 50;
		}

		info.setStep(spinCount);
		info.setIndex(runPhase);
		info.setEndTime(System.currentTimeMillis() + diffTime);
		return info;
	}

	/**
	 * 数据初始化
	 * 
	 * @param list
	 */
	public void setData(ArrayList<LotteryGoodsClassInfo> list) {
		if ((adapter != null) && (list != null)) {
			adapter.addItems(list);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 中奖结果回调
	 */
	public interface OnResultListener {
		void onResult(ArrayList<GoodsInfo> goodsList);
	}

	/**
	 * 当前运行状态
	 */
	class RunInfo {

		/** 下一个显示的图标位置 */
		int index;

		/** 下一次刷新的时间 */
		long endTime;

		/** 第几圈 */
		int step;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public long getEndTime() {
			return endTime;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		public void setStep(int s) {
			this.step = s;
		}

	}

	class LotteryGridAdapter extends BaseListAdapter<LotteryGoodsClassInfo> {

		public LotteryGridAdapter(Context context, ViewGroup viewGroup) {
			super(context, viewGroup);
		}

		@Override
		public int getCount() {
			// Always nine cells whatever the data size: positions 0–3 and 5–8 show items 0–7, and
			// 4 is the grand-prize centre.
			return 9;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LotteryGoodsClassInfo item;
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.game_item_lottery, null);
				holder = new ViewHolder();
				holder.imageView = (NetworkImageView) convertView.findViewById(R.id.game_iv_good_icon);
				holder.fontImage = (ImageView) convertView.findViewById(R.id.game_iv_font_jiang);
				holder.coverView = (LotteryCoverView) convertView.findViewById(R.id.game_view_cover);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 4) { // 大奖区域
				holder.fontImage.setVisibility(View.VISIBLE);
			} else {
				if (position < 4) {
					item = getItem(position);
				} else {
					// Cells after the centre shift back by one so items stay contiguous: position
					// 5 shows item 4 and position 8 shows item 7.
					item = getItem(position - 1);
				}
				if (item != null) {// 每个物品的奖品图片
					holder.imageView.setDefaultImageResId(R.drawable.game_default_image);
					map.put(item.getSaveId(), position);
				}
			}
			// The cover's view id equals its grid position, which is how findViewById(i) in the
			// parent finds covers 0–8.
			holder.coverView.setId(position);
			holder.coverView.setPosition(position);
			return convertView;
		}

		class ViewHolder {
			NetworkImageView imageView;
			ImageView fontImage;
			LotteryCoverView coverView;
		}

	}

	private static class LotteryHandler extends Handler {
		private final WeakReference<LotteryView> viewRef;

		public LotteryHandler(LotteryView view) {
			viewRef = new WeakReference<LotteryView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (viewRef.get() != null) {
				viewRef.get().onMessage(msg);
			}
		}
	}
}
