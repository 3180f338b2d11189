/*
 * Runs a one-key goods exchange for a score exchange button and reports the outcome back to the
 * UI. checkAndExchange checks the cached youbi balance, then queries account safety on a worker
 * thread. Depending on the result it opens a six-digit pay-password dialog or exchanges straight
 * away. Every exchange request runs on its own worker thread. Results come back as numbered
 * messages to a main-looper Handler, and handleMessage turns them into dialog changes, toasts and
 * success or failure broadcasts. The loading and password dialogs are created lazily once and
 * reused, and the password dialog reads the current goods from a view tag.
 */
package com.zaltatro.game.exchange;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.PayPwdResetActivity;
import com.zaltatro.game.activity.RechargeActivity;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.ExchangeGoodsClassInfo;
import com.zaltatro.game.entity.GoodsInfo;
import com.zaltatro.game.request.AccountSafetyQuery;
import com.zaltatro.game.request.ExchangeApi2;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.EncodeUtil;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.widgets.ScoreExchangeButton;

public class ExchangeController implements Handler.Callback {

	private ScoreExchangeButton exchangeButton;//该控制器作用的一键兑换按钮
    private Context context;//上下文
	private Dialog loadingDialog;//账户安全查询框
	private AlertDialog pwdDialog;//支付密码输入
	/**
	 * Bound to the main looper with this controller as callback, so handleMessage always runs on
	 * the UI thread no matter which worker thread sends the message.
	 */
	private final Handler handler;
	/**
	 * True only while the blocking requestExchange call is in progress on a worker thread; read
	 * through isExchanging.
	 */
	private boolean exchanging = false;//正在兑换

