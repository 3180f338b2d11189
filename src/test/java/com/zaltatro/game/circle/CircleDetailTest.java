/*
 * Opens the circle detail fragments on the sample data plus the circle folder, each time waiting
 * until a known text shows. The tests check the server calls, the web page the content view loads,
 * the praise count and the local praise record, the move to the comments, and saving a picture
 * from the pager's long-press menu. Pages with no pictures are checked to stay put.
 */
package com.zaltatro.game.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.fragment.CircleCommentFragment;
import com.zaltatro.game.fragment.CircleDetailFragment;
import com.zaltatro.game.fragment.PicturesCircleDetailFragment;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** One circle, as web content or as a picture pager, and saving one of its pictures. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CircleDetailTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Files under src/test/data/circle win over sample files with the same name.
		server = GameScreens.server(new File("src/test/data/circle"));
	}

	/**
	 * Puts the circle id under key_zone_id and blocks until the given text is shown, so each test
	 * starts on a loaded page.
	 */
	private static MediaActivity open(Class<?> fragment, long circleId, final String shown) throws Exception {
		Bundle args = new Bundle();
		args.putLong("key_zone_id", circleId);
		final MediaActivity activity = GameScreens.open(fragment, args);
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(activity.getWindow().getDecorView(), shown);
			}
		});
		return activity;
	}

	@Test
	public void circleDetailShowsTheServersPageAndIsLiked() throws Exception {
		Environment.login(999, "ann", "token999", "");
		// "被赞10次" is the count before the click; the praise below must raise it to 11.
		MediaActivity activity = open(CircleDetailFragment.class, 801, "被赞10次");
		assertEquals(801, server.awaitCall(21, 0).getLong("id"));
		WebView web = (WebView) activity.findViewById(R.id.game_wv_content);
		// The content URL is built on the server's own address, so the check follows whatever
		// address the server started with.
		assertEquals(server.getUrl() + "/web/circle1.html", shadowOf(web).getLastLoadedUrl());

		activity.findViewById(R.id.game_layout_zan_circle).performClick();
		// Checked straight after the click without waiting: the count is updated locally before
		// the server's call 22 is awaited.
		assertTrue(GameScreens.showsText(activity.getWindow().getDecorView(), "被赞11次"));
		assertEquals(1, ZanOperator.getInstance().isZanned(999, 801));
		assertEquals(801, server.awaitCall(22, 5000).getLong("id"));
		activity.findViewById(R.id.game_layout_comment_info).performClick();
		GameScreens.idle();
		// The comment info area must open the comments fragment on top of the stack.
		assertTrue(GameScreens.top() instanceof CircleCommentFragment);
	}

	@Test
	public void picturesCircleShowsItsPicturesAndSavesOne() throws Exception {
		final MediaActivity activity = open(PicturesCircleDetailFragment.class, 802, "Puzzle Garden gallery");
		// "1/4" is the pager's counter on its first page.
		assertTrue(GameScreens.showsText(activity.getWindow().getDecorView(), "1/4"));

		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.game_zvp_photo);
		// A long press on the pager's first page opens the menu holding the save option.
		pager.getChildAt(0).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GameScreens.find(dialog.getWindow().getDecorView(), "保存图片").performClick();
		// The save runs in the background, so the test waits until the file in the image save
		// folder has content.
		final File saved = new File(GamePaths.getImageSaveDir(), "circle3.png");
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return saved.length() > 0;
			}
		});
	}

	@Test
	public void picturesCircleWithoutPicturesSavesNone() throws Exception {
		final MediaActivity activity = open(PicturesCircleDetailFragment.class, 803, "Empty gallery");
		// With no pictures, the bottom-left action must leave the page in place; the title still
		// showing after 300 ms of looper time is the check.
		activity.findViewById(R.id.game_layout_bottom_left).performClick();
		GameScreens.run(300);
		assertTrue(GameScreens.showsText(activity.getWindow().getDecorView(), "Empty gallery"));
	}
}
