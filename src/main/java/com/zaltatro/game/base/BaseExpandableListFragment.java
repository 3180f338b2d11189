/*
 * Abstract paged list fragment: subclasses supply the layout, adapter and a loadItems page loader,
 * and paging runs on message codes. A request of 8192 reaches handleWorkerMessage, which raises
 * pageIndex, calls loadItems and answers with 4096, then 4097 carrying items, 4099 after a short
 * page, 4100 for an empty page or 4098 for null. handleUiMessage turns these replies into adapter
 * updates, footer text and TipsLayout states. Requests come from onViewCreated, the refresh
 * button, the footer tap, scrolling to the bottom and reload(). allLoaded blocks scroll and tap
 * loads until reload() clears it.
 */
package com.zaltatro.game.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.GiftListAdapter;
import com.zaltatro.game.delegate.DelegateActivity;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.widgets.AnimatedExpandableListView;
import com.zaltatro.game.widgets.LoadingView;
import com.zaltatro.game.widgets.TipsLayout;

import java.util.ArrayList;

public abstract class BaseExpandableListFragment<T> extends BaseWorkerFragment implements AbsListView.OnScrollListener{

	protected AnimatedExpandableListView listView;
	protected LayoutInflater inflater;
	protected GiftListAdapter adapter;
	protected Context context;
	protected TipsLayout tipsLayout;
	
	/**
	 * Number of the page last requested, 1 for the first; it is raised before loadItems runs, so
	 * subclasses read the page being loaded through getPageIndex, and 0 means nothing has loaded.
	 */
	private int pageIndex;
	private boolean initialLoadStarted;
	/**
	 * Either the subclass footer from getCustomFooter or the default loading footer;
	 * updateFooterState and onScrollStateChanged look up game_tv_loading_tips and
	 * game_custom_loading_view inside it.
	 */
	private View footerView;
	/**
	 * Set once the end is reached by 4099 or 4100; while true, scrolling to the bottom and footer
	 * taps request nothing more.
	 */
	private boolean allLoaded;
	/**
	 * Records whether setUserVisibleHint has run, so onViewCreated binds the title-bar long press
	 * itself when it has not.
	 */
	private boolean userVisibleHintSet;
	private boolean removeFooterOnEnd;
	
