/*
 * Backs the profile page, a list of entry rows whose descriptions are filled in asynchronously.
 * loadData posts two worker messages: one fetches the task list and sums unclaimed credits, and
 * the other reads the installed games. Each worker result is handed back through sendMessage to
 * handleUiMessage, which writes the row texts. Pay-ratio and sign-in callbacks feed the coin and
 * task rows through the same UI messages. Clicks open sub-pages and then report a per-row action
 * code. The fragment is a sign-in listener from bindListeners until onDestroy, and loadData runs
 * again on every resume.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.userCenter.LogoutLayout;
import com.zaltatro.common.widget.pressedLayout.KGPressedBlackTransReLayout;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.MyGiftBagActivity;
import com.zaltatro.game.activity.RechargeActivity;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.core.PayManager;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.SignInfo;
import com.zaltatro.game.entity.TaskInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.TaskListRequest;
import com.zaltatro.game.request.TaskListRequest.TaskListResponse;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;

import java.util.ArrayList;

public class ProfileFragment extends BaseWorkerFragment implements
		View.OnClickListener, SignInManager.SignInListener {
	/**
	 * Static and shared by every instance. It is raised in onCreate and lowered in onDestroy, so
	 * it counts live instances of this fragment.
	 */
	public static int instanceCount = 0;
	/**
	 * Codes 1 to 3 and 4 are handled by handleUiMessage. Codes 17 and 18 are only posted to the
	 * worker and handled by handleWorkerMessage.
	 */
	private static final int MSG_LOAD_DATA = 1;
	private static final int MSG_UPDATE_RATIO = 2;
	private static final int MSG_UPDATE_SIGN_IN = 3;
	private static final int MSG_READ_GAME_LIST = 4;
	private static final int MSG_QUERY_DATE = 17;
	private static final int MSG_GAME_LIST_READ_COMPLETED = 18;

	// 积分榜view
	private TextView scoreListDesc;
	private KGPressedBlackTransReLayout scoreListLayout;
	// 我的游戏view
	private TextView myGameDesc;
	private KGPressedBlackTransReLayout myGameLayout;
	// 游币view
	private TextView youbiDesc;
	private KGPressedBlackTransReLayout youbiLayout;

	private KGPressedBlackTransReLayout myCommentLayout;
	// 联通免流view
	private TextView unicomFreeDesc;
	private KGPressedBlackTransReLayout unicomFreeLayout;
	// 收藏view
	private TextView favoriteDesc;
	private KGPressedBlackTransReLayout favoriteLayout;
	// 任务view
	private TextView taskDesc;
	private KGPressedBlackTransReLayout taskLayout;
	// ——————————礼包——————————
	private TextView giftDesc;
	private KGPressedBlackTransReLayout giftLayout;

	private TextView boxDesc;
	private KGPressedBlackTransReLayout boxLayout;

	private LogoutLayout logoutLayout;

	/**
	 * Written by the worker in MSG_GAME_LIST_READ_COMPLETED and read on the UI side. It stays null
	 * until the first read finishes, and onClick checks for that.
	 */
	private ArrayList<GameDownloadingInfo> downloadingGames;

	/**
	 * Holds the max favor id from the last task-list response. A favorite click saves it to
	 * GameConfig, and the next fetch sends that saved value.
	 */
	private int pendingPoints = 0;

	public ProfileFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instanceCount++;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_fragment_profile, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be looked up before listeners are bound and before loadData writes into
		// myGameDesc.
		initViews(view);
		bindListeners();
		loadData();
	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
		GcStatisManager.sendPVstatics(70);
		// Refreshes every row each time the page resumes, not only on first creation.
		loadData();
	}

	/**
	 * 初始化views
	 * 
	 * @param view
	 */
	private void initViews(View view) {
		scoreListDesc = (TextView) view
				.findViewById(R.id.game_tv_score_list_item_desc);
		scoreListLayout = (KGPressedBlackTransReLayout) view
				.findViewById(R.id.game_layout_score_list);

		myGameDesc = (TextView) view
				.findViewById(R.id.game_tv_my_game_item_desc);
		myGameLayout = (KGPressedBlackTransReLayout) view
				.findViewById(R.id.game_layout_my_game);

		youbiDesc = (TextView) view.findViewById(R.id.game_tv_youbi_item_desc);
		youbiLayout = (KGPressedBlackTransReLayout) view
				.findViewById(R.id.game_layout_youbi);

		myCommentLayout = (KGPressedBlackTransReLayout) view
				.findViewById(R.id.game_layout_my_comment);

		unicomFreeDesc = (TextView) view
				.findViewById(R.id.game_tv_unicom_free_item_desc);
		unicomFreeLayout = (KGPressedBlackTransReLayout) view
				.findViewById(R.id.game_layout_unicom_free);

		favoriteDesc = (TextView) view
				.findViewById(R.id.game_tv_favorite_item_desc);
		favoriteLayout = (KGPressedBlackTransReLayout) view
				.findViewById(R.id.game_layout_favorite);

		taskDesc = (TextView) view.findViewById(R.id.game_tv_task_item_desc);
		taskLayout = (KGPressedBlackTransReLayout) view
				.findViewById(R.id.game_layout_task);

		giftDesc = (TextView) view.findViewById(R.id.game_tv_gift_item_desc);
		giftLayout = (KGPressedBlackTransReLayout) view
				.findViewById(R.id.game_layout_gift);

		boxDesc = (TextView) view.findViewById(R.id.game_tv_box_item_desc);
		boxLayout = (KGPressedBlackTransReLayout) view
				.findViewById(R.id.game_layout_box);

		logoutLayout = (LogoutLayout) view.findViewById(R.id.user_logout_layout);
		// Passes the parent fragment, not this one, to the logout layout.
		logoutLayout.setCurFragment(getParentFragment());
	}

	private void bindListeners() {
		scoreListLayout.setOnClickListener(this);
		myGameLayout.setOnClickListener(this);
		youbiLayout.setOnClickListener(this);
		myCommentLayout.setOnClickListener(this);
		unicomFreeLayout.setOnClickListener(this);
		favoriteLayout.setOnClickListener(this);
		taskLayout.setOnClickListener(this);
		giftLayout.setOnClickListener(this);
		boxLayout.setOnClickListener(this);
		// Registers this fragment for sign-in state callbacks. onStateChanged then shows the coin
		// balance once the state reaches 2.
		SignInManager.addListener(this);
	}

	/**
	 * 加载数据，首次页面跳转到此或者重新返回展示的时候
	 */
	private void loadData() {
		GameCenterController.getInstance().init();
		// Both requests go to the worker handler. Their results come back later as MSG_LOAD_DATA
		// and MSG_READ_GAME_LIST.
		postEmptyWorkerMessage(MSG_QUERY_DATE);
		postEmptyWorkerMessage(MSG_GAME_LIST_READ_COMPLETED);
		// Placeholder text that stays until MSG_READ_GAME_LIST replaces it.
		myGameDesc.setText("正在读取中...");
		PayManager.initPayRatio(new PayManager.RatioCallback() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onRatioReady() {
				String desc = PayManager.getRatioDesc();
				// If ratio info exists, the ratio text goes to the coin row. Otherwise, and on
				// error, a sign-in refresh is requested, so the balance text from onStateChanged
				// fills that row instead.
				if (PayManager.hasRatioInfo()) {
					Message msg = obtainMessage();
					msg.what = MSG_UPDATE_RATIO;
					msg.obj = desc;
					sendMessage(msg);
				} else {
					SignInManager.refreshSignIn();
				}
			}

			@Override
			public void onRatioError(String errMsg) {
				SignInManager.refreshSignIn();
			}
		});
	}

	@Override
	protected void collectActions(ArrayList<String> actions) {
		// Subscribes to the logout broadcast, and onReceiveBroadcast closes the page when it
		// arrives.
		actions.add("com.zaltatro.android.user_logout");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		if ("com.zaltatro.android.user_logout".equals(intent.getAction())) {
			finish();
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATE_RATIO:
			String ratioDesc = (String) msg.obj;
			// An empty string or a null leaves the previous text in place, for both the ratio and
			// sign-in cases.
			if (!TextUtils.isEmpty(ratioDesc)) {
				youbiDesc.setText(ratioDesc);
			}
			break;
		case MSG_UPDATE_SIGN_IN:
			String signInDesc = (String) msg.obj;
			if (!TextUtils.isEmpty(signInDesc)) {
				taskDesc.setText(signInDesc);
			}
			break;
		// 本机playing游戏
		case MSG_READ_GAME_LIST:
			// Only a non-empty installed list shows a game title. The last installed title wins
			// over the last played one. If both are empty, the row is blanked.
			if (downloadingGames != null && downloadingGames.size() > 0) {
				String latestDownloadTitle = GameConfig.getInstance().getLastInstallGame();
				String latestLaunchTitle = GameConfig.getInstance().getLastPlayGame();
				if (!TextUtils.isEmpty(latestDownloadTitle)) {
					myGameDesc.setText("最近在玩《" + latestDownloadTitle + "》");
				} else if (!TextUtils.isEmpty(latestLaunchTitle)) {
					myGameDesc.setText("最近在玩《" + latestLaunchTitle + "》");
				} else {
					myGameDesc.setText("");
				}
			} else {
				myGameDesc.setText("快去找游戏玩吧");
			}
			break;
		case MSG_LOAD_DATA:
			if (msg.obj != null && msg.obj instanceof TaskListResponse) {
				TaskListResponse result = (TaskListResponse) msg.obj;
				if (!TextUtils.isEmpty(result.getScoreListTips())) {
					scoreListDesc.setText(result.getScoreListTips());
				}
				showFavoriteCount(result.getFavorNum());
				pendingPoints = result.getMaxFavorId();
				// arg1 carries the unclaimed credit total summed in handleWorkerMessage.
				int oldPoint = msg.arg1;

				// With no unclaimed credits, the row shows the sign-in score instead. A one-shot
				// listener writes it when the state reaches 2 and then removes itself, and
				// refreshSignIn is called to trigger that change.
				if (oldPoint == 0) {
					SignInManager.addListener(new SignInManager.SignInListener() {
						{
							if (DebugConfig.enabled) {
								System.out.println(Hack.class);
							}
						}

						@Override
						public void onStateChanged(int newState) {
							if (newState == 2) {
								String signInDesc = "积分:"
										+ SignInManager.getInstance().getScore();
								Message msg = obtainMessage();
								msg.what = MSG_UPDATE_SIGN_IN;
								msg.obj = signInDesc;
								sendMessage(msg);
								SignInManager.removeListener(this);
							}
						}

						@Override
						public void onSignInStateChanged(int i,
								SignInfo signInfo) {
						}
					});
					SignInManager.refreshSignIn();
				} else {
					// Example: unfinished tasks worth 5 and 10 credits make arg1 15, so the row
					// reads that 15 points are unclaimed.
					taskDesc.setText("您有" + msg.arg1 + "积分未领取");
				}
				if (!TextUtils.isEmpty(result.getBoxTips())) {
					boxDesc.setText(result.getBoxTips());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		switch (msg.what) {
		case MSG_QUERY_DATE:
			try {
				int totalPoints = 0;
				TaskListRequest api = new TaskListRequest();
				// Sends the saved max favor id so the response can report the favorite count and a
				// new max id.
				TaskListResponse result = api.fetchTaskList(GameConfig.getInstance().getMaxFavorId());
				// A null or disabled result sends nothing, so the task, score, favorite and box
				// rows keep their old text.
				if (result != null && result.getEnabled()) {
					ArrayList<TaskInfo> taskList = result.getTaskList();
					if (taskList != null) {
						int len = taskList.size();
						// Only tasks with isDone equal to 0 count. Example: credits 5 (undone), 8
						// (done) and 10 (undone) give totalPoints 15.
						for (int i = 0; i < len; i++) {
							TaskInfo taskInfo = taskList.get(i);
							if (taskInfo != null
									&& taskInfo.getIsDone() == 0) {
								totalPoints += taskInfo.getCredit();
							}
						}
					}
					Message updateDB = obtainMessage();
					updateDB.obj = result;
					updateDB.arg1 = totalPoints;
					updateDB.what = MSG_LOAD_DATA;
					sendMessage(updateDB);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MSG_GAME_LIST_READ_COMPLETED:
			// Stores the list before posting MSG_READ_GAME_LIST, so the UI case reads the fresh
			// value.
			downloadingGames = GameUtils.getInstalledGameList(getActivity());
			sendEmptyMessage(MSG_READ_GAME_LIST);
			break;
		}
	}

	private void showFavoriteCount(int count) {
		// Example: 150 shows "99+", 7 shows "7", and 0 or a negative count hides the badge.
		if (count > 0) {
			favoriteDesc.setText(count > 99 ? "99+" : String.valueOf(count));
			favoriteDesc.setVisibility(View.VISIBLE);
		} else {
			favoriteDesc.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.game_layout_score_list) {
			Bundle bundle = new Bundle();
			bundle.putInt("key_position_from", 70);
			startFragment(ScoreRankingListFragment.class, bundle);
		} else if (v.getId() == R.id.game_layout_my_game) {
			// A click before the first game-list read returns here, so no page opens and no click
			// statistics are sent.
			if (downloadingGames == null) {
				return;
			}
			// A non-empty list opens the local game list. An empty one opens the game center
			// instead.
			if (downloadingGames.size() > 0) {
				startFragment(MyGameListFragment.class, null);
			} else {
				Navigator.openGameCenter(0, 70);
			}
		} else if (v.getId() == R.id.game_layout_youbi) {
			startActivity(RechargeActivity.createIntent(getActivity()));
		} else if (v.getId() == R.id.game_layout_my_comment) {
			startFragment(MyCommentFragment.class, null);
		} else if (v.getId() == R.id.game_layout_unicom_free) {
			GameUtils.openMonthlyTraffic(getActivity());
		} else if (v.getId() == R.id.game_layout_favorite) {
			startFragment(MyFavoriteACFragment.class, new Bundle());
			// Clears the badge and saves the pending max favor id. The next fetch then counts from
			// that id. A value of 0 is not saved.
			showFavoriteCount(0);
			if (pendingPoints != 0) {
				GameConfig.getInstance().setMaxFavorId(pendingPoints);
			}
		} else if (v.getId() == R.id.game_layout_task) {
			startFragment(ScoreTaskFragment.class, null);
		} else if (v.getId() == R.id.game_layout_gift) {
			startActivity(MyGiftBagActivity.createIntent(getActivity()));
		} else if (v.getId() == R.id.game_layout_box) {
			Navigator.openGameCenter(2, 70);
		}

		sendClickStatistics(v.getId());
	}

	/**
	 * 发送点击数据
	 * 
	 * @param viewId
	 */
	private void sendClickStatistics(int viewId) {
		// Maps each row to action codes 1 through 9. An unknown view id sends action 0. Example:
		// the favorite row is sent as "5".
		int action = 0;
		if (viewId == R.id.game_layout_score_list) {
			action = 1;
		} else if (viewId == R.id.game_layout_my_game) {
			action = 2;
		} else if (viewId == R.id.game_layout_youbi) {
			action = 3;
		} else if (viewId == R.id.game_layout_unicom_free) {
			action = 4;
		} else if (viewId == R.id.game_layout_favorite) {
			action = 5;
		} else if (viewId == R.id.game_layout_task) {
			action = 6;
		} else if (viewId == R.id.game_layout_gift) {
			action = 7;
		} else if (viewId == R.id.game_layout_box) {
			action = 8;
		} else if (viewId == R.id.game_layout_my_comment) {
			action = 9;
		}
		GcStatisManager.sendStatistics(70,
				0, 9, "0", action + "", "0", "0",
				0);
	}

	@Override
	public void onSignInStateChanged(int i, SignInfo signInfo) {
	}

	@Override
	public void onStateChanged(int newState) {
		// Only state 2 updates the coin row, using the current balance from SignInManager.
		if (newState == 2) {
			int youbi = SignInManager.getInstance().getYoubi();
			Message msg = obtainMessage();
			msg.what = MSG_UPDATE_RATIO;
			msg.obj = "余额：" + youbi + "游币";
			sendMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instanceCount--;
		// Matches the addListener in bindListeners.
		SignInManager.removeListener(this);
	}
}
