/*
 * Stand-in for the host app's base dialog (the host is not part of this project).
 * A real android Dialog: a title, a body (makeBodyView() of the subclass, or the view it is given)
 * and up to two buttons that call the DialogListener, then dismiss unless auto-dismiss is off.
 */
package com.zaltatro.common.dialog8;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseDialog extends Dialog {
	/** button modes: 1 = the positive button only, 2 = both, any other = none */
	static final int NEGATIVE_ONLY = -1;

	protected Context mContext;
	private final TextView titleView;
	private final FrameLayout bodyFrame;
	private final LinearLayout buttonBar;
	private final Button negativeButton;
	private final Button positiveButton;
	private TextView messageView;
	private DialogListener listener;
	private boolean autoDismiss = true;
	private boolean buttonsVisible = true;
	private boolean titleVisible = true;
	private int buttonMode = 2;
	private boolean negativeVisible = true;

	public BaseDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth(dp(280));

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(Color.BLACK);
		titleView.setPadding(pad, pad, pad, 0);
		titleView.setVisibility(View.GONE);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		bodyFrame = new FrameLayout(context);
		bodyFrame.setPadding(pad, pad, pad, pad);
		root.addView(bodyFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		buttonBar = new LinearLayout(context);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.END);
		negativeButton = new Button(context);
		negativeButton.setText("取消");
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickNegative();
			}
		});
		positiveButton = new Button(context);
		positiveButton.setText("确定");
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPositive();
			}
		});
		buttonBar.addView(negativeButton);
		buttonBar.addView(positiveButton);
		root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		View body = makeBodyView();
		if (body != null) {
			setBodyView(body);
		}
	}

	private int dp(int v) {
		return (int) (v * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** the subclass's body, built while the dialog is constructed */
	protected View makeBodyView() {
		return null;
	}

	/** the positive button was clicked (before the listener hears of it) */
	protected void onPositiveBtnClick() {
	}

	void clickPositive() {
		onPositiveBtnClick();
		if (listener != null) {
			listener.onPositiveClick();
			listener.onOptionClick(new DialogOption(0));
		}
		if (autoDismiss) {
			dismiss();
		}
	}

	/** cancel always closes the dialog; auto-dismiss governs the positive button and the options */
	void clickNegative() {
		if (listener != null) {
			listener.onNegativeClick();
		}
		dismiss();
	}

	void clickOption(int index) {
		if (listener != null) {
			listener.onOptionClick(new DialogOption(index));
		}
		if (autoDismiss) {
			dismiss();
		}
	}

	public void setDialogListener(DialogListener l) {
		listener = l;
	}

	public TextView getTitleView() {
		return titleView;
	}

	/** the title shown at the dialog's top */
	@Override
	public void setTitle(CharSequence t) {
		super.setTitle(t);
		titleView.setText(t);
		updateTitle();
	}

	public void setTitleVisible(boolean v) {
		titleVisible = v;
		updateTitle();
	}

	/** shown when it is switched on and has a text */
	private void updateTitle() {
		titleView.setVisibility(titleVisible && !TextUtils.isEmpty(titleView.getText()) ? View.VISIBLE : View.GONE);
	}

	public void setBodyView(View v) {
		bodyFrame.removeAllViews();
		messageView = null;
		if (v != null) {
			if (v.getParent() instanceof ViewGroup) {
				((ViewGroup) v.getParent()).removeView(v);
			}
			bodyFrame.addView(v);
		}
	}

	/** the body as a message text, unless the body is a view of the subclass or caller */
	public void setMessage(CharSequence m) {
		if (messageView == null) {
			if (bodyFrame.getChildCount() > 0) {
				return;
			}
			messageView = new TextView(mContext);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			messageView.setTextColor(Color.DKGRAY);
			bodyFrame.addView(messageView);
		}
		messageView.setText(m);
	}

	public void setButtonMode(int mode) {
		buttonMode = mode;
		updateButtons();
	}

	public void setButtonsVisible(boolean v) {
		buttonsVisible = v;
		updateButtons();
	}

	private void updateButtons() {
		boolean positive = buttonMode == 1 || buttonMode == 2;
		boolean negative = (buttonMode == 2 && negativeVisible) || buttonMode == NEGATIVE_ONLY;
		positiveButton.setVisibility(positive ? View.VISIBLE : View.GONE);
		negativeButton.setVisibility(negative ? View.VISIBLE : View.GONE);
		buttonBar.setVisibility(buttonsVisible && (positive || negative) ? View.VISIBLE : View.GONE);
	}

	public void setNegativeVisible(boolean v) {
		negativeVisible = v;
		updateButtons();
	}

	public void setAutoDismiss(boolean b) {
		autoDismiss = b;
	}

	/** setting a button's label shows the button bar again */
	public void setPositiveHint(String t) {
		positiveButton.setText(t);
		setButtonsVisible(true);
	}

	public void setNegativeHint(String t) {
		negativeButton.setText(t);
		setButtonsVisible(true);
	}
}
