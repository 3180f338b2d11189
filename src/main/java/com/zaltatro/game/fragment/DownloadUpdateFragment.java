/*
 * Shows the installed games that have an update available, and tracks their download progress. A
 * GET_UPDATE_APPS message runs on the worker side both when the activity is created and on each
 * registered broadcast. It reads LocalAppUpdateChecker and returns the list in a HANDLE_RESET_LIST
 * message, whose UI handler replaces the adapter contents. Download callbacks redraw the matching
 * visible row in place; a FINISHED state drops the app from both the checker and the adapter.
 * refreshListVisibility then chooses between the list and the empty page, reaching the empty page
 * only through a SHOW_EMPTY message.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.UpdateDownloadAdapter;
import com.zaltatro.game.base.BaseDownloadFragment;
import com.zaltatro.game.base.BaseFragment;
import com.zaltatro.game.delegate.DelegateActivity;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.exchange.LocalAppUpdateChecker;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.widgets.TipsLayout;

import java.util.ArrayList;

/**
 * 可升级游戏的Fragment
 *
 */

public class DownloadUpdateFragment extends BaseDownloadFragment {
    /**
     * Used on the main handler in handleUiMessage; GET_UPDATE_APPS alone is handled on the worker
     * thread.
     */
    private static final int SHOW_EMPTY = 0x1001;  //显示空页面
    /**
     * Handled in handleWorkerMessage; its result comes back to the UI handler as
     * HANDLE_RESET_LIST, with the list in obj.
     */
    private static final int GET_UPDATE_APPS = 0x1002;  //加载可更新游戏列表
    private static final int HANDLE_RESET_LIST = 0x1003;  //重新更新列表

    /**
     * Stays null until onCreateView, so code that may run earlier, such as the title long-press
     * callback, checks it first.
     */
    private ListView listView;
    private TipsLayout tipsLayout;
    private UpdateDownloadAdapter adapter;
    /**
     * Inflated once per view creation and handed to tipsLayout each time the empty state is shown.
     */
    private View emptyView;

    /**
     * 初始化标题的监听
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Registration repeats on every transition to visible, not just once at creation.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            registerTitleListener();
        }
    }

    /**
     * Takes the title bar from the host activity when it is a DelegateActivity, and only otherwise
     * from a BaseFragment parent, creating the delegate first if it does not exist yet. If neither
     * source applies, no listener is set.
     */
    private void registerTitleListener() {

        TitleBarDelegate titleBarDelegate = null;
        if (getActivity() != null && getActivity() instanceof DelegateActivity) {
            DelegateActivity activity = (DelegateActivity) getActivity();
            if (activity != null) {
                if (activity.getTitleBarDelegate() == null) {
                    activity.initTitleBarDelegate();
                }
                titleBarDelegate = activity.getTitleBarDelegate();
            }
        } else if (getParentFragment() != null && getParentFragment() instanceof BaseFragment) {
            BaseFragment parentFragment = (BaseFragment) getParentFragment();
            if (parentFragment != null) {
                if (parentFragment.getTitleBarDelegate() == null) {
                    parentFragment.initDelegate();
                }
                titleBarDelegate = parentFragment.getTitleBarDelegate();
            }
        }
        if (titleBarDelegate != null) {
            titleBarDelegate.setLongPressListener(new TitleBarDelegate.LongPressListener() {
                @Override
                public void onLongPress(View view) {
                    if (listView != null) {
                        listView.setSelection(0);
                    }
                }
            });
        }
    }

    public DownloadUpdateFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params declared on the root of the layout
        // XML are not applied here.
        View rootView = inflater.inflate(R.layout.game_fragment_downloading_layout, null);
        emptyView = inflater.inflate(R.layout.game_download_empty_page, null);
        ((TextView) emptyView.findViewById(R.id.game_tv_loading_wrong)).setText("检测到的游戏均为最新版，无需更新");

        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        tipsLayout = (TipsLayout) rootView.findViewById(R.id.game_custom_tipslayout);
        listView = (ListView) rootView.findViewById(R.id.game_app_list);

        // The adapter receives the ListView as well as the activity.
        adapter = new UpdateDownloadAdapter(getActivity(), listView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits for onActivityCreated, by which time onCreateView has already
        // assigned the views and the adapter.
        postEmptyWorkerMessage(GET_UPDATE_APPS);
    }

