/*
 * Stand-in for the host app's alert dialog (the host is not part of this project).
 * A real dialog (see BaseDialog) whose body comes from the subclass hook createContentView() or
 * buildContentView(), or from setBodyView/setCustomView/setMessage; onDismissed() runs after it closed.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;
import android.view.View;

public class AlertDialog extends BaseDialog {
	protected Context context;

	public AlertDialog(Context context) {
		super(context);
	}

	@Override
	protected View makeBodyView() {
		context = mContext;
		View body = createContentView();
		return body != null ? body : buildContentView();
	}

	protected View createContentView() {
		return null;
	}

	protected View buildContentView() {
		return null;
	}

	/** runs once each time the shown dialog is dismissed (buttons, back, or dismiss()) */
	protected void onDismissed() {
	}

	@Override
	public void dismiss() {
		boolean wasShowing = isShowing();
		super.dismiss();
		if (wasShowing) {
			onDismissed();
		}
	}

	public View getTitleView() {
		return getTitleTextView();
	}

	public void setMessage(CharSequence m) {
		showMessageText(m);
	}

	public void setCustomView(View v) {
		setBodyView(v);
	}

	public void setDialogListener(DialogListener l) {
		setOnDialogClickListener(l);
	}

	public void setListener(DialogListener l) {
		setOnDialogClickListener(l);
	}

	public void setPositiveText(String t) {
		setPositiveHint(t);
	}

	public void setButtonText(String t) {
		setPositiveHint(t);
	}

	public void setButtonCount(int count) {
		setButtonMode(count);
	}

	public void setButtonStyle(int style) {
		setButtonMode(style);
	}

	public void setStyle(int style) {
		setButtonMode(style);
	}

	public void setDialogMode(int mode) {
		setButtonMode(mode);
	}

	public void setContentType(int type) {
		setButtonMode(type);
	}

	/** false: back and touches outside do not close it */
	public void setCanCancel(boolean b) {
		setCancelable(b);
	}
}
