/*
 * A horizontal row of equal-width text tabs bound to a ViewPager. setViewPager registers the
 * indicator as the pager's page listener and builds one tab per adapter page, and tapping a tab
 * moves the pager. selectedIndex is kept in step from both tab clicks and onPageSelected, and it
 * sets the highlight colour. Page callbacks are passed on to one extra listener, so an underline
 * indicator can be chained behind it. setTabNum and setTabType only change tab texts; the tabs
 * themselves are rebuilt only by notifyDataSetChanged.
 */
package com.zaltatro.game.widgets.indicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个等宽标签，标题取自 adapter 的 getPageTitle，点击标签切换页面。
 * 页面事件转给 setOnPageChangeListener 设置的监听(通常是 UnderlinePageIndicator)。
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#33a3dc");

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;
    // 0 标签标题后显示数字(setTabNum)，1 只显示标题
    private int tabType = 1;
    /**
     * Numbers keyed by tab index; a missing tab reads as 0, and no number is shown for it.
     */
    private SparseIntArray tabNums = new SparseIntArray();

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing and does not rebuild the tabs; call
        // notifyDataSetChanged after adapter changes.
        if (viewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // The old pager stops reporting to this indicator, so two pagers never drive the tabs at
        // once.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
        updateTabTexts();
    }

    /**
     * 设置标签 tab 上显示的数字
     */
    public void setTabNum(int tab, int num) {
        tabNums.put(tab, num);
        updateTabTexts();
    }

    /**
     * 按 adapter 重新生成标签
     */
    public void notifyDataSetChanged() {
        // Views are removed before the null check, so an unbound indicator shows no tabs.
        removeAllViews();
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // A final copy of the loop index is needed for the click listener.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // 10 dp of vertical padding converted to px for the screen density, e.g. 30 px at
            // density 3.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            tab.setPadding(0, padding, 0, padding);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index, true);
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the row.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        updateTabTexts();
        // Clamped to the last tab: a pager at item 5 with 3 pages selects tab 2, and zero pages
        // gives 0, which matches no tab.
        selectedIndex = Math.min(viewPager.getCurrentItem(), Math.max(count - 1, 0));
        updateSelection();
    }

    private void updateTabTexts() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        // Bounded by both counts, since the tabs can be out of step with the adapter until
        // notifyDataSetChanged runs.
        for (int i = 0; i < getChildCount() && i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            String text = title == null ? "" : title.toString();
            int num = tabNums.get(i, 0);
            // The number is added only in type 0 and only when positive: title "Posts" with 12
            // becomes "Posts(12)".
            if (tabType == 0 && num > 0) {
                text = text + "(" + num + ")";
            }
            ((TextView) getChildAt(i)).setText(text);
        }
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == selectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The highlight moves at once instead of waiting for onPageSelected, which later sets the
        // same value again.
        selectedIndex = item;
        viewPager.setCurrentItem(item, smoothScroll);
        updateSelection();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes arrive here; the indicator updates its own state before notifying the chained
        // listener.
        selectedIndex = position;
        updateSelection();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
