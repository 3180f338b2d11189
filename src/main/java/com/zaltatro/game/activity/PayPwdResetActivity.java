/*
 * Resets the pay password in three stages: get the bound phone, send an SMS code to it, then
 * submit the code with a new six-digit password. The bound phone comes from an AccountSafetyInfo
 * in the launching Intent or, if that is absent, from a worker-thread AccountSafetyQuery. Clicks
 * on the UI thread post worker messages, and each worker branch reports back only through UI
 * messages. The code input stays disabled until a send succeeds, and a per-day remaining-send
 * count is kept in preferences as "date;remaining".
 */
package com.zaltatro.game.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.util.SkinUtil;
import com.zaltatro.common.utils.PreferenceUtil;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseWorkerFragmentActivity;
import com.zaltatro.game.delegate.TitleBarDelegate.BackClickListener;
import com.zaltatro.game.entity.AccountSafetyInfo;
import com.zaltatro.game.request.AccountSafetyQuery;
import com.zaltatro.game.request.AccountSafetyQuery.AccountSafetyResult;
import com.zaltatro.game.request.PasswordResetRequest;
import com.zaltatro.game.request.PasswordResetRequest.PasswordResetResponse;
import com.zaltatro.game.request.SmsCodeRequest;
import com.zaltatro.game.request.SmsCodeRequest.SmsCodeResponse;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.widgets.TipsLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen for resetting the pay password via an SMS code sent to the account's bound phone. Network
 * calls run in handleWorkerMessage and reach the views only by posting UI messages that
 * handleUiMessage handles.
 */
public class PayPwdResetActivity extends BaseWorkerFragmentActivity implements View.OnClickListener {

	private TipsLayout tipsLayout;
	private TextView contactUsText;

	private View phoneInfoLayout;
	private TextView phoneText;
	private TextView identifyTimesText;
	private TextView accountText;
	private TextView identifyCodeText;
	private EditText identifyCodeInput;
	private EditText newPwdInput;
	private EditText confirmPwdInput;
	private Button confirmResetButton;

	/**
	 * Written on the worker thread by MSG_QUERY_SAFETY_INFO and read on the UI thread and by
	 * MSG_SEND_CODE, so a send can only succeed once phone info has loaded.
	 */
	private AccountSafetyInfo safetyInfo;
	/**
	 * Held in a field so the anonymous listener can dismiss it before finishing the activity.
	 */
	private PopDialog successDialog;

	public PayPwdResetActivity() {
	}

	/**
	 * MSG_ENABLE_CODE_INPUT and MSG_SHOW_CODE_SENT share the value 4, so the switch in
	 * handleUiMessage sees them as one case.
	 */
	private final int MSG_ENABLE_CODE_INPUT = 4;
	/**
	 * Starting number of sends for a day with no stored record; the stored value counts down from
	 * here.
	 */
	private final int MAX_DAILY_SEND_COUNT = 10;
	/**
	 * The first tick shows this value and the last tick shows 0, so the link stays disabled for
	 * about 61 seconds.
	 */
	private final int COUNTDOWN_SECONDS = 60;
	private final int MSG_COUNTDOWN = 0;
	private final int MSG_REFRESH_PHONE_INFO = 1;
	private final int MSG_SHOW_CODE_SENT = 4;
	private final int MSG_SHOW_PROMPT = 5;
	private final int MSG_QUERY_SAFETY_INFO = 2;
	private final int MSG_RESET_SUCCESS = 7;
	private final int MSG_SHOW_TOAST = 8;
	private final int MSG_SEND_CODE = 3;
	private final int MSG_SUBMIT_RESET = 6;

