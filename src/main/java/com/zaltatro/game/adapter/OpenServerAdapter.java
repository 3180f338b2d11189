/*
 * Lists apps grouped by the day of their first server opening. Each row compares its first
 * ServerInfo time with the neighbouring entries in items to decide on a day header with weekday
 * and date, a bottom divider, and a timeline dot color. The extra view lookups are cached on the
 * row under a separate tag key. lastOpenPosition records the first later position that starts a
 * new day. Rows at or after it show the open time in secondary text color and earlier rows in red,
 * so the result depends on the order in which rows are bound.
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

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ServerInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 新游开服界面的适配器，相比更多游戏界面多了日期时间显示
 */
public class OpenServerAdapter extends AppListAdapter {

    /**
     * Stays -1 until a header row at a position above 0 is bound. It is then set once and never
     * reset.
     */
    private int lastOpenPosition; // 第一个不在首位的日期分组的位置

    public OpenServerAdapter(Context context, ViewGroup itemContainer) {
        super(context, itemContainer);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        lastOpenPosition = -1;
    }

    @Override
    protected View createItemView(LayoutInflater inflater) {
        // Uses the adapter's own inflater field, not the parameter.
        return this.inflater.inflate(R.layout.game_item_more_open_server, null);
    }

    @Override
    protected void bindItemExtras(int position, View view, AppViewHolder viewHolder,
            AppInfo info) {
        // Nothing extra is bound unless the view, holder and app are all present.
        if (view != null && viewHolder != null && info != null) {
            // Kept under its own tag key and created once per row view, then reused when the row
            // is recycled.
            ServerTagHolder tagHolder = (ServerTagHolder) view
                    .getTag(R.id.game_tag_item_ext_cache);
            if (tagHolder == null) {
                tagHolder = new ServerTagHolder();
                tagHolder.layoutTag = (LinearLayout) view.findViewById(R.id.game_layout_tag);
                tagHolder.tagDot = (ImageView) view.findViewById(R.id.game_iv_tag_dot);
                tagHolder.lineUp = view.findViewById(R.id.game_view_tag_line_up);
                tagHolder.lineDown = view.findViewById(R.id.game_view_tag_line_down);
                tagHolder.groupTimeView = (TextView) view.findViewById(R.id.game_tv_group_time);
                tagHolder.openTimeView = (TextView) view.findViewById(R.id.game_tv_open_time);
                tagHolder.dividerView = view.findViewById(R.id.game_view_divider);
                view.setTag(R.id.game_tag_item_ext_cache, tagHolder);
            }

            // -1 marks a missing neighbour. Stored times are seconds and are multiplied by 1000L
            // for isSameDay, e.g. 1700000000 becomes 1700000000000 ms; the long literal keeps the
            // product in long arithmetic.
            long lastTime = -1;
            long nextTime = -1;
            if (position > 0) {
                ArrayList<ServerInfo> lastInfos = items.get(position - 1).getServerInfos();
                if (lastInfos != null && lastInfos.size() > 0) {
                    lastTime = lastInfos.get(0).getServerTime() * 1000L;
                }
            }
            if (position + 1 < items.size()) {
                ArrayList<ServerInfo> nextInfos = items.get(position + 1).getServerInfos();
                if (nextInfos != null && nextInfos.size() > 0) {
                    nextTime = nextInfos.get(0).getServerTime() * 1000L;
                }
            }

            // 对应一个游戏多个开服的情况
            ArrayList<ServerInfo> infos = info.getServerInfos();
            if (infos != null && infos.size() > 0) {
                long currentTime = infos.get(0).getServerTime() * 1000L;

                // The divider is kept when the next row falls on the same day or there is no next
                // row. It is only hidden here and never set visible again.
                if (GameUtils.isSameDay(currentTime, nextTime) || nextTime == -1) {
                    // 下一个跟当前同一天时保留底线
                    // 没有下一个的情况也保留底线
                } else {
                    tagHolder.dividerView.setVisibility(View.GONE);
                }
                // A header is shown when this row's day differs from the previous row's; position
                // 0 compares against -1.
                if (!GameUtils.isSameDay(lastTime, currentTime)) {
                    tagHolder.layoutTag.setVisibility(View.VISIBLE);
                    // The first row gets no upper line and a red dot. Later header rows get the
                    // upper line and a theme-colored dot, and the first of them is recorded in
                    // lastOpenPosition.
                    if (position == 0) {
                        tagHolder.lineUp.setVisibility(View.GONE);
                        int newColor = context.getResources().getColor(R.color.game_red_ff5b5b);
                        tintThumb(tagHolder.tagDot, newColor, 255);
                    } else {
                        if (lastOpenPosition < 0) {
                            lastOpenPosition = position;
                        }
                        tagHolder.lineUp.setVisibility(View.VISIBLE);
                        int skinColor = SkinManager.getInstance().getColor(SkinColors.THEME);
                        tintThumb(tagHolder.tagDot, skinColor, 255);
                    }
                    // The raw seconds value feeds both formatters, giving the weekday followed by
                    // the month and day in parentheses.
                    long time = infos.get(0).getServerTime();
                    String dateTime = ServerInfo.formatTime(time, "（MM月dd日）");
                    String weekDay = formatWeekday(time);
                    weekDay += dateTime;
                    tagHolder.groupTimeView.setText(weekDay);
                } else {
                    tagHolder.layoutTag.setVisibility(View.GONE);
                }
                String openTime = ServerInfo.formatTime(infos.get(0).getServerTime(), "HH:mm");
                tagHolder.openTimeView.setText(openTime);
                viewHolder.introText.setText(infos.get(0).getServerName());

                // Example: headers at positions 0, 3 and 7 set lastOpenPosition to 3, so rows 0–2
                // are red and rows from 3 on use secondary color. If all rows share one day, it
                // stays -1 and every row is red.
                if (position >= lastOpenPosition && lastOpenPosition > 0) {
                    // 普通颜色
                    tagHolder.openTimeView
                            .setTextColor(SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT));
                } else {
                    // 开服时间用红色
                    tagHolder.openTimeView.setTextColor(context.getResources().getColor(
                            R.color.game_common_red));
                }
            }

            // The type label and its divider are shown only when the label has text; nothing here
            // hides them.
            TextView appTypeView = (TextView) view.findViewById(R.id.game_tv_app_type);
            if (appTypeView != null
                    && appTypeView.getText() != null
                    && appTypeView.getText().toString().length() > 0) {
                appTypeView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.game_iv_divider1).setVisibility(View.VISIBLE);
            }

