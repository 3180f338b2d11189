package com.zaltatro.game.settings;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import com.zaltatro.game.GameScreens;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Waiting with the clock running (delayed messages come due), up to 10 s. */
final class SettingsScreens {
	private SettingsScreens() {
	}

	static boolean until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return condition.call();
	}

	/** whether a window comes to show the text (the module's toasts are windows of their own, one after another) */
	static boolean windowShows(final String text) throws Exception {
		return until(() -> {
			WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
			for (String name : windows.getViewRootNames()) {
				if (GameScreens.showsText(windows.getRootView(name), text)) {
					return true;
				}
			}
			return false;
		});
	}
}
