/*
 * Adds download progress display and a detail-screen click to the app list adapter. The
 * constructor registers a HandlerDownloadListener that reports back to this adapter, and release()
 * unregisters it, so every instance needs a matching release. Per-item progress callbacks find the
 * row tagged with the download's resource URL inside the container and update its progress views
 * in place. General state changes rebind the whole list. The source values given at construction
 * go into each click statistic.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadListener;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.HandlerDownloadListener;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.ProgressTextView;

/**
 * @ClassName:  AppDownloadAdapter
 * @Description:  支持下载的基本继承Adapter
 *
 */
public class AppDownloadAdapter extends AppListAdapter implements DownloadListener {

    /**
     * Routes download events to the two onStateChanged methods; it stays registered from
     * construction until release().
     */
    private HandlerDownloadListener downloader;
    /**
     * Sent unchanged in each detail-click statistic, together with sourceId and statExtra.
     */
    int sourcePosition;
    private long sourceId;
    private long statExtra;

    public AppDownloadAdapter(Context context, ViewGroup itemContainer,
            int sourcePosition, long sourceId, long statExtra) {
        super(context, itemContainer);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.sourcePosition = sourcePosition;
        this.sourceId = sourceId;
        this.statExtra = statExtra;
        downloader = new HandlerDownloadListener(this);
        downloader.register();
    }

    /**
     * Counterpart of the register call in the constructor; without it, this adapter keeps
     * receiving download events.
     */
    public void release() {
        downloader.unregister();
    }

    @Override
    protected void bindItemExtras(int position, View view, AppViewHolder viewHolder,
            AppInfo info) {
        // The base bindings run first, so the divider and click changes below are applied on top
        // of them.
        super.bindItemExtras(position, view, viewHolder, info);
        // 处理分割线
        View divider = view.findViewById(R.id.game_view_divider);
        View fallbackDivider = view.findViewById(R.id.game_view_divider2);
        // The primary divider is only ever hidden here, on the last row. Its visibility on other
        // rows comes from the layout or the base binding.
        if (divider != null && position == getCount() - 1) {
            divider.setVisibility(View.GONE);
        }

        // The fallback divider is hidden on the last row and when the primary divider already
        // shows, and shown otherwise. This way at most one divider separates two rows.
        if (fallbackDivider != null) {
            if (position == getCount() - 1) {
                fallbackDivider.setVisibility(View.GONE);
            } else if (divider.getVisibility() == View.VISIBLE) {
                fallbackDivider.setVisibility(View.GONE);
            } else {
                fallbackDivider.setVisibility(View.VISIBLE);
            }
        }
        View layoutItem = view.findViewById(R.id.game_layout_item);
        if (layoutItem != null && info != null && ("" + info.getAppId()) != null
                && ("" + info.getAppId()).length() > 0) {
            // The app is stored on the clickable view under a tag key. The listener reads it at
            // click time, so a recycled row opens the app currently bound to it.
            layoutItem.setTag(R.id.game_tag_item_position, info);
            layoutItem.setOnClickListener(new View.OnClickListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    Object obj = v.getTag(R.id.game_tag_item_position);
                    if (obj != null && obj instanceof AppInfo) {
                        // Opens the detail fragment for the tapped app. It then sends a statistic
                        // with the app id, statExtra and sourceId as strings, plus sourcePosition.
                        FragmentLauncher.startFragment(
                                GameDetailFragment.class,
                                GameDetailFragment.createDefaultArguments((AppInfo) obj,
                                        35, 0, 0L));
                        GcStatisManager.sendStatistics(35, sourcePosition, 9, ""
                                + ((AppInfo) obj).getAppId(), statExtra + "", "", sourceId + "", 0);
                    }
                }
            });
        }
    }

    @Override
    public void onStateChanged(GameDownloadingInfo item) {
        if (item != null) {
            String url = item.getResUrl();
            // Rows are matched by the resource URL tag. If no child of the container carries that
            // tag, the update is dropped.
            View view = container.findViewWithTag(url);
            if (view != null) {
                ProgressBar progressBar = (ProgressBar) view
                        .findViewById(R.id.game_pb_downloading);
                ProgressTextView tvProgress = (ProgressTextView) view.findViewById(R.id.game_tv_downloading_percent);
                TextView tvRemain = (TextView) view
                        .findViewById(R.id.game_tv_downloading_remaintime);
                TextView tvSpeed = (TextView) view
                        .findViewById(R.id.game_tv_downloading_speed);

                // Stores the latest download info on the row under its own tag key, separate from
                // the URL tag.
                view.setTag(R.id.game_loading_layout, item);

                // percent drives the primary progress and the label position; secondPercent
                // becomes the secondary (target) progress.
                int percent = DownloadHelper.getProgress(item);
                int secondPercent = DownloadHelper.calcTargetProgress(item);
                String mainPercent = DownloadHelper.getProgressText(item);

                if (tvProgress != null) {
                    tvProgress.setText(mainPercent + "%");
                    int textWidth = (int) Layout.getDesiredWidth(tvProgress.getText(),
                            tvProgress.getPaint());
                    int barWidth = tvProgress.getWidth();
                    int padding = tvProgress.getPaddingLeft();

                    // Moves the label with the progress. Example: percent 40, barWidth 200,
                    // textWidth 30, padding 10 gives 80 - 15 - 10 = 55, so distance is -55 and
                    // setPercent(55). At percent 5, 10 - 15 - 10 = -15 gives distance 15, so
                    // setPercent is skipped and the label keeps its previous offset.
                    int distance = (int) -(percent * barWidth / 100 - textWidth * .5 - padding);
                    // Limits the offset to barWidth - textWidth - padding. Example: at percent
                    // 100, -175 is clamped to -160 so the label stays inside the view.
                    if (distance < -barWidth + textWidth + padding) {
                        distance = -barWidth + textWidth + padding;
                    }

                    if (distance < 0) {
                        tvProgress.setPercent(-distance);
                    }
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(percent);
                    progressBar.setSecondaryProgress(secondPercent);
                }
                if (tvRemain != null) {
                    tvRemain.setText(DownloadHelper.getRemainingTime(item));
                }
                if (tvSpeed != null) {
                    tvSpeed.setText(DownloadHelper.getSplitRanges(url));
                }
            }
        }
    }

    @Override
    public void onStateChanged(GameDownloadingInfo info, int fileState, int errorType) {
        // An empty adapter skips the rebind.
        if (getCount() > 0) {
            notifyDataSetChanged();
        }
    }

}
