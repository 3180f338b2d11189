/*
 * Builds a news section from rows that are each a list of NewsInfo, with the first entry's class
 * id choosing the row type. A class id of 100 makes a headline row whose marquee text opens that
 * entry's detail page. Any other id, an empty list or a null row makes a titled section row whose
 * inner list view gets a new NewsListAdapter filled with the whole list. Those inner adapters are
 * collected so that release, after the base release, also releases each of them.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.NewsInfo;
import com.zaltatro.game.fragment.InformationDetailFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.HomeItemTitleLayoutView;
import com.zaltatro.game.widgets.InnerListView;
import com.zaltatro.game.widgets.MarqueeTextView;

import java.util.ArrayList;

/**
 * @ClassName: NewsAdapter
 * @Description: 新闻 adapter
 */
public class NewsAdapter extends BaseListAdapter<ArrayList<NewsInfo>> {

    private static final int TYPE_HEADLINE = 0;//新闻头条
    private static final int TYPE_NEWS_INFO = 1;//新闻列表
    /**
     * One inner adapter is added each time a news row is bound, so release can reach them.
     * This class never removes entries.
     */
    ArrayList<NewsListAdapter> innerAdapters;

    private void addInnerAdapter(NewsListAdapter adapter) {
        if (innerAdapters == null) {
            innerAdapters = new ArrayList<NewsListAdapter>();
        }
        innerAdapters.add(adapter);
    }

    public NewsAdapter(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeadlineHolder headlineHolder = null;
        NewsInfoHolder holder = null;

        // The type is read once and drives both inflation and binding, so the holder read back
        // from a recycled view matches the row.
        int itemType = getItemViewType(position);

        if (convertView == null) {
            // The list only hands back a convertView of the same type, so each branch finds its
            // own holder kind in the cache tag.
            if (itemType == TYPE_HEADLINE) {
                headlineHolder = new HeadlineHolder();
                convertView = inflater.inflate(R.layout.game_detail_view_headline, null);
                headlineHolder.rootView = convertView;
                headlineHolder.headlineView = (MarqueeTextView) convertView.findViewById(R.id.game_tv_headline_content);
                headlineHolder.noticeLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_notice);
                int color = SkinManager.getInstance().getColor(SkinColors.THEME_COLOR);
                // The theme color filter is applied to the notice background once per inflated
                // headline view.
                headlineHolder.noticeLayout.getBackground().setColorFilter(SkinManager.getInstance().getColorFilter(color));
                convertView.setTag(R.id.game_tag_item_cache, headlineHolder);
            } else if (itemType == TYPE_NEWS_INFO) {
                holder = new NewsInfoHolder();
                convertView = inflater.inflate(R.layout.game_detail_item_infomation, null);
                holder.rootView = convertView;
                holder.titleView = (HomeItemTitleLayoutView) convertView.findViewById(R.id.game_title_notice);
                holder.listView = (InnerListView) convertView.findViewById(R.id.game_innerlistview);
                holder.dividerView = convertView.findViewById(R.id.game_divider);
                holder.lineView = convertView.findViewById(R.id.game_line);
                convertView.setTag(R.id.game_tag_item_cache, holder);
            }
        } else {
            if (itemType == TYPE_HEADLINE) {
                headlineHolder = (HeadlineHolder) convertView.getTag(R.id.game_tag_item_cache);
            } else if (itemType == TYPE_NEWS_INFO) {
                holder = (NewsInfoHolder) convertView.getTag(R.id.game_tag_item_cache);

            }
        }

        if (itemType == TYPE_NEWS_INFO) {
            bindNewsInfo(position, holder);
        } else {
            bindHeadline(position, headlineHolder);
        }

        return convertView;
    }

    private void bindHeadline(int position, HeadlineHolder headlineHolder) {
        ArrayList<NewsInfo> infos = (ArrayList<NewsInfo>) getItem(position);

        // Only the first entry is shown; the list is non-empty here because getItemViewType
        // returns the headline type only for a non-empty list.
        headlineHolder.headlineView.setData(infos.get(0).getContent());

        // The entry is tagged on the view so the click listener knows which news item to open.
        headlineHolder.headlineView.setTag(infos.get(0));

        headlineHolder.headlineView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsInfo info = (NewsInfo) v.getTag();

                // Opens the detail page by news id, then reports the click.
                InformationDetailFragment.start(info.getNewsId());

                reportNewsClick(info);
            }
        });
    }

    private void reportNewsClick(NewsInfo info) {
        // Sends a statistics event carrying the news id.
        GcStatisManager.sendStatistics(2, 0, 9, info.getNewsId() + "", "0", "0", "0", 0);
    }

    private void bindNewsInfo(int position, NewsInfoHolder holder) {
        // Only the last row shows the bottom line.
        if (position == items.size() - 1) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }

        ArrayList<NewsInfo> infos = (ArrayList<NewsInfo>) getItem(position);
        // A null or empty list leaves the title, divider and inner list as the recycled view had
        // them.
        if (infos != null && infos.size() > 0) {
            // The first entry's class id picks the title: 1 gives "公告" without a divider, 2 and
            // unknown ids give "资料", and 3 gives "攻略", each of these with the divider shown.
            switch (infos.get(0).getClassId()) {
            case 1:
                holder.dividerView.setVisibility(View.GONE);
                holder.titleView.setTitle("公告");
                break;
            case 2:
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.titleView.setTitle("资料");
                break;
            case 3:
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.titleView.setTitle("攻略");
                break;
            default:
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.titleView.setTitle("资料");
                break;
            }

            // A fresh inner adapter is made for each bind and registered so release reaches
            // it.
            NewsListAdapter adapter = new NewsListAdapter(context, holder.listView);
            addInnerAdapter(adapter);
            holder.listView.setAdapter(adapter);
            // The inner list receives the whole row list, including its first entry.
            adapter.addItems(infos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_NEWS_INFO;

        ArrayList<NewsInfo> infos = (ArrayList<NewsInfo>) getItem(position);
        // A null or empty row falls back to the news-info type.
        if (infos != null && infos.size() > 0) {
            if (infos.get(0).getClassId() == 100) {
                //classId 为 100 是头条
                type = TYPE_HEADLINE;
            } else {
                type = TYPE_NEWS_INFO;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type constants, 0 and 1; getItemViewType must return only these values.
        return 2;
    }

    @Override
    public void release() {
        // The base adapter is released first, then every inner adapter registered since this
        // adapter was created.
        super.release();
        if (innerAdapters != null) {
            for (NewsListAdapter adapter : innerAdapters) {
                adapter.release();
            }
        }
    }

    class HeadlineHolder {
        View rootView;
        MarqueeTextView headlineView;
        LinearLayout noticeLayout;
    }

    class NewsInfoHolder {
        View rootView;
        HomeItemTitleLayoutView titleView;
        InnerListView listView;
        View dividerView, lineView;
    }
}
