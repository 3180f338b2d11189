/*
 * Shows ExchangeGoodsClassInfo items as rows from game_item_score_exchange, each with an icon,
 * name, points, remaining count and a ScoreExchangeButton. getView reuses a holder kept in the row
 * tag, gives the button the item and positionId before refreshing it, then fills the numbers as 15
 * dip spans. getItemById finds an item by goods class id with a linear scan.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.widgets.ScoreExchangeButton;

public class ScoreExchangeAdapter extends BaseListAdapter<ExchangeGoodsClassInfo> {


    public ScoreExchangeAdapter(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Default used until setPositionId is called; it is read on every getView, so a change reaches
     * rows as they are rebound.
     */
    private int positionId = 72;

    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    /**
     * Returns the first item whose goods class id equals id, or null when none match or the list
     * is null or empty. Each entry is dereferenced, so the list must hold no nulls.
     */
    public ExchangeGoodsClassInfo getItemById(int id) {
        if (items != null && items.size() > 0) {
            for (ExchangeGoodsClassInfo info : items){
                if (id == info.getGoodsClassId() ){
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_item_score_exchange, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (NetworkImageView) convertView.findViewById(R.id.game_iv_gift_icon);
            viewHolder.name = (TextView) convertView.findViewById(R.id.game_tv_gift_name);
            viewHolder.score = (TextView) convertView.findViewById(R.id.game_tv_score);
            viewHolder.remain = (TextView) convertView.findViewById(R.id.game_tv_remain);
            viewHolder.exchangeButton = (ScoreExchangeButton) convertView.findViewById(R.id.game_btn_indiana);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The button gets the item and positionId before refreshState, so the refresh runs after
        // this row's values are in place.
        ExchangeGoodsClassInfo info = getItem(position);
        viewHolder.exchangeButton.setGoodsClassInfo(info);
        viewHolder.exchangeButton.setPositionId(positionId);
        viewHolder.exchangeButton.refreshState();

        viewHolder.icon.setDefaultImageResId(R.drawable.game_default_image);
        viewHolder.icon.setImageUrl( info.getIconUrl(), requestQueue);
        viewHolder.name.setText(info.getClassName());
        viewHolder.score.setText(formatScore(info.getPoints()));
        // Negative balances show as 0, so -2 displays 0; points are shown as given.
        viewHolder.remain.setText(formatRemain(Math.max(info.getBalance(), 0)));
        return convertView;
    }

    /**
     * Same single 15 dip span format as formatRemain, passed through SkinDrawables.concatSpans.
     */
    private Spanned formatScore(int score) {
        SpannableString p = new SpannableString(score + "");
        p.setSpan(new AbsoluteSizeSpan(15, true), 0, p.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return SkinDrawables.concatSpans(new Spanned[]{p
        });
    }

    private Spanned formatRemain(int remain) {
        SpannableString p = new SpannableString(remain + "");
        p.setSpan(new AbsoluteSizeSpan(15, true), 0, p.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return SkinDrawables.concatSpans(new Spanned[]{p
        });
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder {
        NetworkImageView icon;
        TextView name, score, remain;
        ScoreExchangeButton exchangeButton;

        ViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }
}
