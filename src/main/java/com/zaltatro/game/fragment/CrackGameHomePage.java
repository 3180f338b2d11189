/*
 * Home screen that shows a header above the paged app list: a banner, a grid of featured apps and
 * a short open-server list. loadData makes one request that fills the banner, featured and ranked
 * fields and returns the recommended apps for the main list. When getLoadingCount() is 1 it posts
 * message 1, and handleUiMessage then refreshes the three header sections from those fields. The
 * header is built in onListViewReady, so each refresh method checks its views first. Taps in
 * either list go through openAppDetail, which also logs a statistic.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.AppTypeAdapter;
import com.zaltatro.game.adapter.HeaderRecommendAdapter;
import com.zaltatro.game.adapter.OpenServerAdapter2;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.HomeDataRequest;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.AutoBannerWithIndicate;
import com.zaltatro.game.widgets.HomeItemTitleLayoutView;
import com.zaltatro.game.widgets.InnerGridView;
import com.zaltatro.game.widgets.InnerListView;

import java.util.ArrayList;

public class CrackGameHomePage extends CommonAppFragment {
  private AutoBannerWithIndicate bannerLayout;
  private LinearLayout classicLayout;
  private InnerGridView classicGrid;
  private HeaderRecommendAdapter classicAdapter;
  private LinearLayout openServerLayout;
  private HomeItemTitleLayoutView titleLayout;
  private InnerListView openServerList;
  private OpenServerAdapter2 openServerAdapter;

  private ArrayList<BannerInfo> banners;
  private ArrayList<AppInfo> classicApps;
  private ArrayList<AppInfo> openServerApps;

  public CrackGameHomePage() {
    if (DebugConfig.enabled) {
      System.out.println(Hack.class);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Sets up the title bar, then runs the empty onPreload and onPostLoad hooks, which subclasses
    // may override.
    initData();
    onPreload();
    onPostLoad();
  }

  @Override
  protected void logFragmentResume() {
    super.logFragmentResume();
    GcStatisManager.sendPVstatics(140);
  }

  @Override
  protected void openAppDetail(AppInfo app) {
    if (app != null) {
      // Logs the tap with the app's position id, then opens the same detail screen as the base
      // class; a null app does nothing.
      GcStatisManager.sendStatistics(app.getPositionId(), 9, "" + app.getAppId());
      FragmentLauncher.startFragment(
              GameDetailFragment.class,
              GameDetailFragment.createDefaultArguments(app, app.getPositionId(), 0, 0L));
    }
  }

  @Override
  protected BaseListAdapter<AppInfo> createAdapter() {
    // Main list rows use AppTypeAdapter instead of the base class's AppListAdapter.
    return new AppTypeAdapter(context, listView);
  }

  @Override
  protected void onListViewReady(ListView target) {
    super.onListViewReady(target);

    View header = View.inflate(getActivity(), R.layout.game_view_crack_game_home_header, null);

    // Added as a list header so it scrolls with the rows; all header views are looked up from it,
    // not from the fragment layout.
    target.addHeaderView(header);

    bannerLayout = (AutoBannerWithIndicate) header.findViewById(R.id.game_banner_layout);
    bannerLayout.getLayoutBanner().setRatio(2.4F, 1, 0.0F); // 固定为1:2.4
    // The same id 140 is given to the banner and the featured adapter and is used for this
    // screen's statistics.
    bannerLayout.setPositionId(140);

    classicLayout = (LinearLayout) header.findViewById(R.id.game_layout_classic_game);
    classicGrid = (InnerGridView) header.findViewById(R.id.game_grid_classic_recommend);
    classicAdapter = new HeaderRecommendAdapter(context, classicGrid, 140);
    classicGrid.setAdapter(classicAdapter);

    openServerLayout = (LinearLayout) header.findViewById(R.id.game_layout_open_server);
    titleLayout = (HomeItemTitleLayoutView)header.findViewById(R.id.game_ll_open_server);

    openServerList = (InnerListView) header.findViewById(R.id.game_lv_open_server);
    titleLayout.setBtnMoreOnClickListener(new View.OnClickListener() {
      {
        if (DebugConfig.enabled) {
          System.out.println(Hack.class);
        }
      }

      @Override
      public void onClick(View v) {
        GcStatisManager.sendStatistics(140, 127);
        MoreOpenServerFragment.start();
      }
    });

    openServerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      {
        if (DebugConfig.enabled) {
          System.out.println(Hack.class);
        }
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions here index openServerAdapter directly, since this inner list has no header
        // row.
        openAppDetail(openServerAdapter.getAppInfo(position));
      }
    });
    openServerAdapter = new OpenServerAdapter2(context, openServerList);
    openServerList.setAdapter(openServerAdapter);
  }

  protected void initData() {
    initDelegate();
    getTitleBarDelegate().initTitleBar();
    getTitleBarDelegate().setRightImage(R.drawable.game_title_right_search_selector);
    getTitleBarDelegate().setTitle("破解游戏");
  }
  /**
   * Empty hooks that onViewCreated runs after initData.
   */
  protected void onPreload() { }
  protected void onPostLoad() { }

  @Override
  public void handleUiMessage(Message msg) {
    super.handleUiMessage(msg);

    switch (msg.what) {
      case 1: // 加载完数据后更新UI
        refreshBanner();
        refreshClassic();
        refreshOpenServer();
        break;
    }
  }

  private void refreshBanner() {
    if (bannerLayout != null) {
      // The banner is hidden when the fetch gave no banners.
      if (banners != null && banners.size() > 0) {
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setBanners(banners);
      } else {
        bannerLayout.setVisibility(View.GONE);
      }
    }
  }

  private void refreshClassic() {
    if (classicGrid != null && classicAdapter != null) {
      // The grid is cleared before adding, so each refresh replaces its items instead of appending
      // to them.
      if (classicApps != null && classicApps.size() > 0) {
        classicLayout.setVisibility(View.VISIBLE);
        classicAdapter.clearItems();
        classicAdapter.addItems(classicApps);
        classicAdapter.notifyDataSetChanged();
      } else {
        classicLayout.setVisibility(View.GONE);
      }
    }
  }

  private void refreshOpenServer() {
    if (openServerList != null && openServerAdapter != null) {
      if (openServerApps != null && openServerApps.size() > 0) {
        openServerLayout.setVisibility(View.VISIBLE);
        // At most three rows show. With five apps the list is cut to the first three and the more
        // button appears; with three or fewer the button is hidden. The cut list replaces the
        // field, so a later refresh sees only three.
        int showItemCount = 3;

        if(openServerApps.size() > showItemCount) {
          openServerApps = new ArrayList<>(openServerApps.subList(0, showItemCount));
          titleLayout.setMoreVisible(true);
        } else {
          titleLayout.setMoreVisible(false);
        }

        openServerAdapter.clearItems();
        openServerAdapter.addItems(openServerApps);
        openServerAdapter.notifyDataSetChanged();
      } else {
        openServerLayout.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected ArrayList<AppInfo> loadData() {
    try {
      HomeDataRequest request = new HomeDataRequest();
      HomeDataRequest.HomeDataResult result = request.fetchHomeData(getLoadingCount(), pageSize);
      if (result != null && result.getEnabled()) {
        banners = result.getBanners();
        classicApps = result.getFeaturedApps();
        openServerApps = result.getRankedApps();

        // Header data is stored with every page, but the header is refreshed only when
        // getLoadingCount() is 1.
        if (getLoadingCount() == 1) {
          sendEmptyMessage(1);
        }

        return result.getRecommendedApps();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Exceptions are printed and give null, as does a null or disabled result.
    return null;
  }

  @Override
  protected void refreshList() {
    // Also redraws the open-server list, so download and install changes reach its rows too.
    super.refreshList();
    if (openServerAdapter != null) {
      openServerAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.game_common_title_listview;
  }

  /**
   * Opens this screen with no arguments.
   */
  public static void start() {
    FragmentLauncher.startFragment(CrackGameHomePage.class, null);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the open-server adapter after the base class has unregistered the download
    // listener.
    if(openServerAdapter != null){
      openServerAdapter.release();
    }
  }
}
