/*
 * Shows one section's exchangeable goods in a grid, either the first four or the whole list.
 * setGoodsList stores the full list and collapses it, and showAll or showCollapsed then switch
 * which list items points at before redrawing. Each row's plain tag holds its goods object, so a
 * tap opens that item's detail page, while the view holder sits under a keyed tag.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.widgets.ScoreExchangeButton;

import java.util.ArrayList;

/**
 * 兑换礼品／游币列表
 */
public class ExchangeGoodsAdapter extends BaseListAdapter<ExchangeGoodsClassInfo> implements
        View.OnClickListener {

    /**
     * Holds the full list from the last accepted setGoodsList call; items is either this same list
     * or a new list of its first four entries.
     */
    private ArrayList<ExchangeGoodsClassInfo> goodsList;

    public ExchangeGoodsAdapter(Context context, ViewGroup parent) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * 默认展示4条
     */
    public void showCollapsed() {

        // Needs setGoodsList to have stored a list first. With 7 goods, items becomes a new list
        // of 4; with 3 goods, items is the full list itself, so later changes to goodsList show up
        // there too.
        if (goodsList.size() > 4) {
            items = new ArrayList<ExchangeGoodsClassInfo>();
            for (int i = 0; i < 4; i++) {
                items.add(goodsList.get(i));
            }
        } else {
            items = goodsList;
        }
        notifyDataSetChanged();
    }

    /**
     * 展开剩下条目
     */
    public void showAll() {
        items = goodsList;
        notifyDataSetChanged();
    }

    /**
     * 重置
     */
    public void setGoodsList(ArrayList<ExchangeGoodsClassInfo> goodsList) {
        // Null or empty lists are ignored, which keeps the earlier list and view. Any accepted
        // list resets the view to collapsed.
        if (GameUtils.isNotEmpty(goodsList)) {
            this.goodsList = goodsList;
            showCollapsed();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.game_item_box_score_exchange, null);
            holder = new GoodsViewHolder(convertView);
            applyBackgroundTint(holder.backgroundView);
            convertView.setOnClickListener(this);
            // The holder goes under a keyed tag because the plain tag is rewritten on every bind
            // with the current goods object, which onClick reads.
            convertView.setTag(convertView.getId(), holder);
            // Background tint and skin refresh run once per inflated view, not on each bind.
            holder.exchangeButton.refreshSkin();
        } else {
            holder = (GoodsViewHolder) convertView.getTag(convertView.getId());
        }

        convertView.setTag(getItem(position));
        bindItem(holder, position);

        return convertView;
    }

    private void bindItem(GoodsViewHolder holder, int position) {
        ExchangeGoodsClassInfo goodsInfo = getItem(position);
        if (holder != null && goodsInfo != null) {
            holder.iconView.setDefaultImageResId(R.drawable.game_default_image);
            holder.iconView.setImageUrl(goodsInfo.getIconUrl(), requestQueue);
            holder.exchangeButton.setGoodsClassInfo(goodsInfo);
            holder.exchangeButton.refreshState();
            // The same position id 29 is passed to the detail page in onClick.
            holder.exchangeButton.setPositionId(29);
            /*
             * 显示数量
             */
            String scorePrompt = "";
            String pointStr = "积分";
            String goldStr = "游币";

            // Builds HTML so only the numbers are red. For example, a need score of 100 with
            // points 5 gives a prompt for 100 score plus 5 coins, while points of 0 or less drop
            // the second part.
            scorePrompt = "需<font color='#ff5b5b'>" + goodsInfo.getNeedScore() + "</font>" + pointStr;
            if (goodsInfo.getPoints() > 0) {
                scorePrompt += "+"
                        + "<font color='#ff5b5b'>"
                        + goodsInfo.getPoints()
                        + "</font>"
                        + goldStr;
            }
            holder.scoreView.setText(Html.fromHtml(scorePrompt));
            holder.goodNumView.setText(Html.fromHtml("剩余" + "<font color='#ff5b5b'>"
                    + goodsInfo.getBalance() + "</font>" + "件"));
            TextBinder.setText(holder.nameView, goodsInfo.getClassName());
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only on views whose plain tag is a goods object, as set in getView.
        if (v == null || v.getTag() == null || !(v.getTag() instanceof ExchangeGoodsClassInfo)) {
            return;
        }

        ExchangeGoodsClassInfo goodsInfo = (ExchangeGoodsClassInfo) v.getTag();
        if (goodsInfo == null)
            return;

        Navigator.openExchangeGoodsDetail(goodsInfo.getGoodsClassId(), 29);
    }

    final class GoodsViewHolder {
        TextView goodNumView;
        TextView scoreView;
        TextView nameView;
        NetworkImageView iconView;
        ScoreExchangeButton exchangeButton;
        View backgroundView;

        public GoodsViewHolder(View view) {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
            goodNumView = (TextView) view.findViewById(R.id.game_tv_good_num);
            scoreView = (TextView) view.findViewById(R.id.game_tv_score);
            nameView = (TextView) view.findViewById(R.id.game_tv_name);
            iconView = (NetworkImageView) view.findViewById(R.id.game_iv_icon);
            exchangeButton = (ScoreExchangeButton) view
                    .findViewById(R.id.game_btn_score_exchange);
            backgroundView = view.findViewById(R.id.game_rect_bg);
        }
    }

    private void applyBackgroundTint(View v) {
        if (v == null) {
            return;
        }
        Drawable drawable = v.getBackground();
        int background = SkinManager.getInstance().getColor(SkinColors.background);
        drawable.setColorFilter(SkinManager.getInstance().getColorFilter(background));
        // The drawable's alpha follows the alpha channel of the skin background color, so a
        // translucent skin color gives a translucent background.
        drawable.setAlpha(Color.alpha(background));
    }
}
