/*
 * Opens the circle messages inbox from the host and checks it against the shared server. Replies
 * must show under the comment they answer, and the newest like and flower ids must be stored in
 * GameConfig. Replying sends request 51 with the typed text. Deleting a reply through its row menu
 * removes the row and sends request 1302. Every action is followed by a wait or a server lookup,
 * because screens and requests finish on later looper turns.
 */
package com.zaltatro.game.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.fragment.GameMessageFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.gameserver.GameServer;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The circle messages inbox from the circle tab's title button: replies, likes and flowers; answering a reply. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GameMessageTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server();
	}

	@Test
	public void inboxShowsRepliesLikesAndFlowersAndAnswersAReply() throws Exception {
		Environment.login(501, "luna", "token501", "");
		final MediaActivity activity = GameScreens.startHost();
		// The messages button sits in the circle tab's title bar, so the tab is selected and the
		// looper idled before that button is clicked.
		activity.findViewById(R.id.game_rb_tab_circle).performClick();
		GameScreens.idle();
		activity.findViewById(R.id.game_layout_title_circle_msg).performClick();
		final View screen = activity.getWindow().getDecorView();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.top() instanceof GameMessageFragment && GameScreens.showsText(screen, "Glad it helps")
						&& GameScreens.showsText(screen, "赞了你的评论") && GameScreens.showsText(screen, "Nice picture!");
			}
		});
		// a reply shows under the comment it answers
		assertTrue(GameScreens.showsText((View) GameScreens.find(screen, "Glad it helps").getParent(), "Great guide, thanks!"));
		// the newest like and flower are kept as seen
		assertEquals(9101, GameConfig.getInstance().getLastZanId());
		assertEquals(9001, GameConfig.getInstance().getLastFlowerId());

		// Index 0 takes the first reply button on the screen; clicking it must reveal the comment
		// input before any text is typed.
		View reply = GameScreens.nth(screen, R.id.game_btn_comment_reply, 0);
		reply.performClick();
		EditText input = (EditText) screen.findViewById(R.id.game_et_comment);
		assertTrue(input.isShown());
		input.setText("Thanks Kai");
		((View) input.getParent()).findViewById(R.id.game_btn_send_comment).performClick();
		// The send button is looked up through the input's parent so it is the one beside this
		// input; request 51's content must then equal the typed text.
		JSONObject call = server.awaitCall(51, 5000);
		assertEquals("Thanks Kai", call.getString("content"));

		// a reply row's menu deletes it
		View row = (View) GameScreens.find(screen, "Glad it helps").getParent();
		row.findViewById(R.id.game_ll_replay).performClick();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.game_lv_list);
		// Position and id 2 pick the third entry of the dialog's option list; the row must then
		// leave the screen.
		options.performItemClick(null, 2, 2); // 删除
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return !GameScreens.showsText(screen, "Glad it helps");
			}
		});
		// Looked up only after the row has gone, so the request has been made; a null result fails
		// the check.
		assertTrue(server.awaitCall(1302, 0) != null);
	}
}
