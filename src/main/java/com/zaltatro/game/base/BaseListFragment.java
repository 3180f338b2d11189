/*
 * Base for paged list fragments. A worker message (8192) calls the subclass's loadData and posts
 * results back as UI messages, which fill the adapter, update the footer and a TipsLayout, and end
 * the GAME_LIST_LOAD record. loadingCount counts load attempts since the last reset; the value 1
 * marks the first page, which clears the adapter and uses the full-area tips instead of the
 * footer. More pages are requested by scrolling to the end, tapping the footer, or tapping the
 * tips refresh button. loadFinished stops scroll and footer paging once a page returns fewer than
 * pageSize raw items.
 */
package com.zaltatro.game.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.game.R;
import com.zaltatro.game.delegate.DelegateActivity;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.widgets.LoadingView;
import com.zaltatro.game.widgets.TipsLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 列表内容fragment基类。提供了一套基础代码模版，简化了list内容fragment的编写
 * 
 */
public abstract class BaseListFragment<T> extends BaseWorkerFragment {
	protected ListView listView;
	protected View footerView;

	protected BaseListAdapter<T> adapter;

	protected LayoutInflater inflater;
	protected Context context;

	/**
	 * Set true when a page returns fewer than pageSize raw items; reset by reload and by the first
	 * load in onViewCreated.
	 */
	public boolean loadFinished;
	protected TipsLayout tipsLayout;
	private boolean initialLoadStarted = false;
	/**
	 * Compared with the raw loadData size, before filterData runs.
	 */
	protected int pageSize = 10;

	/**
	 * Incremented per load on the worker side and decremented on failure or an empty result, so a
	 * retried page gets the same count again.
	 */
	private int loadingCount = 0; // 重载次数
	private boolean removeFooterOnEnd = false;
	/**
	 * Set once setUserVisibleHint has run; otherwise onViewCreated registers scroll-to-top itself.
	 */
	private boolean visibleHintSet;

	protected void onListViewReady(ListView listView) {
	}

	/**
	 * item被选中时执行，便于子类进行处理，默认空实现
	 */
	protected void onItemSelected(T item) {
	}

	/**
	 * 数据数据过滤，默认数据无过滤
	 */
	protected ArrayList<T> filterData(ArrayList<T> items) {
		// May return a shorter list or null; paging decisions still use the unfiltered size.
		return items;
	}

	protected void setRemoveFooterOnEnd(boolean removeFooterOnEnd) {
		this.removeFooterOnEnd = removeFooterOnEnd;
	}

	protected int getLoadingCount() {
		return loadingCount;
	}

	protected void setLoadingCount(int loadingCount) {
		this.loadingCount = loadingCount;
	}

	public BaseListFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	protected abstract int getLayoutId();

	protected abstract View createFooterView();

	protected abstract BaseListAdapter<T> createAdapter();

	protected abstract ArrayList<T> loadData();

