/*
 * Shows ServerInfo entries as a collapsible list: collapsed it reports one row, expanded it
 * reports every item. The first row shows the tag and, when there are at least two items, an arrow
 * plus the click listener that flips the shared expanded flag and calls notifyDataSetChanged, so
 * getCount and the arrow icon are read again. Later rows hide the tag and arrow and show the time
 * line instead.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.widget.SkinCommonImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.ServerInfo;

public class ServerListAdapter extends BaseListAdapter<ServerInfo> {

    /**
     * Starts false, so a newly filled list shows only its first entry.
     */
    private boolean expanded;

    /**
     * Toggles expanded and calls notifyDataSetChanged; the list then asks getCount again, and the
     * row count switches between 1 and the full item count.
     */
    View.OnClickListener expandListener = new View.OnClickListener() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public void onClick(View v) {
            // 切换闭合状态
            expanded = !expanded;
            notifyDataSetChanged();
        }
    };

    public ServerListAdapter(Context context) {
        super(context, null);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public int getCount() {
        // Collapsed, the count is 1 whatever the item count; expanded, it defers to the base
        // adapter.
        return expanded ? super.getCount() : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.game_item_server_list, null);
            viewHolder = new ViewHolder();
            viewHolder.serverTime = (TextView) convertView.findViewById(R.id.game_tv_server_time);
            viewHolder.serverName = (TextView) convertView.findViewById(R.id.game_tv_server_name);
            viewHolder.arrow = (SkinCommonImageView) convertView.findViewById(R.id.game_iv_game_intro_arrow);
            viewHolder.serverTag = (TextView) convertView.findViewById(R.id.game_tv_server_tag);
            viewHolder.timeLine = (RelativeLayout) convertView.findViewById(R.id.game_layout_time_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ServerInfo info = getItem(position);
        viewHolder.serverTime.setText(info.getServerExtra());
        viewHolder.serverName.setText(info.getServerName());

        // Row 0 gets the arrow and listener only with at least two items; with a single item the
        // arrow is left as the layout or recycled row had it.
        if (position == 0) {
            // 首条
            if (items.size() > 1) {
                viewHolder.arrow.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(expandListener);
                // Arrow points up while expanded and down while collapsed.
                if (expanded) {
                    viewHolder.arrow.setImageResource(R.drawable.game_icon_expand_up);
                } else {
                    viewHolder.arrow.setImageResource(R.drawable.game_icon_expand_down);
                }
            }
            viewHolder.serverTag.setVisibility(View.VISIBLE);
            viewHolder.timeLine.setVisibility(View.GONE);
        } else {
            // Rows after the first drop the arrow and tag and show the time line.
            viewHolder.arrow.setVisibility(View.GONE);
            viewHolder.serverTag.setVisibility(View.GONE);
            viewHolder.timeLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Child views of one server row, looked up once at inflation.
     */
    public static class ViewHolder {
        TextView serverTime, serverName, serverTag;
        SkinCommonImageView arrow;
        RelativeLayout timeLine;

        public ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
}