	public BaseExpandableListFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		pageIndex = 0;
		initialLoadStarted = false;
		removeFooterOnEnd = false;
	}
	
	protected abstract int getLayoutId();
	
	protected abstract View getCustomFooter();
	
	protected abstract GiftListAdapter createAdapter();

	/**
	 * Runs inside handleWorkerMessage for page getPageIndex(); null counts as a failed load, an
	 * empty list as the end, and fewer than 10 items as the last page.
	 */
	protected abstract ArrayList<T> loadItems();
	
	/**
	 * Hook called after the scroll listener is set but before the footer and adapter are attached.
	 */
	protected void onListViewCreated(ListView listView) {
	}
	
	protected int getPageIndex() {
		return pageIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for LayoutInflater.from in onViewCreated.
		context = getActivity();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisibleHintSet = true;
		// Binding happens only when the page becomes visible; becoming invisible leaves any bound
		// listener as it is.
		if (isVisibleToUser) {
			bindScrollToTop();
		}
	}
	
	/**
	 * Finds the TitleBarDelegate from the host DelegateActivity, otherwise from a parent
	 * BaseFragment, creating it first if absent, and sets a long press that scrolls the list to
	 * its first row; with neither host nothing is bound.
	 */
	private void bindScrollToTop() {
		TitleBarDelegate delegate = null;
		if (getActivity() != null && getActivity() instanceof DelegateActivity) {
			DelegateActivity activity = (DelegateActivity) getActivity();
			if (activity != null) {
				if (activity.getTitleBarDelegate() == null) {
					activity.initTitleBarDelegate();
				}
				delegate = activity.getTitleBarDelegate();
			}
		} else if (getParentFragment() != null && getParentFragment() instanceof BaseFragment) {
			BaseFragment parentFragment = (BaseFragment) getParentFragment();
			if (parentFragment != null) {
				if (parentFragment.getTitleBarDelegate() == null) {
					parentFragment.initDelegate();
				}
				delegate = parentFragment.getTitleBarDelegate();
			}
		}
		if (delegate != null) {
			delegate.setLongPressListener(new TitleBarDelegate.LongPressListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onLongPress(View view) {
					// setUserVisibleHint can run before the view exists, so the listener may fire
					// while listView is still null.
					if (listView != null) {
						listView.setSelection(0);
					}
				}
			});
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// getLayoutId supplies the layout resource. It must contain game_lv_list and
			// game_custom_tipslayout, or onViewCreated throws.
			return (View)inflater.inflate(getLayoutId(), null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		inflater = LayoutInflater.from(context);
		listView = (AnimatedExpandableListView)view.findViewById(R.id.game_lv_list);
		if (listView == null)
			throw new IllegalArgumentException("can not find R.id.game_lv_list.");
		tipsLayout = (TipsLayout)view.findViewById(R.id.game_custom_tipslayout);
		if (tipsLayout == null)
			throw new IllegalArgumentException("can not find R.id.game_custom_tipslayout.");
		listView.setOnScrollListener(this);
		onListViewCreated(listView);
		
		// A custom footer gets no tap handler here; only the default footer is wired to load on
		// tap.
		footerView = getCustomFooter();
		if (footerView == null) {
			// The default footer starts hidden with its spinner gone; it is shown once the first
			// page's items arrive as 4097 with page index 1.
			footerView = inflater.inflate(R.layout.game_view_footer_loading, null);
			footerView.setVisibility(View.GONE);
			footerView.findViewById(R.id.game_custom_loading_view).setVisibility(View.GONE);
			
			footerView.findViewById(R.id.game_tv_loading_tips).setOnClickListener(new View.OnClickListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onClick(View v) {
					View loadingView = getView().findViewById(R.id.game_custom_loading_view);
					// A visible spinner means a request is already in flight, so this check,
					// shared with onScrollStateChanged, keeps a tap from queuing a duplicate page.
					if (loadingView.getVisibility() != View.VISIBLE && !allLoaded) {
						postEmptyWorkerMessage(8192);
					}
				}
			});
		}
		// Added before setAdapter, since older Android releases accept list footers only before an
		// adapter is set.
		listView.addFooterView(footerView);
		
		adapter = createAdapter();
		listView.setAdapter(adapter);
		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}
			
			@Override
			public void onClick(View v) {
				// Requests the next page, which after a first-page failure is page 1 again because
				// 4098 rolled pageIndex back to 0.
				postEmptyWorkerMessage(8192);
			}
		});
		
		// The first page is requested as soon as the view exists, while initialLoadStarted is
		// false.
		if (!initialLoadStarted)
			postEmptyWorkerMessage(8192);
		
		if (!userVisibleHintSet)
			bindScrollToTop();
	}
	
	/**
	 * Starts over: resets allLoaded and pageIndex and empties the adapter so the next request
	 * loads page 1 into an empty list.
	 */
	public void reload() {
		allLoaded = false;
		pageIndex = 0;
		if (adapter != null)
			adapter.clearGroups();
		postEmptyWorkerMessage(8192);
	}
	
	/** Footer states: 1 loading, 2 load more, 3 everything loaded. */
	private void updateFooterState(int index) {
		// Does nothing if the footer lacks either view, as a custom footer may; index values other
		// than 1 to 3 are ignored.
		TextView footerPromptText = (TextView) footerView.findViewById(R.id.game_tv_loading_tips);
		LoadingView loadingView = (LoadingView) footerView.findViewById(R.id.game_custom_loading_view);
		if (footerPromptText != null && loadingView != null) {
			if (index == 1) {
				footerPromptText.setText("正在加载...");
				loadingView.setVisibility(View.VISIBLE);
			} else if (index == 2) {
				footerPromptText.setText("加载更多");
				loadingView.setVisibility(View.GONE);
			} else if (index == 3) {
				footerPromptText.setText("全部加载完毕");
				loadingView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Applies the replies from handleWorkerMessage. Example: page 1 returns 7 items, so 4096 shows
	 * TipsLayout state 1, 4097 adds the items and reveals the footer, and 4099 marks everything
	 * loaded; with 10 items only 4097 arrives, leaving the footer at load more.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 4096:
			// The first page shows TipsLayout state 1 over the whole list; later pages show
			// loading in the footer instead.
			if (pageIndex == 1) {
				tipsLayout.showState(1);
				break;
			}
			updateFooterState(1);
			tipsLayout.hide();
			break;
		case 4097:
			if (msg.obj instanceof ArrayList) {
				// Items are appended, so pages accumulate until reload() clears the groups.
				adapter.addItems((ArrayList<T>)msg.obj);
				adapter.notifyDataSetChanged();
				if (getPageIndex() == 1) {
					footerView.setVisibility(View.VISIBLE);
				}
			}
			updateFooterState(2);
			tipsLayout.hide();
			break;
		case 4098:
			// Undoes the increment made in handleWorkerMessage, so the next request retries the
			// same page; e.g. failing on page 3 leaves pageIndex 2 and the next request loads 3
			// again.
			if (pageIndex > 0)
				pageIndex--;
			// A failed first page shows TipsLayout state 2, whose refresh button retries; a failed
			// later page keeps the list and shows a toast.
			if (pageIndex == 0)
				tipsLayout.showState(2);
			else {
				updateFooterState(2);
				tipsLayout.hide();
				showToast("数据加载失败");
			}
			break;
		case 4099:
			// Arrives right after 4097 for a short page, so the footer moves from load more to all
			// loaded.
			allLoaded = true;
			updateFooterState(3);
			if (removeFooterOnEnd) {
				listView.removeFooterView(footerView);
			}
			break;
		case 4100:
			// An empty page is not counted: pageIndex rolls back and, on the first page, the
			// TipsLayout is only hidden.
			if (pageIndex > 0)
				pageIndex--;
			if (pageIndex == 0)
				tipsLayout.hide();
			allLoaded = true;
			updateFooterState(3);
			if (removeFooterOnEnd) {
				listView.removeFooterView(footerView);
			}
			break;
		}
		
	}
	
	/**
	 * Loads one page per 8192 request, then reports back through sendEmptyMessage or a Message
	 * carrying the list in obj, codes that handleUiMessage switches on.
	 */
	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case 8192:
			// Incremented before loadItems so the loader sees the page it is fetching; failure and
			// empty replies decrement it again.
			pageIndex++;
			sendEmptyMessage(4096);
			ArrayList<T> items = loadItems();
			if (items != null) {
				if (items.size() > 0) {
					Message msgLoaded = obtainMessage();
					msgLoaded.what = 4097;
					msgLoaded.obj = items;
					msgLoaded.sendToTarget();
					// a short page means there is nothing more to load
					if (items.size() < 10)
						sendEmptyMessage(4099);
				} else {
					sendEmptyMessage(4100);
				}
			} else {
				sendEmptyMessage(4098);
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only while a view with id game_loading_layout is in the list, and only once
		// scrolling rests or flings with the last row in view.
		if (listView != null && listView.findViewById(R.id.game_loading_layout) != null) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                // getCount includes the footer, so this holds when the footer row is reached.
                if (view.getLastVisiblePosition() >= view.getCount() - 1) {
                	if (allLoaded) {
    					TextView promptView = (TextView) footerView.findViewById(R.id.game_tv_loading_tips);
    					promptView.setText("全部加载完毕");
    					footerView.findViewById(R.id.game_custom_loading_view).setVisibility(View.GONE);
					} else {
						// The spinner doubles as the in-flight flag: it is shown here before
						// posting, and updateFooterState(2) or (3) hides it when the reply
						// arrives.
						if (footerView.findViewById(R.id.game_custom_loading_view).getVisibility() != View.VISIBLE) {
							footerView.findViewById(R.id.game_custom_loading_view).setVisibility(View.VISIBLE);
							postEmptyWorkerMessage(8192);
						}
					}
                }
            } 
			
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
