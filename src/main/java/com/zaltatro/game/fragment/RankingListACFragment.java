/*
 * Hosts a three-tab ranking screen titled "排行". Each tab is a RankingListFragment built with rank
 * type 1, 2 or 3 and labelled daily downloads, new games and overall. The tabs sit in a view pager
 * driven by a tab indicator, and that indicator forwards page changes to an underline indicator. A
 * page-view statistic is sent on each resume.
 */
package com.zaltatro.game.fragment;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommonViewPagerAdapter;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.widgets.MainTabViewPager;
import com.zaltatro.game.widgets.UnderlinePageIndicatorEx;
import com.zaltatro.game.widgets.indicator.TabPageIndicator;

import java.util.ArrayList;

public class RankingListACFragment extends BaseTitleFragment {

	private MainTabViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private UnderlinePageIndicatorEx underlineIndicator;

	public RankingListACFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {

	}

	@Override
	protected void initTitle() {
		setTitle((CharSequence) "排行");
	}

	@Override
	protected void initContentViews() {
		setContentLayout(R.layout.game_activity_ranking_list);
		viewPager = (MainTabViewPager) findChildView(R.id.game_viewpager);
		tabIndicator = (TabPageIndicator) findChildView(R.id.game_tabindicator);
		underlineIndicator = (UnderlinePageIndicatorEx) findChildView(R.id.game_underlineindicator);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(RankingListFragment
				.newInstance(1));
		fragments.add(RankingListFragment
				.newInstance(2));
		fragments.add(RankingListFragment
				.newInstance(3));
		// Uses the child fragment manager because the three pages are nested inside this fragment.
		CommonViewPagerAdapter adapter = new CommonViewPagerAdapter(getChildFragmentManager());
		String[] titles = new String[] { "日下载榜", "新游榜", "综合榜" };
		// The order of the titles must match the order of the fragments: rank type 1, 2 and then
		// 3.
		adapter.setFragmentsAndTitles(fragments, titles);
		viewPager.setAdapter(adapter);
		// With three pages, a limit of 2 keeps all of them alive from any position, so switching
		// tabs does not rebuild a list.
		viewPager.setOffscreenPageLimit(2);

		tabIndicator.setViewPager(viewPager);
		// The tab indicator takes the page-change listener and forwards it, so the underline
		// follows swipes and tab taps.
		tabIndicator.setOnPageChangeListener(underlineIndicator);
		underlineIndicator.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		underlineIndicator.setViewPager(viewPager);
		underlineIndicator.setFades(false);
	}
	
	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
		GcStatisManager.sendPVstatics(32);
	}
}
