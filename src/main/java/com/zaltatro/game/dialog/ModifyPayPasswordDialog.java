/*
 * Collects the old pay password and the new one twice, validates them when asked, and points the
 * user to the first field that fails. A link lets the user go to a password reset screen instead.
 * Callers use isInputValid, then read the values with getOldPayPwd and getConfirmPayPwd.
 * Auto-dismiss is turned off, so closing after a successful check is left to the caller. A shared
 * focus listener hides a field's hint row when that field loses focus, and showStep shows the row
 * again on failure.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.PayPwdResetActivity;
import com.zaltatro.game.entity.AccountSafetyInfo;

public class ModifyPayPasswordDialog extends AlertDialog {
	private EditText oldPayPwdInput;
	private EditText newPayPwdInput;
	private EditText confirmPayPwdInput;
	private TextView tipsText;
	private TextView accountText;
	private View oldPwdLayout;
	private View newPwdLayout;
	private View confirmPwdLayout;
	private TextView forgetPwdText;
	/**
	 * Passed on to the reset screen when the forgot-password link is tapped; it stays null unless
	 * setAccountSafetyInfo was called first.
	 */
	private AccountSafetyInfo accountSafetyInfo;
	public void setAccountSafetyInfo(AccountSafetyInfo info){
		this.accountSafetyInfo = info;
	}
	public ModifyPayPasswordDialog(Context context) {
		super(context);
		if(DebugConfig.enabled)System.out.println(Hack.class);
		// One listener serves all three inputs; on losing focus it clears the field's selected
		// highlight and hides that field's hint row through hideHint.
		focusListener = new View.OnFocusChangeListener() {
			{
				if (DebugConfig.enabled)
					System.out.println(Hack.class);
			}

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					v.setSelected(false);
					hideHint(v, hasFocus);
				}
			}
		};
	}

	@Override
	protected View createContentView() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.game_dialog_modify_paypwd, null);
		setTitle("修改支付密码");
		setButtonMode(1);
		setPositiveHint("确认修改");
		tipsText = (TextView) root.findViewById(R.id.game_tv_confirm_tips);
		accountText = (TextView) root.findViewById(R.id.game_tv_account);
		accountText.setText("账号：" + Environment.getUserName());
		oldPayPwdInput = (EditText) root.findViewById(R.id.game_et_input_old_paypwd);
		newPayPwdInput = (EditText) root.findViewById(R.id.game_et_input_new_paypwd);
		confirmPayPwdInput = (EditText) root.findViewById(R.id.game_et_input_confirm_newpaypwd);
		oldPayPwdInput.setOnFocusChangeListener(focusListener);
		newPayPwdInput.setOnFocusChangeListener(focusListener);
		confirmPayPwdInput.setOnFocusChangeListener(focusListener);
		oldPwdLayout = root.findViewById(R.id.game_ll_input_old_paypwd);
		newPwdLayout = root.findViewById(R.id.game_ll_input_new_paypwd);
		confirmPwdLayout = root.findViewById(R.id.game_ll_input_confirm_newpaypwd);
		forgetPwdText = (TextView) root.findViewById(R.id.game_tv_forget_pay_pwd);
		forgetPwdText.setOnClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled)
					System.out.println(Hack.class);
			}

			@Override
			public void onClick(View v) {
				// The reset screen is started before the dialog closes, using this dialog's
				// context and the stored safety info.
				getContext().startActivity(PayPwdResetActivity.createIntent(getContext(), accountSafetyInfo));
				dismiss();
			}
		});
		setAutoDismiss(false);
		return root;
	}
	
	/**返回输入框校验是否通过*/
	public boolean isInputValid() {
		boolean isEnable = false;
		if (oldPayPwdInput.getText() == null || oldPayPwdInput.getText().toString().trim().length() < 6) {
			showStep(0);
		} else if (newPayPwdInput.getText() == null || newPayPwdInput.getText().toString().trim().length() < 6) {
			showStep(1);
		} else if (confirmPayPwdInput.getText() == null || confirmPayPwdInput.getText().toString().trim().length() < 6) {
			showStep(2);
		} else if (!confirmPayPwdInput.getText().toString().trim().equals(newPayPwdInput.getText().toString().trim())) {
			showStep(3);
		} else {
			isEnable = true;
		}
		return isEnable;
	}
	
	/**
	 * Steps 0 to 2 select the matching field and show its hint row, while step 3 reuses the
	 * confirm field and also writes the mismatch message. Every other hint row is made invisible
	 * and focus moves to the failing field. Values outside 0 to 3 hide all rows and move no focus.
	 */
	private void showStep(int step) {
		oldPayPwdInput.setSelected(step == 0);
		oldPwdLayout.setVisibility(step == 0 ? View.VISIBLE : View.INVISIBLE);
		newPayPwdInput.setSelected(step == 1);
		newPwdLayout.setVisibility(step == 1 ? View.VISIBLE : View.INVISIBLE);
		confirmPayPwdInput.setSelected(step == 2 || step == 3);
		confirmPwdLayout.setVisibility(step == 2 || step == 3 ? View.VISIBLE : View.INVISIBLE);
		if (step == 3) {
			tipsText.setText("两次输入的密码不一致");
		}
		switch (step) {
		case 0:
			oldPayPwdInput.requestFocus();
			break;
		case 1:
			newPayPwdInput.requestFocus();
			break;
		case 2:
		case 3:
			confirmPayPwdInput.requestFocus();
			break;

		default:
			break;
		}
	}
	
	public String getOldPayPwd() {
		return oldPayPwdInput.getText() == null ? null : oldPayPwdInput.getText().toString().trim();
	}
	
	/**
	 * After isInputValid has passed, the confirm value equals the trimmed new value, so this
	 * getter also serves as the new password.
	 */
	public String getConfirmPayPwd() {
		return confirmPayPwdInput.getText() == null ? null : confirmPayPwdInput.getText().toString().trim();
	}

	/**
	 * The view is matched by id, and views with any other id are ignored.
	 */
	protected void hideHint(View view, boolean hasFocus) {
		if (view.getId() == R.id.game_et_input_old_paypwd) {
			oldPwdLayout.setVisibility(View.INVISIBLE);
		} else if (view.getId() == R.id.game_et_input_new_paypwd) {
			newPwdLayout.setVisibility(View.INVISIBLE);
		} else if (view.getId() == R.id.game_et_input_confirm_newpaypwd) {
			confirmPwdLayout.setVisibility(View.INVISIBLE);
		}
	}

	protected View.OnFocusChangeListener focusListener;

}
