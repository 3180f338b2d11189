/*
 * Auto-scrolling banner built in code: a ratio-sized layout holds the pager, and a row of dot
 * indicators sits at the bottom. setBanners replaces the data, rebuilds the adapter and dots, and
 * restarts scrolling. Page changes re-highlight the dots, and clicks come back through
 * onBannerClick. Scrolling restarts on attach and refresh and stops on detach, release and any
 * data change, always by clearing the pager's handler.
 */
package com.zaltatro.game.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zaltatro.game.adapter.BannerListAdapter;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.Navigator;

import java.util.ArrayList;

/**
 * 自动轮播的 banner，底部有页面指示点。宽高比由 getLayoutBanner() 设置，点击 banner 按其跳转 json 打开页面。
 */
public class AutoBannerWithIndicate extends FrameLayout implements BannerListAdapter.OnBannerClickListener {

    private GameFitGridRelativeLayout layoutBanner;
    private AutoScrollPager pager;
    private LinearLayout indicateLayout;
    private BannerListAdapter adapter;
    private ArrayList<BannerInfo> banners = new ArrayList<BannerInfo>();
    private int positionId;
    private int indicatePadding;

    public AutoBannerWithIndicate(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The banner height comes from layoutBanner's ratio, which callers set through
        // getLayoutBanner. Until then it measures normally.
        layoutBanner = new GameFitGridRelativeLayout(context);
        addView(layoutBanner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        pager = new AutoScrollPager(context, null);
        layoutBanner.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        indicateLayout = new LinearLayout(context);
        indicateLayout.setOrientation(LinearLayout.HORIZONTAL);
        indicateLayout.setGravity(Gravity.CENTER);
        int bottom = dpToPx(6);
        // Added after layoutBanner so the dots draw above the pager. Gravity BOTTOM with a 6dp
        // margin places them near the frame's lower edge.
        LayoutParams indicateParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        indicateParams.bottomMargin = bottom;
        addView(indicateLayout, indicateParams);
        indicatePadding = dpToPx(3);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicate(position);
            }
        });
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 决定 banner 宽高比的布局
     */
    public GameFitGridRelativeLayout getLayoutBanner() {
        return layoutBanner;
    }

    /**
     * 点击统计用的位置id，也是打开页面的来源
     */
    public void setPositionId(int positionId) {
        this.positionId = positionId;
    }

    /**
     * 指示点之间的间距(px)
     */
    public void setIndicatePadding(int padding) {
        this.indicatePadding = padding;
        createIndicates();
    }

    public void setBanners(ArrayList<BannerInfo> list) {
        stop();
        // A null list becomes an empty one, so later size checks never see null. A fresh adapter
        // is built each time, and the dots are rebuilt before selecting 0 so the first dot is
        // highlighted.
        banners = list != null ? list : new ArrayList<BannerInfo>();
        adapter = new BannerListAdapter(getContext(), pager);
        adapter.addItems(banners);
        adapter.setOnBannerClickListener(this);
        pager.setAdapter(adapter);
        createIndicates();
        selectIndicate(0);
        refresh();
    }

    private void createIndicates() {
        indicateLayout.removeAllViews();
        // One banner or none gets no dots, which also turns selectIndicate into a no-op.
        if (banners.size() <= 1) {
            return;
        }
        int size = dpToPx(6);
        for (int i = 0; i < banners.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(Color.WHITE);
            // Each dot is a 6dp white oval with indicatePadding on both sides, so neighbours are
            // twice the padding apart. For example, the default 3dp at density 2 is 6px, which
            // gives a 12px gap.
            dot.setBackgroundDrawable(drawable);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = indicatePadding;
            params.rightMargin = indicatePadding;
            indicateLayout.addView(dot, params);
        }
        selectIndicate(pager.getCurrentItem());
    }

    private void selectIndicate(int position) {
        int count = indicateLayout.getChildCount();
        if (count == 0) {
            return;
        }
        // The modulo keeps the highlight valid if the pager reports a position beyond the dot
        // count. For example, with 3 dots, position 7 selects dot 1. The selected dot is opaque
        // and the rest are at 0.4 alpha.
        int selected = position % count;
        for (int i = 0; i < count; i++) {
            indicateLayout.getChildAt(i).setAlpha(i == selected ? 1f : 0.4f);
        }
    }

    /**
     * 重新开始自动轮播(多于一张时)
     */
    public void refresh() {
        stop();
        // stop runs first so anything already queued on the pager's handler is cleared before
        // scrolling starts again. One banner or none never auto-scrolls.
        if (banners.size() > 1) {
            pager.startAutoScroll();
        }
    }

    /**
     * 停止自动轮播
     */
    public void stop() {
        // Removes every pending callback and message on the pager's handler, not only scroll
        // steps.
        pager.handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        if (adapter != null) {
            adapter.clearImageViews();
        }
    }

    @Override
    public void onBannerClick(int index, View view) {
        // The index is checked against this view's own list, and out-of-range clicks are ignored.
        // Opening a page needs an Activity context, and the click statistic is sent only when
        // opening was attempted.
        if (index < 0 || index >= banners.size()) {
            return;
        }
        BannerInfo banner = banners.get(index);
        if (banner != null && getContext() instanceof Activity) {
            Navigator.openByJsonStrict((Activity) getContext(), banner.getData(), positionId);
            GcStatisManager.sendBannerClickStatistics(positionId, banner.getBannerId(), banner.getData());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with onDetachedFromWindow, so an attached banner scrolls and a detached one
        // schedules nothing.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
