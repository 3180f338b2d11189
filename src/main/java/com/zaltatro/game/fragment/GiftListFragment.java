/*
 * Gift page with two tabs in a MainTabViewPager: all gifts at position 0 and claimed gifts at 1. A
 * tab indicator and an underline indicator follow the pager. The page sends page-view statistic 3
 * on each resume. launch opens it with no arguments.
 */
package com.zaltatro.game.fragment;

import android.support.v4.app.Fragment;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommonViewPagerAdapter;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.MainTabViewPager;
import com.zaltatro.game.widgets.UnderlinePageIndicatorEx;
import com.zaltatro.game.widgets.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 礼包
 *
 */
public class GiftListFragment extends BaseTitleFragment {

    private MainTabViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private UnderlinePageIndicatorEx underlineIndicator;

    public GiftListFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void initTitle() {
        setTitle("排行");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only the first one, so returning to the page counts again.
        GcStatisManager.sendPVstatics(3);
    }

    @Override
    public void initContentViews() {
        setContentLayout(R.layout.game_activity_gift_list);
        // The title bar is set up here with its own back image and the title "礼包", which is
        // separate from the text set in initTitle.
        initDelegate();
        getTitleBarDelegate().initTitleBar();
        getTitleBarDelegate().setBackButtonImage(R.drawable.taskbar_backbtn_selector);
        getTitleBarDelegate().setTitle("礼包");
        viewPager = (MainTabViewPager) findChildView(R.id.game_viewpager);
        tabIndicator = (TabPageIndicator) findChildView(R.id.game_tabindicator);
        underlineIndicator= (UnderlinePageIndicatorEx) findChildView(R.id.game_underlineindicator);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        // The order of adds fixes the positions, and the titles array must follow the same order.
        fragments.add(new AllGiftFragment());
        fragments.add(new MyGiftFragment());
        CommonViewPagerAdapter pagerAdapter = new CommonViewPagerAdapter(getChildFragmentManager());
        pagerAdapter.setFragmentsAndTitles(fragments, new String[]{"全部","已领"});
        viewPager.setAdapter(pagerAdapter);
        // A limit of 1 with two pages keeps both pages created.
        viewPager.setOffscreenPageLimit(1);
        tabIndicator.setViewPager(viewPager);
        // The tab indicator passes page changes on to the underline indicator, which is then bound
        // to the same pager.
        tabIndicator.setOnPageChangeListener(underlineIndicator);

        underlineIndicator.setWidth(-1);
        underlineIndicator.setViewPager(viewPager);
        underlineIndicator.setFades(false);



    }


    /**
     * Opens the page through FragmentLauncher with null arguments.
     */
    public static void launch(){
        FragmentLauncher.startFragment(GiftListFragment.class, null);
    }

}
