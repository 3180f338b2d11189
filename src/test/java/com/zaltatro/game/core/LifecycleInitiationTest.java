/*
 * Checks that creating the application runs the module's start-up and that onLowMemory undoes it.
 * It uses a server of its own on the sample data instead of GameScreens. The server's URL goes
 * into a system property before any test runs and is cleared after the class, so only this class
 * sees it. The single test reads the effects in order: process name, settings flags, pay-ratio
 * request, the receiver that forwards removed packages, and that receiver's absence after
 * onLowMemory.
 */
package com.zaltatro.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.zaltatro.common.environment.CommonEnv;
import com.zaltatro.game.AppTestRunner;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's Application (created from the manifest) runs LifecycleInitiation, which runs
 * GameCenterController.init() in the process com.zaltatro.android; onLowMemory releases it.
 */
@RunWith(AppTestRunner.class)
public class LifecycleInitiationTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = new GameServer(0, new File(GameServer.SAMPLE_DATA));
		System.setProperty(GameServer.URL_PROPERTY, server.getUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty(GameServer.URL_PROPERTY);
	}

	@Test
	public void applicationStartInitialisesTheControllerAndLowMemoryReleasesIt() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		String processName = null;
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Finds this process's entry by pid; if none matches, processName stays null and the next
		// assert fails.
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == Process.myPid()) {
				processName = info.processName;
			}
		}
		assertEquals("com.zaltatro.android", processName);

		// init() marked the first run in the host's settings store
		assertTrue(CommonEnv.getInstance().getBoolean(40001, false));
		long firstRun = CommonEnv.getInstance().getLong(40002, 0);
		// The stored first-run time is in seconds, so it is compared with the current milliseconds
		// divided by 1000. It must be positive and not later than now.
		assertTrue(firstRun > 0 && firstRun <= System.currentTimeMillis() / 1000L);

		// init() asked the server for the pay ratio (PayManager.initPayRatio, on its own thread)
		for (int i = 0; i < 50 && server.getRequests("Game/GcExchange").isEmpty(); i++) {
			Thread.sleep(100);
		}
		// The loop above polls up to 50 times with a 100 ms sleep, about five seconds in all,
		// because the request runs on another thread. Exactly one request must then have reached
		// Game/GcExchange.
		assertEquals(1, server.getRequests("Game/GcExchange").size());

		// init() registered AppStateReceiver: a removed package is passed on as the module's own broadcast
		final List<String> removed = new ArrayList<String>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				removed.add(intent.getStringExtra("packageName"));
			}
		}, new IntentFilter("com.zaltatro.game.action_app_remove"));
		// The removed package travels in the data URI, and the forwarded broadcast carries it as
		// the packageName extra, here com.example.one. Idling the main looper delivers both
		// receivers' calls before the list is read.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.one")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, removed.size());
		assertEquals("com.example.one", removed.get(0));

		// onLowMemory released the controller: its receivers are gone
		app.onLowMemory();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.two")));
		shadowOf(Looper.getMainLooper()).idle();
		// The size is still one, so the second removal was not forwarded after onLowMemory ran.
		assertEquals(1, removed.size());
	}
}