            // Overrides only the left padding, to 5 dp, and keeps the other three sides.
            LinearLayout layoutItem = (LinearLayout) view.findViewById(R.id.game_layout_item);
            if (layoutItem != null) {
                layoutItem.setPadding(GameUtils.dpToPx(context, 5),
                        layoutItem.getPaddingTop(),
                        layoutItem.getPaddingRight(),
                        layoutItem.getPaddingBottom());
            }

        }
    }

    /**
     * Takes seconds. DAY_OF_WEEK runs 1 (Sunday) to 7, and subtracting 1 gives the array index:
     * Wednesday is 4, so index 3 gives "周三". The clamp keeps the index from going below 0.
     */
    private String formatWeekday(long time) {
        String[] weekNames = new String[] {
                "周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time * 1000));
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        day--;
        if (day < 0) {
            day = 0;
        }
        return weekNames[day];
    }

    /**
     * mutate() gives this dot its own drawable state, so the color filter and alpha do not spread
     * to other users of the same resource. An alpha of 255 is fully opaque.
     */
    private void tintThumb(ImageView dot, int shadeColor, int alpha) {
        Drawable shade = context.getResources().getDrawable(R.drawable.game_switch_thumb).mutate();
        shade.setColorFilter(SkinManager.getInstance().getColorFilter(shadeColor));
        shade.setAlpha(alpha);
        dot.setImageDrawable(shade);
    }

    public static class ServerTagHolder {
        LinearLayout layoutTag;
        ImageView tagDot;
        View lineUp;
        View lineDown;
        TextView groupTimeView;
        TextView openTimeView;
        View dividerView;

        public ServerTagHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

}
