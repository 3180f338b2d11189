/*
 * Hosts three favorites tabs in a ViewPager, backed by the game, ad and goods child fragments,
 * with a tab strip and an underline indicator. initContentViews builds the child fragments in tab
 * order. It also wires the ad and goods fragments' focus listeners to selectTab, so those
 * fragments can move the tab strip. Resume and pause also call into the ad and goods fragments.
 */
package com.zaltatro.game.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommonViewPagerAdapter;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.widgets.UnderlinePageIndicatorEx;
import com.zaltatro.game.widgets.indicator.TabPageIndicator;

import java.util.ArrayList;

public class MyFavoriteACFragment extends BaseTitleFragment {
    private MyFocusAdFragment adFragment;
    private MyFocusGameFragment gameFragment;
    private MyFocusGoodFragment goodFragment;
    private TabPageIndicator tabIndicator;
    private UnderlinePageIndicatorEx underlineIndicator;
    private ViewPager viewPager;

    public MyFavoriteACFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();
        // Page view statistic 41 is sent on each resume. The ad fragment then repeats its last
        // visibility, so if it is visible it notifies its listener again.
        GcStatisManager.sendPVstatics(41);
        if (this.adFragment != null) {
            this.adFragment.redispatchVisibility();
        }
        if (this.goodFragment != null) {
            this.goodFragment.requestAdapterRefresh();
        }
    }

    @Override
    protected void logFragmentPause() {
        super.logFragmentPause();
        if (this.goodFragment != null) {
            // On pause only the goods fragment is called; the ad and game fragments get nothing.
            this.goodFragment.markDataReady();
        }
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
    }

    @Override
    protected void initTitle() {
        setTitle((CharSequence) "收藏");
    }

    @Override
    public void initContentViews() {
        setContentLayout(R.layout.game_activity_my_favor);
        this.viewPager = (ViewPager) findChildView(R.id.game_viewpager);
        this.tabIndicator = (TabPageIndicator) findChildView(R.id.game_tabindicator);
        this.underlineIndicator = (UnderlinePageIndicatorEx) findChildView(R.id.game_underlineindicator);
        // List order fixes the tab order and must match the titles array below. Index 1 is the ad
        // fragment, which is the index its listener always passes to selectTab.
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        this.gameFragment = MyFocusGameFragment.newInstance();
        fragmentList.add(this.gameFragment);
        this.adFragment = new MyFocusAdFragment();
        this.adFragment.setAdListener(new MyFocusAdFragment.OnFocusStateListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onFocusChanged(int position, boolean focused) {
                // Forwards the fragment's focused flag as selectTab's animation flag.
                MyFavoriteACFragment.this.selectTab(position, focused);
            }
        });
        fragmentList.add(this.adFragment);
        this.goodFragment = new MyFocusGoodFragment();
        this.goodFragment.setAdListener(new MyFocusAdFragment.OnFocusStateListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onFocusChanged(int position, boolean focused) {
                // Same forwarding for the goods fragment; the index it passes comes from that
                // fragment.
                MyFavoriteACFragment.this.selectTab(position, focused);
            }
        });
        fragmentList.add(this.goodFragment);
        CommonViewPagerAdapter pagerAdapter = new CommonViewPagerAdapter(getChildFragmentManager());
        pagerAdapter.setFragmentsAndTitles(fragmentList, new String[]{"游戏", "专题", "奖品"});
        this.viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps the other two pages around from any tab, so all
        // child fragments stay attached while the user swipes.
        this.viewPager.setOffscreenPageLimit(2);
        this.tabIndicator.setTabType(1);
        this.tabIndicator.setViewPager(this.viewPager);
        // The underline indicator receives page changes through the tab indicator and is also
        // bound to the pager below.
        this.tabIndicator.setOnPageChangeListener(this.underlineIndicator);
        this.underlineIndicator.setWidth(-1);
        this.underlineIndicator.setViewPager(this.viewPager);
        this.underlineIndicator.setFades(false);
    }

    /**
     * The second argument is passed straight through as the tab strip's animation flag.
     */
    public void selectTab(int index, boolean animation) {
        this.tabIndicator.setCurrentItem(index, animation);
    }
}
