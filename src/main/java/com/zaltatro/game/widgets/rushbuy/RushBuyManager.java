/*
 * Sorts rush-buy goods into three lists by a status that resetStatus derives from balance and left
 * time. It joins them into one display list in the order countdownGoods, normalGoods, endedGoods.
 * A Timer ticks the left time of normalGoods once a second on its own thread and moves items whose
 * time has run out into countdownGoods. It then posts messages to a Handler, which refreshes
 * either the ListView adapter or just the visible rows on the handler's thread. The list-changing
 * methods are synchronized so ticks do not interleave with callers' updates; setGoods loads data,
 * insertGoods updates single items, and startTimer begins counting.
 */
package com.zaltatro.game.widgets.rushbuy;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.adapter.RushBuyListAdapter;
import com.zaltatro.game.entity.RushBuyGoodsClassInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Manages rush-buy (countdown purchase) items and their lifecycle.
 */
public class RushBuyManager {

	private static final int MSG_REFRESH_ADAPTER = 0;
	private static final int MSG_REFRESH_VIEWS = 1;

	private ListView listView;
	private RushBuyListAdapter adapter;
	private Timer countdownTimer;
	private boolean timerRunning = false;
	private boolean restartPending = false;

	private ArrayList<RushBuyGoodsClassInfo> displayList;
	private ArrayList<RushBuyGoodsClassInfo> normalGoods;
	private ArrayList<RushBuyGoodsClassInfo> countdownGoods;
	private ArrayList<RushBuyGoodsClassInfo> endedGoods;

	/**
	 * The Handler binds to the Looper of the thread that builds the manager, so refreshes run
	 * there rather than on the Timer thread.
	 */
	protected RushBuyHandler handler = new RushBuyHandler(this);

	private static class RushBuyHandler extends Handler {
		/**
		 * A weak reference, so pending messages do not keep the manager alive; once the manager is
		 * collected, messages are dropped.
		 */
		private final WeakReference<RushBuyManager> managerRef;

		public RushBuyHandler(RushBuyManager manager) {
			managerRef = new WeakReference<RushBuyManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (managerRef.get() != null) {
				managerRef.get().dispatchMessage(msg);
			}
		}
	}

	public RushBuyManager(ListView listView, RushBuyListAdapter adapter) {
		displayList = new ArrayList<RushBuyGoodsClassInfo>();
		normalGoods = new ArrayList<RushBuyGoodsClassInfo>();
		countdownGoods = new ArrayList<RushBuyGoodsClassInfo>();
		endedGoods = new ArrayList<RushBuyGoodsClassInfo>();

		this.listView = listView;
		this.adapter = adapter;
	}

	public boolean dispatchMessage(Message message) {
		switch (message.what) {
		case MSG_REFRESH_ADAPTER:
			refreshAdapter();
			break;
		case MSG_REFRESH_VIEWS:
			refreshVisibleViews();
			break;
		}
		return true;
	}

	/**
	 * Empty lists add nothing. For example, one countdown item, two normal and one ended give a
	 * display list of four in that order.
	 */
	private void rebuildDisplayList() {
		displayList.clear();
		if (hasItems(countdownGoods)) {
			displayList.addAll(countdownGoods);
		}
		if (hasItems(normalGoods)) {
			displayList.addAll(normalGoods);
		}
		if (hasItems(endedGoods)) {
			displayList.addAll(endedGoods);
		}
	}

	/**
	 * Each item's status is recomputed first, and items are appended to what the lists already
	 * hold; clearAll empties them. An item whose status is not 0, 1 or 2 goes into no list.
	 */
	private void classifyGoods(ArrayList<RushBuyGoodsClassInfo> goodsList) {
		for (RushBuyGoodsClassInfo entry : goodsList) {
			RushBuyGoodsClassInfo item = entry;
			if (item != null) {
				resetStatus(item);
				switch (item.getStatus()) {
				case 0:
					normalGoods.add(item);
					break;
				case 1:
					countdownGoods.add(item);
					break;
				case 2:
					endedGoods.add(item);
					break;
				}
			}
		}
	}

