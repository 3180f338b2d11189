/*
 * Two tests on point tasks against the shared server. The first starts the host as user 501 and
 * waits until both the login task and the open task are recorded for today. It then checks for two
 * calls 39, two completion broadcasts and a score of 125. The second opens ScoreTaskFragment
 * directly, shows the rules dialog, and follows the like task's state button to GameCenterFragment
 * on its second page.
 */
package com.zaltatro.game.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.fragment.GameCenterFragment;
import com.zaltatro.game.fragment.ScoreTaskFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.gameserver.GameServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Points for tasks: the automatic login / open rewards, and the task list with its rules and rows. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TaskTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void openingTheGameCenterEarnsTheLoginAndOpenRewards() throws Exception {
		Environment.login(501, "luna", "token501", "");
		// Registered before the host starts so both completion broadcasts are caught; it keeps
		// only each intent's action.
		final List<String> completed = new ArrayList<String>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				completed.add(intent.getAction());
			}
		}, new IntentFilter("com.zaltatro.game.action_task_completed"));
		GameScreens.startHost();
		// Same form as GameConfig's task records: user id, a bar, then today's date as yyyyMMdd.
		final String today = "501|" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return today.equals(GameConfig.getInstance().getTaskRecord(1)) && today.equals(GameConfig.getInstance().getTaskRecord(2));
			}
		});
		assertEquals(2, server.getCalls(39).size());
		assertEquals(2, completed.size());
		// Read only after the wait, so both rewards have been added to SignInManager's score.
		assertEquals(125, SignInManager.getInstance().getScore());
	}

	@Test
	public void taskListShowsRulesAndARowOpensItsTab() throws Exception {
		Environment.login(501, "luna", "token501", "");
		final MediaActivity activity = GameScreens.open(ScoreTaskFragment.class, null);
		final View screen = activity.getWindow().getDecorView();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(screen, "Install a game") && GameScreens.showsText(screen, "Like a circle");
			}
		});
		activity.findViewById(R.id.game_iv_rules).performClick();
		assertTrue(GameScreens.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "积分规则"));
		// Dismissed so the next find and click reach the task list rather than the dialog.
		ShadowDialog.getLatestDialog().dismiss();

		// The title's parent is the row, which holds the state button.
		View likeRow = (View) GameScreens.find(screen, "Like a circle").getParent();
		likeRow.findViewById(R.id.game_layout_state).performClick();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				// Page index 1 of the game center's pager is where the like task leads.
				return GameScreens.top() instanceof GameCenterFragment
						&& ((ViewPager) ((GameCenterFragment) GameScreens.top()).getView().findViewById(R.id.game_viewpager)).getCurrentItem() == 1;
			}
		});
	}
}
