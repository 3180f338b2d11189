/*
 * Lists the downloads that are still in progress and keeps the list in step with the downloader.
 * After the activity is created, a worker message takes a snapshot of the downloading files, sorts
 * it and passes it to the UI thread, which fills the adapter and switches between the list and an
 * empty page. Progress callbacks update only the matching on-screen row, found by its file-name
 * tag, without redrawing the list. State callbacks remove finished items, and "added" broadcasts
 * insert new tasks at the top. A delete tap asks for confirmation before the task is cancelled and
 * its file deleted.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.DownloadingGameAdapter;
import com.zaltatro.game.base.BaseDownloadFragment;
import com.zaltatro.game.base.BaseFragment;
import com.zaltatro.game.delegate.DelegateActivity;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.TipsLayout;

import java.util.ArrayList;

public class DownloadingFragment extends BaseDownloadFragment implements AdapterView.OnItemClickListener, DownloadingGameAdapter.OnDeleteListener {
    /* View区 */
    private TipsLayout tipsLayout;
    private View emptyView;
    private ListView listView;

    private DownloadingGameAdapter adapter;// 数据
    private static final int MSG_REFRESH_NO = 0x1001; // 客户端没有任务(主线程)
    private static final int MSG_REFRESH_DATA = 0x1002; // 获取任务列表(非主线程)
    private static final int MSG_REFRESH_LIST = 0x1003; // 更新listview(主线程)

    /**
     * Each time the page becomes visible, the title-bar long-press listener is set again so that
     * it scrolls this page's list.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	if (isVisibleToUser)
	    registerTitleListener();
    }

    /** 在标题栏回调中将列表滚动回顶部 */
    private void registerTitleListener() {
	final TitleBarDelegate delegate;
	// The delegate comes from the hosting DelegateActivity if there is one, and otherwise from a
	// parent BaseFragment. Either host creates its delegate first if it has none. With neither
	// host, no listener is set.
	if (getActivity() != null && getActivity() instanceof DelegateActivity) {
	    DelegateActivity dActivity = (DelegateActivity) getActivity();
	    if (dActivity != null) {
		if (dActivity.getTitleBarDelegate() == null)
		    dActivity.initTitleBarDelegate();
		delegate = dActivity.getTitleBarDelegate();
	    } else
		delegate = null;
	} else if (getParentFragment() != null && getParentFragment() instanceof BaseFragment) {
	    BaseFragment bFragment = (BaseFragment) getParentFragment();
	    if (bFragment != null) {
		if (bFragment.getTitleBarDelegate() == null)
		    bFragment.initDelegate();
		delegate = bFragment.getTitleBarDelegate();
	    } else
		delegate = null;
	} else
	    delegate = null;

	if (delegate != null) {
	    delegate.setLongPressListener(new TitleBarDelegate.LongPressListener() {

		@Override
		public void onLongPress(View v) {
		    // The check runs at press time because visibility can be reported before onCreateView
		    // has created the list.
		    if (listView != null) {

			listView.setSelection(0);
		    }
		}

	    });
	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View mainView = inflater.inflate(R.layout.game_fragment_downloading_layout, null);

	// 暂无下载任务
	emptyView = inflater.inflate(R.layout.game_download_empty_page, null);
	((TextView) emptyView.findViewById(R.id.game_tv_loading_wrong)).setText("\u6682\u65e0\u4e0b\u8f7d\u4e2d\u4efb\u52a1");

	initViews(mainView);// 初始化界面
	return mainView;
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
	/* View区 */
	tipsLayout = (TipsLayout) view.findViewById(R.id.game_custom_tipslayout);
	listView = (ListView) view.findViewById(R.id.game_app_list);

	listView.setOnItemClickListener(this);

	// The adapter also receives the ListView, and setActionListener(this) routes row delete taps
	// to onDelete.
	adapter = new DownloadingGameAdapter(getActivity(), listView);
	adapter.setActionListener(this);
	listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	// The first load runs on the worker thread, and its result comes back to the UI thread as
	// MSG_REFRESH_LIST.
	postEmptyWorkerMessage(MSG_REFRESH_DATA);
    }

    @Override
    public void onStateChanged(GameDownloadingInfo fileInfo) {

	if (fileInfo != null && getActivity() != null) {
	    String fileKey = fileInfo.getFileName();
	    // findViewWithTag finds only rows that are currently laid out. A row scrolled off screen
	    // returns null and is skipped, so progress ticks never call notifyDataSetChanged.
	    View childView = listView.findViewWithTag(fileKey);
	    if (childView != null) {
		TextView tvProgress = (TextView) childView.findViewById(R.id.game_download_progress);
		TextView tvSpeed = (TextView) childView.findViewById(R.id.game_download_speed);
		TextView tvTime = (TextView) childView.findViewById(R.id.game_download_remain_time);

		ProgressBar downloadPrgbar = (ProgressBar) childView.findViewById(R.id.game_downloading_progressbar);
		int progress = DownloadHelper.getProgressByKey(fileKey);
		int secondaryProgress = DownloadHelper.calcTargetProgress(fileInfo);

		tvProgress.setText(DownloadHelper.getProgressTextByKey(fileKey) + "%");
		tvSpeed.setText(DownloadHelper.getSplitRanges(fileKey));
		downloadPrgbar.setProgress(progress);
		downloadPrgbar.setSecondaryProgress(secondaryProgress);
		tvTime.setText(DownloadHelper.getRemainingTime(fileInfo));
	    }
	}

    }

    /**
     * Only FINISHED removes the item. Every other state just re-runs the list/empty decision and
     * redraws the rows.
     */
    @Override
    public void onStateChanged(GameDownloadingInfo fileInfo, int fileState, int errorNo) {
	switch (fileState) {
	case DownloadState.FINISHED:
	    adapter.removeInfo(fileInfo);
	    break;
	default:
	    break;
	}

	refreshListState();
    }

    /**
     * deleteFile is passed on to cancelDownload. The confirmation dialog passes true.
     */
    private void removeTask(GameDownloadingInfo info, boolean deleteFile) {
	DownloadHelper.cancelDownload(info, deleteFile);

	adapter.removeInfo(info);
	refreshListState();
    }

    /**
     * With items, the list is shown and the tips hidden. With none, MSG_REFRESH_NO is posted so
     * the empty page is shown from handleUiMessage. A null adapter means the views were never
     * created, so nothing happens.
     */
    private void refreshListState() {
	if (adapter != null) {
	    if (adapter.getCount() > 0) {

		listView.setVisibility(View.VISIBLE);
		tipsLayout.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	    } else {
		sendEmptyMessage(MSG_REFRESH_NO);
	    }
	}
    }

    @Override
    protected void handleUiMessage(Message msg) {
	switch (msg.what) {
	case MSG_REFRESH_NO:
	    listView.setVisibility(View.GONE);
	    tipsLayout.setCustomView(emptyView);
	    tipsLayout.showState(3);
	    break;
	case MSG_REFRESH_LIST:
	    ArrayList<GameDownloadingInfo> downList = (ArrayList<GameDownloadingInfo>) msg.obj;
	    // A null or empty snapshot leaves the adapter's data unchanged. refreshListState then
	    // decides from the adapter's current count.
	    if (downList != null && downList.size() > 0) {
		adapter.setData(downList);
	    }
	    refreshListState();
	    break;
	default:
	    break;
	}
    }

    @Override
    public void handleWorkerMessage(Message msg) {
	super.handleWorkerMessage(msg);
	switch (msg.what) {
	case MSG_REFRESH_DATA:

	    // ArrayList.clone is shallow. Sorting affects only the copy, but setExt8 changes the same
	    // info objects that DownloadHelper holds.
	    ArrayList<GameDownloadingInfo> files = (ArrayList<GameDownloadingInfo>) DownloadHelper.getDownloadingFiles().clone();
	    for (GameDownloadingInfo gameDownloadingInfo : files) {
		gameDownloadingInfo.setExt8("7");
	    }

	    GameUtils.sortDownloads(files);
	    Message refreshListMessage = new Message();
	    refreshListMessage.obj = files;
	    refreshListMessage.what = MSG_REFRESH_LIST;
	    sendMessage(refreshListMessage);
	    break;

	default:
	    break;
	}
    }

    @Override
    public void onDelete(GameDownloadingInfo infoEntity) {

	// The statistic is sent on every delete tap, whether or not the user then confirms.
	if (infoEntity != null) {
	    showDeleteDialog(infoEntity);

	    sendDeleteStatistics(infoEntity.getExt5());
	}
    }

    private void sendDeleteStatistics(String name) {

	GcStatisManager.sendStatistics(5, 0,
		10, name, "0", "0", "0", 0);
    }

    private void showDeleteDialog(final GameDownloadingInfo info) {
	// No dialog is built once the fragment is detached or its activity is finishing.
	if (getActivity() == null || getActivity().isFinishing()) {
	    return;
	}

	AlertDialog dialog = new AlertDialog(getActivity());
	dialog.setButtonMode(2);
	int dialogLayoutId = R.layout.game_dialog_delete_download_task;
	View dialogView = LayoutInflater.from(getActivity()).inflate(dialogLayoutId, null);
	dialog.setBodyView(dialogView);
	dialog.setTitle("");

	dialog.setTitleVisible(false);

	dialog.setDialogListener(new DialogListener() {
	    // Only the positive button acts: it cancels the task and deletes its file. The negative
	    // and option clicks do nothing.
	    public void onPositiveClick() {
		removeTask(info, true);
	    }

	    @Override
	    public void onOptionClick(DialogOption option) {

	    }

	    @Override
	    public void onNegativeClick() {

	    }
	});
	dialog.show();

    }

    @Override
    protected void collectActions(ArrayList<String> actions) {
	actions.add("com.zaltatro.game.action_download_state_changed");
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {

	// Only STATE_ADDED is handled. The info is read from DownloadCache by the broadcast key and
	// inserted at position 0, unless a row with the same file name already exists, so a repeated
	// broadcast adds no duplicate.
	if (intent.getAction().equals("com.zaltatro.game.action_download_state_changed")) {
	    String key = intent.getStringExtra("key");
	    int fileState = intent.getIntExtra("fileState", DownloadState.STATE_NONE);
	    switch (fileState) {
	    case DownloadState.STATE_ADDED:
		GameDownloadingInfo temp = DownloadCache.get(key);
		if (temp != null && adapter != null) {
		    String filename = temp.getFileName();
		    GameDownloadingInfo entity = adapter.findInfo(filename);
		    if (entity == null) {
			adapter.insertItem(0, temp);
			adapter.notifyDataSetChanged();
		    }
		}

		break;

	    default:
		break;
	    }
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Selection is single. Tapping the selected row clears it, and tapping another row clears all
	// selections and selects only that row.
	final GameDownloadingInfo info = (GameDownloadingInfo) adapter.getInfo(position);
	if (info != null) {
	    String fileName = info.getFileName();
	    if (adapter.isSelected(fileName)) {
		adapter.removeSelected(fileName);
	    } else {
		adapter.clearSelected();
		adapter.addSelected(fileName);

		// 选中最后一项时滚动到列表底部
		if (position == adapter.getCount() - 1)
		    listView.post(new Runnable() {

			@Override
			public void run() {

			    listView.setSelection(adapter.getCount() - 1);
			}
		    });

	    }
	    adapter.notifyDataSetChanged();
	}
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
	params.setErrorCode(7);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// The adapter is null if onCreateView never ran.
	if (adapter != null)
	    adapter.release();
    }
}
