/*
 * Lists score tasks below a header that holds the account view and a rules icon. The
 * PrizeTitleListFragment base drives loading through loadData and createAdapter. Task rows send
 * their clicks here, and a logged-out user is sent to login instead of the task. Login-success and
 * task-completed broadcasts reload the list, and a login also refreshes the sign-in state.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.TaskListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.TaskListRequest2;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.dialog.RulesDialog;
import com.zaltatro.game.entity.TaskInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.UserAccountView;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreTaskFragment extends
		PrizeTitleListFragment<TaskInfo> implements View.OnClickListener {

	/**
	 * Created in onListViewReady. onInitData uses it without a null check, so it relies on
	 * onListViewReady having run first.
	 */
	private UserAccountView accountView;

	@Override
	protected void initContentViews() {
		super.initContentViews();
		setTitle("积分任务");
	}

	@Override
	protected void onListViewReady(ListView listView) {
		super.onListViewReady(listView);

		View headerView = View.inflate(getActivity(),
				R.layout.game_view_score_task_header, null);
		headerView.findViewById(R.id.game_iv_rules)
				.setOnClickListener(this);
		accountView = (UserAccountView) headerView
				.findViewById(R.id.game_uav_my_account);
		accountView.refreshAccount();
		// Added as a list header, so the account view and rules icon scroll with the tasks.
		listView.addHeaderView(headerView);
	}

	@Override
	protected void updateFooterState(int loadingState) {
		super.updateFooterState(loadingState);
		// For loading state 3, the tips text in the footer is hidden after the base class has
		// updated the footer.
		if (loadingState == 3) {
			footerView.findViewById(R.id.game_tv_loading_tips).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		accountView.setOnAccountViewClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps act only when the user is logged out. A logged-in tap does nothing here.
				if (!Environment.isLogin()) {
					LoginRedirect.startLoginWithStatDefault(getActivity(), 71, "4");
				}
			}
		});
	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
		GcStatisManager.sendPVstatics(71);
	}

	private void showRules() {
		// The rules dialog is built only while GameUtils reports the activity as alive.
		if (GameUtils.isActivityAlive(getActivity())) {
			RulesDialog rulesDialog = new RulesDialog(getActivity());
			rulesDialog.setTitle("积分规则");

			HashMap<String, Integer> groups = new HashMap<String, Integer>();
			// buildEmojiSpannable uses this map to replace the ":img1" token in the third rule
			// with the prize title icon.
			groups.put(":img1", R.drawable.game_icon_title_prize);
			rulesDialog.showPlainText(GameUtils
					.buildEmojiSpannable(
							getActivity(),
							groups,
							"1、通过签到、做任务获得积分，不同的任务获得的积分不一样\n" +
							"2、可用积分进行抢购、抽奖、兑换礼品\n" +
							"3、可在“:img1”查看成功抢购、中奖或兑换的信息"));
			rulesDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.game_iv_rules) {
			showRules();
		} else if (id == R.id.game_layout_state) {
			// The clicked view's tag is cast to TaskInfo. A null tag reaches handleTaskClick and
			// does nothing for a logged-in user.
			handleTaskClick((TaskInfo) v.getTag());
		}
	}

	private void handleTaskClick(TaskInfo task) {
		if (getActivity() == null) {
			return;
		}

		if (!Environment.isLogin()) {
			LoginRedirect.startLoginWithStatDefault(getActivity(), 71, "15");
			showToast("登录马上做任务拿积分");
		} else {
			if (task != null) {
				// Types 3, 4 and 5 open the game center only when isDone is not 1. Type 3 passes 0
				// as the first argument, and types 4 and 5 both pass 1. Every other type, and
				// every done task, is ignored.
				switch (task.getTaskType()) {
				case 3:
					if (task.getIsDone() != 1) {
						Navigator.openGameCenter(0, 71);
					}
					break;
				case 4:
					if (task.getIsDone() != 1) {
						Navigator.openGameCenter(1, 71);
					}
					break;
				case 5:
					if (task.getIsDone() != 1) {
						Navigator.openGameCenter(1, 71);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);

		actions.add("com.zaltatro.android.user_login_success");
		actions.add("com.zaltatro.game.action_task_completed");
		actions.add("com.zaltatro.game.action_score_num_changed");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);

		String action = intent.getAction();

		if (action.equals("com.zaltatro.android.user_login_success")) {
			/**
			 * 游戏积分任务页面用户登录成功时，刷新下签到状态
			 */
			SignInManager.refreshSignIn();

			// reload runs loadData again, so the tasks' done states match the newly logged-in
			// user.
			reload();
		} else if (action.equals("com.zaltatro.game.action_task_completed")) {
			/**
			 * 任务已完成，重新加载列表
			 */
			reload();
		}

	}

	@Override
	protected View createFooterView() {
		return null;
	}

	@Override
	protected BaseListAdapter<TaskInfo> createAdapter() {
		// Passing this fragment as the listener sends row clicks to onClick.
		return new TaskListAdapter(getActivity(), listView, this);
	}

	@Override
	protected ArrayList<TaskInfo> loadData() {
		TaskListRequest2.TaskListResponse response = null;
		ArrayList<TaskInfo> taskList = null;
		try {
			TaskListRequest2 taskListRequest2 = new TaskListRequest2();
			response = taskListRequest2.getTaskList();
			if (response != null && response.getEnabled()) {
				taskList = response.getTaskList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskList;
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the account view after the base class has handled onDestroy.
		if (accountView != null) {
			accountView.release();
		}
	}

}
