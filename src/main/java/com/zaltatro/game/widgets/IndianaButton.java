/*
 * A button that runs the points exchange or prize claim for one goods item. A click first checks
 * login and sends logged-out users to the login screen. Otherwise tryExchange checks the item,
 * sign-in status, score and item status, then either confirms and calls startJoin (status 1) or
 * calls startReceive (status 5). Each request runs its query on a worker thread and posts the
 * result to a Handler bound to this view. handleMessage routes that result by `what` to a result
 * handler, which updates the item status, relabels the button and shows dialogs or toasts. The
 * `exchanging` flag is shared between the worker threads and tryExchange.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.IndianaGoodsClassInfo;
import com.zaltatro.game.exchange.GoodsAwardDialogs;
import com.zaltatro.game.request.ActivityInfoQuery;
import com.zaltatro.game.request.GoodsListQuery;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.ToastUtil;

/**
 * 领取界面按钮
 */
public class IndianaButton extends Button implements Handler.Callback {
	
	/**
	 * Item shown by this button; its status code chooses both the label in updateButtonState and
	 * the action in tryExchange.
	 */
	private IndianaGoodsClassInfo goodsInfo;
	
	/**
	 * Built with no explicit Looper, so worker results reach handleMessage on the looper of the
	 * thread that constructed the view.
	 */
	private Handler handler = new Handler(this);
	/**位置**/
	private int positionId;
	
	/**是否在兑换**/
	private boolean exchanging = false;
	
	
	public IndianaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(SkinDrawables.getSecondaryTextColors());
		setBackgroundDrawable(SkinDrawables.getPrimaryButtonDrawable());
		
		// Logged-out clicks show a toast and open login, passing positionId and the source tag
		// "17"; only logged-in clicks reach tryExchange.
		this.setOnClickListener(new OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}
			
