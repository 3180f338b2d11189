/*
 * Lists topic entries. Each row holds a title, an intro and a nested ListView of games driven by
 * its own AppDownloadAdapter. The nested adapter is created with the row view and reused when the
 * row is recycled, and its items are replaced on each bind. Every AppDownloadAdapter registers a
 * download listener, so releaseNestedAdapters walks the container's current child rows and
 * releases the nested adapters it finds.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.SubAdInfo;

/**
 *
 * @ClassName:  SpecialTopicAdapter
 * @Description:  专题详情子项列表
 *
 */
public class SpecialTopicAdapter extends BaseListAdapter<SubAdInfo> {

    /**
     * Passed to every nested adapter as its source position for statistics.
     */
    int topicPosition;
    private long sourceId;
    private long sourceExtra;

    public SpecialTopicAdapter(Context context, ViewGroup itemContainer, int topicPosition,
            long sourceId, long sourceExtra) {
        super(context, itemContainer);
        this.topicPosition = topicPosition;
        this.sourceId = sourceId;
        this.sourceExtra = sourceExtra;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SubAdInfo info = getItem(position);
        TopicHolder holder;
        // One nested adapter, with its registered listener, is created per inflated row view, not
        // per entry.
        if (view == null) {
            view = inflater.inflate(R.layout.game_item_special_topic_detail_list, null);
            holder = new TopicHolder();
            holder.titleView = (TextView) view.findViewById(R.id.game_tv_list_item_text_title);
            holder.bannerView = view.findViewById(R.id.game_banner_topic_detail);
            holder.bannerLine = view.findViewById(R.id.game_banner_topic_detail_line);
            holder.introView = (TextView) view.findViewById(R.id.game_list_item_text_intro);
            holder.listView = (ListView) view.findViewById(R.id.game_list_item_list);
            holder.innerAdapter = new AppDownloadAdapter(context, holder.listView, topicPosition, sourceId, sourceExtra);
            holder.listView.setAdapter(holder.innerAdapter);
            view.setTag(holder);
        } else {
            holder = (TopicHolder) view.getTag();
        }

        holder.titleView.setText(info.getTitle());
        holder.introView.setText(info.getIntroduce());
        // Clearing before adding removes the games of the entry the recycled row showed before.
        // notifyDataSetChanged then redraws the nested list.
        holder.innerAdapter.resetItems();
        holder.innerAdapter.addItems(info.getGameList());
        holder.innerAdapter.notifyDataSetChanged();

        // The last row swaps the banner for a plain line; every other row shows the banner. Both
        // are set each time for recycled rows.
        if (position == getCount() - 1) {
            holder.bannerView.setVisibility(View.GONE);
            holder.bannerLine.setVisibility(View.VISIBLE);
        } else {
            holder.bannerView.setVisibility(View.VISIBLE);
            holder.bannerLine.setVisibility(View.GONE);
        }
        return view;
    }

    class TopicHolder {
        TextView titleView;
        TextView introView;
        ListView listView;
        AppDownloadAdapter innerAdapter;
        View bannerView;
        View bannerLine;

        TopicHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

    /**
     * Only rows that are attached children of the container when this runs are visited.
     */
    public void releaseNestedAdapters() {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            if (view != null) {
                View list = view.findViewById(R.id.game_list_item_list);
                if (list != null) {
                    // A ListView with header views returns a HeaderViewListAdapter wrapper, so
                    // both the plain and the wrapped form are checked.
                    ListAdapter adapter = ((ListView) list).getAdapter();
                    if (adapter != null) {
                        if (adapter instanceof AppDownloadAdapter) {
                            ((AppDownloadAdapter) adapter).release();
                            ((AppDownloadAdapter) adapter).release();
                        } else if (adapter instanceof HeaderViewListAdapter) {
                            // 带有Header的情况
                            ((SpecialTopicAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).release();
                            ((SpecialTopicAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()).releaseNestedAdapters();
                        }
                    }
                }
            }
        }
    }

}
