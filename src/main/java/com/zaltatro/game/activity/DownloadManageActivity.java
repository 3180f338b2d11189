/*
 * Shows a three-page download manager (downloading, downloaded, updatable) in a ViewPager, with a
 * tab strip, an underline indicator and a count badge on the updatable tab. initViews builds the
 * pager, opens the page named by the "tab" extra and fills the badge once. After that, each
 * broadcast for an action listed in collectActions recounts the updatable apps from
 * LocalAppUpdateChecker. createIntent builds the launching intent and always puts a valid page
 * index into that extra.
 */
package com.zaltatro.game.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommonViewPagerAdapter;
import com.zaltatro.game.base.BaseFragmentActivity;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.exchange.LocalAppUpdateChecker;
import com.zaltatro.game.fragment.DownloadUpdateFragment;
import com.zaltatro.game.fragment.DownloadedFragment;
import com.zaltatro.game.fragment.DownloadingFragment;
import com.zaltatro.game.widgets.UnderlinePageIndicatorEx;
import com.zaltatro.game.widgets.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 下载管理
 */
public class DownloadManageActivity extends BaseFragmentActivity {

    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private UnderlinePageIndicatorEx underlineIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews inflates the layout, so the inflated views pick up this theme.
        setTheme(R.style.game_theme_only_hud_daybg);
        initViews();
    }

    @Override
    protected void collectActions(ArrayList<String> actions) {
        // Every one of these actions leads to the same recount in onReceiveBroadcast, which never
        // looks at the intent's action.
        actions.add("com.zaltatro.game.action_install_state_changed");
        actions.add("com.zaltatro.game.action_download_state_changed");
        actions.add("com.zaltatro.game.action_app_install");
        actions.add("com.zaltatro.game.action_app_replace");
        actions.add("com.zaltatro.game.action_app_remove");
        actions.add("com.zaltatro.game.action_local_app_check_update_finish");
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        refreshDownloadCount();
    }

    private void refreshDownloadCount() {
        // A null list leaves the badge as it was instead of setting it to zero.
        ArrayList<AppInfo> apps = LocalAppUpdateChecker.getUpdatableApps();  // 可更新的
        if (apps != null) {
            updateTabCount(apps.size());
        }
    }

    private void initActionBar() {
        initTitleBarDelegate();
        getTitleBarDelegate().showBackButton();
        getTitleBarDelegate().setBackButtonImage(R.drawable.game_titlebar_back_normal);
        getTitleBarDelegate().setTitle("下载管理");
    }

    private void initViews() {
        setContentView(R.layout.game_activity_download_manage);
        initActionBar();

        viewPager = (ViewPager) findViewById(R.id.game_view_pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.game_tabindicator);
        underlineIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.game_underlineindicator);

        CommonViewPagerAdapter pagerAdapter = new CommonViewPagerAdapter(getSupportFragmentManager());
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new DownloadingFragment());   // 下载中
        fragments.add(new DownloadedFragment());    // 已下载
        fragments.add(new DownloadUpdateFragment());// 可更新

        // Titles pair with fragments by position, so index 2 is the updatable page that
        // updateTabCount badges.
        pagerAdapter.setFragmentsAndTitles(fragments, new String[] { "下载中", "已下载", "可更新" });
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every fragment alive whichever page is shown, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);

        tabIndicator.setViewPager(viewPager);
        // The tab strip receives the pager's page-change callbacks and passes them on to the
        // underline indicator, which is also bound to the pager below.
        tabIndicator.setOnPageChangeListener(underlineIndicator);
        tabIndicator.setTabType(0);

        underlineIndicator.setWidth(-1);
        underlineIndicator.setFades(false);
        underlineIndicator.setViewPager(viewPager);

        // Falls back to the first page when the extra is absent.
        int tab = getIntent().getIntExtra("tab", 0);
        setCurrentTab(tab);
        refreshDownloadCount();
    }

    private void setCurrentTab(int tab) {
        viewPager.setCurrentItem(tab);
    }

    /**
     * 更新tab个数
     *
     * @param num 个数
     */
    public void updateTabCount(int num) {
        // Index 2 is the 可更新 page set up in initViews.
        tabIndicator.setTabNum(2, num);
    }

    /**
     * 创建Intent
     *
     * @param context
     * @param tab     tab
     * @return Intent
     */
    public static Intent createIntent(Context context, int tab) {
        Intent intent = new Intent(context, DownloadManageActivity.class);
        // Only 0, 1 and 2 match a page, so an out-of-range value such as 5 or -1 opens page 0.
        if (tab >= 0 && tab <= 2) {
            intent.putExtra("tab", tab);
        } else {
            intent.putExtra("tab", 0);
        }
        return intent;
    }
}
