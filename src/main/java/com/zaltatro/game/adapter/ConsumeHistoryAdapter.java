/*
 * Shows one consumption record per row in the recharge/consume history layout, reading each
 * LinkInfo as a label, an amount and a time. getView inflates the row once and caches a ViewHolder
 * under the game_tag_item_cache key, then fills the fields on every bind. formatTime turns the
 * stored seconds value into a formatted date string.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.LinkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsumeHistoryAdapter extends BaseListAdapter<LinkInfo> {

    public ConsumeHistoryAdapter(Context context, ViewGroup parent) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.game_item_recharg_consume_history, null);
            holder = new ViewHolder();
            holder.labelView = (TextView) convertView
                    .findViewById(R.id.game_tv_history_label);
            holder.sumView = (TextView) convertView
                    .findViewById(R.id.game_tv_history_sum);
            holder.timeLabelView = (TextView) convertView
                    .findViewById(R.id.game_tv_history_time_label);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.game_tv_history_time);
            holder.blankView = (View) convertView
                    .findViewById(R.id.game_banner_blank);
            // The holder is kept under a keyed tag, which leaves the view's plain tag free.
            convertView.setTag(R.id.game_tag_item_cache, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.game_tag_item_cache);
        }

        // The spacer view is hidden on the last row only, so no gap follows the final record.
        if (position == getCount()-1) {
            holder.blankView.setVisibility(View.GONE);
        } else {
            holder.blankView.setVisibility(View.VISIBLE);
        }

        LinkInfo linkInfo = getItem(position);
        // getDesc supplies the label, and getName supplies the amount, which is shown with a
        // leading minus sign and a fixed suffix.
        holder.labelView.setText(linkInfo.getDesc());
        holder.sumView.setText("-" + linkInfo.getName() + "游币");
        holder.timeLabelView.setText("消费时间");
        // getUrl holds a timestamp in seconds as text. It is trimmed, parsed and scaled to
        // milliseconds, so "1500000000" becomes 1500000000000. Text that is not a number makes
        // parseLong throw NumberFormatException.
        String time = formatTime(Long.parseLong(linkInfo.getUrl().trim()) * 1000L);
        holder.timeView.setText(time);
        return convertView;
    }

     class ViewHolder {
        private TextView labelView;
        private TextView sumView;
        private TextView timeLabelView;
        private TextView timeView;
        private View blankView;

        ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

    /**
     * Creates a new SimpleDateFormat on each call and formats with the device's default time zone
     * and locale.
     */
    private String formatTime(Long date) {
        SimpleDateFormat mFormat = new SimpleDateFormat(
                "yyyy年MM月dd日 HH:mm:ss");
        return mFormat.format(new Date(date));
    }
}
