/*
 * Lists finished downloads and lets the user delete one record or clear them all, optionally
 * deleting the installation packages too. The initial load runs GET_DOWNLOADED_FILES on the worker
 * side, sorts the files and hands them back in a SHOW_DOWNLOADED_FILES message. A download-state
 * broadcast with a FINISHED state inserts the new file at the top. Single deletes run directly
 * from the dialog callback, while clear-all is sent to the worker as CLEAR_ALL and reports back
 * through SHOW_EMPTY. Tapping a row toggles a single selection, and a title long press scrolls to
 * the top.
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
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.DownloadedGameAdapter;
import com.zaltatro.game.base.BaseFragment;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.delegate.DelegateActivity;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.dialog.CheckTipDialog;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.db.dao.DownloadOperator;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.TipsLayout;

import java.util.ArrayList;

/**
 * 已下载Fragment
 *
 */

public class DownloadedFragment extends BaseWorkerFragment implements AdapterView.OnItemClickListener, DownloadedGameAdapter.OnItemActionListener {

    /**
     * Carries two meanings in handleUiMessage. With a list in obj, those infos are removed from
     * the adapter; without one, the empty page is shown.
     */
    private static final int SHOW_EMPTY = 0x1001;  //显示空页面
    private static final int GET_DOWNLOADED_FILES = 0x1002;  //加载已下载列表
    private static final int SHOW_DOWNLOADED_FILES = 0x1003;  //显示已下载列表
    /**
     * Handled on the worker side. obj holds the Boolean that decides whether packages are deleted
     * too.
     */
    private static final int CLEAR_ALL = 0x1004;
    private TipsLayout tipsLayout;
    private ListView listView;
    private DownloadedGameAdapter adapter;

    private View emptyView;