	/**
	 * 每次点击listview的item都会触发这个函数。
	 */
	public void onItemClick2(AdapterView<?> parent, View view, int index,
			long id) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleHintSet = true;
		if (isVisibleToUser) {
			registerScrollToTop();
		}
	}

	/**
	 * Prefers the activity's title bar delegate when the activity is a DelegateActivity, otherwise
	 * the parent BaseFragment's, creating it if absent; a long press on it scrolls the list back
	 * to the first row.
	 */
	private void registerScrollToTop() {
		TitleBarDelegate delegate2 = null;
		if (getActivity() != null
				&& getActivity() instanceof DelegateActivity) {
			DelegateActivity activity = (DelegateActivity) getActivity();
			if (activity != null) {
				if (activity.getTitleBarDelegate() == null) {
					activity.initTitleBarDelegate();
				}
				delegate2 = activity.getTitleBarDelegate();
			}
		} else if (getParentFragment() != null
				&& getParentFragment() instanceof BaseFragment) {
			BaseFragment parentFragment = (BaseFragment) getParentFragment();
			if (parentFragment != null) {
				if (parentFragment.getTitleBarDelegate() == null) {
					parentFragment.initDelegate();
				}
				delegate2 = parentFragment.getTitleBarDelegate();
			}
		}
		if (delegate2 != null) {
			delegate2.setLongPressListener(new TitleBarDelegate.LongPressListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onLongPress(View v) {
					if (listView != null)
						listView.setSelection(0);
				}

			});
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout id comes from getLayoutId. It must contain game_lv_list and
		// game_custom_tipslayout, or onViewCreated throws.
		return inflater.inflate(getLayoutId(), null);
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		inflater = LayoutInflater.from(context);
		listView = (ListView) view.findViewById(R.id.game_lv_list);
		if (listView == null) {
			throw new IllegalArgumentException(
					"can not find R.id.game_lv_list.");
		}
		tipsLayout = (TipsLayout) view
				.findViewById(R.id.game_custom_tipslayout);
		if (tipsLayout == null) {
			throw new IllegalArgumentException(
					"can not find R.id.game_custom_tipslayout.");
		}
		// Both listeners hold the fragment weakly, so the ListView does not keep it alive.
		listView.setOnScrollListener(new ScrollListener(this));
		listView.setOnItemClickListener(new ItemClickListener(this));
		onListViewReady(listView);
		// Guarantees at least one header; click positions are shifted by the header count, so with
		// one header, index 3 maps to adapter item 2.
		if (listView.getHeaderViewsCount() <= 0) {
			listView.addHeaderView(new View(context));
		}

		// The default footer stays hidden until the first page arrives, and its tip text retries
		// in footer mode.
		footerView = createFooterView();
		if (footerView == null) {
			footerView = inflater.inflate(R.layout.game_view_footer_loading,
					null);
			footerView.setVisibility(View.GONE);
			footerView.findViewById(R.id.game_custom_loading_view)
					.setVisibility(View.GONE);
			footerView.findViewById(R.id.game_tv_loading_tips)
					.setOnClickListener(new RetryClickListener(this, 1));

		}
		listView.addFooterView(footerView);
		adapter = createAdapter();
		listView.setAdapter(adapter);
		tipsLayout.setOnRefreshButtonClickListener(new RetryClickListener(this,
				2));

		// The first load is posted with a 400 ms delay; resetting loadingCount to 0 makes that
		// load count as page 1.
		if (!initialLoadStarted) {
			loadingCount = 0;
			loadFinished = false;
			postEmptyWorkerMessageDelayed(8192, 400L);
		}
		if (!visibleHintSet) {
			registerScrollToTop();
		}
	}

	/**
	 * 重新加载
	 */
	public void reload() {
		// Clears items and posts a load immediately; because loadingCount restarts at 0, the next
		// load is treated as the first page.
		loadFinished = false;
		loadingCount = 0;
		if (adapter != null) {
			adapter.resetItems();
		}
		postEmptyWorkerMessage(8192);
	}

	/**
	 * State 1 shows loading text with the spinner, 2 shows "load more", and 3 shows "all loaded";
	 * other values change nothing. footerView must already exist, so this works only after
	 * onViewCreated.
	 */
	protected void updateFooterState(int state) {
		TextView tip = (TextView) footerView
				.findViewById(R.id.game_tv_loading_tips);
		LoadingView loadingView = (LoadingView) footerView
				.findViewById(R.id.game_custom_loading_view);
		if (tip != null && loadingView != null) {
			if (state == 1) {
				tip.setText("正在加载...");
				loadingView.setVisibility(View.VISIBLE);
			} else if (state == 2) {
				tip.setText("加载更多");
				loadingView.setVisibility(View.GONE);
			} else if (state == 3) {
				tip.setText("全部加载完毕");
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);

		switch (msg.what) {
		// Sent at the start of each load: the first page shows tips state 1 over the list, and
		// later pages show the footer spinner instead.
		case 4096: {
			if (loadingCount == 1) {
				tipsLayout.showState(1);
			} else {
				updateFooterState(1);
				tipsLayout.hide();
			}
			break;
		}
		case 4097: {
			// If obj is not a list (for example null from the filter), the adapter is left
			// unchanged, but the footer still returns to "load more".
			if (msg.obj instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<T> items = (ArrayList<T>) msg.obj;
				if (loadingCount == 1) {
					adapter.clearItems();
					footerView.setVisibility(View.VISIBLE);
				}
				adapter.addItems(items);
				adapter.notifyDataSetChanged();
			}
			updateFooterState(2);
			tipsLayout.hide();

			ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_LIST_LOAD, -2L);
			break;
		}
		case 4098: {
			// Example: page 1 fails, so the count goes from 1 to 0 and tips state 2 offers a
			// refresh. Page 2 fails after page 1 succeeded, so the count goes from 2 to 1, the
			// footer resets and a toast is shown.
			if (loadingCount > 0) {
				loadingCount--;
			}
			if (loadingCount != 0) {
				updateFooterState(2);
				tipsLayout.hide();
				showToast("数据加载失败");
			} else {
				tipsLayout.showState(2);
			}
			ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_LIST_LOAD, -2L);
			break;
		}
		case 4099: {
			loadFinished = true;
			updateFooterState(3);
			if (removeFooterOnEnd) {
				listView.removeFooterView(footerView);
			}
			break;
		}
		// Sent when the filtered list is empty and the raw size is below pageSize. An empty first
		// page drops the count to 0 and hides the tips.
		case 4100: {
			if (loadingCount > 0) {
				loadingCount--;
			}
			if (loadingCount == 0) {
				tipsLayout.hide();
			}
			loadFinished = true;
			updateFooterState(3);
			if (removeFooterOnEnd) {
				listView.removeFooterView(footerView);
			}
			ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_LIST_LOAD, -2L);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);

		switch (msg.what) {
		// Results are posted in order. With pageSize 10: 10 raw items send 4097 only; 4 items send
		// 4097 then 4099; 0 items send 4100 then 4099; null sends 4098.
		case 8192: {
			loadingCount++;
			sendEmptyMessage(4096);
			ArrayList<T> result = loadData();
			if (result != null) {
				int size = result.size();
				ArrayList<T> filteredItems = filterData(result);
				// A full raw page keeps paging alive even when the filter removes every item, by
				// sending 4097 with an empty list.
				if ((filteredItems != null && filteredItems.size() > 0)
						|| size >= pageSize) {
					Message message = obtainMessage();
					message.what = 4097;
					message.obj = filteredItems;
					message.sendToTarget();
				} else {
					sendEmptyMessage(4100);
				}
				if (size < pageSize) {
					sendEmptyMessage(4099);
				}
			} else {
				sendEmptyMessage(4098);
			}
			break;
		}
		default:
			break;
		}
	}

	private static class ItemClickListener implements AdapterView.OnItemClickListener {
		private WeakReference<BaseListFragment> fragmentRef;

		ItemClickListener(BaseListFragment fragment) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			fragmentRef = new WeakReference<BaseListFragment>(fragment);
		}

		/**
		 * Returns early if the fragment is gone or its activity is finishing. onItemSelected fires
		 * only for rows inside the adapter range, while onItemClick2 fires for every row,
		 * including header and footer.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			if (fragmentRef == null || fragmentRef.get() == null
					|| fragmentRef.get().getActivity() == null
					|| fragmentRef.get().getActivity().isFinishing()) {
				return;
			}
			if (index > fragmentRef.get().listView.getHeaderViewsCount() - 1
					&& index
							- fragmentRef.get().listView.getHeaderViewsCount() < fragmentRef.get().adapter
							.getCount()) {
				fragmentRef
						.get()
						.onItemSelected(
								fragmentRef.get().adapter.getItem(index
										- fragmentRef.get().listView
												.getHeaderViewsCount()));
			}
			fragmentRef.get().onItemClick2(parent, view, index, id);
		}

	}

	private static class ScrollListener implements AbsListView.OnScrollListener {
		private WeakReference<BaseListFragment> fragmentRef;

		ScrollListener(BaseListFragment fragment) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			fragmentRef = new WeakReference<BaseListFragment>(fragment);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (fragmentRef.get() == null || fragmentRef.get().listView == null) {
				return;
			}
			// Requesting layout once scrolling settles makes the list re-measure its rows.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (fragmentRef.get().listView != null) {
					fragmentRef.get().listView.requestLayout();
				}
			}
			// 监听滚动状态开始加载分页数据
			if (fragmentRef.get().listView
					.findViewById(R.id.game_loading_layout) == null) {
				return;
			}
			if (scrollState == SCROLL_STATE_IDLE
					|| scrollState == SCROLL_STATE_FLING) {
				// A new page is requested only at the last position and only while the spinner is
				// hidden; the visible spinner acts as the in-flight guard until updateFooterState
				// hides it again.
				if (view.getLastVisiblePosition() >= view.getCount() - 1) {
					if (fragmentRef.get().loadFinished) {
						((TextView) fragmentRef.get().footerView
								.findViewById(R.id.game_tv_loading_tips))
								.setText("全部加载完毕");
						fragmentRef.get().footerView
								.findViewById(R.id.game_custom_loading_view)
								.setVisibility(View.GONE);
					} else if (fragmentRef.get().footerView
							.findViewById(R.id.game_custom_loading_view)
							.getVisibility() != View.VISIBLE) {
						// 开始加载更多数据
						fragmentRef.get().footerView
								.findViewById(R.id.game_custom_loading_view)
								.setVisibility(View.VISIBLE);
						fragmentRef.get().postEmptyWorkerMessage(8192);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}

	private static class RetryClickListener implements View.OnClickListener {
		private WeakReference<BaseListFragment> fragmentRef;

		/**
		 * footer : 1; refresh : 2;
		 */
		private int mode;

		RetryClickListener(BaseListFragment fragment, int mode) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			fragmentRef = new WeakReference<BaseListFragment>(fragment);
			this.mode = mode;
		}

		/**
		 * Footer mode retries only when no load is showing and more data remains; refresh mode
		 * always posts a load.
		 */
		@Override
		public void onClick(View v) {
			if (fragmentRef != null && fragmentRef.get() != null) {
				if (mode == 1) {
					if (fragmentRef.get().getView()
							.findViewById(R.id.game_custom_loading_view)
							.getVisibility() != View.VISIBLE&&!fragmentRef.get().loadFinished) {
						fragmentRef.get()
								.postEmptyWorkerMessage(8192);
					}
				} else if (mode == 2) {
					fragmentRef.get().postEmptyWorkerMessage(8192);
				}
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The adapter is released together with the view; onViewCreated creates a new one.
		if (adapter != null) {
			adapter.release();
		}
	}
}
