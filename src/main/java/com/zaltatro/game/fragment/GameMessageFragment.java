/*
 * Shows three message tabs in a ViewPager: comments at position 0, likes at 1 and flowers at 2.
 * Each tab has a tab indicator and an underline indicator. When the likes or flowers page is
 * selected, the child's getLatestId is stored in GameConfig as last seen, and a UI message then
 * switches to that tab without animation. The child list fragments call switchTab themselves when
 * a load finds something newer. Back hides the comment tab's emotion panel and finishes the page
 * after a 300 ms delay, through message 2.
 */
package com.zaltatro.game.fragment;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.BaseViewPagerAdapter;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.widgets.UnderlinePageIndicatorEx;
import com.zaltatro.game.widgets.indicator.TabPageIndicator;

import java.util.ArrayList;

/**
 * 游戏圈消息页
 * 
 *
 */
public class GameMessageFragment extends BaseTitleFragment {
	private ViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private UnderlinePageIndicatorEx underlineIndicator;
	private BaseViewPagerAdapter pagerAdapter;
	/**
	 * Child fragments are kept in fields so that onPageSelected can read their latestId.
	 */
	private GameZanListFragment zanFragment;
	private CommentReplyFragment commentFragment;
	private GameFlowerListFragment flowerFragment;

	public GameMessageFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected void initTitle() {
		setTitle("游戏圈子");
		getTitleBarDelegate().setBackClickListener((new TitleBarDelegate.BackClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onBackClick(View view) {
				// The comment tab's emotion panel is closed first. Message 2 then arrives 300 ms
				// later and finishes the page in handleUiMessage.
				if(commentFragment != null){
					commentFragment.hideEmotionPanel();
				}
				sendEmptyMessageDelayed(2, 300L);
			}
		}));
	}

	@Override
	protected void initContentViews() {
		setContentLayout(R.layout.game_fragment_message);

		viewPager = (ViewPager) findChildView(R.id.game_view_pager);
		// A limit of 2 with three pages keeps every page created, whichever tab is showing.
		viewPager.setOffscreenPageLimit(2);
		tabIndicator = (TabPageIndicator) findChildView(R.id.game_tabindicator);
		underlineIndicator= (UnderlinePageIndicatorEx) findChildView(R.id.game_underlineindicator);

		pagerAdapter = new BaseViewPagerAdapter(getChildFragmentManager());
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		zanFragment = new GameZanListFragment();
		commentFragment = new CommentReplyFragment();
		flowerFragment = new GameFlowerListFragment();
		// The order of adds fixes the positions: comment 0, like 1, flower 2. The titles array,
		// onPageSelected and the children's switchTab(1) and switchTab(2) calls all depend on this
		// order.
		fragments.add(commentFragment);
		fragments.add(zanFragment);
		fragments.add(flowerFragment);
		pagerAdapter.setFragmentsAndTitles(fragments,new String[]{"评论","赞","收到花朵"});

		viewPager.setAdapter(pagerAdapter);
		tabIndicator.setTabType(1);
		tabIndicator.setViewPager(viewPager);
		// tabIndicator takes underlineIndicator as its page-change listener, and
		// underlineIndicator gets the listener below, which records the last-seen ids.
		tabIndicator.setOnPageChangeListener(underlineIndicator);

		underlineIndicator.setWidth(-1);
		underlineIndicator.setFades(false);
		underlineIndicator.setViewPager(viewPager);
		underlineIndicator.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}
			
			@Override
			public void onPageSelected(int position) {
				if(position == 1){
					int newestZanId = zanFragment.getLatestId();
					// Only a positive id is stored as last seen, so -1 (nothing new) leaves the
					// stored id unchanged. Once stored, a later load with the same newest item no
					// longer switches tabs, and selecting the tab again sends nothing.
					if(newestZanId > 0 && newestZanId != GameConfig.getInstance().getLastZanId()){
						GameConfig.getInstance().setLastZanId(newestZanId);
						sendEmptyMessage(1);
					}
				}else if(position == 2){
					// Same rule for flowers. If latestId is 55 and the stored id is 40, 55 is
					// stored and message 3 switches to tab 2. On the next selection the ids match
					// and nothing is sent.
					int newestZanId = flowerFragment.getLatestId();
					if(newestZanId > 0 && newestZanId != GameConfig.getInstance().getLastFlowerId()){
						GameConfig.getInstance().setLastFlowerId(newestZanId);
						sendEmptyMessage(3);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}


	public void onInitSoftInputMode() {
		// The window resizes for the soft keyboard, and the keyboard starts hidden.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Messages 1 and 3 come from onPageSelected and switch to tab 1 or 2 without animation.
		// Message 2 comes from the delayed back click.
		switch (msg.what){
			case 1:
				switchTab(1, false);
				break;
			case 3:
				switchTab(2, false);
				break;
			case 2:
				finish();
				break;
		}
	}

	
	/**
	 * position follows the fragment order set in initContentViews. needSmooth is true for the
	 * child requests and false for the page-selection messages.
	 */
	public void switchTab(int position, boolean needSmooth){
		tabIndicator.setCurrentItem(position,needSmooth);
	}
}
