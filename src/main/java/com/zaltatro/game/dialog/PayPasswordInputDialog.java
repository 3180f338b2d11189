/*
 * Appears after a recharge, with a title showing the amount credited. If the account already has a
 * pay password, it shows the account and coin balance. If not, it asks for the login password and
 * a new six-character pay password. bindRechargeInfo supplies the account state and amount and
 * switches between those two layouts. The positive click checks the inputs and passes them to
 * OnPasswordSubmitListener. Auto-dismiss and cancel on outside touch are both turned off. A back
 * press notifies OnBackPressedListener before the default handling runs.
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

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.AccountSafetyInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.HashMap;

/**充值时进行二次校验的Dialog*/
public class PayPasswordInputDialog extends AlertDialog {
	private OnPasswordSubmitListener submitListener;
	private OnBackPressedListener cancelListener;
	LinearLayout loginPwdLayout;
	LinearLayout payPwdLayout;
	private EditText payPwdInput;
	private EditText loginPwdInput;
	private TextView coinText;
	private TextView accountText;
	private AccountSafetyInfo accountSafetyInfo;
	private int rechargeAmount;
	private LinearLayout setPayPwdLayout;
	private RelativeLayout accountInfoLayout;
	@Override
	protected View createContentView() {
		View root = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.game_view_dialog_recharge_success, null);
		loginPwdLayout = (LinearLayout)root.findViewById(R.id.game_ll_input_login_pwd);
		payPwdLayout = (LinearLayout)root.findViewById(R.id.game_ll_input_pay_pwd);
		payPwdInput = (EditText)root.findViewById(R.id.game_et_input_pay_pwd);
		loginPwdInput = (EditText)root.findViewById(R.id.game_et_input_login_pwd);
		setPayPwdLayout = (LinearLayout) root.findViewById(R.id.game_ll_set_pay_passwd);
		accountInfoLayout = (RelativeLayout) root.findViewById(R.id.game_rl_account_info);
		accountText = (TextView) root.findViewById(R.id.game_tv_account);
		coinText = (TextView)root.findViewById(R.id.game_tv_coin);
		setButtonMode(1);
		setPositiveHint("确定");
		// With no safety info or with a pay password already set, the set-password panel is
		// hidden; bindRechargeInfo makes the same choice again later with its own data.
		if (accountSafetyInfo == null || accountSafetyInfo.isPayPwdSetted()) {
			//显示账号信息
			setPayPwdLayout.setVisibility(View.GONE);
			accountInfoLayout.setVisibility(View.VISIBLE);
		}
		setDialogListener(new DialogListener() {
			{
				if (DebugConfig.enabled)
					System.out.println(Hack.class);
			}
			
			@Override
			public void onPositiveClick() {
				// The login password only has to be non-empty after trimming. The pay password
				// must be non-empty after trimming and exactly 6 characters untrimmed, so "12345 "
				// passes. The values are submitted untrimmed.
				if (accountSafetyInfo != null && !accountSafetyInfo.isPayPwdSetted()) {
					//要求输入密码 首先检查输入框是否为空  其次检查两个输入框的格式是否正确
					if (TextUtils.isEmpty(loginPwdInput.getText().toString().trim())) {
						//show login password input
						showInputPanel(1);
					} else if (TextUtils.isEmpty(payPwdInput.getText().toString().trim())
							|| payPwdInput.getText().toString().length() != 6) {
						//show pay password input  //错误提示
						showInputPanel(2);
					} else {
						//通知点击了确定
						if (submitListener != null) {
							// Without a registered listener a valid entry does nothing, and the
							// dialog stays open.
							submitListener.onSubmit(loginPwdInput.getText().toString(), payPwdInput.getText().toString());
						}
					}
				} else {
					//验证完成
					submitListener.onSubmit(null, null);
				}
				
				
			}
			
			@Override
			public void onOptionClick(DialogOption option) {
				
			}
			
			@Override
			public void onNegativeClick() {
				
			}
		});
		setAutoDismiss(false);
		setCanceledOnTouchOutside(false);
		return root;
	}
	
	/**
	 * Panel 1 shows the login hint row and panel 2 shows the pay hint row, with the other made
	 * invisible; any other value hides both.
	 */
	private void showInputPanel(int panel) {
		loginPwdLayout.setVisibility(panel == 1 ? View.VISIBLE : View.INVISIBLE);
		payPwdLayout.setVisibility(panel == 2 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Relies on the views looked up in createContentView, so the content view must exist before
	 * this is called. The title puts the amount after the logo token; for example, 100 gives a
	 * title ending in "100游币".
	 */
	public void bindRechargeInfo(AccountSafetyInfo safetyInfo, int amount) {
		accountSafetyInfo = safetyInfo;
		rechargeAmount = amount;
		if (accountSafetyInfo != null && !accountSafetyInfo.isPayPwdSetted()) {
			//显示设置支付密码的界面
			setPayPwdLayout.setVisibility(View.VISIBLE);
			accountInfoLayout.setVisibility(View.GONE);
		} else {
			//显示账号信息
			setPayPwdLayout.setVisibility(View.GONE);
			accountInfoLayout.setVisibility(View.VISIBLE);
		}
		accountText.setText("酷狗账号：" + Environment.getUserName());
		coinText.setText("游币余额：" + SignInManager.getInstance().getYoubi() + "游币");
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put(":img1", R.drawable.game_img_recharge_success_logo);
		setTitle(GameUtils.buildEmojiSpannable(this.getContext(), map,
				":img1" + " 恭喜你，" + "成功充值" + rechargeAmount + "游币"));
	}

	public PayPasswordInputDialog(Context context) {
		super(context);
		if (DebugConfig.enabled)
			System.out.println(Hack.class);
	}

	public void setOnSubmitListener(OnPasswordSubmitListener listener) {
		submitListener = listener;
	}
	
	/**
	 * The cancel listener runs before the default back handling.
	 */
	@Override
	public void onBackPressed() {
		if(cancelListener != null){
			cancelListener.onCancel();
		}
		super.onBackPressed();
	}
	
	public void setOnBackPressedListener(OnBackPressedListener listener) {
		cancelListener = listener;
	}
	
	public interface OnBackPressedListener {
		public void onCancel();
	}
	
	public interface OnPasswordSubmitListener {
		public void onSubmit(String loginPwd, String paypwd);
	}
	 
	
	

}
