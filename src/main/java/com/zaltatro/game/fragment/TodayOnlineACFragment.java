/*
 * Hosts a TodayOnlineFragment as its only content, starting with a fixed title and replacing it
 * with any title the child reports through TitleListener. Each resume also sends a page-view
 * statistic.
 */
package com.zaltatro.game.fragment;

import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.statictics.GcStatisManager;

public class TodayOnlineACFragment extends BaseTitleFragment {
	
	 public TodayOnlineACFragment() {
	 }
	 @Override
	 protected void initTitle()
	  {
	    setTitle("今日上线");
	  }

	 @Override
	 protected void initContentViews()
	  {
	    TodayOnlineFragment mTodayOnlineFragment = new TodayOnlineFragment();
	    mTodayOnlineFragment.setTitleListener(new TodayOnlineFragment.TitleListener()
	    {
	      @Override
	      public void onTitleChanged(String title) {
	        // Qualified with the outer class so the host's title bar is updated, not the
	        // listener's.
	        TodayOnlineACFragment.this.setTitle(title);
	      }
	    });
	    setContentFragment(mTodayOnlineFragment);
	  }
	 
	 @Override
	 protected void logFragmentResume()
	  {
	    super.logFragmentResume();
	    GcStatisManager.sendPVstatics(98);
	 }
}
