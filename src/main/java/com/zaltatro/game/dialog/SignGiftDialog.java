/*
 * Shows a sign-in gift notice that closes on a tap, through the exchange button, or by itself four
 * seconds after show. The constructor applies a fixed theme and builds the content at once from
 * the gift info. show starts an animation and posts a delayed message that DismissHandler routes
 * back to handleDismissMessage. closeAction stays 0 unless the exchange button is used, which sets
 * it to 1 before dismissing.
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
import com.zaltatro.game.utils.GameUtils;

import java.lang.ref.WeakReference;

public class SignGiftDialog extends Dialog {
	private TextView giftDescText;
	private TextView giftTitleText;
	private SignGiftInfo giftInfo;
	private LinearLayout giftTitleLayout;
	private TextView exchangeButton;
	public int closeAction = 0;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the dialog must
	 * be created on a thread that has one.
	 */
	protected SignGiftDialog.DismissHandler handler = new SignGiftDialog.DismissHandler(this);

	public SignGiftDialog(Context context, SignGiftInfo signInfo) {
		super(context, 2131427458);
		this.bindGift(context, signInfo);
	}

	/**
	 * Dialog.onTouchEvent gets only touches no child view consumed, and each of them closes the
	 * dialog.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		this.dismiss();
		return super.onTouchEvent(event);
	}

	private void bindGift(Context context, SignGiftInfo giftInfo) {
		this.giftInfo = giftInfo;
		this.setContentView(R.layout.b1);
		this.giftTitleText = (TextView) this.findViewById(R.id.hz);
		this.giftDescText = (TextView) this.findViewById(R.id.i1);
		this.exchangeButton = (TextView) this.findViewById(R.id.i0);
		this.giftTitleLayout = (LinearLayout) this.findViewById(R.id.hy);
		this.exchangeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.getId() == R.id.i0) {
					SignGiftDialog.this.closeAction = 1;
					FragmentLauncher.startFragment(ExchangeRecordFragment.class, null);
					SignGiftDialog.this.dismiss();
				}

			}
		});
		// With a null gift id neither branch runs and the views keep their layout defaults; type 1
		// shows the description, any other type also calls GameUtils.notifyGiftState(1) and shows
		// the title row.
		if (this.giftInfo.getGiftId() != null) {
			if (this.giftInfo.getType() == 1) {
				this.giftDescText.setText(this.giftInfo.getMessage());
				this.giftDescText.setVisibility(View.VISIBLE);
				this.giftTitleLayout.setVisibility(View.GONE);
			} else {
				GameUtils.notifyGiftState(1);
				this.giftTitleLayout.setVisibility(View.VISIBLE);
				this.giftDescText.setVisibility(View.GONE);
				this.giftTitleText.setText(this.giftInfo.getMessage());
			}
		}

	}

	public void handleDismissMessage(Message msg) {
		switch (msg.what) {
			case 0:
				// The isShowing check makes the delayed message do nothing when the dialog was
				// already closed.
				if (this.isShowing()) {
					this.dismiss();
				}
			default:
		}
	}

	public void show() {
		super.show();
		AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) this.findViewById(R.id.hw)).getDrawable();
		animationDrawable.start();
		// Close automatically after four seconds
		this.handler.sendEmptyMessageDelayed(0, 4000L);
	}

	// Holds the dialog weakly so a pending message does not keep it alive
	private static class DismissHandler extends Handler {
		private final WeakReference<SignGiftDialog> dialogRef;

		public DismissHandler(SignGiftDialog dialog) {
			this.dialogRef = new WeakReference(dialog);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (this.dialogRef.get() != null) {
				((SignGiftDialog) this.dialogRef.get()).handleDismissMessage(msg);
			}

		}
	}
}
