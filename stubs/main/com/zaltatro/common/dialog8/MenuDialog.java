/*
 * Stand-in for the host app's menu dialog (the host is not part of this project):
 * a real dialog (see BaseDialog) showing the caller's body view above a cancel button.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;

public class MenuDialog extends BaseDialog {
	public MenuDialog(Context context) {
		super(context);
		setTitleVisible(false);
		setButtonMode(NEGATIVE_ONLY);
	}
}
