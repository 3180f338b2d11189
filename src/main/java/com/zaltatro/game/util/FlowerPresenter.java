/*
 * Drives the send-flowers flow by passing message codes between the base handler and the worker
 * thread. requestSendFlower starts login when there is no user; otherwise it marks busy and sends
 * 19, and the worker fetches the cost and answers 4, which opens FlowerDialog. Its submit click
 * sends 20 with the count. The worker posts the gift request and answers 5, which deducts score,
 * notifies the listener and plays a result animation. A sign-in state of 2 posts 6 to refresh the
 * open dialog's cost.
 */
package com.zaltatro.game.util;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.dialog.AnimationDialog;
import com.zaltatro.game.dialog.FlowerDialog;
import com.zaltatro.game.entity.FlowerInfo;
import com.zaltatro.game.entity.SignInfo;
import com.zaltatro.game.request.FlowerRequest;
import com.zaltatro.game.request.GiftSendRequest;
import com.zaltatro.game.statictics.GcStatisManager;

public class FlowerPresenter extends
		BackgroundWorker implements View.OnClickListener , SignInManager.SignInListener{

	public interface OnFlowerSentListener {
		void onFlowerSent(String targetId, int flowerNum);
	}

	private FlowerDialog dialog;
	private AnimationDialog animationDialog;

	private String targetName;
	private String targetId;
	/**
	 * Set on request and cleared in the worker's finally, so a second tap is refused until the
	 * cost fetch ends.
	 */
	private boolean busy;
	/**
	 * resumeAfterLogin retries only if LoginRedirect.consumeRequestCode accepts this same value.
	 */
	private long loginRequestTime;
    private String statId;
	int pageId;
	int goodsId;
	long ownTargetUserId;
	public long getOwnTargetUserId(){
		return ownTargetUserId;
	}
	public void setOwnTargetUserId(long ownTargetUserId){
		this.ownTargetUserId = ownTargetUserId;
	}
	public OnFlowerSentListener listener;

	public FlowerPresenter(Context context) {
		super(context);
		pageId = 0;
	}

	/**
	 * Also registers for sign-in callbacks; onStateChanged removes the registration once it sees
	 * state 2.
	 */
	public void bindTarget(String user, int goodsId, String targetId) {
        this.targetName = user;
		this.goodsId = goodsId;
		this.targetId = targetId;
		SignInManager.addListener(this);
	}

	@Override
	public void onWorkerMessage(Message message) {
		super.onWorkerMessage(message);
		switch (message.what) {
		case 19:
			// 获取当前花仙子鲜花数量
			try {
				FlowerRequest flowerRequest = new FlowerRequest();
				FlowerRequest.FlowerResult fResult = flowerRequest.fetchFlower();
				if (fResult != null && fResult.getEnabled()) {
					// Posted to the base handler, so the dialog is built and shown on the thread
					// that created this presenter.
					Message msg = obtainMessage();
					msg.what = 4;
					msg.arg1 = fResult.getCost();
					msg.sendToTarget();
				} else {
					ToastUtil.postToast("送花仙女外出，请稍后再试~ ");
				}
			} catch (Exception e) {
				ToastUtil.postToast("送花仙女外出，请稍后再试~ ");
			} finally {
				busy = false;
			}
			break;
		case 20:
			// 发送赠送鲜花请求
			try {
				String id = targetId + "";
				int flowerNum = message.arg1;
				GiftSendRequest sendFlowerRequest = new GiftSendRequest();
				final GiftSendRequest.GiftSendResult ssResult = sendFlowerRequest.sendGift(id, goodsId, flowerNum);
				if (ssResult != null && ssResult.getEnabled() && ssResult.getFlowerInfo() !=null) {
					Message msg = obtainMessage();
					msg.what = 5;
					msg.obj = ssResult.getFlowerInfo();
					msg.sendToTarget();
				} else {
					ToastUtil.postToast("送花仙女外出，请稍后再试~~ ");
				}
			} catch (Exception e) {
				ToastUtil.postToast("网络连接失败");
			}
			break;
		}
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 4:
			int cost = msg.arg1;
			if (dialog == null) {
				dialog = new FlowerDialog(context);
			}
			// Passes this presenter, whose onClick handles the submit button id.
			dialog.sendFlowers(targetName, cost, this);
            dialog.setStatInfo(pageId, statId);
			dialog.show();
			break;
		case 5:
			Object obj = msg.obj;
			if (obj != null) {
				FlowerInfo info = (FlowerInfo) obj;
				// Only gift type 1 updates score, listener and animation; any other type ends
				// here.
				if(info.getGiftType() != 1){
					return;
				}
				int num = info.getGiftNum();
				if (num > 0) {
					int cost_2 = info.getCostScore();
					// Deducts the cost the server reported for this gift from the local score.
					SignInManager.getInstance().subtractScore(cost_2);
				}
				if (listener != null) {
					listener.onFlowerSent(targetId, num);
				}
				showResultDialog(num);
			}
			break;
		case 6:
			if (dialog != null && dialog.isShowing()) {
				dialog.refreshCost();
			}
			break;
		}
	}

	private void showResultDialog(int num) {
		// Dismisses a still-visible earlier result, so only one animation dialog is on screen.
		if (animationDialog != null && animationDialog.isShowing()) {
			animationDialog.dismiss();
		}
		String curName = targetName == null ? "" : targetName;
		String msg = "已给" + curName + "送出" + num  + "朵花";
		// Picks the animation by count: 1 to 10 uses the single-flower drawable, 11 to 49 the
		// second, and any other value, such as 60, the third. For example, num 25 shows the second
		// drawable with the text built above.
		if (num >= 1 && num < 11) {
			animationDialog = new AnimationDialog(context,
					R.drawable.game_anim_oneflower, msg);
			animationDialog.show();

		}
		else if(num >= 11 && num < 50) {
			animationDialog = new AnimationDialog(context,
					R.drawable.game_anim_twentyflower, msg);
			animationDialog.show();

		} else {
			animationDialog = new AnimationDialog(context,
					R.drawable.game_anim_manyflower, msg);
			animationDialog.show();
		}
	}

	public void requestSendFlower() {
		// A non-positive user id sends the user to login instead; the request resumes through
		// resumeAfterLogin.
		if (Environment.getUserId() <= 0) {
			try {
				loginRequestTime = System.currentTimeMillis();
				LoginRedirect.startLoginWithStat(context, pageId, "18", loginRequestTime);
			} catch (Exception e) {
				ToastUtil.postToast("打开登录页面失败");
			}
			return;
		}
		//防止重复操作
		if(busy){
			ToastUtil.postToast("正在进行操作，请稍候…");
			return;
		}
		busy = true;
		sendToWorker(19);
	}
	public void setStatInfo(int pageId, String statId) {
		this.pageId = pageId;
        this.statId = statId;
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.game_tv_flower_submit) {
			if(dialog != null){
                GcStatisManager.sendStatisticsWithId(pageId, 120, statId == null?"0":statId);
				int flowers = dialog.getFlowerCount();
				// The count is checked against zero, then against the points needed for
				// calculateCost of that count, before the dialog closes and the worker is asked to
				// send.
				if (dialog.isShowing()) {
					if(dialog.getFlowerCount() <= 0){
						ToastUtil.postToast("送花仙女无法打赏0朵花");
					}else if(!dialog.hasEnoughPoints(dialog.calculateCost(dialog.getFlowerCount()))){
						ToastUtil.postToast("送花仙女无法打赏" + dialog.getFlowerCount() + "朵花");
					}else{
						dialog.dismiss();
						Message message = obtainWorkerMessage();
						message.what = 20;
						message.arg1 = flowers;
						message.sendToTarget();
					}
				}
			}
		}
	}
	public void resumeAfterLogin() {
		// Retries the whole request, including the busy check, only when the login answer matches
		// loginRequestTime.
		if (LoginRedirect.consumeRequestCode(loginRequestTime)) {
			requestSendFlower();
		}

	}
	@Override
	public void onSignInStateChanged(int i, SignInfo signInfo) {
	}
	public void setOnFlowerSentListener(OnFlowerSentListener listener){
		this.listener = listener;
	}
	@Override
	public void onStateChanged(int i) {
		// Posts 6 so the refresh runs on the handler's thread, then stops listening.
		if(i == 2){
			sendEmptyMessage(6);
			SignInManager.removeListener(this);
		}
	}

}
