/*
 * Stand-in for the host app's pop-up message dialog (the host is not part of this project).
 * A real dialog (see BaseDialog) with a message body and one (type 1) or two (type 2) buttons.
 */
package com.zaltatro.common.dialog8.popdialogs;

import android.content.Context;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.dialog8.DialogListener;

public class PopDialog extends BaseDialog {
	public PopDialog(Context context) {
		super(context);
	}

	public void setMessage(CharSequence m) {
		showMessageText(m);
	}

	public void setType(int t) {
		setButtonMode(t);
	}

	public void setPositiveText(String t) {
		setPositiveHint(t);
	}

	public void setPositiveButtonText(String t) {
		setPositiveHint(t);
	}

	public void setCancelEnabled(boolean b) {
		setCancelable(b);
	}

	public void setCancelableFlag(boolean b) {
		setCancelable(b);
	}

	public void setDialogListener(DialogListener l) {
		setOnDialogClickListener(l);
	}

	public void setListener(DialogListener l) {
		setOnDialogClickListener(l);
	}
}
