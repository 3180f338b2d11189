/*
 * Shows one friend's profile page. It reads the friend's id, name and entry source from its
 * arguments, titles the bar with the name or a generic fallback, and embeds FriendInfoListFragment
 * built from the same arguments. Each resume also logs a page view tagged with the entry source.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.statictics.GcStatisManager;

/**
 * 游戏内联系人信息
 */

public class FriendInfoFragment extends BaseTitleFragment {
    private int friendUserId;
    private String friendUserName;
    private Bundle arguments;
    //从哪里点击进来
    private int positionFrom = 0;

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        arguments = getArguments();
        // The values are read from the bundle parameter only when the fragment has arguments;
        // positionFrom falls back to 0.
        if (arguments != null) {
            friendUserId = bundle.getInt("friend_user_id");
            friendUserName = bundle.getString("key_friend_user_name");
            positionFrom = bundle.getInt("key_position_from", 0);
        }
    }

    @Override
    protected void initTitle() {
        // A colour of 0 is fully transparent.
        getTitleBarDelegate().setTitleBarBackgroundColor(0);
        if (TextUtils.isEmpty(friendUserName)) {
            setTitle((CharSequence) "TA的主页");
        } else {
            setTitle((CharSequence) friendUserName);
        }

    }

    @Override
    protected void initContentViews() {
        setContentLayout(R.layout.game_fragment_friend_info);
        // The child fragment gets the same arguments, so it sees the same friend id and source
        // keys.
        replaceFragment(FriendInfoListFragment.newInstance(getArguments()), R.id.game_fl_ta);
    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();
        // Each resume records a page view together with the entry point it came from.
        GcStatisManager.sendPVstatics(87, positionFrom);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
