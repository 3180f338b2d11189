/*
 * A screen titled "新游" whose content is a NewGameListFragment. Each logged resume sends page-view
 * statistics and refreshes the list.
 */
package com.zaltatro.game.fragment;

import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.statictics.GcStatisManager;

/**
 * 新游戏
 */
public class NewGameFragment extends BaseTitleFragment {

    private NewGameListFragment listFragment;

    @Override
    protected void initTitle(){
        setTitle("新游");
    }

    @Override
    protected void initContentViews(){
        listFragment = new NewGameListFragment();
        setContentFragment(listFragment);
    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();
        GcStatisManager.sendPVstatics(33);
        // Null until initContentViews has run, so a resume before that only sends statistics.
        if (listFragment != null) {
            listFragment.refresh();
        }
    }
}
