package com.zaltatro.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the job tests share: the stand-in game server on the sample data (start it in @BeforeClass, before
 * the Application reads its address), the host's activity opened as the host opens it, and waiting for the
 * module's worker threads.
 */
public final class GameScreens {
	private static GameServer server;

	private GameScreens() {
	}

	/** The stand-in server on the given data folders (a file of an earlier folder wins) and the sample data. */
	public static GameServer server(File... ownData) throws Exception {
		if (server != null) {
			server.stop();
		}
		File[] dirs = new File[ownData.length + 1];
		System.arraycopy(ownData, 0, dirs, 0, ownData.length);
		dirs[ownData.length] = new File(GameServer.SAMPLE_DATA);
		server = GameServer.serve(dirs);
		return server;
	}

	/** The host's activity started from the launcher: it opens the game center. */
	public static MediaActivity startHost() {
		MediaActivity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();
		idle();
		return activity;
	}

	/** The host's activity showing one fragment, as push messages and shortcuts open it. */
	public static MediaActivity open(Class<?> fragment, Bundle args) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class)
				.putExtra(MediaActivity.KEY_FRAGMENT_CLASS, fragment.getName())
				.putExtra(MediaActivity.KEY_FRAGMENT_ARGS, args);
		MediaActivity activity = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper's due tasks. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, moving its clock on, until the condition holds (worker threads and the server
	 * answer meanwhile).
	 */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
		idle();
	}

	/** Whether a visible TextView under the view shows the text. */
	public static boolean showsText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (showsText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
