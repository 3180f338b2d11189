/*
 * The host's start, under Robolectric (the host music app is not part of this project): it creates the
 * Application, launches the host activity the way the launcher does, prints what is on screen and saves
 * a screenshot. -Dapp.click=id1,id2 clicks those views in turn (by id name); -Dapp.screenshot=path.
 * Before that it starts the stand-in game server (com.zaltatro.gameserver.GameServer) on the sample data,
 * or on -Dgame.server.data=DIR (DIR1:DIR2: a file of DIR1 wins), on -Dgame.server.port (default any free
 * port), and sets game.server.url to it.
 * Run: mvn -q -Pstart test
 */
package com.zaltatro.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.AppTestRunner;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1280dp")
public class HostLauncher {

	private static GameServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		List<File> data = new ArrayList<File>();
		for (String dir : System.getProperty("game.server.data", GameServer.SAMPLE_DATA).split(File.pathSeparator)) {
			data.add(new File(dir));
		}
		server = new GameServer(Integer.getInteger("game.server.port", 0), data.toArray(new File[0]));
		System.setProperty(GameServer.URL_PROPERTY, server.getUrl());
		System.out.println("== game server " + server.getUrl() + " on " + server.getDataDirs());
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void start() throws Exception {
		// the phone has an SD card with room, for the game downloads
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Activity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();
		idle();
		System.out.println("== started " + activity.getClass().getName());
		activity = follow(activity);
		print(activity.getWindow().getDecorView(), "");
		for (String name : System.getProperty("app.click", "").split(",")) {
			if (name.trim().isEmpty()) {
				continue;
			}
			int id = activity.getResources().getIdentifier(name.trim(), "id", "com.zaltatro.android");
			View view = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (view == null && dialog != null && dialog.isShowing()) {
				view = dialog.findViewById(id);
			}
			System.out.println("== click @id/" + name + " -> " + (view != null && view.performClick()));
			idle();
			activity = follow(activity);
			print(activity.getWindow().getDecorView(), "");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView(), "");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File(System.getProperty("app.screenshot", "target/screen.png"));
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("== screenshot " + out.getAbsolutePath());
		for (GameServer.Request request : server.getRequests()) {
			System.out.println("== server received " + request);
		}
	}

	/** an activity the app started meanwhile is launched as the system would, and is then the one on screen */
	private static Activity follow(Activity current) {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// An intent without a component is only printed and skipped here, whereas Android
			// would resolve such an implicit intent to a matching activity and start it.
			if (next.getComponent() == null) {
				System.out.println("== started " + next + " (no activity of the app)");
				continue;
			}
			try {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				// The activity that was on screen stays resumed here, while on a device Android
				// pauses it and stops it once the new one covers it fully.
				current = Robolectric.buildActivity(c, next).setup().get();
				idle();
				System.out.println("== started " + c.getName());
			} catch (ClassNotFoundException e) {
				System.out.println("== started " + next + " (no such class)");
			}
		}
		return current;
	}

	/**
	 * runs the main looper and lets time pass, as on a device: the app's delayed messages (the fake clock
	 * of the UI and worker loopers) and its network threads (real time) get a few seconds to finish
	 */
	private static void idle() {
		for (int i = 0; i < Integer.getInteger("app.idle.steps", 10); i++) {
			// Each step moves the looper's fake clock 500 ms but lets only 200 ms of real time
			// pass, so the default 10 steps give the app 5 s of delayed messages but 2 s for its
			// network threads, whereas on a device both clocks run together.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the visible views, with their id names and texts */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				String name = view.getResources().getResourceEntryName(view.getId());
				line.append(" @id/").append(name);
			} catch (RuntimeException e) {
				line.append(" #").append(Integer.toHexString(view.getId()));
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
