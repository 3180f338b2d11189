/*
 * The host's start, under Robolectric (the host music app is not part of this project): it creates the
 * Application, launches the host activity the way the launcher does, prints what is on screen and saves
 * a screenshot. -Dapp.click=id1,id2 clicks those views in turn (by id name); -Dapp.screenshot=path.
 * Run: mvn -q -Pstart test
 */
package com.zaltatro.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.AppTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostLauncher {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(MediaActivity.class).setup().get();
		idle();
		System.out.println("== started " + activity.getClass().getName());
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
	}

	private static void idle() {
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
