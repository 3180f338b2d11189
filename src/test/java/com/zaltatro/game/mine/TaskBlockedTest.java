/*
 * Registers a receiver for the task-completed broadcast, starts the host and waits until task
 * record 2 holds the user id and today's date. The server data answers call 39 with a blocked
 * code. Even so, both tasks must be recorded for today, with exactly two calls made and no
 * completion broadcast. The receiver is registered before startHost so no broadcast can be missed.
 */
package com.zaltatro.game.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A task the server answers with the blocked code is not asked again today and earns nothing. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
public class TaskBlockedTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server(new File("src/test/data/task")); // 39 answers code 300509
	}

	@Test
	public void blockedTaskIsRecordedWithoutPoints() throws Exception {
		Environment.login(501, "luna", "token501", "");
		final List<Intent> completed = new ArrayList<Intent>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				completed.add(intent);
			}
		}, new IntentFilter("com.zaltatro.game.action_task_completed"));
		GameScreens.startHost();
		// Built as the user id, a bar and the local date in yyyyMMdd form, which is what
		// GameConfig holds once a task has been handled today.
		final String today = "501|" + new SimpleDateFormat("yyyyMMdd").format(new Date());
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return today.equals(GameConfig.getInstance().getTaskRecord(2));
			}
		});
		assertTrue(completed.isEmpty());
		assertEquals(today, GameConfig.getInstance().getTaskRecord(1));
		assertEquals(2, server.getCalls(39).size());
	}
}
