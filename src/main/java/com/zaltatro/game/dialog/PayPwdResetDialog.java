/*
 * Collects the old password, a new one and its confirmation for changing the payment password, and
 * links to a full reset screen. makeBodyView builds the body and attaches one shared focus
 * listener to the three inputs. validateInputs checks them in order and, at the first failure,
 * highlightField marks that input, shows its hint and moves focus to it; losing focus later clears
 * the selection and hides the hint through onFieldFocusLost.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.PayPwdResetActivity;
import com.zaltatro.game.entity.AccountSafetyInfo;

public class PayPwdResetDialog extends BaseDialog {
	private EditText oldPwdInput;
	private EditText newPwdInput;
	private View oldPwdHint;
	private View newPwdHint;
	private TextView errorText;
	private TextView accountText;
	private EditText confirmPwdInput;
	private View confirmPwdHint;
	private TextView forgotPwdLink;
	private AccountSafetyInfo safetyInfo;
	
	public PayPwdResetDialog(Context context) {
		super(context);
	}
	
	/**
	 * The stored info is read when the forgot-password link is tapped and handed to
	 * PayPwdResetActivity.
	 */
	public void setSafetyInfo(AccountSafetyInfo safetyInfo) {
		this.safetyInfo = safetyInfo;
	}
	@Override
	protected View makeBodyView() {
		View main = LayoutInflater.from(getContext()).inflate(R.layout.ar, null);
		setTitle("修改支付密码");
		setButtonMode(1);
		setPositiveHint("确认修改");
		this.errorText = (TextView) main.findViewById(R.id.h0);
		this.accountText = (TextView) main.findViewById(R.id.c6);
		this.accountText.setText("账号：" + Environment.getUserName());
		this.oldPwdInput = (EditText) main.findViewById(R.id.gw);
		this.newPwdInput = (EditText) main.findViewById(R.id.cb);
		this.confirmPwdInput = (EditText) main.findViewById(R.id.cc);
		this.oldPwdInput.setOnFocusChangeListener(focusListener);
		this.newPwdInput.setOnFocusChangeListener(focusListener);
		this.confirmPwdInput.setOnFocusChangeListener(focusListener);
		this.oldPwdHint = main.findViewById(R.id.gx);
		this.newPwdHint = main.findViewById(R.id.gy);
		this.confirmPwdHint = main.findViewById(R.id.gz);
		this.forgotPwdLink = (TextView) main.findViewById(R.id.h1);
		this.forgotPwdLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getContext().startActivity(PayPwdResetActivity.createIntent(getContext(), PayPwdResetDialog.this.safetyInfo));
				PayPwdResetDialog.this.dismiss();
			}
			
		});
		setAutoDismiss(false);
		return main;
	}
	
	protected View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View view, boolean hasFocus) {
			// Only losing focus acts, so a field marked by highlightField stays selected until the
			// user leaves it.
			if (!hasFocus) {
				view.setSelected(false);
				onFieldFocusLost(view, hasFocus);
			}

		}
	};

	/**
	 * Each input needs at least six characters after trimming, and the confirmation must equal the
	 * new password; old "12345" fails at index 0 whatever the others hold, while new "abcdef" with
	 * confirmation "abcdeg" reaches index 3.
	 */
	public boolean validateInputs() {
		boolean pass = false;
		if (this.oldPwdInput.getText() == null
				|| this.oldPwdInput.getText().toString().trim().length() < 6) {
			highlightField(0);
		} else if (this.newPwdInput.getText() == null
				|| this.newPwdInput.getText().toString().trim().length() < 6) {
			highlightField(1);
		} else if (this.confirmPwdInput.getText() == null
				|| this.confirmPwdInput.getText().toString().trim().length() < 6) {
			highlightField(2);
		} else if (!this.confirmPwdInput.getText().toString().trim()
				.equals(this.newPwdInput.getText().toString().trim())) {
			highlightField(3);
		} else {
			pass = true;
		}

		return pass;
	}

	// 0: old password, 1: new password, 2: confirmation too short, 3: confirmation mismatch
	private void highlightField(int idx) {
		this.oldPwdInput.setSelected(idx == 0);
		// 0 is View.VISIBLE and 4 is View.INVISIBLE, so hidden hints keep their space.
		this.oldPwdHint.setVisibility(idx == 0 ? 0 : 4);
		this.newPwdInput.setSelected(idx == 1);
		this.newPwdHint.setVisibility(idx == 1 ? 0 : 4);
		this.confirmPwdInput.setSelected(idx == 2 || idx == 3);
		this.confirmPwdHint.setVisibility(idx == 2 || idx == 3 ? 0 : 4);
		// Only a mismatch writes the error text; the other cases rely on the field hints.
		if (idx == 3) {
			this.errorText.setText("两次输入的密码不一致");
		}
		// Focus moves after the visibility changes; the field that loses focus runs the focus
		// listener, which hides only its own hint.
		switch (idx) {
			
			case 0:
				this.oldPwdInput.requestFocus();
				break;
			case 1:
				this.newPwdInput.requestFocus();
				break;
			case 2:
			case 3:
				this.confirmPwdInput.requestFocus();
				break;
		}

	}

	public String getOldPassword() {
		return this.oldPwdInput.getText() == null ? null : this.oldPwdInput
				.getText().toString().trim();
	}

	/**
	 * Once validateInputs has passed, this trimmed value equals the new password.
	 */
	public String getConfirmPassword() {
		return this.confirmPwdInput.getText() == null ? null : this.confirmPwdInput
				.getText().toString().trim();
	}

	/**
	 * Matches the view by id, so only the three password inputs are handled; from focusListener
	 * the second argument is always false.
	 */
	protected void onFieldFocusLost(View focusedView, boolean isTextFilled) {
		if (focusedView.getId() == R.id.gw) {
			this.oldPwdHint.setVisibility(4);
		} else if (focusedView.getId() == R.id.cb) {
			this.newPwdHint.setVisibility(4);
		} else if (focusedView.getId() == R.id.cc) {
			this.confirmPwdHint.setVisibility(4);
		}

	}
}
