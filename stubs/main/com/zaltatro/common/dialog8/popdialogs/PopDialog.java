/*
 * Stand-in for the host app's pop-up message dialog (the host is not part of this project).
 * A real dialog (see BaseDialog) with a message body and one (type 1) or two (type 2) buttons.
 */
package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

import com.zaltatro.common.dialog8.BaseDialog;

public class PopDialog extends BaseDialog {
	public PopDialog(Context context) {
		super(context);
	}
}
