/*
 * Drives a settings screen with an auto-delete-package switch, an optional shortcut button, a
 * payment-password section and a hidden gesture entry to a debug screen. Views are bound in
 * initContentViews and listeners are wired in onInitData. Network and gesture work is posted as
 * worker messages (0 to 3) and handled in handleWorkerMessage. Results come back as codes handled
 * in handleUiMessage, which update the views and open dialogs. The pay button's label holds the
 * section's state. accountSafetyInfo carries the fetched account data from the worker handlers to
 * the UI handlers and dialogs.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.utils.PreferenceUtil;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.GameDebugActivity;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.dialog.ModifyPasswordSuccessDialog;
import com.zaltatro.game.dialog.ModifyPayPasswordDialog;
import com.zaltatro.game.dialog.PayPasswordSuccessDialog;
import com.zaltatro.game.dialog.SetPayPasswordDialog;
import com.zaltatro.game.entity.AccountSafetyInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.AccountSafetyQuery;
import com.zaltatro.game.request.AccountSafetyQuery.AccountSafetyResult;
import com.zaltatro.game.request.AccountSafetyRequest;
import com.zaltatro.game.request.AccountSafetyRequest.AccountSafetyResponse;
import com.zaltatro.game.request.ChangePasswordRequest;
import com.zaltatro.game.request.ChangePasswordRequest.ChangePasswordResponse;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.ShortcutHelper;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.widgets.GameSwitchButton;

import java.util.ArrayList;

public class FunctionFragment extends BaseTitleFragment{
	private GameSwitchButton gameSwitchButton;
	private Button createShortcutButton;
	private final int firstCode = 1;
	private final int secondCode = 2;
	private final int thirdCode = 4;
	private final int fourthCode = 5;
	private TextView payHintText;
	private Button payPasswordButton;
	private View paySafetyLayout;
	private View paySafetyBanner;
	/**
	 * Written by loadSafetyInfo and verifyPasswords, then read by UI code 7, showSettingsTipDialog
	 * and the modify dialog; it stays null until a query returns it.
	 */
	private AccountSafetyInfo accountSafetyInfo;
	/**
	 * Set when this screen starts a login; onReceiveBroadcast passes it to
	 * LoginRedirect.consumeRequestCode to tell whether a login success came from this screen's
	 * request.
	 */
	private long lastRequestTime;
	/**
	 * Set only after a login started here succeeds, and cleared by UI code 7 after it opens the
	 * matching password dialog, so the user lands in the dialog once logged in.
	 */
	private boolean pendingPasswordDialog;
	private GestureOverlayView gestureOverlay;
	/**
	 * Reassigned from the raw resource each time a gesture is handled.
	 */
	private GestureLibrary gestureLibrary;

	@Override
	protected void initTitle() {
		setTitle("功能");
	}

	@Override
	protected void initContentViews() {
		setContentLayout(R.layout.game_activity_setting);

		gameSwitchButton = (GameSwitchButton) findChildView(R.id.game_gsb_delete);
		gameSwitchButton.setChecked(GameConfig.getInstance()
				.isAutoDeletePackage());

		// createShortcutButton is left null when shortcuts are unsupported, and onInitData skips
		// its listener in that case.
		if (ShortcutHelper.isShortcutSupported()) {
			createShortcutButton = (Button) findChildView(R.id.game_btn_auto_create_shortcut);
		} else {
			findChildView(R.id.game_layout_setting_other).setVisibility(
					View.GONE);
			findChildView(R.id.game_banner_other).setVisibility(View.GONE);
		}
		initPaySafetyViews();
		
		gestureOverlay = (GestureOverlayView) findChildView(R.id.game_view_gesture);
	}

	private void initPaySafetyViews() {
		payHintText = (TextView) findChildView(R.id.game_tv_pw_hint);
		payPasswordButton = (Button) findChildView(R.id.game_btn_modify_pay_pwd);
		paySafetyLayout = findChildView(R.id.game_layout_pay_safety);
		paySafetyBanner = findChildView(R.id.game_banner_pay_safety);
		// requestSafetyInfo is called only when pay safety is enabled, so no safety query is made for
		// hidden views.
		if (GameConfig.getInstance().isShowRechargeModule()) {
			updatePaySafetyVisibility(true);
			requestSafetyInfo();
		} else {
			updatePaySafetyVisibility(false);
		}

	}

	/**
	 * The layout and its banner are always shown or hidden together; each is null-checked before
	 * use.
	 */
	private void updatePaySafetyVisibility(boolean isVisibility) {
		if (paySafetyLayout != null) {
			paySafetyLayout.setVisibility(isVisibility ? View.VISIBLE
					: View.GONE);
		}
		if (paySafetyBanner != null) {
			paySafetyBanner.setVisibility(isVisibility ? View.VISIBLE
					: View.GONE);
		}
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		
		gameSwitchButton
				.setCheckChangeListener(new GameSwitchButton.CheckChangeListener() {

					@Override
					public void onCheckChanged(boolean isChecked) {
						GameConfig.getInstance().setAutoDeletePackage(
								isChecked);
					}
				});
		if (createShortcutButton != null) {
			createShortcutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reportShortcutStats();
					if (ShortcutHelper.addShortcut(v.getContext())) {
						ToastUtil.showGcShortcut(v.getContext());
					} else {
						showToast("创建快捷方式失败");
					}
				}
			});
		}
		// The button text doubles as its state. The strings compared here must match exactly those
		// set in requestSafetyInfo and handleUiMessage.
		payPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not logged in: whatever the label, the click starts a login stamped with
				// lastRequestTime, and the broadcast handler later resumes the flow.
				if (!Environment.isLogin()) {
					lastRequestTime= System.currentTimeMillis();
					LoginRedirect.startLoginWithStat(getActivity(),-1, "",lastRequestTime);
				} else if (TextUtils.equals( "重试",
						payPasswordButton.getText())) {
					if (NetworkUtils.isNetworkAvailable(getActivity())) {
						requestSafetyInfo();
					} else {
						ToastUtil.postToast("请检查您的网络连接");
					}
				} else if (TextUtils.equals( "设置",
						payPasswordButton.getText())) {
					showPasswordDialog(false);
				} else if (TextUtils.equals( "修改",
						payPasswordButton.getText())) {
					showPasswordDialog(true);
				}

			}
		});
		
		// The gesture stroke is not drawn, and the overlay is passed to addIgnoredView before
		// recognition is attached.
		gestureOverlay.setGestureVisible(false);
		addIgnoredView(gestureOverlay);
		gestureOverlay.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {
			
			@Override
			public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
				// Recognition is not done here; the Gesture travels in msg.obj to worker code 3.
				Message msg = obtainWorkerMessage();
				msg.what = 3;
				msg.obj = gesture;
				postWorkerMessage(msg);
			}
		});
	}

	/**
	 * Logged in: the button is hidden behind a loading hint until UI code 6 or 7 shows it again.
	 * Logged out: the label is set to "设置", though a click then goes to login.
	 */
	private void requestSafetyInfo() {
		if (Environment.isLogin()) {
			payHintText.setText("正在获取安全信息");
			payHintText.setVisibility(View.VISIBLE);
			payPasswordButton.setVisibility(View.GONE);
			postEmptyWorkerMessage(2);
		} else {
			payHintText.setVisibility(View.GONE);
			payPasswordButton.setVisibility(View.VISIBLE);
			payPasswordButton.setText("设置");
		}
	}
	
	private void reportShortcutStats() {
		GcStatisManager.sendStatistics( 44, 0, 32, "0",
				"0", "0", "0", 0 );
	}

	/**
	 * Stores 1 only when the dialog's checkbox was ticked; otherwise the key keeps its -1 default
	 * and the tip can appear again.
	 */
	private void markSettingsTipsShown(boolean showAgain) {
		if (showAgain && getActivity() != null) {
			PreferenceUtil.putInt(getActivity(), "SETTINGS_TIPS", 1);
		}
	}
	
	/**
	 * The Bundle keys must match the ones submitPasswordChange reads back.
	 */
	private void sendChangePasswordMessage(String oldPayPwd, String newPayPwd) {
		Message msg = obtainWorkerMessage();
		msg.what = 1;
		Bundle bundle = new Bundle();
		bundle.putString("newPassword", newPayPwd);
		bundle.putString("oldPassword", oldPayPwd);
		msg.setData(bundle);
		postWorkerMessage(msg);
	}

	/**
	 * The Bundle keys must match the ones verifyPasswords reads back.
	 */
	private void sendSetPasswordMessage(String loginPwd, String payPwd) {
		Message msg = obtainWorkerMessage();
		msg.what = 0;
		Bundle bundle = new Bundle();
		bundle.putString("loginPassword", loginPwd);
		bundle.putString("payPassword", payPwd);
		msg.setData(bundle);
		postWorkerMessage(msg);
	}

	private void showPasswordDialog(boolean modifyMode) {
		if (modifyMode && GameUtils.isActivityAlive(getActivity())) {
			final ModifyPayPasswordDialog modifyDialog = new ModifyPayPasswordDialog(
					getActivity());
			modifyDialog.setAccountSafetyInfo(accountSafetyInfo);
			modifyDialog.setDialogListener(new DialogListener() {

				@Override
				public void onPositiveClick() {
					if (modifyDialog.isInputValid()) {
						String oldPayPwd = modifyDialog.getOldPayPwd();
						// The confirm field, not a separate new-password field, is sent as the new
						// password.
						String newPayPwd = modifyDialog.getConfirmPayPwd();
						sendChangePasswordMessage(oldPayPwd, newPayPwd);
						modifyDialog.dismiss();
					}
				}

				@Override
				public void onOptionClick(DialogOption option) {
				}

				@Override
				public void onNegativeClick() {
				}
			});
			modifyDialog.show();
		} else if (GameUtils.isActivityAlive(getActivity())) {
			final SetPayPasswordDialog setDialog = new SetPayPasswordDialog(
					getActivity());
			setDialog.setDialogListener(new DialogListener() {

				@Override
				public void onPositiveClick() {

					if (setDialog.validateInput()) {
						String loginPwd = setDialog.getLoginPassword();
						String payPwd = setDialog.getPayPassword();
						// The dialog is dismissed even when a password is null, and in that case
						// nothing is sent.
						if (loginPwd != null && payPwd != null) {
							sendSetPasswordMessage(loginPwd, payPwd);
						}
						setDialog.dismiss();
					}
				}

				@Override
				public void onOptionClick(DialogOption option) {
				}

				@Override
				public void onNegativeClick() {
				}
			});
			setDialog.show();
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		// Worker codes: 0 sets a pay password, 1 changes it, 2 loads safety info, 3 recognizes a
		// gesture.
		switch (msg.what) {
		case 0:
			verifyPasswords(msg);
			break;
		case 1:
			submitPasswordChange(msg);
			break;
		case 2:
			loadSafetyInfo();
			break;
		case 3:
			// a recognized "info" gesture opens the debug screen
			Gesture gesture = (Gesture) msg.obj;
			gestureLibrary = GestureLibraries.fromRawResource(KGCommonApplication.getContext(), R.raw.gestures);
			if(gestureLibrary.load()){
				if(gesture!=null){
					ArrayList<Prediction> gps = gestureLibrary.recognize(gesture);
					for (int i = 0; i < gps.size(); i++) {
						Prediction prediction = gps.get(i);
						// Each prediction is checked alone. For example, "info" scored 3.1 posts
						// code 8 and opens the debug screen, while "info" scored 1.8 or any other
						// name does nothing.
						if (prediction.score > 2.0 && prediction.name.equals("info")) {
							sendEmptyMessage(8);
						}
					}
				}
				
			}
		default:
			break;
		}
	}

	/**
	 * Sends the login and pay passwords through fetchAccountSafety. If the reply is enabled and
	 * has info, the info is stored and UI code 1 follows. If it is enabled without info, only its
	 * prompt is toasted. If the reply is null or disabled, UI code 2 shows the failure toast.
	 */
	private void verifyPasswords(Message msg) {
		if (msg != null) {
			Bundle bundle = msg.getData();
			String loginPwd = bundle.getString("loginPassword");
			String payPwd = bundle.getString("payPassword");
			AccountSafetyRequest request = new AccountSafetyRequest();
			AccountSafetyResponse resp = request.fetchAccountSafety(loginPwd,
					payPwd);
			if (resp != null && resp.getEnabled()) {
				AccountSafetyInfo info = resp.getSafetyInfo();
				if (info != null) {
					// Stored before code 1 is sent because showSettingsTipDialog dereferences
					// accountSafetyInfo without a null check.
					accountSafetyInfo = info;
					sendEmptyMessage(1);
				} else {
					String msgPrompt = resp.getPrompt();
					if (msgPrompt != null) {
						ToastUtil.postToast(msgPrompt);
					}
				}
			} else {
				sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Outcomes: success posts code 5 (success dialog). A rejected change posts code 4 with the
	 * server prompt. A null or disabled reply posts code 4 with "提交失败".
	 */
	private void submitPasswordChange(Message msg) {
		if (msg != null) {
			Bundle bundle = msg.getData();
			String newPwd = bundle.getString("newPassword");
			String oldPayPwd = bundle.getString("oldPassword");
			ChangePasswordRequest request = new ChangePasswordRequest();
			ChangePasswordResponse resp = request.changePassword(
					oldPayPwd, newPwd);
			// Obtained up front but sent only on the two failure branches.
			Message changeMsg = obtainMessage();
			if (resp != null && resp.getEnabled()) {
				if (resp.isSuccess()) {
					sendEmptyMessage(5);
				} else {
					changeMsg.what = 4;
					changeMsg.obj = resp.getPrompt();
					sendMessage(changeMsg);
				}
			} else {
				changeMsg.what = 4;
				changeMsg.obj = "提交失败";
				sendMessage(changeMsg);
			}
		}
	}

	/**
	 * Every path posts exactly one result: code 7 after storing the info, or code 6 when logged
	 * out or when the query fails.
	 */
	private void loadSafetyInfo() {
		if (Environment.isLogin()) {
			AccountSafetyQuery query = new AccountSafetyQuery();
			AccountSafetyResult result = query.queryAccountSafety();
			if (result != null && result.getEnabled()) {
				accountSafetyInfo = result.getAccountSafetyInfo();
				sendEmptyMessage(7);
			} else {
				sendEmptyMessage(6);
			}
		} else {
			sendEmptyMessage(6);
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// UI codes: 1 set succeeded, 2 set failed, 4 toast text in obj, 5 change succeeded, 6 load
		// failed, 7 info loaded, 8 open debug screen.
		switch (msg.what) {
		case 1:
			showSettingsTipDialog();
			break;
		case 2:
			ToastUtil.postToast("支付密码设置失败");
			break;
		case 4:
			ToastUtil.postToast((String) msg.obj);
			break;
		case 5:
			if (GameUtils.isActivityAlive(getActivity())) {
				ModifyPasswordSuccessDialog successDialog = new ModifyPasswordSuccessDialog(
						getActivity());
				successDialog.show();
			}
			break;
		// Setting the label to "重试" routes the next click to requestSafetyInfo, once the network
		// is available.
		case 6:
			payHintText.setText("信息获取失败");
			payPasswordButton.setVisibility(View.VISIBLE);
			payPasswordButton.setText("重试");
			break;
		// The label chosen here ("修改" if a pay password exists, otherwise "设置") selects the dialog
		// for the next click.
		case 7:
			payHintText.setVisibility( View.GONE );
			payPasswordButton.setVisibility(View.VISIBLE);
			if (accountSafetyInfo != null
					&& accountSafetyInfo.isPayPwdSetted()) {
				payPasswordButton.setText("修改");
			} else {
				payPasswordButton.setText("设置");
			}
			// Opens the same dialog as the label just set, so a login started from the button ends
			// in the dialog.
			if(pendingPasswordDialog){
				pendingPasswordDialog = false;
				if (accountSafetyInfo != null
						&& accountSafetyInfo.isPayPwdSetted()) {
					showPasswordDialog(true);
				} else {
					showPasswordDialog(false);
				}
			}
			break;
		case 8:
			startActivity(new Intent(getActivity(), GameDebugActivity.class));
			break;
		}
	}

	/**
	 * After a successful set, the label becomes "修改". The tip is shown only if SETTINGS_TIPS is
	 * unset and either mail or phone is null or blank. For example, mail "a@b" with phone "  "
	 * trims to length 0, so the tip shows.
	 */
	private void showSettingsTipDialog() {
		payPasswordButton.setText("修改");
		if (PreferenceUtil.getInt(getActivity(), "SETTINGS_TIPS", -1) < 0
				&& (accountSafetyInfo.getBindMail() == null
						|| accountSafetyInfo.getBindPhone() == null
						|| accountSafetyInfo.getBindMail().trim().length() == 0 || accountSafetyInfo
						.getBindPhone().trim().length() == 0)
				&& GameUtils.isActivityAlive(getActivity())) {
			final PayPasswordSuccessDialog successDialog = new PayPasswordSuccessDialog(
					getActivity());
			successDialog.bindData(accountSafetyInfo, null);
			successDialog.setDialogListener(new DialogListener() {

				@Override
				public void onPositiveClick() {
					markSettingsTipsShown(successDialog.isChecked());
					successDialog.dismiss();
				}

				@Override
				public void onOptionClick(DialogOption option) {
				}

				@Override
				public void onNegativeClick() {
				}
			});
			successDialog.show();
		}
	}

	@Override
	protected void collectActions(ArrayList<String> actions) {
		actions.add("com.zaltatro.android.user_login_success");
		
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		if (intent.getAction().equals("com.zaltatro.android.user_login_success")){
			// Only a login requested from this screen, matched by its timestamp, sets the pending
			// flag and reloads safety info; other logins are ignored.
			if(LoginRedirect.consumeRequestCode(lastRequestTime)){
				pendingPasswordDialog = true;
				requestSafetyInfo();
			}

		}
	}

}