    /**
     * 初始化标题的监听
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            registerTitleListener();
        }
    }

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

    public DownloadedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.game_fragment_downloading_layout, null);
        emptyView = inflater.inflate(R.layout.game_download_empty_page, null);
        ((TextView) emptyView.findViewById(R.id.game_tv_loading_wrong)).setText("暂无已下载记录");

        initViews(rootView);

        return rootView;
    }



    private void initViews(View rootView) {
        tipsLayout = (TipsLayout) rootView.findViewById(R.id.game_custom_tipslayout);
        listView = (ListView) rootView.findViewById(R.id.game_app_list);
        // Row taps drive the selection logic in onItemClick.
        listView.setOnItemClickListener(this);

        adapter = new DownloadedGameAdapter(getActivity(), listView);
        // Receives the per-row delete button and the clear-history button, as routed in
        // onItemAction.
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        postEmptyWorkerMessage(GET_DOWNLOADED_FILES);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {

            // The obj branch is used after a clear-all. Removing every item drops the count to 0,
            // so refreshListVisibility sends a second SHOW_EMPTY without obj, which lands on the
            // empty-page steps below. If the clear found no items, obj is null and the empty page
            // is shown directly.
            case SHOW_EMPTY: {
                if (msg.obj != null) {
                    for (GameDownloadingInfo info : (ArrayList<GameDownloadingInfo>) msg.obj) {
                        adapter.removeInfo(info);
                    }
                    refreshListVisibility();
                    break;
                }
                listView.setVisibility(View.GONE);
                tipsLayout.setCustomView(emptyView);
                tipsLayout.showState(3);
            }
            break;
            case SHOW_DOWNLOADED_FILES: {
                ArrayList<GameDownloadingInfo> items = (ArrayList<GameDownloadingInfo>) msg
                        .obj;
                // A null or empty result adds nothing, but visibility is still refreshed so the
                // empty page can appear.
                if (items != null && items.size() > 0) {
                    adapter.addItems(items);
                }
                refreshListVisibility();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case GET_DOWNLOADED_FILES: {
                ArrayList<GameDownloadingInfo> files = DownloadHelper.getDownloadedFiles(false);
                // Sorting happens on the worker side, before the list is handed to the UI.
                GameUtils.sortDownloads(files);

                Message finishMsg = new Message();
                finishMsg.obj = files;
                finishMsg.what = SHOW_DOWNLOADED_FILES;
                sendMessage(finishMsg);
                break;
            }
            case CLEAR_ALL: {
                // The cast unboxes the Boolean that showClearHistoryDialog stored from the
                // dialog's checkbox.
                clearAllHistory((boolean)msg.obj);
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void collectActions(ArrayList<String> actions) {
        actions.add("com.zaltatro.game.action_app_install");
        actions.add("com.zaltatro.game.action_app_remove");
        actions.add("com.zaltatro.game.action_app_replace");
        actions.add("com.zaltatro.game.action_install_state_changed");
        actions.add("com.zaltatro.game.action_download_state_changed");
    }

    @Override
    protected void onReceiveBroadcast(Context ctx, Intent intent) {
        // Only download-state broadcasts can add a row. The other registered actions only
        // re-evaluate visibility.
        if (intent.getAction().equals("com.zaltatro.game.action_download_state_changed")) {
            String key = intent.getStringExtra("key");
            // STATE_NONE is used when the extra is absent, so such broadcasts never insert a
            // row.
            int state = intent.getIntExtra("fileState", DownloadState.STATE_NONE);
            if (state == DownloadState.FINISHED) {
                GameDownloadingInfo info = DownloadCache.get(key);
                // The info must exist in DownloadCache and not already be in the adapter, so
                // repeated FINISHED broadcasts for the same key insert the row once.
                if (info != null && adapter.findInfo(key) == null) {
                    adapter.insertItem(0, info);
                }
            }
        }
        refreshListVisibility();
    }

    @Override
    public void onItemAction(GameDownloadingInfo info, View view) {
        int id = view.getId();

        if (id == R.id.game_delete_btn) {
            if (info != null) {
                showDeleteDialog(info);
            }
        } else if (id == R.id.game_clear_history_btn) {
            showClearHistoryDialog();
        }
    }

    /**
     * Skipped when the activity is gone or finishing. The checkbox starts unchecked and hidden,
     * and its state at confirmation becomes the package-deletion flag.
     */
    private void showClearHistoryDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            final CheckTipDialog dialog = new CheckTipDialog(getActivity());
            dialog.setButtonMode(2);
            dialog.setContentText("确定要清除全部历史记录？");
            dialog.setTipText("同时删除游戏安装包");
            dialog.setChecked(false);
            dialog.setCheckBoxVisible(false);
            dialog.setPositiveHint("确定");
            dialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    showToast("开始清除所有下载历史记录");

