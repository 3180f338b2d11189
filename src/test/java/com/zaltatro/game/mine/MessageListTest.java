/*
 * Seeds the last-seen system and private message times in GameConfig before the host starts, so
 * the message sync sends them and the mine tab's badge counts one unread message. Tapping the
 * message entry opens MessageUpListFragment, which must clear the own-message count, move the
 * stored system message time and make call 1402. Tapping a row's detail link then pushes
 * GameDetailFragment. Each step depends on the screen the previous one left, so the clicks cannot
 * be reordered.
 */
package com.zaltatro.game.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.fragment.MessageUpListFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.gameserver.GameServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The game-center messages: the unread count on the mine tab, the message list it opens, a message opening its page. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MessageListTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void unreadCountOpensTheMessagesAndAMessageItsPage() throws Exception {
		Environment.login(501, "luna", "token501", "");
		// Set before startHost so the first sync reads these values; the checks below expect them
		// back as the strings "1" and "2".
		GameConfig.getInstance().setSystemMessageTime(1);
		GameConfig.getInstance().setPrivateMessageTime(2);
		final MediaActivity activity = GameScreens.startHost();
		activity.findViewById(R.id.game_rb_tab_mine).performClick();
		final View badge = activity.findViewById(R.id.game_tv_msg_num);
		// the home page's message sync counted the unread system message and broadcast the change
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return badge.isShown() && "1".equals(((android.widget.TextView) badge).getText().toString());
			}
		});
		// it sent the times of the last system and private message seen
		assertEquals("1", server.awaitCall(1401, 0).getString("sysMsgTime"));
		assertEquals("2", server.awaitCall(1401, 0).getString("myMsgTime"));

		activity.findViewById(R.id.game_fl_my_msg).performClick();
		final View screen = activity.getWindow().getDecorView();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.top() instanceof MessageUpListFragment && GameScreens.showsText(screen, "Welcome to the game center!")
						&& GameScreens.showsText(screen, "Dragon Tactics has new gifts.");
			}
		});
		// Opening the list leaves the stored own-message count at zero and the system message time
		// above zero.
		assertEquals(0, GameConfig.getInstance().getMyMsgNum());
		assertTrue(GameConfig.getInstance().getSystemMessageTime() > 0);
		assertTrue(server.awaitCall(1402, 0) != null);

		// find returns the message's text view; its parent is the row, and the row holds the
		// detail link.
		View row = GameScreens.find(screen, "Welcome to the game center!");
		((View) row.getParent()).findViewById(R.id.game_tv_msg_view_detail).performClick();
		GameScreens.idle();
		assertTrue(GameScreens.top() instanceof GameDetailFragment);
	}
}
