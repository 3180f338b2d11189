/*
 * Titled page for games that need no download, with an H5GameListFragment as its content. On each
 * logged resume it sends page-view statistic 77 and calls onPageVisible on the list.
 */
package com.zaltatro.game.fragment;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.statictics.GcStatisManager;

public class H5GameFragment extends BaseTitleFragment {

    private H5GameListFragment listFragment;

    public H5GameFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void initTitle() {
        setTitle("免下载");
    }

    @Override
    protected void initContentViews() {
        listFragment = H5GameListFragment.newInstance();
        setContentFragment(listFragment);
    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();

        GcStatisManager.sendPVstatics(77);
        // listFragment is created in initContentViews, so this call relies on that method having
        // run first.
        listFragment.onPageVisible();
    }
}