	/**
	 * Separates the first countdown message, sent empty with arg1 0, from the delayed ticks that
	 * carry the next second in arg1.
	 */
	private boolean countingDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_activity_pay_pwd_reset);
		initTitleBar();
		initViews();
	}

	private void initViews() {
		tipsLayout = (TipsLayout) findViewById(R.id.game_custom_tipslayout);
		contactUsText = (TextView) findViewById(R.id.game_tv_contact_us);

		phoneInfoLayout = findViewById(R.id.game_ll_phone_info);
		accountText = (TextView) findViewById(R.id.game_tv_account);
		accountText.setText("酷狗账号：" + Environment.getUserName());
		phoneText = (TextView) findViewById(R.id.game_tv_phone);
		identifyTimesText = (TextView) findViewById(R.id.game_tv_identify_times);
		identifyCodeText = (TextView) findViewById(R.id.game_tv_identify_code);
		identifyCodeText.setOnClickListener(this);
		identifyCodeInput = (EditText) findViewById(R.id.game_et_identify_code);
		identifyCodeInput.setEnabled(false);
		newPwdInput = (EditText) findViewById(R.id.game_et_input_new_paypwd);
		confirmPwdInput = (EditText) findViewById(R.id.game_et_input_confirm_newpaypwd);
		confirmResetButton = (Button) findViewById(R.id.game_btn_confirm_reset);
		int toolbarColor = getResources().getColor(R.color.game_appcolor);
		if (SkinUtil.isCustomSkin()) {
			toolbarColor = getResources().getColor(
					R.color.game_trans_40000000);
		}
		findViewById(R.id.game_ll_edit_layout).setBackgroundColor(toolbarColor);
		confirmResetButton.setOnClickListener(this);
		findViewById(R.id.game_tv_service_phone_num).setOnClickListener(this);
		findViewById(R.id.game_tv_service_qq).setOnClickListener(this);

		// The key must match the one used in createIntent.
		safetyInfo = (AccountSafetyInfo) getIntent().getParcelableExtra("safetyinfo");
		if (safetyInfo != null) {
			sendEmptyMessage(MSG_REFRESH_PHONE_INFO);
		} else {
			// This loading state stays visible until MSG_REFRESH_PHONE_INFO hides it, and it stays
			// if the query exits early.
			tipsLayout.showState(1);
			postEmptyWorkerMessage(MSG_QUERY_SAFETY_INFO);
		}

	}

	/**
	 * With fewer than 11 trimmed characters, the phone section is hidden and only the
	 * contact-support text is shown.
	 */
	private void showMaskedPhone(String phone) {
		if (phone == null || phone.trim().length() < 11) {
			phoneInfoLayout.setVisibility(View.GONE);
			contactUsText.setText("账号未绑定手机，请联系客服");
			return;
		}
		// Masks the characters at indexes 2 to 6, e.g. "13812345678" takes "81234" and becomes
		// "13*****5678".
		String subString = phone.substring(2, 7);
		String maskedPhone = phone.replace(subString, "*****");
		phoneInfoLayout.setVisibility(View.VISIBLE);
		contactUsText.setText("联系客服找回");
		phoneText.setText("安全手机：" + maskedPhone);
	}

	/**
	 * A null safetyInfo leaves the extra unset, which makes initViews query the account safety
	 * info itself.
	 */
	public static Intent createIntent(Context context,
			AccountSafetyInfo safetyInfo) {
		Intent intent = new Intent(context, PayPwdResetActivity.class);
		if (safetyInfo != null) {
			intent.putExtra("safetyinfo", safetyInfo);
		}
		return intent;
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		Bundle bundle;
		switch (msg.what) {
		case MSG_COUNTDOWN:
			// The first message starts at 60 and sets the flag, each tick reschedules seconds-1
			// after 1000 ms, and the message carrying -1 takes the else branch.
			int seconds = countingDown ? msg.arg1 : COUNTDOWN_SECONDS;
			countingDown = true;
			if (seconds >= 0) {
				String text = seconds + "秒后重发";
				identifyCodeText.setText(text);
				Message nextTickMessage = obtainMessage();
				nextTickMessage.arg1 = seconds - 1;
				nextTickMessage.what = MSG_COUNTDOWN;
				sendMessageDelayed(nextTickMessage, 1000L);
			} else {
				// Resetting the flag lets the next click start again from COUNTDOWN_SECONDS
				// instead of a leftover arg1.
				countingDown = false;
				identifyCodeText.setClickable(true);
				identifyCodeText.setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
				identifyCodeText.setText("获取验证码");
			}
			break;
		case MSG_REFRESH_PHONE_INFO:
			tipsLayout.hide();
			showMaskedPhone(safetyInfo.getBindPhone());
			break;
		case MSG_SHOW_CODE_SENT:
			// Enabling this input is the first check in validateInput, so a reset can only be
			// submitted after a send has succeeded.
			identifyCodeInput.setEnabled(true);
			showCodeSentHint(msg.arg1);
			break;
		case MSG_SHOW_PROMPT:
			bundle = msg.getData();
			String prompt = bundle.getString("prompt");
			if (prompt != null) {
				identifyTimesText.setText(prompt);
			}
			break;
		case MSG_RESET_SUCCESS:
			// Tapping the positive button dismisses the dialog and closes the screen.
			successDialog = new PopDialog(this);
			successDialog.setMessage("密码修改成功");
			successDialog.setTitleVisible(false);
			successDialog.setButtonMode(1);
			successDialog.setPositiveHint("知道了");
			successDialog.setDialogListener(new DialogListener() {

				@Override
				public void onPositiveClick() {
					successDialog.dismiss();
					finish();
				}

				@Override
				public void onOptionClick(DialogOption option) {
				}

				@Override
				public void onNegativeClick() {

				}
			});
			successDialog.show();
			break;
		case MSG_SHOW_TOAST:
			bundle = msg.getData();
			prompt = bundle.getString("prompt");
			if (prompt != null) {
				ToastUtil.postToast(prompt);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		Message resultMessage;
		Bundle bundle;
		switch (msg.what) {
		case MSG_QUERY_SAFETY_INFO:
			String account = Environment.getUserName();
			String token = Environment.getToken();
			// Leaves without a query or toast when no user is logged in.
			if (Environment.getUserId() == 0 || account == null || token == null) {
				break;
			}
			AccountSafetyQuery querySafetyRequester = new AccountSafetyQuery();
			AccountSafetyResult safetyResult = querySafetyRequester
					.queryAccountSafety();
			if (safetyResult == null || !safetyResult.getEnabled()) {
				ToastUtil.postToast("账号安全信息获取失败");
			} else {
				safetyInfo = safetyResult.getAccountSafetyInfo();
				if (safetyInfo != null) {
					sendEmptyMessage(MSG_REFRESH_PHONE_INFO);
				} else {
					ToastUtil.postToast("账号安全信息获取失败");
				}
			}
			break;
		case MSG_SEND_CODE:
			// The remaining count worked out in onClick; it is saved only on success, through
			// MSG_SHOW_CODE_SENT.
			int times = msg.arg1;
			String phone = safetyInfo.getBindPhone();
			SmsCodeRequest smsRequester = new SmsCodeRequest();
			SmsCodeResponse smsResponse = smsRequester.sendSmsCode(phone);
			resultMessage = obtainMessage();
			// A null or disabled response gives a fixed failure prompt, while a response that is
			// enabled but not successful shows the server's own prompt.
			if (smsResponse == null || !smsResponse.getEnabled()) {
				resultMessage.what = MSG_SHOW_PROMPT;
				bundle = new Bundle();
				bundle.putString("prompt", "发送验证码失败");
				resultMessage.setData(bundle);
				sendMessage(resultMessage);
			} else {
				if (smsResponse.isSuccess()) {
					resultMessage.what = MSG_SHOW_CODE_SENT;
					resultMessage.arg1 = times;
					sendMessage(resultMessage);
				} else {
					resultMessage.what = MSG_SHOW_PROMPT;
					bundle = new Bundle();
					bundle.putString("prompt", smsResponse.getPrompt());
					resultMessage.setData(bundle);
					sendMessage(resultMessage);
				}
			}
			break;
		case MSG_SUBMIT_RESET:
			// This incoming bundle is reused as the reply's data, so the failure prompt is added
			// next to the code and password.
			bundle = msg.getData();
			String code = bundle.getString("checkCode");
			String newPassword = bundle.getString("newPassword");
			if (code == null || newPassword == null) {
				break;
			}
			PasswordResetRequest resetRequester = new PasswordResetRequest();
			PasswordResetResponse resetResponse = resetRequester
					.resetPassword(code, newPassword);
			resultMessage = obtainMessage();
			if (resetResponse == null || !resetResponse.getEnabled()) {
				resultMessage.what = MSG_SHOW_TOAST;
				bundle.putString("prompt", "密码重置失败");
				resultMessage.setData(bundle);
				sendMessage(resultMessage);
			} else {
				if (resetResponse.isSuccess()) {
					sendEmptyMessage(MSG_RESET_SUCCESS);
				} else {
					resultMessage.what = MSG_SHOW_TOAST;
					bundle.putString("prompt", resetResponse.getPrompt());
					resultMessage.setData(bundle);
					sendMessage(resultMessage);
				}
			}
			break;
		default:
			break;
		}
	}

	public void initTitleBar() {
		initTitleBarDelegate();
		getTitleBarDelegate().showBackButton();
		getTitleBarDelegate().setBackButtonImage(
				R.drawable.game_common_back_selector);
		getTitleBarDelegate().setBackClickListener(
				new BackClickListener() {

					@Override
					public void onBackClick(View button) {
						finish();
					}
				});
		getTitleBarDelegate().setTitle("取回支付密码");
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.game_tv_identify_code) {
			// With no record for today this gives 10-1=9, which is saved once the send succeeds;
			// after ten successful sends the stored 0 gives -1 and the toast.
			int remainTimes = getRemainingSendCount() - 1;
			if (remainTimes >= 0) {
				identifyCodeText.setTextColor(SkinManager.getInstance().getColor(
						SkinColors.SECONDARY_TEXT));
				// Blocks repeat sends until the countdown reaches -1 and turns the link back on.
				identifyCodeText.setClickable(false);
				Message msg = obtainWorkerMessage();
				msg.what = MSG_SEND_CODE;
				msg.arg1 = remainTimes;
				postWorkerMessage(msg);
				// The countdown starts right away on the UI thread, whatever the worker send
				// returns.
				sendEmptyMessage(MSG_COUNTDOWN);
			} else {
				ToastUtil.postToast("每日发送验证码次数限制5次");
			}
		} else if (id == R.id.game_btn_confirm_reset) {
			if (validateInput()) {
				String code = identifyCodeInput.getText().toString().trim();
				// The confirm field is sent because validateInput has already made it equal to the
				// new-password field.
				String newPass = confirmPwdInput.getText() == null ? null
						: confirmPwdInput.getText().toString().trim();
				Bundle bundle = new Bundle();
				bundle.putString("checkCode", code);
				bundle.putString("newPassword", newPass);
				Message msg = obtainWorkerMessage();
				msg.what = MSG_SUBMIT_RESET;
				msg.setData(bundle);
				postWorkerMessage(msg);
			}
		} else if (id == R.id.game_tv_service_phone_num) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"
					+ getString(R.string.game_contact_tel_subline)));
			startActivity(intent);
		} else if (id == R.id.game_tv_service_qq) {
			GameUtils.copyToClipboard(getString(R.string.game_contact_qq));
			ToastUtil.postToast("已复制");
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast.
	 */
	private boolean validateInput() {
		if (!identifyCodeInput.isEnabled()) {
			ToastUtil.postToast("请先发送验证码");
			return false;
		}
		// Accepts any code of four or more raw characters; only its trimmed form is sent.
		if (identifyCodeInput.getText() == null||identifyCodeInput.getText().toString().length() < 4) {
			ToastUtil.postToast("请输入正确的验证码");
			return false;
		}
		// The trimmed new password must be exactly six characters.
		if (newPwdInput.getText() == null||newPwdInput.getText().toString().trim().length() != 6) {
			ToastUtil.postToast(getString(R.string.game_pay_password_input_num));
			return false;
		}
		if (confirmPwdInput.getText() == null) {
			ToastUtil.postToast("请再次输入新密码");
			return false;
		}

		// Compares raw text, so a space in only one of the fields makes them differ.
		if (!newPwdInput.getText().toString()
				.equals(confirmPwdInput.getText().toString())) {
			ToastUtil.postToast("两次输入的密码不一致");
			return false;
		}
		return true;
	}

	/**
	 * Uses the same index 2 to 6 masking as showMaskedPhone on the bound phone.
	 */
	private void showCodeSentHint(int times) {
		String phone = safetyInfo.getBindPhone();
		String subString = phone.substring(2, 7);
		String maskedPhone = phone.replace(subString, "*****");
		identifyTimesText.setText("已发送验证码到您的安全手机 " + maskedPhone);
		identifyTimesText.setVisibility(View.VISIBLE);
		// Saves e.g. "2024-05-01;9", which getRemainingSendCount reads back the same day.
		PreferenceUtil.putString(this, "identifyTimes",
				getTodayDate() + ";" + times);
	}

	/**
	 * Returns the maximum when nothing is stored or the stored date is not today; otherwise it
	 * returns the number after the last semicolon.
	 */
	private int getRemainingSendCount() {
		int remainTimes = MAX_DAILY_SEND_COUNT;
		// yyyy-MM-dd;n
		String countString = PreferenceUtil.getString(this,
				"identifyTimes", null);
		if (countString == null) {
			return remainTimes;
		} else {
			// A record from an earlier day does not contain today's date, so the count resets to
			// the maximum.
			if (countString.contains(getTodayDate())) {
				// 同一天，读取剩余次数
				countString = countString
						.substring(countString.lastIndexOf(";") + 1);
				try {
					// A value that cannot be parsed leaves the maximum in place.
					remainTimes = Integer.parseInt(countString.trim());
				} catch (Exception e) {
				}
			}
			return remainTimes;
		}
	}

	private String getTodayDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate = sdf.format(new Date());
		return todayDate;
	}
}
