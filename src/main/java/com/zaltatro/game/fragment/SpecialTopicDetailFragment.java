/*
 * Shows one special topic: a banner header, a list of sub-ads, and a heart button for favoring or
 * unfavoring the topic. The AdInfo argument supplies the ad id. loadData fetches the full AdInfo
 * on the worker, replaces the field with it, and posts UI codes 4 (banner) and 3 (show the heart
 * with the current state). A heart tap posts worker code 0 with arg1 set to 1 or -1. The worker
 * submits the action, updates isFavor, broadcasts the change and replies with UI code 1 or 2. A
 * favor tapped while logged out is stored in collectPending and replayed when the login-triggered
 * reload reaches loadData.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.SpecialTopicAdapter;
import com.zaltatro.game.base.BaseTitleListFragment;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.request.ActionRequest;
import com.zaltatro.game.request.AdRequest;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.entity.AdInfo;
import com.zaltatro.game.entity.SubAdInfo;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

public class SpecialTopicDetailFragment extends
		BaseTitleListFragment<SubAdInfo> {
	/**
	 * Starts as the parcelable argument and is replaced by the server copy in loadData. The worker
	 * thread also writes isFavor on it.
	 */
	private AdInfo adInfo = null;
	private NetworkImageView bannerImage;
	private RelativeLayout titleHeartLayout;
	private ImageView titleHeartIcon;

	/**
	 * 专题详情页，在登录前点击了收藏按钮，登录成功后，触发收藏动作
	 */
	private boolean collectPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void handleArguments(Bundle args) {
		super.handleArguments(args);
		// Set to Integer.MAX_VALUE before the arguments are read. loadData here returns the whole
		// sub-ad list from a single request.
		pageSize = Integer.MAX_VALUE;
		if (args != null) {
			adInfo = (AdInfo) args.getParcelable("ad_info_extra");
		}
	}

	@Override
	protected void initContentViews() {
		// Uses a fixed title when no AdInfo argument was given. The title is not updated after
		// loadData refreshes adInfo.
		setTitle(adInfo != null ? adInfo.getTitle() : "专题详情");
	}

	@Override
	protected void onInitViews() {
		// 进页面没有收藏状态，要拉取一遍，才能显示状态
		// 所以，进页面的时候，不显示这颗桃心，等请求到了数据，再显示
		titleHeartLayout = (RelativeLayout) findChildView(R.id.game_layout_title_heart);
		titleHeartIcon = (ImageView) findChildView(R.id.game_common_title_bar_iv_right);


		titleHeartLayout.setVisibility(View.GONE);
		titleHeartLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCollect();
			}
		});
	}


	@Override
	public void onDestroy() {
		if (listView != null) {
			if (listView.getAdapter() != null) {
				// A ListView with header views wraps its adapter in HeaderViewListAdapter, so the
				// SpecialTopicAdapter is unwrapped before its nested adapters are released.
				// onListViewReady adds a header, so this branch is the usual one.
				if (listView.getAdapter() instanceof HeaderViewListAdapter) {
					((SpecialTopicAdapter) ((HeaderViewListAdapter) listView
							.getAdapter()).getWrappedAdapter())
							.releaseNestedAdapters();
				} else {

					((SpecialTopicAdapter) listView.getAdapter())
							.releaseNestedAdapters();
				}
			}
		}

		super.onDestroy();
	}

	@Override
	protected View createFooterView() {
		return null;
	}

	@Override
	protected BaseListAdapter<SubAdInfo> createAdapter() {
		SpecialTopicAdapter adapter = null;
		int pageFrom = 0;
		// zoneId comes from the "zoneId" argument with a default of 0, and pageFrom comes from the
		// AdInfo status.
		long zoneId = 0l;

		long adId = 0;

		if (adInfo != null) {
			pageFrom = adInfo.getStatus();
		}

		zoneId = getArguments().getLong("zoneId", 0l);

		if (adInfo != null) {
			adId = adInfo.getAdId();
		}

		adapter = new SpecialTopicAdapter(context, listView, pageFrom, zoneId,
				adId);
		return adapter;
	}

	@Override
	protected ArrayList<SubAdInfo> loadData() {
		if (adInfo != null) {
			try {
				AdRequest adRequest = new AdRequest();
				AdRequest.AdResponse response = adRequest.getAd(adInfo.getAdId());
				if (response != null && response.getEnabled()) {
					// From here on adInfo is the server copy. If getAd returns null, loadData
					// returns null, and later heart taps do nothing.
					adInfo = response.getAd();
					GcStatisManager.sendStatistics(
							35,
							65);
					if (adInfo != null) {
						// adInfo不为空，才加载背景图片
						sendEmptyMessage(4);

						/**
						 * 收藏动作
						 */
						if (collectPending) {
							// The pending favor is replayed on the worker here, but only once a
							// fresh server copy exists. collectAfterLogin skips it if the topic is
							// already favored.
							collectAfterLogin();
							collectPending = false;
						}
						
						/**
						 * 已获得专题信息，更新收藏状态
						 */
						sendEmptyMessage(3);

						// Returns the sub-ad list after the banner and heart updates have been
						// queued.
						return adInfo.getSubAdList();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;

	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 4:
			// The banner loads only after loadData has refreshed adInfo.
			loadBannerImage();
			break;
		case 1:
			
			// Reads the isFavor value the worker just set, not msg.arg1. For example, arg1 -1 sets
			// isFavor to 0, which shows the white heart and the "removed" toast.
			if (adInfo != null) {
				if (adInfo.getIsFavor() == 1) {
					titleHeartIcon.setImageResource(R.drawable.game_img_heart_solid);
					showToast("收藏成功");
				} else {
					titleHeartIcon.setImageResource(R.drawable.game_img_heart_white);
					showToast("已取消收藏");
				}
			}
			break;
		case 2:
			// The same failure toast covers a server rejection, a disabled or null result, and an
			// exception.
			showToast("操作失败，请稍候重试");
			break;
		case 3:
			// The heart becomes visible only now, after loadData holds a server copy with the
			// favor state.
			titleHeartLayout.setVisibility(View.VISIBLE);
			titleHeartIcon
					.setImageResource(adInfo.getIsFavor() == 1 ? R.drawable.game_img_heart_solid : 
						R.drawable.game_img_heart_white);
			break;
		default:
			break;
		}

	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);
		actions.add("com.zaltatro.game.action_install_state_changed");
		actions.add("com.zaltatro.game.action_app_install");
		actions.add("com.zaltatro.game.action_app_remove");
		actions.add("com.zaltatro.game.action_download_state_changed");
		actions.add("com.zaltatro.android.user_login_success");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);

		String action = intent.getAction();
		if ("com.zaltatro.game.action_app_install".equals(action)
				|| "com.zaltatro.game.action_app_remove".equals(action)
				|| "com.zaltatro.game.action_install_state_changed".equals(action)
				|| "com.zaltatro.game.action_download_state_changed"
						.equals(action)) {
			// Install and download broadcasts only redraw the rows.
			adapter.notifyDataSetChanged();
		} else {

			// Reloading fetches adInfo again with the logged-in favor state, and lets loadData
			// replay a pending favor.
			if (action.equals("com.zaltatro.android.user_login_success")) {
				/**
				 * 用户登录成功，更新关注的数据
				 */
				reload();
			}
		}
	}

	@Override
	protected void onListViewReady(ListView listView) {
		super.onListViewReady(listView);
		// 初始化Header布局并填充
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The banner header is inflated without a parent. bannerImage is kept so that
		// loadBannerImage can fill it later.
		View headView = inflater.inflate(R.layout.game_view_banner_headerview,
				null);

		// 初始化控件
		bannerImage = (NetworkImageView) headView
				.findViewById(R.id.game_banner_image);

		if (listView != null) {
			this.listView.addHeaderView(headView);
		}
	}

	private void loadBannerImage() {
		/**
		 * 专题信息请求到后才加载横幅图片
		 */
		if (bannerImage != null && adInfo != null && !TextUtils.isEmpty(adInfo.getImageUrl())) {
			// The default image shows while the URL loads through the shared image loader.
			String imageUrl = adInfo.getImageUrl();
			bannerImage
					.setDefaultImageResId(R.drawable.game_default_image);
			bannerImage.setImageUrl(imageUrl, KGCommonApplication.getImageLoader());
		}

	}

	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
		// The zone id becomes the string tag, and the stat uses the AdInfo status, or 0 when
		// adInfo is null.
		long zoneId = getArguments() != null ? getArguments().getLong(
				"zoneId", 0l) : 0l;
		String tag = zoneId + "";
		GcStatisManager.sendPVStatistics(35,
				adInfo != null ? adInfo.getStatus() : 0, tag);
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);

		// 处理子线程过来的消息
		switch (msg.what) {
		// msg.arg1 is 1 to favor or -1 to unfavor. It is passed to submitAction together with the
		// user id, the constant 1 and the ad id.
		case 0:
			// 处理收藏
			if (adInfo != null) {
				try {
					ActionRequest actionRequest = new ActionRequest();
					ActionRequest.ActionResult result = actionRequest.submitAction(
							Environment.getUserId(),
							1, adInfo.getAdId(),
							msg.arg1);
					if (result != null && result.getEnabled()) {
						if (result.isSuccess()) {
							// 修改内存数据的状态
							if (msg.arg1 == 1) {
								adInfo.setIsFavor(1);
							} else {
								adInfo.setIsFavor(0);
							}

							/**
							 * 广播关注状态的变化
							 */
							broadcastFocusChange(adInfo);

							// 通知主线程关注或取消关注成功
							Message modifyFocusStateMessage = obtainMessage();
							modifyFocusStateMessage.what = 1;
							modifyFocusStateMessage.arg1 = msg.arg1;
							modifyFocusStateMessage.sendToTarget();
						} else {
							// 通知主线程关注或取消关注失败
							Message focuseFailMessage = obtainMessage();
							focuseFailMessage.what = 2;
							focuseFailMessage.arg1 = msg.arg1;
							focuseFailMessage.sendToTarget();
						}
					} else {
						// A null or disabled result sends code 2 without an arg1.
						sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();

					sendEmptyMessage(2);
				}
			}
			break;
		default:
			break;
		}
	}

	private void toggleCollect() {
		if (adInfo != null) {
			if (!Environment.isLogin()) {
				/**
				 * 未登录时，点收藏，做个标记，登录成功后，回来继续这个动作
				 */
				showToast("登录后，即可完成收藏");
				// Set before login starts, and consumed by loadData after the login broadcast
				// triggers a reload.
				collectPending = true;
				LoginRedirect.startLoginWithStatDefault(getActivity(), 35, "3");
				return;
			}
			
			Message message = obtainWorkerMessage();
			message.what = 0;
			int actionCode = 0;
			// An already favored topic sends arg1 -1 with stat action 41, and any other sends arg1
			// 1 with 40. The stat is sent when the message is queued, before the server answers.
			if (adInfo.getIsFavor() == 1) {
				message.arg1 = -1;
				actionCode = 41;
			} else {
				message.arg1 = 1;
				actionCode = 40;
			}

			message.sendToTarget();

			/**
			 * 收藏或取消收藏
			 */
			GcStatisManager.sendStatistics(35,
					0, actionCode, adInfo.getAdId() + "", "0", "0", "0", 0);

		}
	}

	private void collectAfterLogin() {
		/**
		 * 仅当未收藏时才加入收藏，避免重复收藏
		 */
		if (adInfo != null && adInfo.getIsFavor() != 1) {
			Message message = obtainWorkerMessage();
			message.what = 0;
			if (adInfo.getIsFavor() != 1) {
				message.arg1 = 1;
			}

			message.sendToTarget();

			// Runs on the worker thread inside loadData, not from a tap.
			GcStatisManager.sendStatistics(35,
					0, 1, adInfo.getAdId() + "",
					"0", "0", "0", 0);

		}
	}

	private void broadcastFocusChange(AdInfo adInfo) {
		Intent intent = new Intent("com.zaltatro.game.action_care_special");
		intent.putExtra("className", this.getClass().getSimpleName());
		intent.putExtra("adId", adInfo.getAdId());
		// "isFocus" carries the isFavor value just set by the worker, 1 or 0.
		intent.putExtra("isFocus", adInfo.getIsFavor());

		BroadcastHelper.sendBroadcast(intent);
	}
}
