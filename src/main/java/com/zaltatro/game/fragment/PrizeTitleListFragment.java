/*
 * Gives list screens the exchange-record entry and count badge of PrizeTitleFragment, set up in
 * initContentViews rather than initTitle. Tapping the entry opens ExchangeRecordFragment when a
 * user id is set. When the id is 0 it starts login and sets pendingLogin, and onResume then opens
 * the record screen once a nonzero id appears. onResume clears the flag on every pass.
 * Login-success and record-changed broadcasts, registered in collectActions, refresh the badge
 * from GameConfig.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseTitleListFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;

import java.util.ArrayList;

public abstract class PrizeTitleListFragment<T> extends BaseTitleListFragment<T> {
	private RelativeLayout recordLayout;
	private TextView countTV;

	/**
	 * Set only when the login screen opened without an exception; onResume reads it and then
	 * clears it.
	 */
	private boolean pendingLogin;

	public PrizeTitleListFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected void initContentViews() {
		recordLayout = (RelativeLayout) findChildView(R.id.game_layout_title_record);
		recordLayout.setVisibility(View.VISIBLE);
		countTV = (TextView) findChildView(R.id.game_common_title_bar_tv_num);

		refreshRecordBadge();

		recordLayout.setOnClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				int loginType = com.zaltatro.common.environment.Environment.getUserId();
				if (loginType == 0) {
					try {
						LoginRedirect.startLoginWithStatDefault(PrizeTitleListFragment.this.getActivity(), 59, "10");
						pendingLogin = true;
					} catch (Exception e) {
						showToast("打开登录页面失败");
					}
				} else {
					startFragment(ExchangeRecordFragment.class, null);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		int loginType = com.zaltatro.common.environment.Environment.getUserId();
		if (loginType != 0) {
			// Example: a tap while the id is 0 sets the flag; coming back logged in opens the
			// record screen, and coming back still at 0 only clears the flag.
			if (pendingLogin) {
				startFragment(ExchangeRecordFragment.class, null);
			}
		}

		pendingLogin = false;
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);
		actions.add("com.zaltatro.android.user_login_success");
		actions.add("com.zaltatro.game.action_exchange_record_changed");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent broadmsg) {
		super.onReceiveBroadcast(context, broadmsg);

		String action = broadmsg.getAction();
		if ("com.zaltatro.android.user_login_success".equals(action)
				|| "com.zaltatro.game.action_exchange_record_changed".equals(action)) {
			refreshRecordBadge();
		}
	}

	public void refreshRecordBadge() {
		int loginType = com.zaltatro.common.environment.Environment.getUserId();
		// The badge is set only when the current nonzero id equals the id GameConfig stores for
		// exchange records; otherwise GameUtils.resetExchangeCount runs and the badge view is not
		// touched here.
		if (loginType != 0
				&& loginType == GameConfig.getInstance().getAddExchangeRecordUserId()) {
			int tipCount = GameConfig.getInstance().getEarnGiftRecordNum();
			setBadgeCount(tipCount);
		} else {
			GameUtils.resetExchangeCount();
		}
	}

	/**
	 * countTV must already be assigned by initContentViews, since it is used here without a null
	 * check.
	 */
	private void setBadgeCount(int count) {
		// Example: 5 shows "5", 10 or more shows "9+", and 0 or less hides the badge.
		if (count > 0) {
			if (count < 10) {
				countTV.setText(String.valueOf(count));
			} else {
				countTV.setText("9+");
			}

			countTV.setVisibility(View.VISIBLE);
		} else {
			countTV.setVisibility(View.GONE);
		}
	}
}
