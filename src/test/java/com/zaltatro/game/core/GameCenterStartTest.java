/*
 * Starts the host against a server whose home list the test writes into a temporary folder, then
 * checks what the game center shows. The checks cover the served rows, the nav icon, the download
 * badge after a failed download, a retry after an unreachable server, and which title buttons each
 * tab shows. The class rule creates the folder before the @BeforeClass method runs, so server()
 * can write v2/1.json and start the server on the folder's root. Each test starts a fresh host on
 * that server.
 */
package com.zaltatro.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.fragment.GameCenterFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/** The host's start opens the game center, here on the test's own home list. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
public class GameCenterStartTest {
	@ClassRule
	public static TemporaryFolder data = new TemporaryFolder();

	/** the home list (V2 interface 1): two games of this test, whose APK the server does not have */
	@BeforeClass
	public static void server() throws Exception {
		// TemporaryFolder.newFolder throws if v2 already exists; the folder is new for each class,
		// so this always succeeds. The file holds the whole list as a JSON array of two game
		// objects.
		Files.write(new File(data.newFolder("v2"), "1.json").toPath(),
				("[" + game(2001, "Center Alpha") + "," + game(2002, "Center Beta") + "]").getBytes(StandardCharsets.UTF_8));
		GameScreens.server(data.getRoot());
	}

	private static String game(int id, String name) {
		// Builds one entry whose package name and file hash are derived from the id, for example
		// com.example.center2001 and hash2001. ${server} stays literal in the JSON, and the APK
		// path names none.apk, which the server does not hold, so a download of it fails.
		return "{\"game\":{\"gameid\":" + id + ",\"gamename\":\"" + name + "\",\"packagename\":\"com.example.center" + id
				+ "\",\"packageaddress\":\"${server}/apk/none.apk\",\"filehash\":\"hash" + id + "\",\"packagebytes\":281}}";
	}

	@Test
	public void hostStartShowsTheServedGamesAndAnUnfinishedDownloadOnTheBadge() throws Exception {
		GameScreens.sdCard();
		GameScreens.wifi();
		MediaActivity activity = GameScreens.startHost();
		final ListView list = (ListView) activity.findViewById(R.id.game_lv_list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list asks for its first page 400 ms on
		// At least one served row must be in the adapter beyond its header and footer views.
		GameScreens.idleUntil(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		String[] names = {"Center Alpha", "Center Beta"};
		for (int row = 0; row < names.length; row++) {
			// Each row is brought to the top and the looper run for 100 ms so it is laid out;
			// child 0 is then that row, for example Center Beta for row 1.
			list.setSelection(list.getHeaderViewsCount() + row);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(GameScreens.showsText(list.getChildAt(0), names[row]));
		}

		// the first nav entry's icon is the picture the server serves, in place of the default shape
		final ImageView icon = (ImageView) activity.findViewById(R.id.game_iv_enter_icon);
		GameScreens.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable);

		final TextView badge = (TextView) activity.findViewById(R.id.game_common_title_bar_tv_downlad_num);
		assertFalse(badge.isShown());
		// The loop left row 1 at the top, so this clicks Center Beta's button. Its download of
		// none.apk fails, and the badge must then count one unfinished download.
		list.getChildAt(0).findViewById(R.id.game_btn_magic).performClick();
		GameScreens.idleUntil(() -> badge.isShown());
		assertEquals("1", badge.getText().toString()); // the download failed: it is not finished
		activity.findViewById(R.id.game_rb_tab_circle).performClick();
		assertFalse(badge.isShown()); // it goes with the download button
	}

	@Test
	public void aFailedHomeRequestOffersRetryWhichLoadsTheRows() throws Exception {
		// The server is stopped before the host starts, so the list's first home request cannot
		// succeed.
		GameScreens.server(data.getRoot()).stop(); // the game server cannot be reached
		MediaActivity activity = GameScreens.startHost();
		final ListView list = (ListView) activity.findViewById(R.id.game_lv_list);
		final View retry = activity.findViewById(R.id.game_layout_load_faile);
		// One second of looper time gets past the list's delayed first request, so the failure
		// layout can appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GameScreens.idleUntil(() -> retry.isShown());

		GameScreens.server(data.getRoot()); // back, on the same address
		retry.performClick();
		// The wait requires the list to be visible as well as filled, because the retry layout was
		// showing in its place.
		GameScreens.idleUntil(() -> list.isShown() && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		list.setSelection(list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(GameScreens.showsText(list.getChildAt(0), "Center Alpha"));
	}

	@Test
	public void titleButtonsFollowTheTabAndBackGoesToTheFirstTabThenCloses() throws Exception {
		MediaActivity activity = GameScreens.startHost();
		assertButtons(activity, 0, R.id.game_btn_title_gift, R.id.game_layout_title_downlad);
		activity.findViewById(R.id.game_rb_tab_circle).performClick();
		assertButtons(activity, 1, R.id.game_layout_title_circle_msg, R.id.game_btn_title_setting);
		activity.findViewById(R.id.game_rb_tab_mine).performClick();
		assertButtons(activity, 2, R.id.game_btn_title_setting, R.id.game_layout_title_record);

		// From the mine tab, one back press returns to tab 0 and leaves the activity running; only
		// a back press on tab 0 finishes it.
		activity.onBackPressed();
		assertButtons(activity, 0, R.id.game_btn_title_gift, R.id.game_layout_title_downlad);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** the game center shows the tab, and of its five title buttons exactly these two */
	private static void assertButtons(MediaActivity activity, int tab, int... shown) {
		// Idles first so the tab switch has settled, then reads the current fragment through the
		// framework delegate and compares its pager item with the expected tab. shown must hold at
		// least two ids, since shown[0] and shown[1] are read; any further ids are ignored.
		GameScreens.idle();
		GameCenterFragment center = (GameCenterFragment) ViewPagerFrameworkDelegate.getCurrentContainer().getCurrentFragment();
		assertEquals(tab, center.getViewPager().getCurrentItem());
		int[] buttons = {R.id.game_btn_title_gift, R.id.game_layout_title_downlad, R.id.game_layout_title_circle_msg,
				R.id.game_btn_title_setting, R.id.game_layout_title_record};
		// Each of the five title buttons must be visible exactly when it is one of the two
		// expected ids.
		for (int button : buttons) {
			assertEquals(button == shown[0] || button == shown[1], activity.findViewById(button).isShown());
		}
	}
}