                    Message msg = new Message();
                    msg.what = CLEAR_ALL;
                    msg.obj = dialog.isChecked();
                    // The clear itself runs through the worker message rather than inside this
                    // click callback.
                    postWorkerMessage(msg);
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
    }

    /**
     * Re-reads the downloaded list instead of using the adapter contents. If any item's package
     * (ext2) is still installing, the whole clear is refused. That early return sends no message,
     * so the list stays as it is.
     */
    private void clearAllHistory(boolean deleteLocalFile) {
        ArrayList<GameDownloadingInfo> items = DownloadHelper.getDownloadedFiles(false);
        if (items != null && items.size() > 0) {
            //先检测是否有应用正在安装
            for (GameDownloadingInfo info : items) {
                if (ApkInstallHelper.getInstance().isInstalling(info.getExt2())) {
                    showToast("有应用正在安装，暂不能进行删除操作");
                    return;
                }
            }

            // With package deletion, the file and cache entry are removed for each item, then
            // the stored records are deleted and a state broadcast with an empty key and -1 values
            // notifies the receivers. Without it, records are only marked deleted.
            if (deleteLocalFile) {
                for (GameDownloadingInfo info : items) {
                    FileUtils.deleteFile(info.getPath());
                    DownloadCache.remove(info.getFileName());
                }
                //清空数据库
                long count = DownloadOperator.getInstance().deleteByStateAndClass(1);
                // The success toast appears only when at least one stored record was deleted.
                if (count > 0) {
                    showToast("清空成功");
                }
                //发送消息更新数据
                Intent intent = DownloadHelper.buildStateIntent("", -1, -1);
                BroadcastHelper.sendBroadcast(intent);
            } else {
                DownloadHelper.markAllDeleted();
            }
        }
        // The cleared items, which may be null or empty, are sent back so the UI handler can drop
        // exactly those rows.
        Message doneMsg = new Message();
        doneMsg.what = SHOW_EMPTY;
        doneMsg.obj = items;
        sendMessage(doneMsg);
    }

    /**
     * Unlike clear-all, confirming here calls deleteRecord directly from the dialog callback, not
     * through a worker message.
     */
    private void showDeleteDialog(final GameDownloadingInfo info) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            final CheckTipDialog dialog = new CheckTipDialog(getActivity());
            dialog.setButtonMode(2);
            dialog.setContentText("确定要删除该条记录？");
            dialog.setTipText("同时删除游戏安装包");
            dialog.setCheckBoxVisible(false);
            dialog.setChecked(false);
            dialog.setPositiveHint("确认");
            dialog.setDialogListener(new DialogListener() {
                @Override
                public void onPositiveClick() {
                    deleteRecord(info, dialog.isChecked());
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
    }

    /**
     * A record whose package is still installing is left untouched. Otherwise the package file,
     * cache entry and stored row are deleted and a state broadcast goes out by key, or, without
     * package deletion, the record is only marked deleted, both in storage and in DownloadHelper.
     * Either way the row leaves the adapter and visibility is re-checked.
     */
    private void deleteRecord(GameDownloadingInfo info, boolean deleteLocalFile) {
        //判断是否正在安装
        if (ApkInstallHelper.getInstance().isInstalling(info.getExt2())) {
            showToast("正在安装，暂不能删除");
        } else {
            if (info != null) {
                String key = info.getFileName();

                LogUtils.debug("tessa", "deleteLocalFile-->" + deleteLocalFile);
                //删除历史记录只是本地删除，在数据库标记删除状态，是否彻底删除
                if (deleteLocalFile) {
                    LogUtils.debug("tessa", "delete-file-result-->" + FileUtils.deleteFile(info.getPath()));

                    DownloadCache.remove(key);

                    long count = DownloadOperator.getInstance().deleteByKey(key);
                    LogUtils.debug("tessa", "deletecount-->" + count);

                    if (count > 0) {
                        showToast("删除成功");
                    }
                    //发送消息
                    Intent intent = DownloadHelper.buildStateIntent(key, -1, -1);
                    // This fragment also receives the state-changed action, so it re-checks
                    // visibility. A state other than FINISHED adds no row.
                    BroadcastHelper.sendBroadcast(intent);

                } else {
                    LogUtils.debug("tessa", "DownloadOperator-setDownloadFileDeleted-->" + DownloadOperator.getInstance().markDeletedByKey(key));
                    DownloadHelper.markDeleted(key);
                }
                adapter.removeInfo(info);
                refreshListVisibility();
            }

        }
    }

    /**
     * Same rule as for the update list: rows show the list, no rows send SHOW_EMPTY, and a null
     * adapter does nothing.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection holds at most one key. Tapping the selected row deselects it, and tapping
        // another row clears the selection and selects that row.
        GameDownloadingInfo info = adapter.getInfo(position);
        if (info != null) {
            String key = info.getFileName();

            if (adapter.isSelected(key)) {
                adapter.removeSelected(key);
            } else {
                adapter.clearSelected();
                adapter.addSelected(key);
                // For the last row, the scroll is queued with post so it runs after this handler
                // and the notifyDataSetChanged below have returned.
                if (position == adapter.getCount() - 1) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(adapter.getCount() - 1);
                        }
                    });
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
        params.setPageId(39);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // The adapter exists only if onCreateView ran, hence the null check.
            adapter.release();
        }
    }
}
