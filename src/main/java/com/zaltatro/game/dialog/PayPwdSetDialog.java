/*
 * Collects an account and a six-character code for setting the payment password. makeBodyView
 * builds the body and attaches a focus listener that clears an input's selected state when it
 * loses focus. validateInputs checks the account first and then the code, and on failure shows one
 * hint row, marks the failing input and focuses it; getAccount and getCode return the trimmed
 * text.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;

public class PayPwdSetDialog extends BaseDialog {

	EditText accountInput;
	EditText codeInput;
	LinearLayout accountHintRow;
	LinearLayout codeHintRow;

	public PayPwdSetDialog(Context context) {
		super(context);
	}

	protected View makeBodyView() {
		View main = LayoutInflater.from(this.getContext()).inflate(R.layout.ax, null);
		this.setTitle("设置支付密码");
		this.setPositiveHint("确定");
		this.setButtonMode(1);
		((TextView) main.findViewById(R.id.c6)).setText("账号：" + Environment.getUserName());
		this.accountInput = (EditText) main.findViewById(R.id.hi);
		this.codeInput = (EditText) main.findViewById(R.id.hl);
		this.accountInput.setOnFocusChangeListener(this.focusListener);
		this.codeInput.setOnFocusChangeListener(this.focusListener);
		this.accountHintRow = (LinearLayout) main.findViewById(R.id.hj);
		this.codeHintRow = (LinearLayout) main.findViewById(R.id.hm);
		this.setAutoDismiss(false);
		return main;
	}

	protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {
				view.setSelected(false);
			}

		}
	};

	/**
	 * The code is checked only once the account is non-empty: account "abc" with code "12345"
	 * shows hint 2 and focuses the code, while an empty account shows hint 1 whatever the code is.
	 * A passing call leaves the hint rows as they were.
	 */
	public boolean validateInputs() {
		boolean pass = true;
		if (this.accountInput.getText() != null && this.accountInput.getText().toString().trim().length() > 0) {
			if (this.codeInput.getText() == null || this.codeInput.getText().toString().trim().length() != 6) {
				this.showHint(2);
				this.codeInput.setSelected(true);
				this.accountInput.setSelected(false);
				this.codeInput.requestFocus();
				pass = false;
			}
		} else {
			this.showHint(1);
			this.accountInput.setSelected(true);
			this.codeInput.setSelected(false);
			this.accountInput.requestFocus();
			pass = false;
		}

		return pass;
	}

	private void showHint(int idx) {
		// 0 is View.VISIBLE and 4 is View.INVISIBLE, so for index 1 or 2 exactly one row shows.
		this.accountHintRow.setVisibility(idx == 1 ? 0 : 4);
		this.codeHintRow.setVisibility(idx == 2 ? 0 : 4);
	}

	public String getAccount() {
		return this.accountInput.getText() == null ? null : this.accountInput.getText().toString().trim();
	}

	public String getCode() {
		return this.codeInput.getText() == null ? null : this.codeInput.getText().toString().trim();
	}
}