	public synchronized void clearAll() {
		normalGoods.clear();
		countdownGoods.clear();
		endedGoods.clear();
		displayList.clear();
	}

	private boolean hasItems(ArrayList<?> list) {
		return list != null && list.size() > 0;
	}

	/**
	 * Returns -1 when normalGoods is empty. Otherwise it returns the largest left time after this
	 * tick among items that were still counting, or 0 if none were; the timer stops once this is
	 * not positive.
	 */
	private synchronized int tickCountdowns() {
		int maxRemaining = -1;
		if (hasItems(normalGoods)) {
			maxRemaining = 0;
			ArrayList<Integer> transitionIndices = new ArrayList<Integer>();
			int i = 0;
			while (i < normalGoods.size()) {
				RushBuyGoodsClassInfo goods = normalGoods.get(i);
				if (goods != null) {
					int remaining = goods.getLeftTime();
					if (remaining > 0) {
						int nextRemaining = remaining - 1;
						int lastRemaining;
						// A time that reaches 0 is stored as -1, so resetStatus sees it as run out
						// and setStatusText shows it differently from a live countdown; the
						// returned value still counts it as 0.
						if (nextRemaining == 0) {
							goods.setLeftTime(-1);
							lastRemaining = nextRemaining;
						} else {
							goods.setLeftTime(nextRemaining);
							lastRemaining = nextRemaining;
						}
						resetStatus(goods);
						// Only items that still have balance become status 1 and move; a run-out
						// item with no balance turns status 2 but stays in normalGoods.
						if (goods.getStatus() == 1) {
							transitionIndices.add(i);
						}
						if (maxRemaining < lastRemaining) {
							maxRemaining = lastRemaining;
						}
					}
				}
				i++;
			}
			// Moves happen only when the adapter's list type is not 0; otherwise the status still
			// changes but the lists and adapter are left as they were.
			if (hasItems(transitionIndices) && adapter.getListType() != 0) {
				// indices are ascending, so every removal shifts the following ones down by one
				int removedCount = 0;
				ArrayList<Integer> indexList = transitionIndices;
				Iterator<Integer> cursor = indexList.iterator();
				while (true) {
					Iterator<Integer> iterator = cursor;
					if (!iterator.hasNext()) {
						break;
					}
					Integer intValue = iterator.next();
					Iterator<Integer> nextCursor = iterator;
					// Example: indices [2, 5] remove index 2 first, then 5 - 1 = 4. Each moved
					// item goes to the front of countdownGoods, so later ones end up ahead of
					// earlier ones.
					i = intValue.intValue() - removedCount;
					if (i >= 0 && i < normalGoods.size()) {
						RushBuyGoodsClassInfo goods = normalGoods.get(i);
						normalGoods.remove(i);
						countdownGoods.add(0, goods);
						removedCount++;
					}
					cursor = nextCursor;
				}
				rebuildDisplayList();
				handler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
			}
		}
		return maxRemaining;
	}

