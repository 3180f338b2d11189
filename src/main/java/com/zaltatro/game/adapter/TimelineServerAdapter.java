/*
 * Draws app rows as a timeline split into three groups: today, tomorrow onward, and yesterday
 * back. The caller sets each group's first position in the index fields before binding, and -1
 * means the group is absent. The first row of each group shows a header with a tinted dot and
 * label, the row before a group start hides its divider, and rows in the today range get red
 * open-time text. The top connector line is hidden on the first group present, checked in the
 * order today, tomorrow, yesterday.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ServerInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;

public class TimelineServerAdapter extends AppListAdapter {
	/**
	 * These fields hold the first position of each group; the constructor sets all three to -1.
	 */
	int todayIndex;
	int tomorrowIndex;
	int yesterdayIndex;

	public int getTodayIndex() {
		return todayIndex;
	}

	public void setTodayIndex(int todayIndex) {
		this.todayIndex = todayIndex;
	}

	public int getTomorrowIndex() {
		return tomorrowIndex;
	}

	public void setTomorrowIndex(int tomorrowIndex) {
		this.tomorrowIndex = tomorrowIndex;
	}

	public int getYesterdayIndex() {
		return yesterdayIndex;
	}

	public void setYesterdayIndex(int yesterdayIndex) {
		this.yesterdayIndex = yesterdayIndex;
	}

	@Override
	protected void bindItemExtras(int position, View convertView,AppViewHolder holder, AppInfo appInfo) {
		if (convertView == null || holder == null || appInfo == null) {
			return;
		}
		// Per-view timeline widgets are cached under the extra keyed tag, separate from the base
		// holder.
		TimelineViewHolder timelineViewHolder = (TimelineViewHolder)convertView.getTag(R.id.game_tag_item_ext_cache);
		if (timelineViewHolder == null) {
			timelineViewHolder = new TimelineViewHolder();
			timelineViewHolder.tagLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_tag);
			timelineViewHolder.tagDot = (ImageView) convertView.findViewById(R.id.game_iv_tag_dot);
			timelineViewHolder.lineUp = convertView.findViewById(R.id.game_view_tag_line_up);
			timelineViewHolder.lineDown = convertView.findViewById(R.id.game_view_tag_line_down);
			timelineViewHolder.groupTimeText = (TextView) convertView.findViewById(R.id.game_tv_group_time);
			timelineViewHolder.openTimeText = (TextView) convertView.findViewById(R.id.game_tv_open_time);
			timelineViewHolder.divider = convertView.findViewById(R.id.game_view_divider);
			convertView.setTag(R.id.game_tag_item_ext_cache, timelineViewHolder);
		}
		ArrayList<ServerInfo> serverInfos = appInfo.getServerInfos();
		if (serverInfos != null && serverInfos.size() > 0) {
			// The row just before a group start loses its divider, which the base set for this
			// bind. Example: with today 0, tomorrow 3 and yesterday 5 in a 7-row list, rows 2 and
			// 4 hide their dividers. The yesterday case also requires that the row is not the last
			// item.
			if (position + 1 == todayIndex || (position + 1 == tomorrowIndex)
					|| (position + 1 == yesterdayIndex && position < items.size() - 1)) {
				timelineViewHolder.divider.setVisibility(View.GONE);
			}
			timelineViewHolder.openTimeText.setText(serverInfos.get(0).getServerExtra());
			holder.introText.setText(serverInfos.get(0).getServerName());
			// Rows in the range from todayIndex up to but not including tomorrowIndex use
			// game_common_red; in the example above that is rows 0 to 2.
			if (position >= todayIndex && position < tomorrowIndex) {
				timelineViewHolder.openTimeText.setTextColor(context.getResources().getColor(R.color.game_common_red));
			}else {
				timelineViewHolder.openTimeText.setTextColor(SkinManager.getInstance().getColor(SkinColors.openTimeColor));
			}
			int color;
			// lineUp is shown by default and hidden only on the topmost group header, so a
			// recycled view does not keep a hidden line.
			timelineViewHolder.lineUp.setVisibility(View.VISIBLE);
			if (position == todayIndex) {
				timelineViewHolder.tagLayout.setVisibility(View.VISIBLE);
				color = context.getResources().getColor(R.color.game_red_ff5b5b);
				// Today's dot is fully opaque; yesterday's, below, uses alpha 0x4C, which is 76 of
				// 255.
				tintDot(timelineViewHolder.tagDot, color, 0xFF);

				timelineViewHolder.groupTimeText.setText("今天");
				timelineViewHolder.lineUp.setVisibility(View.GONE);
			}else if (position == tomorrowIndex) {
				timelineViewHolder.tagLayout.setVisibility(View.VISIBLE);
				color = SkinManager.getInstance().getColor(SkinColors.tomorrowDotColor);
				tintDot(timelineViewHolder.tagDot, color, 0xFF);

				timelineViewHolder.groupTimeText.setText("明天以后");
				if (todayIndex == -1) {
					timelineViewHolder.lineUp.setVisibility(View.GONE);
				}
			}else if (position == yesterdayIndex) {
				timelineViewHolder.tagLayout.setVisibility(View.VISIBLE);
				color = SkinManager.getInstance().getColor(SkinColors.yesterdayDotColor);
				tintDot(timelineViewHolder.tagDot, color, 0x4C);

				timelineViewHolder.groupTimeText.setText("昨天以前");
				if (todayIndex == -1 && (tomorrowIndex == -1)) {
					timelineViewHolder.lineUp.setVisibility(View.GONE);
				}
			}else {
				// Rows that are not headers hide the tag layout, because a recycled view may have
				// been a header.
				timelineViewHolder.tagLayout.setVisibility(View.GONE);
			}
		}
		TextView appTypeText = (TextView)convertView.findViewById(R.id.game_tv_app_type);
		if (appTypeText != null && appTypeText.getText() != null &&
				appTypeText.getText().toString().length() > 0) {
			appTypeText.setVisibility(View.VISIBLE);
			
			convertView.findViewById(R.id.game_iv_divider1).setVisibility(View.VISIBLE);
		}
		// Sets a 5 dp left padding, converted to pixels, and keeps the other three paddings.
		LinearLayout layoutItem = (LinearLayout) convertView.findViewById(R.id.game_layout_item);
		if (layoutItem != null) {
			layoutItem.setPadding(GameUtils.dpToPx(context, 5.0f), layoutItem.getPaddingTop(), layoutItem.getPaddingRight(), layoutItem.getPaddingBottom());
		}
	}

	/**
	 * mutate gives this drawable its own state, so the colour filter and alpha do not reach other
	 * drawables loaded from the same resource.
	 */
	private void tintDot(ImageView view, int color, int alpha){
		Drawable thumbDrawable = context.getResources().getDrawable(R.drawable.game_switch_thumb);
		thumbDrawable = thumbDrawable.mutate();
		thumbDrawable.setColorFilter(SkinManager.getInstance().getColorFilter(color));
		thumbDrawable.setAlpha(alpha);
		view.setImageDrawable(thumbDrawable);
	}

	@Override
	protected View createItemView(LayoutInflater inflater){
		return this.inflater.inflate(R.layout.game_item_more_open_server, null);
	}

	/**
	 * All indices start at -1, so until they are set no row is a header, hides a divider or falls
	 * in the red range.
	 */
	public TimelineServerAdapter(Context context, ViewGroup viewGroup) {
		super(context, viewGroup);
		todayIndex = -1;
		tomorrowIndex = -1;
		yesterdayIndex = -1;
	}

	public static class TimelineViewHolder {
		LinearLayout tagLayout;
		ImageView tagDot;
		View lineUp;
		View lineDown;
		TextView groupTimeText;
		TextView openTimeText;
		View divider;
	}
}
