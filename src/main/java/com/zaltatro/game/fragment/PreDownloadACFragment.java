/*
 * Hosts a PreDownloadFragment as its content and keeps its own title in step with it. The title
 * starts as a fixed string from initTitle, and each title the child reports through its
 * OnTitleListener replaces it. On resume it sends a page-view statistic with 99, the same value
 * the child sends when an app detail is opened.
 */
package com.zaltatro.game.fragment;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.statictics.GcStatisManager;

public class PreDownloadACFragment extends BaseTitleFragment {
    public PreDownloadACFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void initTitle() {
        setTitle("抢先下载");
    }

    @Override
    protected void initContentViews() {
        PreDownloadFragment preFragment = new PreDownloadFragment();
        preFragment.setTitleListener(new PreDownloadFragment.OnTitleListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onTitleChanged(String title) {
                setTitle(title);
            }
        });
        // The listener is set before the child is handed over as content, so a title from its
        // first load already has a receiver.
        setContentFragment(preFragment);
    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();
        GcStatisManager.sendPVstatics(99);
    }
}
