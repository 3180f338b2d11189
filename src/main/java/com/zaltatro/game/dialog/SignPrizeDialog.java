/*
 * Pops up a prize notice after signing in: show() starts a frame animation and posts a message
 * that closes the dialog 4000 ms later. The content depends on the prize class id. Class id 1
 * shows the description as a score line; any other id shows a prize layout whose button opens the
 * exchange record page. The dialog also closes on touches that reach it, and dismissResult tells a
 * dismiss listener which way it closed.
 */
package com.zaltatro.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.SignGiftInfo;
import com.zaltatro.game.fragment.ExchangeRecordFragment;
import com.zaltatro.game.util.GameUtils;

import java.lang.ref.WeakReference;

public class SignPrizeDialog extends Dialog {
	private SignGiftInfo prizeInfo;
	private TextView prizeText;
	private TextView scoreText;
	private TextView prizeButton;
	private LinearLayout prizeLayout;
	/**
	 * Set to 1 before dismiss() in the button handler so that a dismiss listener can read it; a
	 * touch or the timeout leaves it at 0.
	 */
	public int dismissResult = 0;	//1=go To ExchangeRecord
	/**
	 * Holds the dialog through a WeakReference, so the delayed message does not keep a dropped
	 * dialog in memory.
	 */
	protected DismissHandler handler;

	public SignPrizeDialog(Context context, SignGiftInfo info) {
		super(context, R.style.Common_Dialog_Style_BackgroundDimEnabled);
		handler = new DismissHandler(this);
		this.initViews(context, info);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Closes on touch events that reach the dialog itself, without setting dismissResult.
		this.dismiss();
		return super.onTouchEvent(event);
	}

	private void initViews(Context context, SignGiftInfo prizeInfo) {
		this.prizeInfo = prizeInfo;
		setContentView(R.layout.game_dialog_sign_prize);
		prizeText = (TextView) findViewById(R.id.game_tv_prize);
		scoreText = (TextView) this.findViewById(R.id.game_tv_score);
		prizeButton = (TextView) this.findViewById(R.id.game_tv_prize_btn);
		prizeLayout = (LinearLayout)this.findViewById(R.id.game_ll_prize);
		prizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.game_tv_prize_btn) {
					dismissResult = 1;
					FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
					dismiss();
				}
			}
		});
		// With a null title neither branch runs, and the views keep their layout defaults.
		if (this.prizeInfo.getTitle() != null) {
			if(prizeInfo.getClassId() == 1){
				scoreText.setText(this.prizeInfo.getDesc());
				scoreText.setVisibility(View.VISIBLE);
				this.prizeLayout.setVisibility(View.GONE);
			}
			else {
				// Counted once each time such a dialog is built, not when it is shown.
				GameUtils.addExchangeCount(1);
				prizeLayout.setVisibility(View.VISIBLE);
				this.scoreText.setVisibility(View.GONE);
				prizeText.setText(this.prizeInfo.getDesc());
			}
		}

	}

	private static class DismissHandler extends Handler {
		private final WeakReference<SignPrizeDialog> dialogRef;

		public DismissHandler(SignPrizeDialog dialog) {
			dialogRef = new WeakReference<SignPrizeDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog may already be collected; in that case the message is dropped.
			if (dialogRef.get() != null)
				dialogRef.get().handleDismissMessage(msg);
		}
	}

	public void handleDismissMessage(Message msg) {
		// Only what 0 is handled, which show() posts. The isShowing check covers a dialog that a
		// touch or the button has already closed.
		switch (msg.what) {
			case 0: {
				if (this.isShowing()) {
					this.dismiss();
				}
				break;
			}
		}
	}

	@Override
	public void show() {
		super.show();
		// The image's drawable must be an AnimationDrawable, or the cast throws.
		AnimationDrawable anim =  (AnimationDrawable)((ImageView)this.findViewById(R.id.game_iv_prize_anim)).getDrawable();
		anim.start();
		handler.sendEmptyMessageDelayed(0,4000);
	}
}
