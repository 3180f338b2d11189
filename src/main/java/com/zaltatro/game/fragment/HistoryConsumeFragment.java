/*
 * Shows the user's consumption records in a ListView, with a text footer and a TipsLayout overlay
 * for the loading, error and empty states. onCreateView and the tips refresh button post
 * MSG_LOAD_DATA to the worker handler. handleWorkerMessage fetches and filters the records and
 * posts UI messages, and handleUiMessage appends rows, sets the footer text and switches the tips
 * state. The fragment also binds a title-bar long press that scrolls the list back to the top.
 * That binding happens at view creation when no visibility hint has arrived yet, and again on
 * every hint that says the page is visible.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.adapter.ConsumeHistoryAdapter;
import com.zaltatro.game.base.BaseFragment;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.ConsumeRecordTask;
import com.zaltatro.game.delegate.DelegateActivity;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.entity.LinkInfo;
import com.zaltatro.game.widgets.TipsLayout;

import java.util.ArrayList;

public class HistoryConsumeFragment extends BaseWorkerFragment implements AbsListView.OnScrollListener {
	/**
	 * MSG_LOAD_DATA goes to the worker handler. The 4096-range codes go to the UI handler.
	 */
	private static final int MSG_LOAD_DATA = 8192;
	private static final int MSG_SHOW_LOADING = 4096;
	private static final int MSG_SHOW_LIST_DATA = 4097;
	private static final int MSG_SHOW_ERROR = 4098;
	private static final int MSG_NO_MORE_DATA = 4099;
	private static final int MSG_SCORE_NO_RECORD = 4100;

	protected Context context;
	protected ListView listView;
	protected TipsLayout tipsLayout;
	protected BaseListAdapter<LinkInfo> adapter;
	private View footerView;
	private View emptyView;

	/**
	 * Becomes true on the first setUserVisibleHint call. From then on, onCreateView leaves the
	 * long-press binding to that method.
	 */
	private boolean visibleHintReceived;
	private boolean noMoreData;
	private boolean initialLoadDone;
	private final int pageStart = 0;
	private final int pageStep = 1;
	/**
	 * A batch with fewer than 10 filtered records is treated as the last one.
	 */
	private final int pageSize = 10;

	public static HistoryConsumeFragment newInstance() {
		return new HistoryConsumeFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.game_common_listview, null);

		footerView = inflater.inflate(R.layout.game_view_footer_loading, null);
		// The footer's spinner is hidden, so the footer only ever shows tip text.
		footerView.findViewById(R.id.game_custom_loading_view).setVisibility(View.GONE);
		listView = (ListView) rootView.findViewById(R.id.game_lv_list);
		listView.setOnScrollListener(this);
		tipsLayout = (TipsLayout) rootView.findViewById(R.id.game_custom_tipslayout);
		// The footer is added before setAdapter below, which older Android versions require.
		listView.addFooterView(footerView);
		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry repeats the full load through the worker handler.
				postEmptyWorkerMessage(MSG_LOAD_DATA);
			}
		});

		adapter = createAdapter();
		listView.setAdapter(adapter);
		if (!initialLoadDone) {
			postEmptyWorkerMessage(MSG_LOAD_DATA);
		}
		onListViewReady(listView);
		// Fragments that never receive a visibility hint, for example those outside a pager, bind
		// the long press here.
		if (!visibleHintReceived) {
			bindScrollToTop();
		}

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleHintReceived = true;
		if (isVisibleToUser) {
			// Rebinding on each visible hint points the shared title bar's long press at this
			// page's list.
			bindScrollToTop();
		}
	}

	protected BaseListAdapter<LinkInfo> createAdapter() {
		// Relies on listView already being assigned, which onCreateView does before calling this
		// method.
		return new ConsumeHistoryAdapter(context, listView);
	}

	/**
	 * Returns null when the result is null or disabled, or when it holds no record list; that null
	 * leads to the error state.
	 */
	protected ArrayList<LinkInfo> requestRecords() {
		ConsumeRecordTask requestApi = new ConsumeRecordTask();
		ConsumeRecordTask.ConsumeRecordResult result = requestApi.fetchConsumeRecords();
		ArrayList<LinkInfo> records = null;
		if (result != null && result.getEnabled()) {
			records = result.getRecords();
			if (records != null && records.size() > 0) {
				noMoreData = true;
			}
		}
		return records;
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case MSG_LOAD_DATA:
			// The loading state is posted before the blocking fetch, so the overlay shows while
			// the request runs.
			sendEmptyMessage(MSG_SHOW_LOADING);
			ArrayList<LinkInfo> records = requestRecords();
			if (records != null) {
				ArrayList<LinkInfo> temp = filterValidRecords(records);
				// Server records can all be filtered out. For example, three records named "0" end
				// in the empty state rather than an empty list.
				if (temp.size() > 0) {
					Message message = obtainMessage();
					message.what = MSG_SHOW_LIST_DATA;
					message.obj = temp;
					message.sendToTarget();

					// Fewer than 10 rows ends paging here as well as in the UI handler's own size
					// check.
					if (temp.size() < pageSize) {
						sendEmptyMessage(MSG_NO_MORE_DATA);
					}
				} else {
					sendEmptyMessage(MSG_SCORE_NO_RECORD);
				}
			} else {
				sendEmptyMessage(MSG_SHOW_ERROR);
			}
			break;
		default:
			break;
		}
	}

	protected ArrayList<LinkInfo> filterValidRecords(ArrayList<LinkInfo> records) {
		ArrayList<LinkInfo> temp = new ArrayList<LinkInfo>();
		for (LinkInfo record : records) {
			// Names that are null or equal "0" after trimming are dropped, so " 0 " is removed as
			// well.
			if (record.getName() == null || record.getName().trim().equals("0")) {
				// 如果该对象的标题为空或为0，则不显示
			} else {

				temp.add(record);
			}
		}
		return temp;
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case MSG_SHOW_LOADING:
			tipsLayout.showState(1);
			break;

		case MSG_SHOW_LIST_DATA:
			if (msg.obj instanceof ArrayList) {
				ArrayList<LinkInfo> records = (ArrayList<LinkInfo>) msg.obj;
				adapter.addItems(records);
				adapter.notifyDataSetChanged();
				// Seven rows set footer type 1; ten rows set type 0 and keep paging open.
				if (records.size() < pageSize) {
					noMoreData = true;
					updateFooterTips(1);
				} else {
					noMoreData = false;
					updateFooterTips(0);
				}
				tipsLayout.hide();
			} else {
				tipsLayout.setCustomView(emptyView);
				tipsLayout.showState(3);
			}
			break;
		case MSG_NO_MORE_DATA:
			noMoreData = true;
			updateFooterTips(1);
			break;
		case MSG_SHOW_ERROR:
			tipsLayout.showState(2);
			break;

		case MSG_SCORE_NO_RECORD:
			// The empty view is inflated once and reused on later empty results.
			if (emptyView == null) {
				emptyView = LayoutInflater.from(context).inflate(R.layout.game_view_loading_nodata, null);
				TextView tipText = (TextView) emptyView.findViewById(R.id.game_tv_loading_wrong);
				tipText.setText("暂无消费记录");
			}
			tipsLayout.setCustomView(emptyView);
			tipsLayout.showState(3);
			break;

		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This only runs when the list contains the game_loading_layout view; the list is re-laid
		// out when scrolling becomes idle.
		if (listView != null && listView.findViewById(R.id.game_loading_layout) != null) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (listView != null) {
					listView.requestLayout();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Type 0 shows the notice that further records must be viewed through customer service, type 1
	 * replaces that text, and any other value changes nothing.
	 */
	private void updateFooterTips(int type) {
		if (footerView != null) {
			if (type == 1) {
				TextView tipText = (TextView) footerView.findViewById(R.id.game_tv_loading_tips);
				tipText.setText("");
			} else if (type == 0) {
				TextView tipText = (TextView) footerView.findViewById(R.id.game_tv_loading_tips);
				tipText.setText("为保障您的数据安全，更多消费记录联系客服查看");
			}
		}
	}

	private void bindScrollToTop() {
		TitleBarDelegate delegation = null;
		// The activity's delegate is preferred. The parent fragment is used only when the activity
		// is not a DelegateActivity, and either one creates its delegate on demand.
		if (getActivity() != null && (Object) getActivity() instanceof DelegateActivity) {
			DelegateActivity accountActivity = (DelegateActivity) (Object) getActivity();
			if (accountActivity != null) {
				if (accountActivity.getTitleBarDelegate() == null) {
					accountActivity.initTitleBarDelegate();
				}
				delegation = accountActivity.getTitleBarDelegate();
			}
		} else if (getParentFragment() != null && getParentFragment() instanceof BaseFragment) {
			BaseFragment fragment = (BaseFragment) getParentFragment();
			if (fragment != null) {
				if (fragment.getTitleBarDelegate() == null) {
					fragment.initDelegate();
				}
				delegation = fragment.getTitleBarDelegate();
			}
		}
		// Without any delegate, no long-press scroll is available.
		if (delegation != null) {
			delegation.setLongPressListener(new TitleBarDelegate.LongPressListener() {

				@Override
				public void onLongPress(View v) {
					if (listView != null) {
						listView.setSelection(0);
					}
				}
			});
		}
	}

	/**
	 * Called once the adapter is set, for subclasses to extend the list.
	 */
	protected void onListViewReady(ListView view) {
	}

}