	public ExchangeController(ScoreExchangeButton exchangeButton) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		handler = new Handler(Looper.getMainLooper(), this);
		this.exchangeButton = exchangeButton;
		context = exchangeButton.getContext();
	}

	public boolean isExchanging() {
		return exchanging;
	}

	/**
	 * 兑换商品
	 *
	 * @param goodsId
	 */
	public void exchangeGoods(final int goodsId) {
		// A null encoded password means the request carries no pay password.
		exchangeGoodsWithPassword(goodsId, null);
	}

	/**
	 * 使用密码兑换此商品
	 *
	 * @param goodsId       商品goodsId
	 * @param encodePayPwd 加密后的支付密码
	 */
	public void exchangeGoodsWithPassword(final int goodsId, final String encodePayPwd) {
		// The exchange request blocks, so it runs on a named worker thread; it touches the UI only
		// through messages to handler.
		new Thread(new Runnable() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void run() {
				GoodsInfo mGoodsInfo = new GoodsInfo();
				mGoodsInfo.setGoodsClassId(goodsId);
				mGoodsInfo.setTag(0);
				exchanging = true;
				ExchangeApi2.ExchangeResult result = new ExchangeApi2().requestExchange(goodsId, encodePayPwd);
				exchanging = false;
				// An enabled result that succeeded with goods becomes message 1 carrying the
				// goods; an enabled result without success or goods becomes a bare message 2,
				// which shows the default failure toast.
				if (result != null && result.getEnabled()) {
					GoodsInfo goods = result.getGoods();
					if (!result.isSuccess() || goods == null) {
						handler.sendEmptyMessage(2);
					} else {
						goods.setGoodsClassId(goodsId);
						// The youbi balance is overwritten only when the goods cost youbi and the
						// server returned a non-negative balance; the score is updated on every
						// success.
						if (goods.getYoubi() > 0 && result.getUserYoubi() >= 0) {
							SignInManager.getInstance().setYoubi(result.getUserYoubi());
						}
						SignInManager.getInstance().setScore(result.getUserScore());
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = goods;
						msg.sendToTarget();
					}
				} else if (result != null) {
					// Index -2 becomes message 2 with the server text and goodsId in arg1, so the
					// failure broadcast carries the id. Index -1 becomes message 6, which shows
					// the text inside the password dialog and keeps it open for another try. For
					// both indexes an empty message sends nothing at all.
					if (result.getIndex() == -2){
						if(!TextUtils.isEmpty(result.getErrorMessage())){//错误信息有返回才弹
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.arg1 = goodsId;
							msg.obj = result.getErrorMessage();
							msg.sendToTarget();
						}
					} else if(result.getIndex() == -1) {
						if (!TextUtils.isEmpty(result.getErrorMessage())) {
							Message msg = handler.obtainMessage();
							msg.what = 6;
							msg.obj = result.getErrorMessage();
							msg.sendToTarget();
						}
					}else {
						// Any other index falls back to the generic failure message.
						handler.sendEmptyMessage(2);
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}, "EH_exchange_ExchangeTask").start();
	}

	/**
	 * 查询用户的账户安全信息，并决定做相应的操作
	 * @param info 查询的商品类型信息
	 */
	public void checkAndExchange(final ExchangeGoodsClassInfo info) {
		if (info == null){
			return;
		}
		// This check uses the locally cached balance before any network call. For example, goods
		// costing 500 with a cached balance of 300 open the recharge prompt and skip the safety
		// query.
		if (info.getPoints() > SignInManager.getInstance().getYoubi()){//游币不足提示充值
			showInsufficientYoubiDialog(info.getGoodsClassId());
			return;
		}
		if (!GameUtils.isActivityAlive(context)){
			return;
		}
		//正常流程查询用户的账户安全 是否弹输入支付密码框
		showLoadingDialog();
		new Thread(new Runnable() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void run() {
				AccountSafetyQuery.AccountSafetyResult result =
						new AccountSafetyQuery().queryAccountSafety();
				// Sent before the result is inspected, so the loading dialog closes in every
				// outcome, including a failed query.
				handler.sendEmptyMessage(5);
				if (result != null && result.getAccountSafetyInfo() != null){
					if (result.getAccountSafetyInfo().isPayPwdSetted()){
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = info;
						msg.sendToTarget();
					} else {
						// No pay password is set, so the exchange starts directly from this worker
						// thread, which spawns another worker for the request.
						exchangeByInfo(info);
					}
				} else {
					// A missing result or missing safety info shows a retry toast and restores the
					// button state.
					handler.sendEmptyMessage(4);
				}
			}
		}, "EH_exchangeWithYoubi_AccountSafetyInfoTask").start();
	}

	//游币不足提示
	private void showInsufficientYoubiDialog(final int goodsClassId) {
		if (!GameUtils.isActivityAlive(context)){
			return;
		}
		PopDialog dialog = new PopDialog(context);
		dialog.setMessage("游币不足，先购买游币再来换哦！");
		dialog.setCancelable(false);
		dialog.setButtonMode(2);
		dialog.setPositiveHint("购买游币");
		dialog.setNegativeHint("关闭");
		dialog.setDialogListener(new DialogListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onPositiveClick() {
				// Records the purchase click with the goods class id as a string before opening
				// recharge.
				GcStatisManager.sendStatisticsWithId
						(130, 108, goodsClassId + "");
				context.startActivity(RechargeActivity.createIntent(context));
			}

			@Override
			public void onOptionClick(DialogOption option) {

			}

			@Override
			public void onNegativeClick() {

			}
		});
		// Any dismissal, through either button, resets the button state.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onDismiss(DialogInterface dialog) {
				exchangeButton.refreshState();
			}
		});
		dialog.show();
	}

	/**
	 * 不带支付密码兑换
	 * @param info 兑换的商品类型信息
	 */
	private void exchangeByInfo(ExchangeGoodsClassInfo info) {
		exchangeWithPassword(info, null);
	}

	/**
	 * 使用支付密码
	 * @param info 兑换的商品类型信息
	 * @param rawPayPwd 支付密码 加密前的
	 */
	private void exchangeWithPassword(ExchangeGoodsClassInfo info, String rawPayPwd) {
		if (info == null){
			return;
		}
		// A null or empty password is passed on unchanged. A non-empty one is encrypted and then
		// encoded with the gbk charset before it reaches the request.
		if (!TextUtils.isEmpty(rawPayPwd)){
			rawPayPwd = EncodeUtil.encode(GameUtils.encryptString(rawPayPwd), "gbk");
		}
		exchangeGoodsWithPassword(info.getGoodsClassId(), rawPayPwd);
	}

	/**
	 * 显示加载账户安全查询对话框
	 */
	private void showLoadingDialog() {
		// Created once and reused on later queries.
		if (loadingDialog == null) {
			loadingDialog = new Dialog(context, 2131427556);
			loadingDialog.setContentView(R.layout.game_dialog_load_account_safety);
			CommonLoadingView loadingView = (CommonLoadingView)
					loadingDialog.findViewById(R.id.game_iv_loading);
			loadingView.setText("正在加载账户安全信息");
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		loadingDialog.show();
	}

	/**
	 * 让支付密码输入对话框进入支付中状态
	 * @param loading true 支付中  否则未支付状态
	 */
	private void setPwdDialogLoading(boolean loading){
		// Requires pwdDialog to exist already; it swaps between the input layout and the paying
		// layout.
		pwdDialog.findViewById(R.id.game_ll_content)
				.setVisibility(loading ? View.GONE : View.VISIBLE);
		pwdDialog.findViewById(R.id.game_ll_loading)
				.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * 显示输入支付密码对话框
	 * @param info 兑换的商品类型信息
	 */
	private void showPwdDialog(ExchangeGoodsClassInfo info) {
		if (!GameUtils.isActivityAlive(context) || info == null){
			return;
		}
		createPwdDialog();//创建输入支付密码对话框
		setPwdDialogLoading(false);//设置未进入支付状态
		pwdDialog.findViewById(R.id.game_tv_error_tip).setVisibility(View.GONE);//隐藏错误提示框
		EditText passwordInput = (EditText) pwdDialog.findViewById(R.id.game_ev_pwd);
		// Clearing the text fires onTextChanged with length 0, which does not trigger an exchange.
		passwordInput.setText("");//清空输入框
		// The goods are stored as a tag because the TextWatcher is attached only once, at
		// creation. Reading the tag gives it the goods of the most recent showPwdDialog call.
		passwordInput.setTag(R.id.game_ev_pwd, info);
		TextView titleView = (TextView) pwdDialog.findViewById(R.id.game_tv_title);
		titleView.setText("通过游币钱包支付" + info.getPoints() + "游币兑换《" + info.getClassName() + "》");
		pwdDialog.show();
	}

	/**
	 * 创建支付密码输入对话框
	 */
	private void createPwdDialog() {
		// Listeners are attached only on first creation, so later shows reuse them unchanged.
		if (pwdDialog == null){
			pwdDialog = new AlertDialog(context);
			pwdDialog.getTitleView().setVisibility(View.GONE);
			pwdDialog.setCanceledOnTouchOutside(false);
			pwdDialog.setButtonMode(3);
			pwdDialog.setBodyView(View.inflate(context, R.layout.game_dialog_youbi_pwd, null));
			//关闭按钮的点击事件以及颜色
			ImageView closeBtn = (ImageView) pwdDialog.findViewById(R.id.game_iv_close);
			closeBtn.getDrawable().setColorFilter(SkinDrawables.getSkinColorFilter());
			closeBtn.setOnClickListener(new View.OnClickListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onClick(View v) {
					dismissPwdDialog();
				}
			});
			pwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onDismiss(DialogInterface dialog) {
					exchangeButton.refreshState();
				}
			});
			//找回密码TV的下划线以及事件
			TextView findPwd = (TextView) pwdDialog.findViewById(R.id.game_tv_find_pwd);
			findPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			findPwd.getPaint().setAntiAlias(true);
			findPwd.setOnClickListener(new View.OnClickListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onClick(View v) {
					dismissPwdDialog();
					// Closes the dialog first, which refreshes the button, then opens the password
					// reset screen with a null extra.
					v.getContext().startActivity(PayPwdResetActivity.createIntent(v.getContext(), null));
				}
			});
			//输入框的事件以及底部背景颜色
			final EditText passwordInput = (EditText) pwdDialog.findViewById(R.id.game_ev_pwd);
			passwordInput.getBackground().setColorFilter(SkinDrawables.getSkinColorFilter());
			passwordInput.addTextChangedListener(new TextWatcher() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Each time the text length becomes exactly six, the dialog switches to paying
					// and the exchange fires; no confirm button is involved.
					if (s.length() == 6){
						setPwdDialogLoading(true);//显示支付中布局
						String pwd = s.toString();//输入的原始密码
						ExchangeGoodsClassInfo info =
								(ExchangeGoodsClassInfo) passwordInput.getTag(R.id.game_ev_pwd);
						exchangeWithPassword(info, pwd);//兑换商品
					}
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			CommonLoadingView loadingView = (CommonLoadingView)
					pwdDialog.findViewById(R.id.game_iv_loading);
			loadingView.setText("支付中，请稍等...");
		}
	}

	/**
	 * 显示兑换结果
	 * @param goodsInfo 兑换的商品信息
	 */
	private void showExchangeResult(GoodsInfo goodsInfo) {
		if (goodsInfo == null|| !GameUtils.isActivityAlive(context)){
			return;
		}
		GoodsAwardDialogs.showGoodsDialog(context, goodsInfo);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what){
			case 1://请求兑换成功
				// Closes the password dialog if it is open; a success without a password dialog
				// skips this harmlessly.
				dismissPwdDialog();
				if (msg.obj != null && msg.obj instanceof GoodsInfo){
					onExchangeSucceed((GoodsInfo) msg.obj);
				}
				break;

			case 2://请求兑换失败
				dismissPwdDialog();
				// The defaults, this message and goodsId 0, apply to the bare failure messages.
				// Only the index -2 path supplies both a String and an id.
				String message = "兑换失败，请稍后重试";
				int goodsId = 0;
				if (msg.obj != null && msg.obj instanceof String){
					message = (String) msg.obj;
					goodsId = msg.arg1;
				}
				ToastUtil.postToast(message);
				sendExchangeFailBroadcast(goodsId);
				break;

			case 3://显示支付密码输入对话框
				// Message 3 always carries the info object, and showPwdDialog ignores null or a
				// dead activity.
				showPwdDialog(msg.obj == null ? null : (ExchangeGoodsClassInfo) msg.obj);
				break;

			case 4://加载账户安全信息失败
				ToastUtil.postToast("加载失败，请重试");
				// Lets the button leave its pending state after the failed safety query.
				exchangeButton.refreshState();
				break;

			case 5://加载账户安全信息结束
				if (loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				break;

			case 6://在支付密码对话框中显示错误提示
				// Returns the dialog to its input layout so the user can retype. The entered text
				// is not cleared here, so the field still holds six characters.
				if(pwdDialog != null && msg.obj != null) {
					setPwdDialogLoading(false);
					TextView errorTip = (TextView) pwdDialog.findViewById(R.id.game_tv_error_tip);
					errorTip.setVisibility(View.VISIBLE);
					errorTip.setText((String) msg.obj);
				}
				break;
		}
		return true;
	}

	/**
	 * 隐藏输入支付密码对话框
	 */
	private void dismissPwdDialog() {
		if (pwdDialog != null && pwdDialog.isShowing()){
			pwdDialog.dismiss();
		}
	}

	//发广播说兑换失败了
	private void sendExchangeFailBroadcast(int goodsId) {
		Intent intent = new Intent("com.zaltatro.game.action_score_exchange_fail");
		// Receivers get goodsId, which is 0 when the failure carried no server message.
		intent.putExtra("key_exchange_goods_id", goodsId);
		BroadcastHelper.sendBroadcast(intent);
	}

	private void onExchangeSucceed(GoodsInfo goodsInfo) {
		if(goodsInfo != null){//发广播兑换成功
			Intent intent = new Intent("com.zaltatro.game.action_score_exchange_succeed");
			intent.putExtra("key_good_info", goodsInfo);
			BroadcastHelper.sendBroadcast(intent);
			// The exchange count grows by one only on a successful exchange, before the award
			// dialog is shown.
			GameUtils.addExchangeCount(1);
			//显示兑换的结果
			showExchangeResult(goodsInfo);
		}
	}
}