			@Override
			public void onClick(View v) {
				if(!Environment.isLogin()){
					 ToastUtil.postToast("登录后立即兑换");
					 LoginRedirect.startLoginWithStatDefault(getContext(),positionId, "17");
					 return;
				}
				
				tryExchange();
				
			}
		});
	}
	
	/**
	 * Checks run in order: no item, request in progress, sign-in status, score, then item status.
	 * For example, with score 80 and a need of 100 the user only gets the insufficient-points
	 * toast. With enough points, a status other than 1 or 5 does nothing.
	 */
	public void tryExchange(){
		if(goodsInfo == null){
			return;
		}
		
		if (exchanging) {
			if(goodsInfo.getStatus() == 1){
				 ToastUtil.postToast("有兑换任务进行中，请稍候...");
			}else if(goodsInfo.getStatus() == 5){
				 ToastUtil.postToast("有领取任务进行中，请稍候...");
			}
		}else if(SignInManager.getInstance().getStatus() != 2){
			ToastUtil.postToast("请获取积分信息后再进行兑换");
			
		} else if (SignInManager.getInstance().getScore() < goodsInfo.getNeedScore()) {
			ToastUtil.postToast("您的积分不足，继续做任务赚积分吧");
		} else if(goodsInfo.getStatus() == 1){
			GcStatisManager.sendStatisticsWithId(124, 111, "" + goodsInfo.getActId());
			showExchangeConfirm();
		}else if(goodsInfo.getStatus() == 5){
			startReceive();
		}
	
	}
	
	/**
	 * 确认兑换提示
	 */
	private void showExchangeConfirm(){
		// Skips the dialog when the hosting activity is no longer alive.
		if(goodsInfo == null || !GameUtils.isActivityAlive(getContext())){
			return ;
		}
		String msg = "确认用" + goodsInfo.getNeedScore() + "积分兑换" + goodsInfo.getName() +"的兑奖码?" ;
		PopDialog dialog = new PopDialog(getContext());
		dialog.setMessage(msg);
		dialog.setTitleVisible(false);
		dialog.setButtonMode(2);
		dialog.setPositiveHint("确定");
		dialog.setNegativeHint("关闭");
		dialog.setDialogListener(new DialogListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onPositiveClick() {
				// The temporary label stays until handleJoinResult calls updateButtonState.
				setText("兑换中");
				startJoin();
			}
			
			@Override
			public void onOptionClick(DialogOption option) {
			}
			
			@Override
			public void onNegativeClick() {
			}
		});
		dialog.show();
		
	}
	
	
	/**
	 * A null argument is ignored, so the previous item stays bound.
	 */
	public void setGoodsClassInfo(IndianaGoodsClassInfo info){
		if(info != null){
			this.goodsInfo = info;
		}
	}
	
	private long getActId(){
		return this.goodsInfo != null ? goodsInfo.getActId() : 0;
	}
	
	public IndianaGoodsClassInfo getGoodsClassInfo(){
		return goodsInfo;
	}
	
	public void setPositionId(int positionId){
		this.positionId = positionId;
	}


	/**
	 * Disables first, so the button is enabled only in the branches that re-enable it: status 1
	 * with enough points or no login, status 5, and unknown codes. Example: logged in, status 1,
	 * score 50, need 100 gives a disabled "积分不足". Logged out, status 1 gives an enabled "兑换", so a
	 * click leads to login.
	 */
	public void updateButtonState() {

		if (goodsInfo == null) {
			return;
		}
		
		setEnabled(false);

		switch (goodsInfo.getStatus()) {
			case 1:
				if (Environment.isLogin()) {
					if (SignInManager.getInstance().getScore() < goodsInfo.getNeedScore()) {
						setEnabled(false);
						setText("积分不足");
						return;
					}
				}
				setText("兑换");
				setEnabled(true);
				break;
			case 3:
				setText("名额已满");
				break;
			case 4:
				setText("已结束");
				break;
			case 2:
				setText("积分不足");
				break;
			case 5:
				setText("领取");
				setEnabled(true);
				break;	
			case 6:
				setText("已领取");
				break;
					
			default:
				setText("兑换");
				setEnabled(true);
				break;
		}
	}
	
	/**
	 * 活动加入
	 */
	public void startJoin(){
		if(goodsInfo != null){
			new Thread(new Runnable() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}
				
				@Override
				public void run() {
					ActivityInfoQuery request = new ActivityInfoQuery();
					try {
						// Set on the worker thread, so tryExchange sees the request as in progress
						// only while the query runs.
						exchanging = true;
						Message msg = handler.obtainMessage();
						msg.what = 1;
						// The query blocks this worker thread; its result, possibly null, travels
						// in msg.obj.
						msg.obj = request.queryActivityInfo(goodsInfo.getActId());
						exchanging = false;
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						exchanging = false;
						// On an exception the message carries no obj, and handleJoinResult treats
						// that as a failure.
						handler.obtainMessage(1).sendToTarget();
					}
				}
			},"IndianaButton_join").start();	
		}
	}
	
	
	/**
	 * 实物领取
	 */
	private void startReceive(){
		if(goodsInfo != null){
			setText("领取中");
			new Thread(new Runnable() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}
				
				@Override
				public void run() {
					GoodsListQuery request = new GoodsListQuery();
					try {
						exchanging = true;
						Message msg = handler.obtainMessage();
						msg.what = 2;
						// Same pattern as startJoin, but with `what` 2 so handleMessage routes the
						// result to handleReceiveResult.
						msg.obj = request.queryGoodsList(goodsInfo.getActId());
						exchanging = false;
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						exchanging = false;
						handler.obtainMessage(2).sendToTarget();
					}
				}
			},"IndianaButton_receive").start();	
		}
	}


	/**
	 * `what` 1 is a join result and `what` 2 a receive result. A missing obj is passed on as null.
	 * Returning true marks the message as handled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				ActivityInfoQuery.ActivityInfoResult result = msg.obj != null ? (ActivityInfoQuery.ActivityInfoResult)msg.obj : null;
				handleJoinResult(result);
				break;
			case 2:
				GoodsListQuery.GoodsListResult result2 = msg.obj != null ? (GoodsListQuery.GoodsListResult)msg.obj : null;
				handleReceiveResult(result2);
				
				break;
	
			default:
				break;
		}		
		return true;
	}


	/**
	 * A null result restores the label and shows a toast. An enabled result applies any non-zero
	 * status, relabels the button, then shows a list dialog for several goods, a single-goods
	 * dialog for one, or the subtitle as a toast when the list is empty.
	 */
	private void handleReceiveResult(GoodsListQuery.GoodsListResult result) {
		if(result == null){
			updateButtonState();
			 ToastUtil.postToast("领取失败，请稍后重试");
			return ;
		}
		
		if(result.getEnabled()){
			
			//修改状态
			if(result.getStatus() != 0){
				goodsInfo.setStatus(result.getStatus());
			}
			
			//刷新界面
			updateButtonState();
			
			//显示列表
			if(GameUtils.isNotEmpty(result.getGoodsList())){
				if(result.getGoodsList().size() > 1){
					GoodsAwardDialogs.showGoodsListDialog(getContext(), result.getGoodsList());
				}else{
					GoodsAwardDialogs.showGoodsDialog(getContext(), result.getGoodsList().get(0));
				}
				
			}else{
				 ToastUtil.postToast(result.getSubtitle());
			}
			
		}else{
			 ToastUtil.postToast("领取失败，请稍后重试");
		}
	}
	
	
	/**
	 * Success needs both an enabled flag and a non-empty message. Otherwise only a failure toast
	 * is shown.
	 */
	private void handleJoinResult(ActivityInfoQuery.ActivityInfoResult result){
		if(result == null){
			updateButtonState();
			 ToastUtil.postToast("兑换失败，请稍后重试");
			return ;
		}
		
		if(result.getEnabled() && !TextUtils.isEmpty(result.getMessage())){
			
			//修改状态
			if(result.getStatus() != 0){
				goodsInfo.setStatus(result.getStatus());
			}
			
			//刷新界面
			updateButtonState();
			
			//显示文字
			showMessageDialog(result.getMessage());
			
			//活动加入成功
			if(result.getStatus() == 1||result.getStatus() == 3){
				
				//刷新积分
				SignInManager.getInstance().setScore(result.getCreditNum());
				
				//发送活动加入成功广播
				Intent intent = new Intent("com.zaltatro.game.action_indiana_join_success");
				intent.putExtra("key_join_num", result.getJoinNum());
				intent.putExtra("key_act_id", goodsInfo.getActId());
				BroadcastHelper.sendBroadcast(intent);
			}
			
		}else{
			 ToastUtil.postToast("兑换失败，请稍后重试");
		}
	}
	
	/**
	 * A one-button notice dialog whose listener takes no action on any click.
	 */
	private void showMessageDialog(String msg){
		PopDialog dialog = new PopDialog(getContext());
		dialog.setMessage(msg);
		dialog.setTitleVisible(false);
		dialog.setButtonMode(1);
		dialog.setPositiveHint("知道了");
		dialog.setDialogListener(new DialogListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onPositiveClick() {
			}
			
			@Override
			public void onOptionClick(DialogOption option) {
			}
			
			@Override
			public void onNegativeClick() {
			}
		});
		dialog.show();
	}

}
