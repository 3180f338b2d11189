package com.zaltatro.game.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.game.GameScreens;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.SignLineAdapter;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.dialog.SignDialog;
import com.zaltatro.game.dialog.SignPrizeDialog;
import com.zaltatro.game.entity.SignInfo;
import com.zaltatro.game.fragment.ExchangeRecordFragment;
import com.zaltatro.game.widgets.SignView;
import com.zaltatro.gameserver.GameServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Daily sign-in from the mine tab's account view: the sign dialog, its prize, and logout resetting it. */
@RunWith(com.zaltatro.game.AppTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SignInTest {
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameScreens.server(new File("src/test/data/mine")); // today not signed yet
	}

	@Test
	public void signingInShowsTheSignAndPrizeDialogs() throws Exception {
		Environment.login(501, "luna", "token501", "");
		final MediaActivity activity = GameScreens.startHost();
		activity.findViewById(R.id.game_rb_tab_mine).performClick();
		final View account = activity.findViewById(R.id.game_uav_my_account);
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return GameScreens.showsText(account, "签到") && GameScreens.showsText(account, "鲜花：5");
			}
		});

		account.findViewById(R.id.game_layout_sign).performClick();
		GameScreens.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof SignPrizeDialog;
			}
		});
		assertTrue(server.awaitCall(1105, 0) != null);
		Dialog prize = ShadowDialog.getLatestDialog();
		assertTrue(GameScreens.showsText(prize.getWindow().getDecorView(), "10 points"));
		Dialog sign = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof SignDialog) {
				sign = d;
			}
		}
		assertTrue(sign.isShowing());
		// the sign path measured again at another width (a turned phone): its cells follow the path and keep the padding
		SignView path = (SignView) sign.findViewById(R.id.game_sign_view);
		path.setPadding(0, 40, 20, 20);
		int[] wide = cells(path, 1000);
		assertTrue(wide[0] > 600 && cells(path, 600)[0] <= 600);
		assertArrayEquals(wide, cells(path, 1000));
		// the same days set again (a refreshed sign list): the path holds each cell once, where it was
		SignInfo info = SignInManager.getInstance().getSignInfo();
		path.setAdapter(new SignLineAdapter(activity, info.getSignList(), info.getDay()));
		assertArrayEquals(wide, cells(path, 1000));

		// the prize opens the exchange records and closes both dialogs
		prize.findViewById(R.id.game_tv_prize_btn).performClick();
		GameScreens.idle();
		assertTrue(GameScreens.top() instanceof ExchangeRecordFragment);
		assertFalse(sign.isShowing());

		KgUserLoginAndRegActivity.logoutUser();
		GameScreens.idle();
		assertNull(SignInManager.getInstance().getSignInfo());
		assertEquals(SignInManager.SIGN_NOT_SIGNED, SignInManager.getInstance().getSignState());
	}

	/** Measures and lays out the sign path at that width: the cells' rightmost edge, then each cell's left and top. */
	private static int[] cells(SignView path, int width) {
		path.requestLayout();
		path.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		path.layout(0, 0, path.getMeasuredWidth(), path.getMeasuredHeight());
		int[] at = new int[1 + 2 * path.getChildCount()];
		for (int i = 0; i < path.getChildCount(); i++) {
			at[0] = Math.max(at[0], path.getChildAt(i).getRight());
			at[1 + 2 * i] = path.getChildAt(i).getLeft();
			at[2 + 2 * i] = path.getChildAt(i).getTop();
		}
		return at;
	}
}
