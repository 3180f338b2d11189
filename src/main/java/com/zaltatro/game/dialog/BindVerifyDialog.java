/*
 * Confirms a recharge and, when the account has no payment password yet, collects an account and a
 * six-character code before passing them on. makeBodyView inflates the body, finds the views and
 * installs the positive-button handler. showSafetyInfo then stores the safety info and amount,
 * switches between the binding row and the plain prompt, and fills the title and account lines.
 * The handler reads the stored info at click time, so the info last given to showSafetyInfo
 * decides which branch runs.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.AccountSafetyInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.HashMap;

public class BindVerifyDialog extends BaseDialog {
	LinearLayout firstStepRow;
	LinearLayout secondStepRow;
	private EditText accountInput;
	private EditText codeInput;
	private LinearLayout bindHintRow;
	private TextView accountText;
	private TextView coinBalanceText;
	private AccountSafetyInfo safetyInfo;
	private RelativeLayout bindPromptLayout;
	private VerifySubmitListener submitListener;
	private int rechargeAmount;
	private BackPressListener backListener;
	
	public interface VerifySubmitListener {
		void onSubmit(String account, String code);
	}
	
	public void setVerifySubmitListener(VerifySubmitListener verifyDialog) {
		submitListener = verifyDialog;
	}
	@Override
	public void onBackPressed() {
		// The listener runs before the default back handling, so it is called while the dialog is
		// still open.
		if(backListener!=null)
			backListener.onBack();
		super.onBackPressed();
		
	}
	
	public void setBackPressListener(BackPressListener listener) {
		backListener = listener;
	}
	public interface BackPressListener {
		public void onBack();
	}
	
	public BindVerifyDialog(Context context) {
		super(context);
	}
	
	protected View makeBodyView() {
		View main = ((LayoutInflater) getContext().getSystemService("layout_inflater")).inflate(R.layout.e8, null);
		firstStepRow = (LinearLayout) main.findViewById(R.id.hj);
		secondStepRow = (LinearLayout) main.findViewById(R.id.hm);
		codeInput = (EditText) main.findViewById(R.id.hl);
		accountInput = (EditText) main.findViewById(R.id.hi);
		bindHintRow = (LinearLayout) main.findViewById(R.id.v1);
		bindPromptLayout = (RelativeLayout) main.findViewById(R.id.uz);
		accountText = (TextView) main.findViewById(R.id.c6);
		coinBalanceText = (TextView) main.findViewById(R.id.v0);
		setButtonMode(1);
		setPositiveHint("确定");
		// Until showSafetyInfo supplies info, the body starts in prompt mode with the binding row
		// gone.
		if(safetyInfo==null||safetyInfo.isPayPwdSetted()) {
			bindHintRow.setVisibility(View.GONE);
			bindPromptLayout.setVisibility(View.VISIBLE);
		}
		setDialogListener(new DialogListener() {

			@Override
			public void onPositiveClick() {
				// Only the binding branch validates; the checks stop at the first failure, so at
				// most one error row shows.
				if(safetyInfo!=null&&!safetyInfo.isPayPwdSetted()) {
					if(TextUtils.isEmpty(accountInput.getText().toString().trim())) {
						showStep(1);
					}else if(TextUtils.isEmpty(codeInput.getText().toString().trim())||codeInput.getText().toString().length()!=6) {
						showStep(2);
					}else if(submitListener!=null){
						submitListener.onSubmit(accountInput.getText().toString(), codeInput.getText().toString());
					}
				}else {
					// In prompt mode the listener receives null for both values.
					submitListener.onSubmit(null, null);
				}
				
			}

			@Override
			public void onNegativeClick() {
				
			}

			@Override
			public void onOptionClick(DialogOption option) {
				
			}
			
		});
		setAutoDismiss(false);
		setCanceledOnTouchOutside(false);
		return main;
	}
	
	// Shows the error row of the given step and hides the other one
	private void showStep(int step) {
		// INVISIBLE rather than GONE keeps the hidden row's space, so the layout does not shift
		// between steps.
		firstStepRow.setVisibility(step==1?View.VISIBLE:View.INVISIBLE);
		secondStepRow.setVisibility(step==2?View.VISIBLE:View.INVISIBLE);
	}
	/**
	 * Uses views found in makeBodyView, so it must be called after the body has been built; a null
	 * safetyInfo gives the same prompt mode as a set payment password.
	 */
	public void showSafetyInfo(AccountSafetyInfo safetyInfo,final int rechargeAmount) {
		this.safetyInfo = safetyInfo;
		this.rechargeAmount = rechargeAmount;
		if(this.safetyInfo!=null&&!this.safetyInfo.isPayPwdSetted()) {
			bindHintRow.setVisibility(View.VISIBLE);
			bindPromptLayout.setVisibility(View.GONE);
		}else {
			bindHintRow.setVisibility(View.GONE);
			bindPromptLayout.setVisibility(View.VISIBLE);
		}
		accountText.setText("乐听账号：" + Environment.getUserName());
		coinBalanceText.setText("游币余额：" + SignInManager.getInstance().getYoubi() + "游币");
		// The map ties the ":img1" token in the title text to a drawable for
		// GameUtils.buildEmojiSpannable; the amount is appended as given, so 50 yields
		// "...充值50游币".
		HashMap h=new HashMap();
		h.put(":img1", R.drawable.fg);
		setTitle(GameUtils.buildEmojiSpannable(this.getContext(), h, ":img1 恭喜你，成功充值" + this.rechargeAmount + "游币"));
	}
}
