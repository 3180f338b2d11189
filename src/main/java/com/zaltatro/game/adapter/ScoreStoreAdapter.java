/*
 * Lists score-store sections, each a titled row holding a GridView of goods backed by its own
 * ExchangeGoodsAdapter. A StoreViewHolder builds that inner adapter once per inflated row,
 * registers it in the static list, and wires an expand/collapse toggle whose tag is the inner
 * adapter. Binding a row hands the section's goods to the inner adapter, which collapses to four,
 * and shows the toggle only when there are more than four. updateGoods edits a goods class in
 * place and redraws, and release passes on to every registered inner adapter.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.entity.ScoreStoreItemInfo;
import com.zaltatro.game.util.TextBinder;

import java.util.ArrayList;

/**
 * 游戏宝盒游币／礼品兑换类Adapter
 */
public class ScoreStoreAdapter extends BaseListAdapter<ScoreStoreItemInfo> {

    /**
     * Static, so it is shared by every ScoreStoreAdapter. Each inner goods adapter made by a
     * StoreViewHolder is added here, and entries are removed only in release.
     */
    private static ArrayList<ExchangeGoodsAdapter> adapters;

    public ScoreStoreAdapter(Context context, ViewGroup parent) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StoreViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.game_item_box_score_store, null);
            holder = new StoreViewHolder(convertView);
            convertView.setTag(convertView.getId(), holder);
        } else {
            // The holder is kept under a keyed tag using the view's id, the same scheme the inner
            // adapter uses for its rows.
            holder = (StoreViewHolder) convertView.getTag(convertView.getId());
        }

        bindView(position, holder);
        return convertView;
    }

    static final class StoreViewHolder {
        TextView titleView;
        TextView optionView;
        GridView gridView;
        ExchangeGoodsAdapter goodsAdapter;

        public StoreViewHolder(View view) {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
            titleView = (TextView) view.findViewById(R.id.game_tv_title);
            optionView = (TextView) view.findViewById(R.id.game_tv_opt);
            gridView = (GridView) view.findViewById(R.id.game_gv_item);
            // Each inflated row gets one inner adapter; recycled rows keep theirs and only receive
            // a new goods list.
            goodsAdapter = new ExchangeGoodsAdapter(view.getContext(), gridView);
            ScoreStoreAdapter.registerAdapter(goodsAdapter);
            gridView.setAdapter(goodsAdapter);
            optionView.setTag(goodsAdapter);
            optionView.setCompoundDrawablesWithIntrinsicBounds(
                    getTintedDrawable(view.getContext(), R.drawable.game_icon_expand_down), null,
                    null, null);
            optionView.setOnClickListener(new View.OnClickListener() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    ExchangeGoodsAdapter adapter = (ExchangeGoodsAdapter) v.getTag();
                    // Fewer than 5 shown items means the grid is collapsed to four or fewer, so a
                    // tap expands it; otherwise the tap collapses it. For example, with 7 goods, 4
                    // are shown and a tap shows 7; on the next tap 7 is not below 5, so the grid
                    // returns to 4.
                    if (adapter.getItems().size() < 5) {
                        // 全部展开
                        optionView.setText("收起");
                        optionView.setCompoundDrawablesWithIntrinsicBounds(
                                getTintedDrawable(v.getContext(), R.drawable.game_icon_expand_up),
                                null, null, null);
                        adapter.showAll();
                    } else {
                        // 收起
                        optionView.setText("点击展开更多");
                        optionView.setCompoundDrawablesWithIntrinsicBounds(
                                getTintedDrawable(v.getContext(), R.drawable.game_icon_expand_down),
                                null, null, null);
                        adapter.showCollapsed();
                    }
                }
            });
        }

        /**
         * Returns the resource drawable tinted with the skin arrow color; it is used for both the
         * expand and the collapse arrow.
         */
        private Drawable getTintedDrawable(Context context, int resId) {
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setColorFilter(SkinManager.getInstance().getColorFilter(
                    SkinManager.getInstance().getColor(SkinColors.arrow)));
            return drawable;
        }
    }

    /**
     * 更新具体某个item 的金额
     *
     * @param goodsInfo
     */
    public void updateGoods(GoodsInfo goodsInfo) {
        // Updates both the balance and the state.
        updateGoods(goodsInfo, true);
    }

    /**
     * 更新具体某个item 的金额
     *
     * @param goodsInfo
     */
    public void updateGoods(GoodsInfo goodsInfo, boolean updateState) {

        // Scans sections in order and stops at the first goods class whose id matches. It copies
        // the balance onto that object, and also the state when updateState is true. The redraw
        // rebinds rows, which passes each section's list back to its inner adapter. A null
        // goodsInfo or no match changes nothing and does not redraw.
        if (goodsInfo != null) {
            for (ScoreStoreItemInfo itemInfo : items) {
                if (itemInfo != null) {
                    for (ExchangeGoodsClassInfo classInfo : itemInfo.getItems()) {
                        // 如果id相等
                        if (classInfo.getGoodsClassId() == goodsInfo.getGoodsClassId()) {
                            classInfo.setBalance(goodsInfo.getBalance());
                            // 更新状态
                            if (updateState) {
                                classInfo.setState(goodsInfo.getState());
                            }
                            // 重置adapter
                            notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    private void bindView(int position, StoreViewHolder holder) {
        ScoreStoreItemInfo itemInfo = items.get(position);
        if (itemInfo != null) {
            /*
            * 绑定标题
            */
            TextBinder.setText(holder.titleView, itemInfo.getPosTitle());
            /*
            * 绑定礼品列表
            */
            if (itemInfo.getItems() != null) {
                // The toggle is shown only above four goods, the same limit the inner adapter
                // collapses to.
                if (itemInfo.getItems().size() > 4) {
                    // 显示
                    holder.optionView.setVisibility(View.VISIBLE);
                } else {
                    // 隐藏
                    holder.optionView.setVisibility(View.GONE);
                }
                // Every bind resets the grid to its collapsed four items, even after the user
                // expanded it.
                holder.goodsAdapter.setGoodsList(itemInfo.getItems());
            }
        }
    }

    private static void registerAdapter(ExchangeGoodsAdapter goodsAdapter) {
        // Creates the shared list on the first registration.
        if (adapters == null) {
            adapters = new ArrayList<ExchangeGoodsAdapter>();
        }

        adapters.add(goodsAdapter);
    }

    /**
     * Forwards release to every registered inner adapter, then drops them all from the shared
     * list.
     */
    @Override
    public void release() {
        super.release();
        if (adapters != null) {
            for (ExchangeGoodsAdapter adapter : adapters) {
                adapter.release();
            }
            adapters.clear();
        }
    }
}
