/*
 * Shows a paged list of circle posts for one zone type, with like, comment, profile, game-detail
 * and favorite actions on each row. When the zone type is 1 it also shows a banner header and
 * records list-load timing through ApmReporter. Each page load fetches five items; on the first
 * page, any banners are posted to the UI handler as message 4. A favorite goes from careGame to
 * worker message 18, which calls ActionRequest and replies with UI message 0 on success or 1 on
 * failure. If the user is not logged in, careGame starts a login, and the login-success broadcast
 * replays the stored bundle. Other broadcasts patch row data in place and redraw the list.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CircleListAdapter2;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.dialog.FavoriteSuccessDialog;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.BannerInfo;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.CircleListInfo;
import com.zaltatro.game.entity.CircleListInfo.CircleListCommonInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.ActionRequest;
import com.zaltatro.game.request.ActionRequest.ActionResult;
import com.zaltatro.game.request.CircleListRequest;
import com.zaltatro.game.request.CircleListRequest.CircleListResult;
import com.zaltatro.game.request.ClaimApi;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.AutoBannerWithIndicate;
import com.zaltatro.game.widgets.CareMagicButton;
import com.zaltatro.game.widgets.StatusMagicButton;

import java.util.ArrayList;
import java.util.Iterator;

public class CircleCommonListFragment extends BaseListFragment<CircleListInfo> implements android.view.View.OnClickListener{

	/**
	 * Set by newInstance and read back from the arguments in onCreate. The value 1 turns on the
	 * banner header and APM recording, and only a positive value lets a favorite be retried after
	 * login.
	 */
	private int zoneType;
	
	/**
	 * Loaded in initViews and played on the like view when a post is liked.
	 */
	private Animation zanAnimation;
	
	//未登录时发起登录的时间,登录成功后据此重试收藏
	private long pendingTime;
	
	/**
	 * The last bundle passed to careGame, replayed by retryPendingAction after login; each call
	 * overwrites it, so only the latest favorite is retried.
	 */
	private Bundle pendingBundle;
	
	/**
	 * careGame appends a bundle here each time it is called while the user is logged out.
	 */
	private ArrayList<Bundle> pendingBundles = new ArrayList<Bundle>();
	/**
	 * Inflated in initViews and shown through tipsLayout on message 4100 while nothing is loaded
	 * yet.
	 */
	private View loadingView;
	
	/**
	 * Created only for zone type 1 and null otherwise, so every use checks for null first.
	 */
	private AutoBannerWithIndicate banner;
	
	/**
	 * Set once the banner display statistic has been sent; message 6 checks it so the delayed
	 * report goes out at most once.
	 */
	private boolean bannerShown = false;
	
	//为true时banner显示后延迟一秒进行上报
	private boolean bannerDelayed = false;
	
	public CircleCommonListFragment() {
		// 引用Hack类,供热修复使用
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	/**
	 * Returns the zoneType this list was created with.
	 */
	public int getZoneType() {
		return zoneType;
	}
	
	/**
	 * 构造实例
	 * @param zoneType 请求列表类型
	 */
	public static CircleCommonListFragment newInstance(int zoneType) {
		CircleCommonListFragment fragment = new CircleCommonListFragment();
		// Stored both in the field and in the arguments, so a recreated fragment gets the value
		// back in onCreate, which reads "zoneType" with the field as default.
		fragment.zoneType = zoneType;
		Bundle args = new Bundle();
		args.putInt("zoneType", zoneType);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			zoneType = args.getInt("zoneType", zoneType);
		}
		// Page size passed to fetchCircleList in loadData.
		pageSize = 5;
		if (zoneType == 1) {
			// The record started here is ended in loadData each time the request returns, whether
			// or not it was enabled.
			ApmReporter.getInstance().startRecord(ApmDataEnum.GAME_CIRCLE_LIST, -2);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		onViewsReady();
	}
	
	@Override
	protected void collectActions(ArrayList<String> actionFilter) {
		// Registers the actions that onReceiveBroadcast below handles.
		super.collectActions(actionFilter);
		actionFilter.add("com.zaltatro.android.user_login_success");
		actionFilter.add("com.zaltatro.game.action_install_state_changed");
		actionFilter.add("com.zaltatro.game.action_app_install");
		actionFilter.add("com.zaltatro.game.action_app_remove");
		actionFilter.add("com.zaltatro.game.action_download_state_changed");
		actionFilter.add("com.zaltatro.game.action_care_game");
		actionFilter.add("com.zaltatro.game.action_circle_zan_or_comment_changed");
		actionFilter.add("com.zaltatro.game.action_circle_comment_succeed");
	}
	
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		String action = intent.getAction();
		if (action.equals("com.zaltatro.android.user_login_success")) {
			// 重试收藏动作
			retryPendingAction();
		} else if ("com.zaltatro.game.action_app_install".equals(action)||
				"com.zaltatro.game.action_app_remove".equals(action)||
				"com.zaltatro.game.action_install_state_changed".equals(action)) {
			refreshList();
		} else if ("com.zaltatro.game.action_download_state_changed".equals(action)) {		
			// A missing extra gives STATE_NONE; the list is redrawn only for -1, finished, failed
			// or paused, so other states cause no redraw.
			int state = intent.getIntExtra("fileState", DownloadState.STATE_NONE);
			if (state == -1
				|| state == DownloadState.FINISHED
				|| state == DownloadState.FAILED
				|| state == DownloadState.PAUSED) {
				refreshList();
			}
		}else if("com.zaltatro.game.action_care_game".equals(action)){
			refreshList();
		}else if(TextUtils.equals(action, "com.zaltatro.game.action_circle_zan_or_comment_changed")){
			// A missing extra gives 0, so findCircleInfo then matches only a post whose circle id
			// is 0.
			long zoneId = intent.getLongExtra("zoneId", 0);
			CircleListInfo info = findCircleInfo(zoneId);
			if(info != null && info.getCircleInfo() != null){
				int zan = intent.getIntExtra("Zan", 0);
				// A count is applied only when its extra is above 0, so a missing extra keeps the
				// current value. The like flag is always re-read from ZanOperator for the current
				// user.
				if(zan > 0){
					info.getCircleInfo().setZanNum(zan);;
				}
				int comment = intent.getIntExtra("Comment", 0);
				if(comment > 0){
					info.getCircleInfo().setCommentNum(comment);
				}
				info.getCircleInfo().setIsZan(ZanOperator.getInstance().isZanned(Environment.getUserId(), info.getCircleInfo().getCircleId()));
				refreshList();
			}
		}else if(TextUtils.equals(action, "com.zaltatro.game.action_circle_comment_succeed")){
			long zoneId = intent.getLongExtra("zoneId", 0);
			CircleListInfo info = findCircleInfo(zoneId);
			if(info != null && info.getCircleInfo() != null){
				// Adds one to the comment count locally instead of reloading the page.
				info.getCircleInfo().setCommentNum(info.getCircleInfo().getCommentNum() + 1);
				refreshList();
			}
		}
	}
	
	/**
	 * Only redraws rows from the adapter's current items; nothing is fetched.
	 */
	private void refreshList(){
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	
	private void retryPendingAction() {
		// Retries only when LoginRedirect.consumeRequestCode returns true for the pendingTime
		// stored by careGame, and only for a positive zone type.
		if (LoginRedirect.consumeRequestCode(pendingTime)) {
			if (zoneType > 0) {
				careGame(pendingBundle);
			}

		}
	}
	
	private void initViews(View view) {
		zanAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.game_zan_anim);
		// Uses the inflater kept by the base class.
		loadingView = inflater.inflate(R.layout.game_view_loading_nodata, null);
	}
	
	private void onViewsReady() {
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.game_fragment_zone_list;
	}
	
	@Override
	protected View createFooterView() {
		// No footer is added to the list.
		return null;
	}
	
	@Override
	protected void onListViewReady(ListView listView) {
		super.onListViewReady(listView);
		// For zone 1 the banner header is added hidden (GONE) and made visible only by message 4.
		// Position id 94 is the same id later sent with the banner display statistic.
		if (zoneType == 1) {
			View header = LayoutInflater.from(getActivity()).inflate(R.layout.game_view_banner_circle, null);
			banner = (AutoBannerWithIndicate) header.findViewById(R.id.game_banner_layout);
			banner.getLayoutBanner().setRatio(3.4f, 1, 20.0f);
			banner.setPositionId(94);
			banner.setIndicatePadding(getActivity().getResources().getDimensionPixelOffset(R.dimen.game_dimen_1dp));
			banner.setVisibility(View.GONE);
			listView.addHeaderView(header);
		}
	}
	
	@Override
	protected BaseListAdapter<CircleListInfo> createAdapter() {
		// This fragment is passed as the third argument; onClick below handles the view ids used
		// by the list rows.
		return new CircleListAdapter2(getActivity(), listView, this);
	}
	
	@Override
	protected ArrayList<CircleListInfo> loadData() {
		// Banners are posted only when last is null, which the code treats as loading the first
		// page.
		CircleListInfo last = adapter.getItem(adapter.getCount() - 1);
		try {
			CircleListRequest request = new CircleListRequest();
			// Sends the page size (5) together with the current loading count and the zone type.
			CircleListResult result = request.fetchCircleList(pageSize,
					getLoadingCount(), 1, zoneType);
			if (result != null && result.getEnabled()) {
				if (last == null) {
					ArrayList<BannerInfo> banners = result.getBanners();
					if (banners != null && banners.size() > 0) {
						Message msg = obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("banners", banners);
						msg.setData(bundle);
						// Handled by case 4 of handleUiMessage on the UI thread, because this
						// method runs off it and must not touch the banner view directly.
						msg.what = 4;
						sendMessage(msg);
					}
				}
				if (zoneType == 1) {
					ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_CIRCLE_LIST, true);
					ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_CIRCLE_LIST, -2);
				}
				// When the result is missing or disabled, or the request throws, the method
				// returns null.
				return result.getCircles();
			} else {
				if (zoneType == 1) {
					ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_CIRCLE_LIST, false);
					ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_CIRCLE_LIST, -2);
				}
			}
		} catch (Exception e) {
			// The exception is only logged, so on this path the APM record for zone 1 is not
			// ended.
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.game_btn_status_magic) {
			AppInfo appInfo = (AppInfo) v.getTag();
			
			// 交由后台线程触发收藏动作
			Bundle bundle = new Bundle();
			// The row position goes into the bundle so that UI message 0 can update that row's
			// AppInfo.
			bundle.putInt("zonePosition", ((StatusMagicButton)v).getZonePosition());
			bundle.putParcelable("appInfo", appInfo);
			careGame(bundle);
		}  else if (v.getId() == R.id.game_cmbt_circle_list_game_download) {
			AppInfo appInfo = (AppInfo) v.getTag();
			
			// 交由后台线程触发收藏动作
			Bundle bundle = new Bundle();
			int zonePostion = ((CareMagicButton)v).getZonePosition();
			long zoneId = ((CareMagicButton)v).getCircleId();
			// A negative position is stored as -1, and case 0 of handleUiMessage skips the row
			// update for it.
			bundle.putInt("zonePosition", zonePostion < 0 ? -1 : zonePostion);
			// Stored under the lowercase key "zoneid", which this class never reads back.
			bundle.putLong("zoneid", zoneId);
			bundle.putParcelable("appInfo", appInfo);
			careGame(bundle);
			GcStatisManager.sendStatistics(61, 0, 40, 
					""+appInfo.getAppId(), ""+zoneId, "0", "0", 0);
			
		} else if (v.getId() == R.id.game_ll_zan_num) {
			CircleInfo circleInfo = (CircleInfo) v.getTag();
			if(circleInfo != null){
				GcStatisManager.sendStatistics(61, zoneType, 42, ""+circleInfo.getCircleId());
				// An already-liked post only shows a toast. Otherwise the like is applied locally
				// (flag set to 1, count plus 1) and saved in ZanOperator. Worker message 17 then
				// claims the reward, and a task-done broadcast with taskType 4 is sent.
				if (circleInfo.isZan() == 1) {
					showToast("谢谢，赞一个就够啦");
				} else {
					refreshList();
					v.startAnimation(zanAnimation);
					circleInfo.setIsZan(1);
					circleInfo.setZanNum(circleInfo.getZanNum() + 1);
					ZanOperator.getInstance().zan(Environment.getUserId(), circleInfo.getCircleId());
					Message message = obtainWorkerMessage();
					message.what = 17;
					message.obj = circleInfo;
					message.sendToTarget();
					Intent intent = new Intent("com.zaltatro.game.action_task_done");
					intent.putExtra("taskType", 4);
					BroadcastHelper.sendBroadcast(intent);
				}
			}

		} else if (v.getId() == R.id.game_layout_cirle) {
			CircleInfo circleInfo = (CircleInfo) v.getTag();
			if(circleInfo != null){
				Navigator.openCircleDetail(getActivity(), circleInfo.getShowType(), circleInfo.getCircleId(), 61);
				GcStatisManager.sendStatistics(61, zoneType, 9, ""+circleInfo.getCircleId());
			}
		} else if (v.getId() == R.id.game_layout_circle_game) {
			if (v.getTag() != null) {
				AppInfo appInfo = (AppInfo) v.getTag();
				// toClassCode turns the zone type into the statistics class code, which is also
				// passed as the source in the game-detail arguments.
				GcStatisManager.sendStatistics(CircleListRequest.toClassCode(zoneType), 103, ""+appInfo.getAppId());
				FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(appInfo, CircleListRequest.toClassCode(zoneType), 0, 0L));
			}
		} else if (v.getId() == R.id.game_layout_title_comment || v.getId() == R.id.game_ll_comment_num) {
			CircleInfo circleInfo = (CircleInfo) v.getTag();
			if(circleInfo != null){
				CircleCommentFragment.start(circleInfo.getCircleId(), circleInfo.getClassId());
				GcStatisManager.sendStatistics(61, zoneType, 68, ""+circleInfo.getCircleId());
			}
		} else if(v.getId() == R.id.game_iv_head || v.getId() == R.id.game_tv_user_name){
			CircleListCommonInfo commonInfo = (CircleListCommonInfo) v.getTag();
			if(commonInfo != null){
				GcStatisManager.sendStatisticsWithId(61, zoneType, 110, ""+commonInfo.getUserId());
				openUserProfile(commonInfo);
			}
		}
	}
	
	
	private void openUserProfile(CircleListCommonInfo commonInfo){
		if(commonInfo != null){
			// The poster's user id string is compared with the current user id. Your own post
			// opens the user center. Any other post opens the friend list, where parseInt needs a
			// numeric id that fits in an int or it throws.
			if(commonInfo.getUserId().equals(""+Environment.getUserId())){
				CommonHelper.openUserCenter(4, true, true, false);
			}else{
				Navigator.openFriendInfoList(Integer.parseInt(commonInfo.getUserId()), commonInfo.getUserName(), 61);
			}
		}
	}
	
	
	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// Reply to a successful worker message 18: arg1 is 1 for favorite and -1 for unfavorite,
		// and arg2 is the server result. For example, arg1 1 on a row with focusNum 10 gives
		// isFocus 1 and focusNum 11. A toast is shown only for arg1 1 with result 1, or arg1 -1
		// with result 0.
		case 0:
			//收藏
				Bundle bundle = (Bundle) msg.obj;
				int zonePosition = bundle.getInt("zonePosition");
				if(adapter != null && zonePosition >= 0 && zonePosition < adapter.getCount()){
					if(adapter.getItem(zonePosition) != null && adapter.getItem(zonePosition).getAppInfo() != null){
						adapter.getItem(zonePosition).getAppInfo().setIsFocus(msg.arg1 == 1 ? 1 : 0);
						adapter.getItem(zonePosition).getAppInfo().setFocusNum(adapter.getItem(zonePosition).getAppInfo().getFocusNum() + (msg.arg1 == 1 ? 1 : -1));
						refreshList();
					}
				}
				int star = msg.arg2;
				if(msg.arg1 == 1 && star == 1){
					showToast("收藏成功");
					showCareDialog();
				}else if(msg.arg1 == -1 && star == 0){
					showToast("取消收藏成功");
				}
			// Sent in every success case; this fragment also receives it and redraws.
			BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_care_game"));
			break;
		case 1:
			// arg1 still carries the requested direction, so the toast can name the failed action.
			if(msg.arg1 == 1){
				showToast("收藏失败");
			}else{
				showToast("取消收藏失败");
			}
			break;
		case 4:
			// Banners posted by loadData. If banner is null (zone type not 1) they are ignored.
			// With bannerDelayed set, the display report is scheduled one second later as message
			// 6.
			Bundle data = msg.getData();
			ArrayList<BannerInfo> banners = data.getParcelableArrayList("banners");
			if (banners != null && banners.size() > 0 && banner != null) {
				banner.setVisibility(View.VISIBLE);
				banner.setBanners(banners);
				if(bannerDelayed){
					sendEmptyMessageDelayed(6, 1000);
				}
			}
			break;
		case 4100:
			// The loading view is shown only while no items have been loaded.
			if(getLoadingCount() == 0){
				tipsLayout.setCustomView(loadingView);
				tipsLayout.showState(3);
			}
			break;
			
		case 6:
			// Reports only if no display has been recorded yet.
			if(!bannerShown){
				reportBannerShown();
			}
			break;
			
		default:
			break;
		}
	}
	
	
	private void showCareDialog(){
		// The dialog appears only when GameConfig's notice setting is on.
		if(GameConfig.getInstance().isNotice()){
			new FavoriteSuccessDialog(getActivity()).show();
		}
	}
	
	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case 18:
			// Sends the favorite to the server, with arg1 (1 or -1 from careGame) as the
			// direction. The reply keeps arg1 and the bundle, and sets arg2 to the server result,
			// or 0 when there is no result.
			Bundle bundle = (Bundle) msg.obj;
			AppInfo appInfo = (AppInfo) bundle.getParcelable("appInfo");
			// With no appInfo in the bundle, no reply is sent to the UI thread.
			if(appInfo != null){
				try {
					ActionRequest request = new ActionRequest();
					ActionResult result = request.submitAction(Environment.getUserId(),
							2, appInfo.getAppId(), msg.arg1);
					Message message = obtainMessage();
					if (result != null && result.getEnabled() && result.isSuccess()) {
						message.what = 0;
					} else {
						message.what = 1;
					}
					message.arg1 = msg.arg1;
					message.arg2 = result != null ? result.getResult() : 0;
					message.obj = bundle;
					message.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					sendEmptyMessage(2);
				}
			}
			break;
			
		case 17://点赞
			CircleInfo circleInfo = (CircleInfo) msg.obj;
			if(circleInfo != null){
				try {
					// The like has already been applied locally, so a failed reward claim is only
					// logged.
					new ClaimApi().requestReward(Environment.getUserId(), circleInfo.getCircleId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			break;
		default:
			
			break;
		}
	}
	
	
	//只处理收藏操作,未登录时先跳转登录
	private void careGame(Bundle bundle) {
		if (bundle != null) {
			// The bundle is saved before the login check so that retryPendingAction can replay it.
			// The bundle must hold a non-null appInfo, because its focus flag is read directly.
			pendingBundle = bundle;
			AppInfo appInfo = (AppInfo) bundle.getParcelable("appInfo");
			if (!Environment.isLogin()) {
				pendingBundles.add(bundle);
				if(appInfo.getIsFocus() == 0){
					showToast("登录后马上收藏游戏动态");
				}
				// The timestamp doubles as the request code passed to the login flow and checked
				// again in retryPendingAction.
				pendingTime = System.currentTimeMillis();
				LoginRedirect.startLoginInternal(getActivity(), 61, zoneType, "3", pendingTime);
			} else {
				// 交由后台线程触发收藏动作
				Message message = obtainWorkerMessage();
				message.what = 18;
				message.obj = bundle;
				// An unfocused app (0) is favorited with arg1 1; any other value unfavorites with
				// -1.
				if(appInfo.getIsFocus() == 0){
					message.arg1 = 1;
					message.sendToTarget();
				}else{
					message.arg1 = -1;
					message.sendToTarget();
				}
			}
		}
	}
	
	
	/**
	 * Linear scan that returns the first item whose circle id matches, or null when there is no
	 * adapter or no match.
	 */
	private CircleListInfo findCircleInfo(long zoneId){
		CircleListInfo info = null;
		if(adapter != null){
			Iterator<CircleListInfo> iter = adapter.getItems().iterator();
			while(iter.hasNext()){
				CircleListInfo inner = iter.next();
				if(inner.getCircleInfo() != null && inner.getCircleInfo().getCircleId() == zoneId){
					info = inner;
					break;
				}
			}
		}
		return info;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(banner != null){
			// Releases the banner, which exists only for zone type 1.
			banner.release();
		}
		if(listView != null){
			// addHeaderView makes ListView wrap the adapter in a HeaderViewListAdapter, so it is
			// unwrapped to reach CircleListAdapter2.
			ListAdapter listAdapter = listView.getAdapter();
			if(listAdapter != null && listAdapter instanceof HeaderViewListAdapter){
			    listAdapter = ((HeaderViewListAdapter)listAdapter).getWrappedAdapter();
				if(listAdapter != null && listAdapter instanceof CircleListAdapter2){
					((CircleListAdapter2)listAdapter).release();
				}
			}
		}
	}
	
	/**
	 * Takes effect only if set before message 4 is handled.
	 */
	public void setBannerDelayed(boolean delayed){
		this.bannerDelayed = delayed;
	}
	
	public void refreshBanner(){
		// Reports without checking bannerShown, so it can send the statistic again.
		reportBannerShown();
	}
	
	private void reportBannerShown(){
		 // Sends the statistic only when the banner exists and is visible.
		 if(banner != null && banner.getVisibility() == View.VISIBLE){
			 GcStatisManager.sendBannerDisplayStatistics(94);
			 bannerShown = true;
		 }
	}
}