    @Override
    public void onStateChanged(GameDownloadingInfo info) {
        // A null activity means the fragment is detached, so there is no UI to update.
        if (info == null || getActivity() == null) {
            return;
        }
        String key = info.getFileName();
        // Rows are tagged with the download file name. A row that is not currently attached to the
        // list is not found and is simply not updated.
        View view = listView.findViewWithTag(key);
        if (view != null) {
            TextView txtProgress = (TextView) view.findViewById(R.id.game_download_progress);
            TextView txtstate = (TextView) view.findViewById(R.id.game_download_speed);
            TextView txtTime = (TextView) view.findViewById(R.id.game_download_remain_time);
            ProgressBar progBar = (ProgressBar) view.findViewById(R.id.game_downloading_progressbar);

            int progress = DownloadHelper.getProgressByKey(key);
            // Primary progress is the downloaded amount, and secondary progress is the target
            // computed from the info.
            int target = DownloadHelper.calcTargetProgress(info);

            txtProgress.setText(DownloadHelper.getProgressTextByKey(key)+"%");
            txtstate.setText(DownloadHelper.getSplitRanges(key));
            progBar.setProgress(progress);
            progBar.setSecondaryProgress(target);

            txtTime.setText(DownloadHelper.getRemainingTime(info));
        }
    }

    @Override
    public void onStateChanged(GameDownloadingInfo info, int fileState, int errorType) {

        // Only a finished download changes the data; the app is removed from the checker by ext2
        // and from the adapter by file name. Every state still re-checks visibility.
        if (fileState == DownloadState.FINISHED) {
            LocalAppUpdateChecker.removeUpdatableApp(info.getExt2());
            adapter.deleteAppByName(info.getFileName());
        }
        refreshListVisibility();
    }

    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        switch (msg.what) {
            case SHOW_EMPTY: {
                listView.setVisibility(View.GONE);
                tipsLayout.setCustomView(emptyView);
                tipsLayout.showState(3);
            }
            break;
            case HANDLE_RESET_LIST: {
                // A null obj leaves the adapter unchanged. A non-null list replaces it entirely,
                // so an empty result clears the list. For example, 3 rows followed by a reload
                // returning 0 apps gives a count of 0, and the refresh then posts SHOW_EMPTY.
                ArrayList<AppInfo> items = (ArrayList<AppInfo>) msg.obj;
                if (items != null) {
                    adapter.resetItems();
                    LogUtils.debug("tessa", "DownloadUpdateFragment--update size-->" + items.size());
                    adapter.addItems(items);
                }
                refreshListVisibility();

            }
            break;
            default:
                break;
        }
    }

    /**
     * Does nothing before onCreateView has created the adapter. With rows it shows the list and
     * hides the tips; with none it sends SHOW_EMPTY instead of changing the views directly.
     */
    private void refreshListVisibility() {
        if (adapter != null) {
            if (adapter.getCount() > 0) {
                listView.setVisibility(View.VISIBLE);
                tipsLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                sendEmptyMessage(SHOW_EMPTY);
            }
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case GET_UPDATE_APPS:
                // The list is fetched here and passed to the UI handler without any filtering.
                ArrayList<AppInfo> apps = LocalAppUpdateChecker.getUpdatableApps();

                Message updaetMsg = new Message();
                updaetMsg.obj = apps;
                updaetMsg.what = HANDLE_RESET_LIST;
                sendMessage(updaetMsg);
                break;
            default:
                break;
        }
    }

    @Override
    protected void collectActions(ArrayList<String> actions) {
        // Any of these actions triggers a full reload through onReceiveBroadcast.
        actions.add("com.zaltatro.game.action_install_state_changed");
        actions.add("com.zaltatro.game.action_download_state_changed");
        actions.add("com.zaltatro.game.action_app_install");
        actions.add("com.zaltatro.game.action_app_replace");
        actions.add("com.zaltatro.game.action_app_remove");
        actions.add("com.zaltatro.game.action_local_app_check_update_finish");
    }

    @Override
    protected void onReceiveBroadcast(Context ctx, Intent intent) {
        // The intent contents are ignored; every received broadcast re-reads the whole updatable
        // list.
        postEmptyWorkerMessage(GET_UPDATE_APPS);
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
        params.setPageId(8);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter exists only if onCreateView ran, hence the null check.
        if (adapter != null) {
            adapter.release();
        }
    }
}
