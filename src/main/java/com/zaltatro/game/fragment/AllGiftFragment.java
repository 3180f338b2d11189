/*
 * Shows the gift list grouped by game and handles the claim (state 1) and 淘号 (state 4) buttons. A
 * click either queues its Bundle in pendingBundles and opens login, or posts it to the worker
 * handler. handleWorkerMessage calls the server and posts the result, or code 3, back to
 * handleUiMessage, which updates the adapter row and shows a GiftCodeDialog. UI code 4097 replays
 * the oldest queued click. loadItems fetches pages of 10 games and sends the installed game ids on
 * page 1.
 */
package com.zaltatro.game.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.GiftListAdapter;
import com.zaltatro.game.base.BaseExpandableListFragment;
import com.zaltatro.game.dialog.GiftCodeDialog;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.GiftInfo;
import com.zaltatro.game.request.GameInfoRequest;
import com.zaltatro.game.request.GiftApi;
import com.zaltatro.game.request.GiftClaimTask;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.ToastUtil;

import java.util.ArrayList;

/**
 * 全部礼包
 *
 */
public class AllGiftFragment extends BaseExpandableListFragment<AppInfo> {
	/**
	 * Clicks made while logged out, kept in order. Message 4097 consumes them from the front one
	 * at a time, and onResume clears them if the user is still logged out.
	 */
	private ArrayList<Bundle> pendingBundles = new ArrayList<Bundle>();

	private GiftListAdapter giftListAdapter;
	private View loadingView;

	public AllGiftFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public static AllGiftFragment newInstance() {
		return new AllGiftFragment();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initLoadingView();
	}

