/*
 * Base list screen for app rows that keeps each row in step with downloads and install changes. A
 * HandlerDownloadListener registered in onCreate and unregistered in onDestroy delivers download
 * updates. The single-argument onStateChanged redraws only the row tagged with the download's file
 * name, and the three-argument one redraws the whole list. Install, remove and install-state
 * broadcasts also redraw the list through refreshList, which subclasses extend. loadData returns
 * null here, and a row tap opens the game detail screen.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.AppListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadListener;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.HandlerDownloadListener;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.widgets.ProgressTextView;

import java.util.ArrayList;

public class CommonAppFragment extends BaseListFragment<AppInfo> implements DownloadListener {
    protected View emptyView;
    protected HandlerDownloadListener downloadManager;

    public CommonAppFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        downloadManager = new HandlerDownloadListener(this);
        downloadManager.register();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stays null until the view exists, which is why handleUiMessage checks it.
        emptyView = inflater.inflate(R.layout.game_view_loading_nodata, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        downloadManager.unregister();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_common_listview;
    }

    @Override
    protected View createFooterView() {
        return null;
    }

    @Override
    protected BaseListAdapter<AppInfo> createAdapter() {
        return new AppListAdapter(context, listView);
    }

    @Override
    public void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        actions.add("com.zaltatro.game.action_install_state_changed");
        actions.add("com.zaltatro.game.action_app_install");
        actions.add("com.zaltatro.game.action_app_remove");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);

        // 监听安装完成、移除后、下载过程中或完成后应用状态已确定是系统中的安装状态的情形
        String action = intent.getAction();
        if ("com.zaltatro.game.action_app_install".equals(action)
                || "com.zaltatro.game.action_app_remove".equals(action)
                || "com.zaltatro.game.action_install_state_changed".equals(action)) {
            refreshList();
        }
    }

    /**
     * Redraws rows from the data already held, without loading again; does nothing before the
     * adapter exists.
     */
    protected void refreshList() { // 用于刷新
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onItemSelected(AppInfo info) {
        openAppDetail(info);
    }

    protected void openAppDetail(AppInfo info) {
        // Passes the app's position id, with 0 and 0L for the remaining arguments.
        FragmentLauncher.startFragment(
                GameDetailFragment.class,
                GameDetailFragment.createDefaultArguments(info, info.getPositionId(), 0, 0L));
    }

    @Override
    protected ArrayList<AppInfo> loadData() {
        return null;
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);

        switch (msg.what) {
            case 4100:
                // Shows the empty page only when nothing has loaded yet and the empty view has
                // been inflated.
                if (getLoadingCount() == 0 && emptyView != null) {
                    tipsLayout.setCustomView(emptyView);
                    tipsLayout.showState(3);
                }
                break;
        }
    }

    @Override
    public void onStateChanged(GameDownloadingInfo info) {
        // Looks up the row whose tag is the download's file name; when that row isn't found,
        // nothing is updated.
        if (listView != null && info != null) {
            String packageName = info.getFileName();
            View view = listView.findViewWithTag(packageName);
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.game_pb_downloading);
                ProgressTextView textView = (ProgressTextView) view
                        .findViewById(R.id.game_tv_downloading_percent);
                TextView remainTime = (TextView) view.findViewById(R.id.game_tv_downloading_remaintime);
                TextView speedTextView = (TextView) view.findViewById(R.id.game_tv_downloading_speed);

                // 更新info防止停留在旧info上
                view.setTag(R.id.game_loading_layout, info);

                // 计算进度
                int progress = DownloadHelper.getProgress(info);
                int secondaryProgress = DownloadHelper.calcTargetProgress(info);
                String progressText = DownloadHelper.getProgressText(info);

                if (textView != null) {
                    textView.setText(progressText + "%");
                    int txtWidth = (int) Layout.getDesiredWidth(textView.getText(),
                            textView.getPaint()); // 数值百分比进度控件实际的宽度
                    int totalWidth = textView.getWidth();
                    int paddingLeft = textView.getPaddingLeft();

                    // 计算数值百分比进度控件相对于左边的移动量
                    int marginLeft = (int) -(progress * totalWidth / 100 - 0.5 * txtWidth - paddingLeft);
                    // Centres the label on the progress point, then clamps it so its right edge
                    // stays within the bar. With progress 50, width 200, text width 40 and padding
                    // 10, marginLeft is -(100 - 20 - 10) = -70. At progress 100 it would be -170,
                    // which is clamped to -200 + 40 + 10 = -150.
                    if (marginLeft < -totalWidth + txtWidth + paddingLeft) {// 控件的右边缘不超过进度条
                        marginLeft = -totalWidth + txtWidth + paddingLeft;
                    }

                    // 移动数值百分比进度控件
                    if (marginLeft < 0) {
                        // A margin of 0 or more leaves the label where it was.
                        textView.setPercent(-marginLeft);
                    }
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                    progressBar.setSecondaryProgress(secondaryProgress);
                }
                if (remainTime != null) { // 剩余时间展示
                    remainTime.setText(DownloadHelper.getRemainingTime(info));
                }
                if (speedTextView != null) {
                    speedTextView.setText(DownloadHelper.getSplitRanges(packageName));
                }
            }
        }
    }

    @Override
    public void onStateChanged(GameDownloadingInfo info, int state, int errorCode) {
        refreshList();
    }
}
