/*
 * Stand-in for the host app's pop-up dialog base (the host is not part of this project):
 * a plain android Dialog without a window title; the subclass sets its own content.
 */
package com.zaltatro.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class PopupDialog extends Dialog {
	public PopupDialog(Context c) {
		super(c);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