	private synchronized void refreshAdapter() {
		// Replaces the adapter's items with the display list; this runs on the handler's thread
		// and is synchronized against ticks.
		if (adapter != null && adapter.getItems() != null) {
			adapter.getItems().clear();
			adapter.addItems(displayList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Updates only the rows already on screen, through their view holders, without rebuilding the
	 * adapter; this is what each ordinary tick uses.
	 */
	private void refreshVisibleViews() {
		if (listView != null) {
			for (int i = 0; i < listView.getChildCount(); i++) {
				View child = listView.getChildAt(i);
				if (child != null) {
					Object tag = child.getTag();
					if (tag != null && (tag instanceof RushBuyListAdapter.ViewHolder)) {
						RushBuyListAdapter.ViewHolder holder = (RushBuyListAdapter.ViewHolder) tag;
						if (holder != null && holder.rushBuyButton != null) {
							RushBuyGoodsClassInfo info = holder.rushBuyButton.getGoodsClassInfo();
							if (info != null && holder.rushBuy != null) {
								holder.rushBuyButton.refreshPurchaseState();
								setStatusText(holder.rushBuy, info);
							}
						}
					}
				}
			}
		}
	}

	public static void setStatusText(TextView textView, RushBuyGoodsClassInfo goodsClassInfo) {
		setStatusText(textView, goodsClassInfo, "");
	}

	public static void setStatusText(TextView textView, RushBuyGoodsClassInfo goodsClassInfo, String str) {
		if (textView != null && goodsClassInfo != null) {
			// Status 0 with a non-negative left time shows the formatted countdown, and status 1
			// with time -1 shows empty text. Other status 1 items show HTML with the count taken,
			// e.g. total 100 and balance 30 give 70, never below 0. str sets the font color and is
			// empty in the two-argument form.
			if (goodsClassInfo.getStatus() == 0 && goodsClassInfo.getLeftTime() >= 0) {
				textView.setText(RushBuyListAdapter.formatCountdown(goodsClassInfo.getLeftTime()));
			} else if (goodsClassInfo.getStatus() == 1) {
				if (goodsClassInfo.getLeftTime() == -1) {
					textView.setText("");
				} else {
					textView.setText(Html.fromHtml("\u5df2\u6709<font color='" + str + "'>"
							+ Math.max(goodsClassInfo.getTotalNum() - goodsClassInfo.getBalance(), 0) + ""));
				}
			} else if (goodsClassInfo.getStatus() == 2) {
				textView.setText("\u672c\u6b21\u62a2\u8d2d\u5df2\u7ed3\u675f");
			}
		}
	}

	/**
	 * No balance always means status 2; with balance, a positive left time means 0, and zero or -1
	 * means 1.
	 */
	public static void resetStatus(RushBuyGoodsClassInfo goodsClassInfo) {
		if (goodsClassInfo.getBalance() > 0) {
			if (goodsClassInfo.getLeftTime() > 0) {
				goodsClassInfo.setStatus(0);
			} else {
				goodsClassInfo.setStatus(1);
			}
		} else {
			goodsClassInfo.setStatus(2);
		}
	}

	/**
	 * Removes at most one item with hasCare 0 from each list, the first one found. Each loop
	 * breaks right after its removal, so the iterator is not used on a changed list. Nothing
	 * happens when the display list is empty.
	 */
	public synchronized void removeFinishedGoods() {
		Iterator<RushBuyGoodsClassInfo> it;
		if (displayList != null && displayList.size() > 0) {
			Iterator<RushBuyGoodsClassInfo> displayIt = displayList.iterator();
			while (true) {
				Iterator<RushBuyGoodsClassInfo> displayNext = displayIt;
				if (!displayNext.hasNext()) {
					break;
				}
				it = displayNext;
				RushBuyGoodsClassInfo info = it.next();
				if (info.getHasCare() == 0) {
					displayList.remove(info);
					break;
				}
				displayIt = it;
			}
			Iterator<RushBuyGoodsClassInfo> normalIt = normalGoods.iterator();
			while (true) {
				Iterator<RushBuyGoodsClassInfo> normalNext = normalIt;
				if (!normalNext.hasNext()) {
					break;
				}
				it = normalNext;
				RushBuyGoodsClassInfo normalInfo = it.next();
				if (normalInfo.getHasCare() == 0) {
					normalGoods.remove(normalInfo);
					break;
				}
				normalIt = it;
			}
			Iterator<RushBuyGoodsClassInfo> countdownIt = countdownGoods.iterator();
			while (true) {
				Iterator<RushBuyGoodsClassInfo> countdownNext = countdownIt;
				if (!countdownNext.hasNext()) {
					break;
				}
				it = countdownNext;
				RushBuyGoodsClassInfo countdownInfo = it.next();
				if (countdownInfo.getHasCare() == 0) {
					countdownGoods.remove(countdownInfo);
					break;
				}
				countdownIt = it;
			}
			Iterator<RushBuyGoodsClassInfo> endedIt = endedGoods.iterator();
			while (true) {
				Iterator<RushBuyGoodsClassInfo> endedNext = endedIt;
				if (endedNext.hasNext()) {
					it = endedNext;
					RushBuyGoodsClassInfo endedInfo = it.next();
					if (endedInfo.getHasCare() == 0) {
						endedGoods.remove(endedInfo);
						return;
					}
					endedIt = it;
				} else {
					return;
				}
			}
		}
	}

	public void startTimer() {
		// A running timer is left alone unless restartTimer set restartPending; in that case the
		// old Timer is cancelled and a new one starts.
		if (!timerRunning || restartPending) {
			stopTimer();
			if (restartPending) {
				restartPending = false;
			}
			countdownTimer = new Timer();
			// The first tick runs at once, then every 1000 ms. A positive result only refreshes
			// visible rows; otherwise the adapter is refreshed once and both the task and its
			// Timer stop.
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					int maxRemaining = tickCountdowns();
					if (maxRemaining > 0) {
						handler.sendEmptyMessage(MSG_REFRESH_VIEWS);
						return;
					}
					handler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
					timerRunning = false;
					cancel();
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
				}
			}, 0, 1000);
			timerRunning = true;
		}
	}

