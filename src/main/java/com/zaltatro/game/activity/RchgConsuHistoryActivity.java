/*
 * Shows recharge and consume history as two swipeable fragment pages under a title bar with a back
 * button. The pager adapter gets both fragments and their tab titles in matching order, and a tab
 * indicator and an underline indicator are both tied to the same ViewPager.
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
import com.zaltatro.game.fragment.HistoryConsumeFragment;
import com.zaltatro.game.fragment.HistoryRechargeFragment;
import com.zaltatro.game.widgets.UnderlinePageIndicatorEx;
import com.zaltatro.game.widgets.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 充值消费历史记录界面
 */
public class RchgConsuHistoryActivity extends BaseFragmentActivity {
	
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private UnderlinePageIndicatorEx underlineIndicator;

	public RchgConsuHistoryActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied before initViews calls setContentView, so the inflated layout uses this theme.
		setTheme(R.style.game_customDialog);
		initViews();
		initExtras();
	}
	
	private void initViews(){
		setContentView(R.layout.game_activity_recharge_consume_history);
		initTitleBarDelegate();
		getTitleBarDelegate().showBackButton();
		getTitleBarDelegate().setBackButtonImage(R.drawable.game_common_back_selector); 
		getTitleBarDelegate().setTitle("充值消费记录");
		viewPager = (ViewPager) findViewById(R.id.game_viewpager);
		tabIndicator = (TabPageIndicator) findViewById(R.id.game_tabindicator);
		underlineIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.game_underlineindicator);
		// The list order has to match the titles array: recharge is page 0 and consume is page 1.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(HistoryRechargeFragment.newInstance());
		fragments.add(HistoryConsumeFragment.newInstance());

		String[] titles = new String[] { "充值记录", "消费记录" };
		CommonViewPagerAdapter adapter = new CommonViewPagerAdapter(getSupportFragmentManager());
		adapter.setFragmentsAndTitles(fragments, titles);
		viewPager.setAdapter(adapter);
		// With two pages and a limit of 1, both fragments stay in memory while the user switches
		// tabs.
		viewPager.setOffscreenPageLimit(1);

		tabIndicator.setViewPager(viewPager);
		// Page-change events seen by the tab indicator are passed on to the underline indicator so
		// the underline follows the selected tab.
		tabIndicator.setOnPageChangeListener(underlineIndicator);

		underlineIndicator.setWidth(-1);
		underlineIndicator.setViewPager(viewPager);
		underlineIndicator.setFades(false);
	}
	
	private void initExtras(){	
	}

	/**
	 * Needs no extras.
	 */
	public static Intent createIntent(Context context){	
		return new Intent(context, RchgConsuHistoryActivity.class);
	}
}
