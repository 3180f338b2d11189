/*
 * Settings page with three entries: functions, help and feedback. Each entry opens another
 * fragment. A click that comes within 1000 ms of the last accepted click is ignored.
 */
package com.zaltatro.game.fragment;

import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.core.GameUrlProvider;

/**
 * 设置
 */
public class GameSettingFragment extends BaseTitleFragment implements View.OnClickListener {

    public GameSettingFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onClick(View v) {
        if (!isFastClick(1000L)) {
            long i = v.getId();
            if (i == R.id.game_info_my_function) {
                startFragment(FunctionFragment.class, null);
            } else if (i == R.id.game_info_my_help) {
                // Help opens GameWebFragment through FragmentLauncher with the help URL and a
                // title. The other two entries use this fragment's startFragment.
                FragmentLauncher.startFragment(GameWebFragment.class, GameWebFragment.buildArguments(GameUrlProvider.getHelpUrl(), "帮助", true));
            } else if (i == R.id.game_info_my_feedback) {
                startFragment(GameFeedbackFragment.class, null);
            }
        }
    }

    @Override
    protected void initTitle() {
        setTitle("设置");
    }

    @Override
    protected void initContentViews() {
        setContentLayout(R.layout.app_merge_game_activity_settings);
        findChildView(R.id.game_info_my_function).setOnClickListener(this);
        findChildView(R.id.game_info_my_help).setOnClickListener(this);
        findChildView(R.id.game_info_my_feedback).setOnClickListener(this);
    }

    /**
     * Starts at 0, so the first click always passes.
     */
    private long lastClickTime;

    private boolean isFastClick(long threshold) {
        long time = System.currentTimeMillis();

        // Example: a click accepted at time 5000 sets lastClickTime; a tap at 5600 is ignored (600
        // < 1000) and leaves it unchanged; a tap at 6100 is accepted.
        if (time - lastClickTime < threshold) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }


}