	public void stopTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	public void restartTimer() {
		restartPending = true;
		startTimer();
	}

	public synchronized void setGoods(ArrayList<RushBuyGoodsClassInfo> goodsList) {
		// A null or empty list leaves the current data unchanged.
		if (hasItems(goodsList)) {
			classifyGoods(goodsList);
			rebuildDisplayList();
		}
	}

	public synchronized ArrayList<RushBuyGoodsClassInfo> getDisplayList() {
		// Returns a copy, so callers can't change the manager's list outside its lock.
		return new ArrayList<RushBuyGoodsClassInfo>(displayList);
	}

	public synchronized void insertGoods(RushBuyGoodsClassInfo newItem) {
		// Lists are searched in the order countdownGoods, normalGoods, endedGoods, and the search
		// stops at the first list that holds the id; an id in none of them is not added.
		if (newItem != null && moveGoods(countdownGoods, newItem) == -1 && moveGoods(normalGoods, newItem) == -1) {
			moveGoods(endedGoods, newItem);
		}
	}

	/**
	 * Finds the first entry with the new item's goods class id and returns its index, or -1. If
	 * the recomputed statuses match, the new item replaces the old one in place. If not, the new
	 * item is added at the front of the list for its status and an entry is removed from
	 * targetList. Either way the display list is rebuilt and an adapter refresh is posted.
	 */
	private int moveGoods(ArrayList<RushBuyGoodsClassInfo> targetList, RushBuyGoodsClassInfo newItem) {
		int foundIndex = -1;
		int i = 0;
		while (i < targetList.size()) {
			RushBuyGoodsClassInfo item = targetList.get(i);
			if (item == null || item.getGoodsClassId() != newItem.getGoodsClassId()) {
				i++;
			} else {
				foundIndex = i;
				break;
			}
		}
		if (foundIndex != -1) {
			RushBuyGoodsClassInfo existing = targetList.get(foundIndex);
			resetStatus(existing);
			resetStatus(newItem);
			if (newItem.getStatus() != existing.getStatus()) {
				switch (newItem.getStatus()) {
				case 0:
					normalGoods.add(0, newItem);
					break;
				case 1:
					countdownGoods.add(0, newItem);
					break;
				case 2:
					endedGoods.add(0, newItem);
					break;
				}
				targetList.remove(foundIndex);
			} else {
				targetList.set(foundIndex, newItem);
			}
			rebuildDisplayList();
			handler.sendEmptyMessage(MSG_REFRESH_ADAPTER);
		}
		return foundIndex;
	}
}