	private void initLoadingView() {
		// Inflated without a parent; handleUiMessage sets it as the tips layout's custom view on
		// message 4100.
		loadingView = inflater.inflate(R.layout.game_view_loading_nodata, null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.game_fragment_gift_list_all;
	}

	@Override
	protected View getCustomFooter() {
		return null;
	}

	@Override
	protected GiftListAdapter createAdapter() {
		// Kept in a field because the message handlers and loadItems update rows and group counts
		// through it.
		giftListAdapter = new GiftListAdapter(context, listView, clickListener);
		return giftListAdapter;
	}

	/**
	 * Goes to the worker handler through obtainWorkerMessage. The bundle rides along as obj and
	 * comes back in the UI result, with its giftInfo replaced.
	 */
	private void sendResultMessage(int what, Bundle bundle) {
		Message message = obtainWorkerMessage();
		message.what = what;
		message.obj = bundle;
		message.sendToTarget();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public void onClick(View v) {
			// Each button's tag must be a Bundle with "appInfo" and "giftInfo", and
			// handleUiMessage also reads "groupPosition" and "childPosition" from it. Without an
			// AppInfo the statistics use game id "0".
			Bundle bundle = (Bundle)v.getTag();

			AppInfo appInfo = bundle.getParcelable("appInfo");
			GiftInfo giftInfo = bundle.getParcelable("giftInfo");

			String gameId = appInfo != null ? appInfo.getAppId() + "" : "0";

			// 礼包状态：1 可领取，2 已领取，4 可淘号
			switch (giftInfo.getState()) {
				case 4:
					((Button)v).setText("淘号中");
					// 0 表示未登录
					if (Environment.getUserId() == 0) {
						showToast("登录马上淘号");
						// The bundle waits here until message 4097 replays it after login.
						pendingBundles.add(bundle);
						try {
							LoginRedirect.startLoginFromPage(context, 50);
						}catch(Exception e){
							showToast("打开登录页面失败");
						}
					} else {
						// Logged in: worker code 2 runs GiftApi.fetchGift.
						sendResultMessage(2, bundle);
					}
					GcStatisManager.sendStatistics(50, 0, 13, "0", gameId, "0", "0", 0);
					break;
				case 1:
					((Button)v).setText("领取中");
					if (Environment.getUserId() == 0) {
						showToast("登录领取礼包");
						pendingBundles.add(bundle);
						try {
							LoginRedirect.startLoginWithStatDefault(context, 50, "5");
						}catch(Exception e){
							showToast("打开登录页面失败");
						}
					} else {
						// Logged in: worker code 1 runs GiftClaimTask.claimGift.
						sendResultMessage(1, bundle);
					}
					GcStatisManager.sendStatistics(50, 0, 8, "0", gameId, "0", "0", 0);
					break;
				case 2:
					// Already claimed: the stored card number is copied, and no request or
					// statistic is sent.
					GameUtils.copyToClipboard(giftInfo.getCardNo());
					ToastUtil.showToastWithImage(context, "兑换码复制成功");
					break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Logged in with queued clicks reloads the list, and logged in without any does nothing.
		// Still logged out drops the queue and redraws the list.
		if (Environment.getUserId() != 0) {
			if(pendingBundles == null || pendingBundles.size() <= 0){
				return;
			}
			reload();
		}else{
			if(pendingBundles != null){
				pendingBundles.clear();
			}
			giftListAdapter.notifyDataSetChanged();
		}
	}

	private void showMessageDialog(String message){
		if(context != null){
			PopDialog messageDialog = new PopDialog(context);
			messageDialog.setButtonMode(1);
			messageDialog.setCancelable(false);
			messageDialog.setMessage(message);
			messageDialog.setPositiveHint("知道了");
			messageDialog.show();
		}
	}

	@Override
	public void handleUiMessage(Message message) {
		super.handleUiMessage(message);
		Bundle bundle;
		AppInfo appInfo;
		GiftInfo giftInfo;
		switch (message.what) {
			case 1:
				bundle = (Bundle)message.obj;
				// Needs a context for the dialog; without one only the redraw below runs.
				if(bundle != null && context != null) {
					appInfo = bundle.getParcelable("appInfo");
					giftInfo = bundle.getParcelable("giftInfo");

					int groupPosition = bundle.getInt("groupPosition");
					int childPosition = bundle.getInt("childPosition");
					giftListAdapter.updateGift(groupPosition, childPosition, appInfo, giftInfo);

					// 弹出对话框
					GiftCodeDialog codeDialog = new GiftCodeDialog( context, appInfo, false, giftInfo.getCardNo(), giftInfo.getMethod());
					codeDialog.show();
					// 发送广播 更新我的礼包
					BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_notify_mygift_refresh"));
				}
				giftListAdapter.notifyDataSetChanged();
				break;
			case 2:
				// Result of a 淘号 fetch: the same steps as case 1, but the dialog is built with
				// true and no refresh broadcast is sent.
				bundle = (Bundle)message.obj;
				if (bundle != null) {
					appInfo = bundle.getParcelable("appInfo");
					giftInfo = bundle.getParcelable("giftInfo");

					int groupPosition = bundle.getInt("groupPosition");
					int childPosition = bundle.getInt("childPosition");
					giftListAdapter.updateGift(groupPosition, childPosition, appInfo, giftInfo);

					// 弹出对话框
					GiftCodeDialog codeDialog = new GiftCodeDialog(
							context, appInfo, true,
							giftInfo.getCardNo(), giftInfo.getMethod());
					codeDialog.show();
				}
				giftListAdapter.notifyDataSetChanged();
				break;
			case 3:
				// Code 3 comes from either worker case on a failed, disabled or empty result or on
				// an exception; the redraw rebinds the list after the failed attempt.
				showMessageDialog("网络异常，请稍候重试");
				giftListAdapter.notifyDataSetChanged();
				break;
			case 4097:
				// 登录后处理等待中的领取/淘号请求
				if(pendingBundles != null && pendingBundles.size() > 0){
					// Only the oldest queued click is replayed per message. Its code is 1 for
					// state 1 and 2 for state 4, and it stays 1 for any other state.
					bundle = pendingBundles.remove(0);
					giftInfo = bundle.getParcelable("giftInfo");
					int what = 1;
					if(giftInfo.getState() == 1){
						what = 1;
					}else if(giftInfo.getState() == 4){
						what = 2;
					}
					sendResultMessage(what, bundle);
				}
				break;
			case 4100:
				// The loading view is set only on page index 0; the case then falls into default,
				// which does nothing more.
				if(getPageIndex() == 0) {
					tipsLayout.setCustomView(loadingView);
					tipsLayout.showState(3);
				}
			default:
				break;
		}
	}

	@Override
	public void handleWorkerMessage(Message message) {
		super.handleWorkerMessage(message);

		Bundle bundle;
		GiftInfo giftInfo;
		switch (message.what) {
			// Runs on the worker thread. The result reaches handleUiMessage with the same what, or
			// with 3 on failure.
			case 1:
				// If the bundle is null nothing is posted back, so the UI gets no result.
				bundle = (Bundle)message.obj;
				if (bundle != null) {
					giftInfo = bundle.getParcelable("giftInfo");
					try {
						GiftClaimTask.GiftClaimResult retValue = new GiftClaimTask().claimGift(Environment.getUserId(), giftInfo.getGiftId());
						// Success needs a non-null result that is enabled and carries a gift; any
						// other outcome posts 3.
						if (retValue != null && retValue.getEnabled() && retValue.getGift() != null){
							Message msg = obtainMessage();
							msg.what = 1;
							// Replacing giftInfo in the same bundle keeps the group and child
							// positions for the row update.
							bundle.putParcelable("giftInfo", retValue.getGift());
							msg.obj = bundle;
							msg.sendToTarget();
						}else{
							sendEmptyMessage(3);
						}
					}catch (Exception e){
						e.printStackTrace();
						sendEmptyMessage(3);
					}
				}
				break;
			case 2:
				bundle = (Bundle)message.obj;
				if (bundle != null) {
					giftInfo = bundle.getParcelable("giftInfo");
					try{
						// Same flow as case 1, but it uses GiftApi.fetchGift and posts code 2.
						GiftClaimTask.GiftClaimResult retValue = new GiftApi().fetchGift(Environment.getUserId(), giftInfo.getGiftId());
						if(retValue != null && retValue.getEnabled() && retValue.getGift() != null){
							Message msg = obtainMessage();
							msg.what = 2;
							bundle.putParcelable("giftInfo", retValue.getGift());
							msg.obj = bundle;
							msg.sendToTarget();
						}else{
							sendEmptyMessage(3);
						}
					}catch(Exception e){
						e.printStackTrace();
						sendEmptyMessage(3);
					}
				}
				break;
			default:
				break;
		}

	}

	@Override
	protected ArrayList<AppInfo> loadItems() {
		// Returns null without a context, as it also does below on a disabled result or any
		// exception.
		if(context == null){
			return null;
		}
		try{
			String games = null;
			// 第一页带上已安装游戏的ID
			if(getPageIndex() == 1){
				StringBuilder gameIdsTemp = new StringBuilder();
				ArrayList<GameDownloadingInfo> list = GameUtils.getInstalledGameList(context);
				if (list != null) {
					int size = list.size();
					// Joins each installed game's non-null ext2 with commas, so "12" and "34" give
					// "12,34". Pages after 1 send games as null.
					for (int i = 0; i < size; i++) {
						GameDownloadingInfo d = list.get(i);
						if(d.getExt2() != null){
							gameIdsTemp.append(d.getExt2());
							if (i < size - 1) {
								gameIdsTemp.append(",");
							}
						}
					}
				}
				games = gameIdsTemp.toString();
			}

			// Asks for the current page with 10 games per page for the current user id.
			GameInfoRequest.GameInfoResult retValue = new GameInfoRequest().fetchGameInfo(Environment.getUserId(), games, getPageIndex(), 10);
			if(retValue != null && retValue.getEnabled()){
				if(getPageIndex() == 1 && giftListAdapter != null){
					// Group counts are taken only from page 1, so later pages leave the adapter's
					// counts as they were.
					giftListAdapter.setGroupCounts(retValue.getCounts());
				}
				return retValue.getAppList();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {
		// Page id 50 matches the page number passed to login and to statistics in the click
		// handler.
		params.setPageId(50);
	}

}
