/*
 * Stand-in for the host app's common dialog (the host is not part of this project):
 * a real dialog (see BaseDialog) with a title, a body view and one or two buttons.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;

public class CommonDialog extends BaseDialog {
	public CommonDialog(Context context) {
		super(context);
	}
}
