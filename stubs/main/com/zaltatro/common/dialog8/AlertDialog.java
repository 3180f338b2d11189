/*
 * Stand-in for the host app's alert dialog (the host is not part of this project).
 * A real dialog (see BaseDialog) whose body comes from the subclass hook createContentView() or
 * buildContentView(), or from setBodyView/setMessage; onDismissed() runs after it closed.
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
}
