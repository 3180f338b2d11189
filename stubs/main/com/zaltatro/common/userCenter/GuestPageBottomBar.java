/*
 * Stand-in for the host app's bar under a user's page: the user's nickname and a follow button (the
 * host is not part of this project). The button toggles the logged-in user's follow status of the
 * user and posts the host's FollowStatusEvent on the default EventBus.
 */
package com.zaltatro.common.userCenter;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.msgcenter.commonui.MsgUserInfo;

import de.greenrobot.event.EventBus;

public class GuestPageBottomBar extends LinearLayout {
	private static GuestPageBottomBar top;

	private int userId;
	private int followStatus;
	private TextView nameView;
	private Button followButton;

	public GuestPageBottomBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		nameView = new TextView(context);
		addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		followButton = new Button(context);
		followButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setFollowStatus(followStatus == 1 ? 0 : 1);
				EventBus.getDefault().post(new FollowStatusEvent(userId, followStatus));
			}
		});
		addView(followButton);
		setFollowStatus(0);
	}

	/** the bar for the user's page shown by owner; looper is the owner's worker looper */
	public static GuestPageBottomBar create(int userId, int type, Fragment owner, Looper looper) {
		GuestPageBottomBar bar = new GuestPageBottomBar(owner.getActivity());
		bar.userId = userId;
		return bar;
	}

	/** makes this the bar of the topmost user page */
	public void addToTop() {
		top = this;
	}

	public void removeFromTop() {
		if (top == this) {
			top = null;
		}
	}

	public void release() {
		removeFromTop();
	}

	public void setDependInfo(MsgUserInfo info) {
		// the plain bar shows only the nickname and the follow button
	}

	public void setFollowStatus(int status) {
		followStatus = status;
		followButton.setText(status == 1 ? "已关注" : "关注");
	}

	public void setIsFromChatFragment(boolean fromChatFragment) {
	}

	public void setShowKsong(boolean showKsong) {
	}

	public void setmBISource(int source) {
	}

	public void setmIconUrl(String url) {
	}

	public void setmNickName(String name) {
		nameView.setText(name);
	}
}
