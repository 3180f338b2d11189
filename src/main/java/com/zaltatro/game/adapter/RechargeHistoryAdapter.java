/*
 * Shows one recharge record per row in the same layout used for consumption history, with the
 * bonus section visible. getView caches a ViewHolder under the game_tag_item_cache key and fills
 * the label, amount, bonus amount and time from a DetailInfo. formatTime renders the stored
 * seconds timestamp.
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
import com.zaltatro.game.entity.DetailInfo;

import java.text.SimpleDateFormat;

public class RechargeHistoryAdapter extends BaseListAdapter<DetailInfo> {

    public RechargeHistoryAdapter(Context context, ViewGroup parent) {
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
            holder.promotionLayout = (View) convertView
                    .findViewById(R.id.game_ll_promotion_present);
            holder.labelView = (TextView) convertView
                    .findViewById(R.id.game_tv_history_label);
            holder.sumView = (TextView) convertView
                    .findViewById(R.id.game_tv_history_sum);
            holder.promotionSumView = (TextView) convertView
                    .findViewById(R.id.game_tv_promotion_present_sum);
            holder.timeLabelView = (TextView) convertView
                    .findViewById(R.id.game_tv_history_time_label);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.game_tv_history_time);
            holder.blankView = (View) convertView
                    .findViewById(R.id.game_banner_blank);
            convertView.setTag(R.id.game_tag_item_cache, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.game_tag_item_cache);
        }

        // The spacer is hidden on the last row only, so no gap follows the final record.
        if (position == getCount() - 1) {
            holder.blankView.setVisibility(View.GONE);
        } else {
            holder.blankView.setVisibility(View.VISIBLE);
        }

        DetailInfo detailInfo = getItem(position);
        // The bonus section is set visible on every bind rather than relying on the layout's
        // default.
        holder.promotionLayout.setVisibility(View.VISIBLE);
        holder.labelView.setText("充值游币");
        // getTitle supplies the recharged amount and getContent the bonus amount; both are
        // prefixed with a plus sign.
        holder.sumView.setText("+" + detailInfo.getTitle());
        holder.promotionSumView.setText("+" + detailInfo.getContent());
        holder.timeLabelView.setText("充值时间");
        // getDate holds seconds as text. Trimming it and multiplying by 1000 gives milliseconds,
        // so "1500000000" becomes 1500000000000. Text that is not a number makes parseLong throw
        // NumberFormatException.
        String time = formatTime(Long.parseLong(detailInfo.getDate().trim()) * 1000L);
        holder.timeView.setText(time);
        return convertView;
    }

    class ViewHolder {
        private View promotionLayout;
        private TextView labelView;
        private TextView sumView;
        private TextView promotionSumView;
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
     * DateFormat.format(Object) accepts a Number and treats it as milliseconds, so the Long is
     * formatted without being wrapped in a Date. The default time zone and locale apply.
     */
    private String formatTime(Long date) {
        SimpleDateFormat mFormat = new SimpleDateFormat(
                "yyyy年MM月dd日 HH:mm:ss");
        return mFormat.format(date);
    }
}
