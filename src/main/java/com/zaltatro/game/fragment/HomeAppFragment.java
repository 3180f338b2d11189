/*
 * Runs a home screen list that a base list fragment pages through. The worker thread fetches a
 * page with HomeRequest. On the first page of the current sort, the full result also goes to the
 * UI thread, which fills the header sections: banner, navigation entries, recommend grid, ranking
 * list, a single downloaded-but-uninstalled slot and a message bar. Broadcasts and download
 * callbacks keep progress views, banner buttons and the uninstalled slot in line with install and
 * download state. Picking a sort option reloads page one on the worker, and sortType only changes
 * once the UI thread applies that list.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinCommonIconBtn;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageFetcher;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.RecyclingBitmapDrawable;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.DownloadManageActivity;
import com.zaltatro.game.adapter.EnterAdapter;
import com.zaltatro.game.adapter.HeaderRecommendAdapter;
import com.zaltatro.game.adapter.HomeListAdapter;
import com.zaltatro.game.adapter.InstallAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.dialog.ImportantRecommendationDialog;
import com.zaltatro.game.dialog.RecommendationDialog;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadListener;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.HandlerDownloadListener;
import com.zaltatro.game.entity.AdInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.EnterConfigInfo;
import com.zaltatro.game.entity.HomeBannerMenuInfo;
import com.zaltatro.game.entity.ImportantRecommendationInfo;
import com.zaltatro.game.entity.MessageInfo;
import com.zaltatro.game.entity.SuperAppInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.HomeRequest;
import com.zaltatro.game.request.MessageListRequest;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.AsyncGifLoader;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ImageFlyAnimator;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.widgets.HomeBannerView;
import com.zaltatro.game.widgets.HomeItemTitleLayoutView;
import com.zaltatro.game.widgets.InnerGridView;
import com.zaltatro.game.widgets.InnerListView;
import com.zaltatro.game.widgets.MarqueeTextView;
import com.zaltatro.game.widgets.ProgressTextView;
import com.zaltatro.game.widgets.RankingMagicButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Registered as a download listener through HandlerDownloadListener in onCreate and unregistered
 * in onDestroy, so callbacks can arrive while no view exists.
 */
public class HomeAppFragment extends BaseListFragment<SuperAppInfo> implements DownloadListener {

	// handler消息
	private static final int MSG_DATA_LOADED = 1;
	/**
	 * Codes 1 to 9 and 16 are handled in handleUiMessage; MSG_LOAD_MESSAGES and
	 * MSG_LOAD_SORTED_LIST are posted to the worker handler and handled in handleWorkerMessage.
	 */
	private static final int MSG_MESSAGE_LOADED = 2;
	private static final int MSG_HIDE_MESSAGE = 3;

	private static final int MSG_LIST_LOADED = 4;
	private static final int MSG_SHOW_LOADING = 5;
	private static final int MSG_SHOW_LOAD_FAILED = 6;
	private static final int MSG_HIDE_LOADING = 7;

	private static final int MSG_REFRESH_BANNER = 9;

	private static final int MSG_IMPORTANT_RECOMMEND = 16;
	private static final int MSG_LOAD_MESSAGES = 17;
	private static final int MSG_LOAD_SORTED_LIST = 18;

	/**
	 * Set in onDestroyView and read by the recommendation image callback, which can complete after
	 * the view is gone.
	 */
	private boolean destroyed = false;

	private HomeBannerView bannerView;

	private HomeListAdapter homeAdapter;

	private InnerGridView navGrid;
	private EnterAdapter navAdapter;
	private HeaderRecommendAdapter recommendAdapter;
	/**
	 * pageTag and pageSource are only written by their public setters and only read in
	 * collectPageParams.
	 */
	private String pageTag;
	private int pageSource;

	/**
	 * Created in onCreate, passed to the banner on setData and refresh, and cleared in onDestroy.
	 */
	private AsyncGifLoader bannerImageCache;
	private HandlerDownloadListener downloadListener;

	/*已下载未安装区域*/
	private HomeItemTitleLayoutView downloadedTitle;
	private View downloadLayout;
	private InnerListView downloadedList;
	private InstallAdapter downloadedAdapter;

	/*消息提醒区*/
	private View messageLayout;
	private SkinCommonIconBtn bugleButton;
	private ImageView messageIcon;
	private MarqueeTextView messageText;
	/**
	 * Starts as an empty list, is replaced by each loaded result, and is set to null after a click
	 * opens its first entry; messageList starts as null.
	 */
	private ArrayList<MessageInfo> alertMessageList = new ArrayList<MessageInfo>();
	private ArrayList<MessageInfo> messageList;

	/**
	 * Comes from the default home result; circle like and comment broadcasts update its circles in
	 * place before it is handed back to the adapter.
	 */
	private HomeBannerMenuInfo bannerMenuInfo;

	/*推荐区*/
	private HomeItemTitleLayoutView recommendTitle;
	private View recommendLayout;
	private GridView recommendGrid;

	//排行栏
	private HomeItemTitleLayoutView sortTitle;
	private PopupWindow sortPopup;
	private LinearLayout popupContent;
	/**
	 * Active sort, matching the popup item tags "1" to "7". It is only changed in MSG_LIST_LOADED,
	 * so a failed or pending load keeps the old value.
	 */
	private int sortType = 1;

	private RecommendationDialog recommendDialog;
	private ImportantRecommendationDialog importantDialog;

	private View loadingView;
	/**
	 * Created lazily in showMessageBanner; onDestroy cancels its requests and releases it only if
	 * it was ever created.
	 */
	ImageFetcher imageLoader;

	/** 排行榜loading提示部分 */
	private View loadingLayout;
	/**
	 * Both panels sit in the ranking header; the failed panel's tag carries the sort number as a
	 * string so a tap can retry it.
	 */
	private View loadFailedLayout;

	/**
	 * The flag is read in loadAppList, which sends a statistics event on the first successful page
	 * only when it is true.
	 */
	public static HomeAppFragment newInstance(boolean needDauStatics) {
		HomeAppFragment f = new HomeAppFragment();
		Bundle args = new Bundle();
		args.putBoolean("need_dau_statics", needDauStatics);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used both as the request page size and, in the sorted reload, as the threshold for
		// deciding that the last page was reached.
		pageSize = 20;
		// The listener lives from onCreate to onDestroy, longer than the views it updates, which
		// is why onStateChanged looks views up by tag each time.
		downloadListener = new HandlerDownloadListener(this);
		downloadListener.register();
		bannerImageCache = new AsyncGifLoader();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Inflated without a parent so it can be handed to tipsLayout when message 4100 arrives.
		loadingView = inflater.inflate(R.layout.game_view_loading_nodata, null);
	}

	@Override
	public void notifySubFragmentPause() {
		super.notifySubFragmentPause();
		// Closes the sort popup when this page is paused as a sub-fragment, so it does not stay
		// over another page.
		dismissSortMenu();
	}

	@Override
	public void onDestroyView() {
		// Set before the dialogs are dropped so an image callback still in flight does not show a
		// new recommendation dialog.
		destroyed = true;

		if (recommendDialog != null) {
			if (recommendDialog.isShowing()) {
				recommendDialog.dismiss();
			}
			recommendDialog = null;
		}

		if (importantDialog != null) {
			if (importantDialog.isShowing()) {
				importantDialog.dismiss();
			}
			importantDialog = null;
		}
		// Both dialogs are dismissed and dropped before super.onDestroyView tears down the views.
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (navAdapter != null) {
			navAdapter.release();
		}
		if (downloadedAdapter != null) {
			downloadedAdapter.release();
		}
		if (recommendAdapter != null) {
			recommendAdapter.release();
		}
		if (imageLoader != null) {
			imageLoader.cancelAll();
			imageLoader.release();
		}
		downloadListener.unregister();
		bannerImageCache.clearAll();
		// Expects onListViewReady to have run, since listView here and bannerView below are used
		// without null checks. Once headers are added, the list adapter is a
		// HeaderViewListAdapter, so it is unwrapped to reach the HomeListAdapter that needs
		// releasing.
		ListAdapter listAdapter = this.listView.getAdapter();

		if (listAdapter != null && (listAdapter instanceof HeaderViewListAdapter)) {
			listAdapter = ((HeaderViewListAdapter)listAdapter).getWrappedAdapter();
			if (listAdapter != null && (listAdapter instanceof HomeListAdapter)) {
				((HomeListAdapter)listAdapter).release();
			}
		}

		ImageFlyAnimator.reset();
		bannerView.setOnClickListener(null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.game_common_listview;
	}

	@Override
	protected View createFooterView() {
		// Returning null means no footer view is created.
		return null;
	}

	@Override
	protected void onListViewReady(ListView listView) {
		super.onListViewReady(listView);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View headView = inflater.inflate(R.layout.game_view_play_headerview, null);
		bannerView = (HomeBannerView) headView.findViewById(R.id.game_hbv_banner);

		initEnterData(headView);

		bindDownloadSection(headView);

		messageLayout = headView.findViewById(R.id.game_layout_message);// 消息通知栏
		bugleButton = (SkinCommonIconBtn) headView.findViewById(R.id.game_ibtn_bugle);
		messageIcon = (ImageView) headView.findViewById(R.id.game_iv_message_icon);
		messageText = (MarqueeTextView) headView.findViewById(R.id.game_tv_message);
		messageText.setOnClickListener(new ViewClickListener(this, ViewClickListener.ACTION_OPEN_MESSAGE));
		messageLayout.setOnClickListener(new ViewClickListener(this, ViewClickListener.ACTION_OPEN_MESSAGE));

		View recommendHeadView = inflater.inflate(R.layout.game_view_home_recommend_header, null);
		recommendLayout = recommendHeadView.findViewById(R.id.game_layout_hot_recommend);
		recommendTitle = (HomeItemTitleLayoutView) recommendHeadView.findViewById(R.id.game_hit_hot_recommend);

		recommendGrid = (GridView) recommendHeadView.findViewById(R.id.game_gv_recommend_games);
		// The recommend adapter is given the outer list view as well as its own grid.
		recommendAdapter = new HeaderRecommendAdapter(context, this.listView, 63);
		recommendGrid.setAdapter(recommendAdapter);
		recommendTitle.setBtnMoreOnClickListener(new ViewClickListener(this, ViewClickListener.ACTION_REFRESH_RECOMMEND));

		sortTitle = (HomeItemTitleLayoutView) recommendHeadView.findViewById(R.id.game_hit_sort);
		sortTitle.setBtnMoreOnClickListener(new ViewClickListener(this, ViewClickListener.ACTION_SHOW_SORT_MENU));

		loadingLayout = recommendHeadView.findViewById(R.id.game_loading_layout);
        loadFailedLayout = recommendHeadView.findViewById(R.id.game_layout_load_failed);
        loadFailedLayout.setOnClickListener(new ViewClickListener(this, ViewClickListener.ACTION_RETRY_SORT));

		popupContent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.game_view_home_popup, null);

		LinearLayout layoutContent = (LinearLayout) popupContent.findViewById(R.id.game_layout_content);

		int colorPopupBg = SkinManager.getInstance().getColor(SkinColors.POPUP_BACKGROUND);
		// Tints the popup background through the skin manager so it follows the current skin
		// colour.
		layoutContent.getBackground().setColorFilter(SkinManager.getInstance().getColorFilter(colorPopupBg));

		// The popup layout must contain seven children tagged "1" to "7"; a missing tag makes
		// findViewWithTag return null and this loop throw. Each tag, parsed as an int, is the sort
		// type that ACTION_SELECT_SORT requests.
		for (int index = 1; index < 8; index++) {
			LinearLayout item = (LinearLayout) popupContent.findViewWithTag(String.valueOf(index));
			item.setOnClickListener(new ViewClickListener(this, ViewClickListener.ACTION_SELECT_SORT));
		}

		// Sets the sort title to the label of the default sort before the headers are attached.
		refreshSortMenu();

		listView.addHeaderView(headView);
		listView.addHeaderView(recommendHeadView);
	}

	/**
	 * The title's "more" button opens the download manager, and its option button hides the app
	 * currently shown in this slot.
	 */
	private void bindDownloadSection(View headView) {
		downloadedTitle = (HomeItemTitleLayoutView) headView.findViewById(R.id.game_hit_downloaded);
		downloadLayout = headView.findViewById(R.id.game_ll_download); //未安装应用区域
		downloadedList = (InnerListView) headView.findViewById(R.id.game_lv_downloaded);
		downloadedAdapter = new InstallAdapter(getActivity(), downloadedList);
		downloadedList.setAdapter(downloadedAdapter);
		downloadedTitle.setBtnMoreOnClickListener(new ViewClickListener(this, ViewClickListener.ACTION_OPEN_DOWNLOAD_MANAGER));
		downloadedTitle.setBtnOptOnClickListener(new ViewClickListener(this, ViewClickListener.ACTION_HIDE_DOWNLOADED));
	}

	/**
	 * In each popup item, child 0 is the check mark and child 1 the label. For example, with
	 * sortType 3, item "3" gets a visible mark, highlight colour and its label copied to the sort
	 * title, while items 1, 2 and 4 to 7 get an invisible mark and the primary text colour.
	 */
	private void refreshSortMenu() {
		if (popupContent == null)
			return;
		ColorStateList color = SkinManager.getInstance().getColorStateList(SkinColors.PRIMARY_TEXT);
		int colorHighlight = SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT);
		for (int index = 1; index < 8; index++) {
			LinearLayout item = (LinearLayout) popupContent.findViewWithTag(String.valueOf(index));
			TextView text = (TextView) item.getChildAt(1);
			ImageView symbol = (ImageView) item.getChildAt(0);
			if (sortType == index) {
				sortTitle.setTitle(text.getText());
				symbol.setVisibility(View.VISIBLE);
				text.setTextColor(colorHighlight);
				continue;
			}
			symbol.setVisibility(View.INVISIBLE);
			text.setTextColor(color);
		}
	}

	private void showSortMenu() {
		// The popup is built once on first use and reused. Its dismiss listener puts the down
		// arrow back, undoing the up arrow set by ACTION_SHOW_SORT_MENU.
		if (sortPopup == null) {
			sortPopup = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			sortPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
			sortPopup.setOutsideTouchable(true);
			sortPopup.setFocusable(true);
			sortPopup.setTouchable(true);
			sortPopup.setAnimationStyle(R.style.game_style_home_popup);
			sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (sortTitle != null && sortTitle.getIvMore() != null)
						sortTitle.getIvMore().setImageResource(R.drawable.game_home_down);
				}
			});
		}
		// Re-applied on each show so the highlight and colours follow the current sortType and
		// skin.
		refreshSortMenu();
		if (sortTitle != null) {
			// The negative y offset pulls the popup 8dp up over its anchor, converted from dp to
			// pixels.
			sortPopup.showAsDropDown(sortTitle.getVMore(), 0, -GameUtils.dpToPxAppContext(8.0F));
		}
	}

	private void dismissSortMenu() {
		if (sortPopup != null) {
			sortPopup.dismiss();
		}
	}

	/**
	 * A non-empty list replaces all items in the recommend grid. A null or empty list, or no
	 * adapter, hides both the section and the grid.
	 */
	private void updateRecommend(String title, ArrayList<AppInfo> list) {
		if (recommendTitle != null) {
			recommendTitle.setTitle(title);
		}
		if (recommendAdapter != null && list != null && list.size() > 0) {
			recommendAdapter.resetItems();
			recommendAdapter.addItems(list);
			recommendAdapter.notifyDataSetChanged();
		} else {
			recommendLayout.setVisibility(View.GONE);
			recommendGrid.setVisibility(View.GONE);
		}
	}

	@Override
	protected BaseListAdapter<SuperAppInfo> createAdapter() {
		// Both listeners read a tag stored under the key R.layout.game_item_home_banner_menu on
		// the clicked view: the banner listener expects a CircleInfo, and the menu listener
		// expects a JSON string.
		homeAdapter = new HomeListAdapter(context, listView);
		homeAdapter.setBannerClickListener(new ViewClickListener(this, ViewClickListener.ACTION_OPEN_CIRCLE));
		homeAdapter.setMenuClickListener(new ViewClickListener(this, ViewClickListener.ACTION_OPEN_BANNER_MENU));
		return homeAdapter;
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);
		actions.add("com.zaltatro.game.action_install_state_changed");
		actions.add("com.zaltatro.game.action_app_install");
		actions.add("com.zaltatro.game.action_app_remove");
		actions.add("com.zaltatro.game.action_download_state_changed");
		actions.add("com.zaltatro.android.user_login_success");
		actions.add("com.zaltatro.game.action_circle_zan_or_comment_changed");
		actions.add("com.zaltatro.game.action_game_center_data_synchronized");

	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		// The action is read before super runs, and every branch below compares it independently,
		// so one action can match only its own branches.
		String action = intent.getAction();

		super.onReceiveBroadcast(context, intent);

		if (TextUtils.equals(action, "com.zaltatro.game.action_game_center_data_synchronized")) {
			// Goes through the UI handler instead of refreshing inline, so the banner, downloaded
			// slot and message bar refresh from handleUiMessage.
			sendEmptyMessage(MSG_REFRESH_BANNER);
		}
		if ("com.zaltatro.game.action_app_install".equals(action) || "com.zaltatro.game.action_app_remove".equals(action)
				|| "com.zaltatro.game.action_install_state_changed".equals(action)) {
			// Install changes affect list buttons, the uninstalled slot and the banner buttons, so
			// all three are refreshed.
			notifyListAdapter();
			refreshDownloadedSection();
			updateBannerState();
		}

		if ("com.zaltatro.game.action_download_state_changed".equals(action)) {
			// Missing extras default to STATE_NONE, so an intent without a state triggers no
			// refresh here.
			int state = intent.getIntExtra("fileState", DownloadState.STATE_NONE);

			// 下载成功或失败
			if (state == -1 || state == DownloadState.FINISHED) {
				notifyListAdapter();
				updateBannerState();
				refreshDownloadedSection();
			}
		}
		if ("com.zaltatro.android.user_login_success".equals(action)) {
			// Message lists depend on the signed-in user, so they are fetched again on the worker
			// after a login.
			postEmptyWorkerMessage(MSG_LOAD_MESSAGES);
		}

		// Finds the circle whose id equals zoneId. A positive Zan or Comment extra overwrites that
		// count, while zero or a missing extra keeps the old one. For example, Zan 12 and Comment
		// 0 give 12 likes and leave the comment count unchanged. The like flag is re-read for the
		// current user.
		if ("com.zaltatro.game.action_circle_zan_or_comment_changed".equals(action) && null != bannerMenuInfo) {
			long zoneId = intent.getLongExtra("zoneId", 0l);
			if (null != bannerMenuInfo.getCircles()) {
				for (int i = 0; i < bannerMenuInfo.getCircles().size(); i++) {
					CircleInfo info = (CircleInfo) bannerMenuInfo.getCircles().get(i);
					if (null != info && info.getCircleId() == zoneId) {
						int zanNum = intent.getIntExtra("Zan", 0);
						if (zanNum > 0)
							info.setZanNum(zanNum);
						int commentNum = intent.getIntExtra("Comment", 0);
						if (commentNum > 0)
							info.setCommentNum(commentNum);
						info.setIsZan(ZanOperator.getInstance().isZanned(Environment.getUserId(), info.getCircleId()));
						bannerMenuInfo.getCircles().set(i, info);
						break;
					}
				}
			}
			// Runs whenever bannerMenuInfo exists, even if no circle matched or the circle list is
			// null.
			homeAdapter.setBannerMenuInfo(bannerMenuInfo);
			homeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新banner区域
	 */
	private void refreshBanner() {
		// Besides the banner images, also rebuilds the uninstalled slot and the message bar from
		// the lists already held.
		if (bannerView != null) {
			bannerView.refresh(bannerImageCache);
		}
		refreshDownloadedSection();
		refreshMessageBar();
	}

	@Override
	protected void onItemSelected(SuperAppInfo info) {
		String pageId = "0";
		int sourcePage = 0;
		AppInfo appInfo = info.getAppInfo();
		AdInfo adInfo = info.getAdInfo();
		if (appInfo != null && appInfo.getAppId() > 0) {
			FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(appInfo, 84, 0, 0L));
			sourcePage = 9;
			pageId = "" + appInfo.getAppId();
		} else if (adInfo != null && adInfo.getAdId() > 0) {
			if (adInfo.getType() == 1) { // 专题
				adInfo.setStatus(1);
				Bundle bundle = new Bundle();
				bundle.putParcelable("ad_info_extra", adInfo);
				FragmentLauncher.startFragment(SpecialTopicDetailFragment.class, bundle);
			} else if (adInfo.getType() == 3) {
				FragmentLauncher.startFragment(GameWebFragment.class,
						GameWebFragment.buildArguments(adInfo.getLink(), null, true));
			} else if (adInfo.getType() == 2) {

				long gameId = adInfo.getGameId();
				AppInfo game = new AppInfo(2);
				game.setAppId(gameId);
				FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment.createDefaultArguments(game, 1, 0, 0L));
			}
			sourcePage = 44;
			pageId = "" + adInfo.getAdId();
		}
		GcStatisManager.sendStatistics(1, sourcePage, pageId);
	}

	@Override
	protected ArrayList<SuperAppInfo> loadData() {
		// getLoadingCount comes from the base class and is passed as the request offset, together
		// with the current sort.
		return loadAppList(getLoadingCount(), sortType);
	}

	/**
	 * isLoadDefault is true only for the first page of the active sort, and only then are the
	 * header sections reloaded. For example, with sortType 1 and a sorted reload for sort 4, the
	 * count may be 1 but 4 differs from 1, so only the list groups come back. Returns null on
	 * failure, on an exception, or when the fragment lost its activity or view during the request.
	 */
	private ArrayList<SuperAppInfo> loadAppList(int offset, int sort) {
		ArrayList<SuperAppInfo> result = null;
		try {
			boolean isLoadDefault = getLoadingCount() == 1 && sort == sortType;

			HomeRequest.HomeResult homeResult = new HomeRequest().fetchHome(isLoadDefault, offset, pageSize, sort);
			// The request is blocking, so the fragment may have been detached while it ran;
			// returning null here avoids touching views or adapters that are gone.
			if (getActivity() == null || isDetached() || getView() == null) {
				return null;
			}
			int errorCode = -1;
			if (homeResult != null && homeResult.getEnabled()) {
				ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_HOME_LOAD, true);
				// The adapter is told which sort the rows belong to before the rows reach it.
				homeAdapter.setBannerMode(sort);
				if (isLoadDefault) {
					Message msg = new Message();
					msg.what = MSG_DATA_LOADED;
					msg.obj = homeResult;
					sendMessage(msg);
				}

				Bundle args = getArguments();
				if (args != null && args.getBoolean("need_dau_statics", false)) {
					// The statistics event needs both the newInstance flag and the first loading
					// count.
					if (getLoadingCount() == 1) {
						GcStatisManager.sendStatistics(1, 65);
					}
				}
				result = homeResult.getRecommendGroups();
			} else {
				// The APM failure code is -1 when no result came back, and otherwise the result's
				// index.
				errorCode = homeResult != null ? homeResult.getIndex() : errorCode;
				ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_HOME_LOAD, false);
				ApmReporter.getInstance().recordValue(ApmDataEnum.GAME_HOME_LOAD, "fs", String.valueOf(errorCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 过滤掉已安装或已下载完成的游戏
	 */
	@Override
	protected ArrayList<SuperAppInfo> filterData(ArrayList<SuperAppInfo> data) {
		// Non-app entries such as ads, or apps without a positive id, are always kept. An app is
		// dropped if it is installed, or if its download cache entry is FINISHED and the file
		// still exists. For example, an app that is not installed, has a FINISHED entry and whose
		// file was deleted is kept. The data passed in must not be null.
		ArrayList<SuperAppInfo> result = new ArrayList<SuperAppInfo>();
		for (int i = 0; i < data.size(); i++) {
			AppInfo appInfo = data.get(i).getAppInfo();
			if (appInfo != null && appInfo.getAppId() > 0) {
				GameDownloadingInfo downLoadingInfo = DownloadCache.get(appInfo.getFileHash());
				if (!GameUtils.isAppInstalled(context, appInfo.getPackageName())
						&& (downLoadingInfo == null || downLoadingInfo.getState() != DownloadState.FINISHED
						|| !FileUtils.fileExists(downLoadingInfo.getPath()))) {
					result.add(data.get(i));
				}
			} else {
				result.add(data.get(i));
			}
		}
		return result;
	}

	@Override
	public void handleUiMessage(Message msg) {
		// The base class handles its own codes first; codes not listed here fall through to the
		// default branch.
		super.handleUiMessage(msg);
		switch (msg.what) {
		// Only sent for the default first page, so this branch fills every header section from one
		// result and starts message loading on the worker.
		case MSG_DATA_LOADED:
			if (msg.obj != null && msg.obj instanceof HomeRequest.HomeResult) {
				postEmptyWorkerMessage(MSG_LOAD_MESSAGES);
				refreshDownloadedSection();
				HomeRequest.HomeResult homeResult = (HomeRequest.HomeResult) msg.obj;
				ImportantRecommendationInfo importantRecommendation = homeResult.getImportantRecommendation();
				Message loadedMsg = obtainMessage();
				loadedMsg.what = MSG_IMPORTANT_RECOMMEND;
				loadedMsg.obj = importantRecommendation;
				// Held back 500 ms, after the header views are filled. The recommendation may be
				// null, and the handler for it then does nothing.
				sendMessageDelayed(loadedMsg, 500);
				// 更新榜
				homeAdapter.setRankList(homeResult.getSearchApps());
				updateRecommend(homeResult.getRecommendTitle(), homeResult.getRecommendApps());
				showNavEntries(homeResult);
				bannerMenuInfo = homeResult.getBannerMenu();
				homeAdapter.setBannerMenuInfo(bannerMenuInfo);

				if (bannerView != null && homeResult.getBanner() != null) {
					bannerView.setData(homeResult.getBanner(), bannerImageCache);
				}
			}
			break;
		case MSG_MESSAGE_LOADED:// 加载完消息后处理
			if (msg.obj != null && msg.obj instanceof MessageListRequest.MessageListResult) {
				MessageListRequest.MessageListResult messageListResult = (MessageListRequest.MessageListResult) msg.obj;
				// Both lists are replaced by the new result, so earlier clicks that nulled them
				// are undone here.
				messageList = messageListResult.getSysMessages();
				alertMessageList = messageListResult.getMyMessages();
				refreshMessageBar();
			}
			break;
		case MSG_HIDE_MESSAGE:
			// Sent when messages cannot be loaded; the stored message count is zeroed together
			// with hiding the bar.
			messageLayout.setVisibility(View.GONE);
			GameConfig.getInstance().setMyMsgNum(0);
			break;
		case MSG_LIST_LOADED: // 排序榜加载完成
			// msg.obj is the list already filtered on the worker and msg.arg1 the sort it was
			// loaded with. The adapter's rows are replaced, the sort is committed, and the loading
			// count goes back to 1, the value loadData passes as offset. Nothing happens if the
			// adapter is not created yet.
			if (adapter != null) {
				@SuppressWarnings("unchecked")
				ArrayList<SuperAppInfo> data = (ArrayList<SuperAppInfo>) msg.obj;
				adapter.resetItems();
				adapter.addItems(data);
				adapter.notifyDataSetChanged();
				sortType = msg.arg1;
				setLoadingCount(1);
				refreshSortMenu();
			}
			break;
		case MSG_SHOW_LOADING: // 显示loading提示界面
			// Drops a hide still pending from an earlier failure, so it cannot hide this new
			// loading state 10 seconds later.
			removeMessages(MSG_HIDE_LOADING);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingLayout.findViewById(R.id.game_custom_loading_view).setVisibility(View.VISIBLE);
			loadFailedLayout.setVisibility(View.GONE);
			break;
		case MSG_SHOW_LOAD_FAILED:// 加载失败
			loadingLayout.setVisibility(View.GONE);
			loadFailedLayout.setVisibility(View.VISIBLE);
			// Stores the failed sort number as a string so ACTION_RETRY_SORT can parse it back.
			loadFailedLayout.setTag(String.valueOf(msg.arg1));
			// The failure panel hides itself after 10 seconds unless a new MSG_SHOW_LOADING
			// removes the pending hide first.
			sendEmptyMessageDelayed(MSG_HIDE_LOADING, 10000);
			break;
		case MSG_HIDE_LOADING:// 隐藏loading提示界面
			loadingLayout.setVisibility(View.GONE);
			loadFailedLayout.setVisibility(View.GONE);
			break;
		case MSG_REFRESH_BANNER:
			refreshBanner();
			break;
		case MSG_IMPORTANT_RECOMMEND:
			if (msg.obj != null) {
				handleImportantRecommendation((ImportantRecommendationInfo) msg.obj);
			}
			break;
		case 4100: {// 更新loading控件
				// Swaps in the custom loading view only before any page has loaded, that is, while
				// the loading count is 0.
				if (getLoadingCount() == 0 && loadingView != null) {
					tipsLayout.setCustomView(loadingView);
					tipsLayout.showState(3);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case MSG_LOAD_MESSAGES:// 加载消息
			try {
				// Passes the stored last-read times for system and private messages.
				MessageListRequest.MessageListResult messageListResult = new MessageListRequest().fetchMessages(
						GameConfig.getInstance().getSystemMessageTime(), GameConfig.getInstance().getPrivateMessageTime());
				// Returns without a UI message if the fragment lost its activity or view during
				// the request.
				if (getActivity() == null || isDetached() || getView() == null) {
					return;
				}

				// A null or disabled result, or an exception, hides the bar through
				// MSG_HIDE_MESSAGE.
				if (messageListResult != null && messageListResult.getEnabled()) {
					Message message = new Message();
					message.what = MSG_MESSAGE_LOADED;
					message.obj = messageListResult;
					sendMessage(message);
				} else {
					sendEmptyMessage(MSG_HIDE_MESSAGE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendEmptyMessage(MSG_HIDE_MESSAGE);
			}
			break;
		case MSG_LOAD_SORTED_LIST: {
				// The loading panel is shown through the UI handler before the blocking request
				// starts.
				sendEmptyMessage(MSG_SHOW_LOADING);
				// Always asks for the first page with offset 1. Since the requested sort differs
				// from sortType, loadAppList does not resend the header data.
				ArrayList<SuperAppInfo> data = loadAppList(1, msg.arg1);
				if (data != null && data.size() > 0) {
					Message message = obtainMessage();
					message.what = MSG_LIST_LOADED;
					message.arg1 = msg.arg1;
					// Filtering runs here on the worker, so MSG_LIST_LOADED receives rows ready to
					// display. MSG_HIDE_LOADING is sent after it to the same handler, so the list
					// is applied before the panel hides.
					message.obj = filterData(data);
					sendMessage(message);
					ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_HOME_SORT_LOAD, true);
					// APM recording is ended on both outcomes. Only ACTION_SELECT_SORT starts it;
					// a retry does not.
					ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_HOME_SORT_LOAD, -2L);
					sendEmptyMessage(MSG_HIDE_LOADING);
					// Fewer than pageSize (20) results means this sort has no more pages. The
					// method returns early, so loadFinished is not cleared.
					if (data.size() < pageSize) {
						sendEmptyMessage(4099);// 最后一页
						return;
					}
					// Clearing loadFinished lets the base class page further into the new sort
					// after a full first page.
					loadFinished = false;
				} else {
					// A null or empty result counts as a failure, and the failed panel gets the
					// requested sort so it can be retried.
					ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_HOME_SORT_LOAD, false);
					ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_HOME_SORT_LOAD, -2L);
					Message message = obtainMessage();
					message.what = MSG_SHOW_LOAD_FAILED;
					message.arg1 = msg.arg1;
					sendMessage(message);
					return;
				}
			}
			break;
		}

	}

	/**
	 * 刷新下载安装区域
	 */
	private void refreshDownloadedSection() {
		// Shows at most one uninstalled app. filterStoredIds removes stale hidden ids and returns
		// the rest; if any remain, the first app not hidden is shown, otherwise the first app. For
		// example, apps 1, 2, 3 with hidden ids {1, 9}: 9 is dropped, app 2 is shown, and "more"
		// is visible because three apps exist, hidden ones included.
		ArrayList<AppInfo> downloadList = GameUtils.getUninstalledApps();
		if (downloadList == null || downloadList.size() == 0) {
			downloadLayout.setVisibility(View.GONE);
			return;
		}
		ArrayList<Long> appInfos = filterStoredIds(downloadList);
		AppInfo appInfo = null;
		if (appInfos != null && appInfos.size() > 0) {
			appInfo = pickDisplayedApp(downloadList, appInfos);
		} else {
			appInfo = downloadList.get(0);
		}
		// appInfo is null only when every uninstalled app has been hidden, and then the whole
		// section is hidden.
		if (appInfo != null) {
			downloadLayout.setVisibility(View.VISIBLE);
			if (downloadList.size() > 1) {
				downloadedTitle.setMoreVisible(true);
			} else {
				downloadedTitle.setMoreVisible(false);
			}
			downloadedAdapter.clearItems();
			downloadedAdapter.addItem(appInfo);
			downloadedAdapter.notifyDataSetChanged();
		} else {
			downloadLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the first non-null app whose id is not in the hidden list, or null if every app is
	 * hidden or either list is empty.
	 */
	private AppInfo pickDisplayedApp(ArrayList<AppInfo> downloadList, ArrayList<Long> appInfos) {
		AppInfo appInfo = null;
		if (downloadList != null && downloadList.size() > 0 && appInfos != null && appInfos.size() > 0) {
			for (int idx = 0; idx < downloadList.size(); ++idx) {
				AppInfo info = downloadList.get(idx);
				if (info != null) {
					if (!containsId(info.getAppId(), appInfos)) {
						appInfo = info;
						break;
					}
				}
			}
		}
		return appInfo;
	}

	/**
	 * 移除已不在未安装列表中的已保存id，返回剩余的id列表
	 */
	private ArrayList<Long> filterStoredIds(ArrayList<AppInfo> downloadList) {
		ArrayList<Long> appInfos = GameConfig.getInstance().getHomeDownloaded();
		if (appInfos != null && appInfos.size() > 0) {
			for (long id : appInfos) {
				if (!containsAppId(id, downloadList)) {
					GameConfig.getInstance().removeHomeDownloaded(id);
				}
			}
			appInfos = GameConfig.getInstance().getHomeDownloaded();
		} else {
			appInfos = null;
		}
		return appInfos;
	}

	/**
	 * Linear scans used to match app ids against stored ids and the other way round.
	 */
	private boolean containsId(long id, ArrayList<Long> appIds) {
		for (Long curId : appIds) {
			if (curId.longValue() == id)
				return true;
		}
		return false;
	}

	private boolean containsAppId(long id, ArrayList<AppInfo> downloadList) {
		for (AppInfo info : downloadList) {
			if (info != null && info.getAppId() == id)
				return true;
		}
		return false;
	}

	/**
	 * The adapter is empty until showNavEntries fills it from the default result.
	 */
	private void initEnterData(View parent) {
		navGrid = (InnerGridView) parent.findViewById(R.id.game_gv_nav);
		navAdapter = new EnterAdapter(getActivity(), navGrid);
		navGrid.setAdapter(navAdapter);
	}

	private void showNavEntries(HomeRequest.HomeResult homeResult) {
		ArrayList<EnterConfigInfo> enterList = homeResult.getEnterConfigs();
		// With no entries from the server, five placeholder entries with modes 1 to 5 are built,
		// each enabled with empty texts and no url. In either case the adapter's items are
		// replaced.
		if (enterList == null || enterList.size() == 0) {
			enterList = new ArrayList<EnterConfigInfo>();
			for (int index = 0; index < 5; ++index) {
				EnterConfigInfo info = new EnterConfigInfo();
				info.setEnterMode(index + 1);
				info.setEntryDesc("");
				info.setEntryTitle("");
				info.setEntryUrl(null);
				info.setEnabled(true);
				enterList.add(info);
			}
		}
		navAdapter.clearItems();
		navAdapter.addItems(enterList);
		navAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示重要推荐
	 */
	private void handleImportantRecommendation(ImportantRecommendationInfo importantRecommendation) {
		if (importantRecommendation != null && getActivity() != null) {

			if (GameConfig.getInstance().getImportantPageId() != importantRecommendation.getId()) {
				GameConfig.getInstance().setImportantPageId(importantRecommendation.getId());
				GameConfig.getInstance().setImportantPageTimes(importantRecommendation.getShowTimes() - 1);
				if (importantRecommendation.getShowTimes() > 0) {
					// Type 1 uses the image dialog. Other types need content to show, but the
					// budget above has already been decreased even when content is null.
					if (importantRecommendation.getType() == 1) {
						showRecommendDialog(importantRecommendation);
						GcStatisManager.sendStatistics(144, 1, "" + importantRecommendation.getId());
					} else if (importantRecommendation.getContent() != null) {
						if (null != importantDialog && importantDialog.isShowing()) {
							importantDialog.dismiss();
						}
						importantDialog = new ImportantRecommendationDialog(getActivity(),
								importantRecommendation);
						importantDialog.show();
						GcStatisManager.sendStatistics(27, 1, "" + importantRecommendation.getId());
					}
				}
			} else {
				long left = GameConfig.getInstance().getImportantPageTimes();
				if (left > 0) {
					GameConfig.getInstance().setImportantPageTimes(left - 1);
					if (importantRecommendation.getType() == 1) {
						showRecommendDialog(importantRecommendation);
						GcStatisManager.sendStatistics(144, 1, "" + importantRecommendation.getId());
					} else if (importantRecommendation.getContent() != null) {
						if (null != importantDialog && importantDialog.isShowing()) {
							importantDialog.dismiss();
						}
						importantDialog = new ImportantRecommendationDialog(getActivity(),
								importantRecommendation);
						importantDialog.show();
						GcStatisManager.sendStatistics(27, 1, "" + importantRecommendation.getId());
					}
				}
			}
		}
	}

	/**
	 * Fetches the image through the shared request queue, and the dialog is built only once a
	 * valid bitmap arrives while the fragment is alive. The shown flag stops a second response for
	 * the same request from building another dialog. The dialog is shown only if the view was not
	 * destroyed and the fragment is visible, and shown is set either way. Errors are only printed.
	 */
	private void showRecommendDialog(final ImportantRecommendationInfo importantRecommendation) {

		GameCenterController.getInstance().getRequestQueue()
				.get(importantRecommendation.getImageUrl(), new ImageLoader.ImageListener() {
					boolean shown = false;

					@Override
					public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
						if (!shown) {
							if (GameUtils.isBitmapValid(container.getBitmap()) && isAlive()) {
								if (null != recommendDialog && recommendDialog.isShowing()) {
									recommendDialog.dismiss();
								}
								recommendDialog = new RecommendationDialog(getActivity(),
										importantRecommendation, container.getBitmap());
								if (!destroyed && isVisible())
									recommendDialog.show();
								shown = true;
							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
	}

	/**
	 * Stores the system message count, 0 when the list is null, and broadcasts the change. System
	 * messages come first: if the first one is newer than the stored system time, one message
	 * shows as a banner and more show a count text, for example "您有3条新消息" for three. Otherwise the
	 * first private message is shown if it is newer than the stored private time; if neither
	 * applies, the bar is hidden.
	 */
	private void refreshMessageBar() {
		if (messageList == null) {
			GameConfig.getInstance().setMyMsgNum(0);
		} else {
			GameConfig.getInstance().setMyMsgNum(messageList.size());
		}
		BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_my_messages_change"));

		if (GameUtils.isNotEmpty(messageList)
				&& messageList.get(0).getTime() > GameConfig.getInstance().getSystemMessageTime()) {
			int count = messageList.size();
			if (count == 1) {
				showMessageBanner(messageList.get(0));
			} else {
				showMessageText("您有" + count + "条新消息");
			}

		} else if (GameUtils.isNotEmpty(alertMessageList)
				&& alertMessageList.get(0).getTime() > GameConfig.getInstance().getPrivateMessageTime()) {
			showMessageBanner(alertMessageList.get(0));
		} else {
			messageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Without an icon url the title is shown next to the bugle. With one, a shared ImageFetcher is
	 * created on first use. A load error falls back to the title text, while a response without a
	 * usable bitmap changes nothing.
	 */
	private void showMessageBanner(final MessageInfo info) {
		if (info != null) {
			if (TextUtils.isEmpty(info.getIconUrl())) {
				showMessageText(info.getTitle());
			} else {
				if (imageLoader == null) {
					imageLoader = new ImageFetcher(getActivity(), "game_entrance_image");
				}
				imageLoader.get(info.getIconUrl(), new ImageLoader.ImageListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showMessageText(info.getTitle());
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isCache) {
						if (response != null) {
							Bitmap bitmap = response.getBitmap();
							if (bitmap != null && !bitmap.isRecycled()) {
								showMessageImage(info.getTitle(), bitmap);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * All four views must exist; otherwise the bar is hidden.
	 */
	private void showMessageText(String title) {
		if (messageLayout != null && bugleButton != null && messageIcon != null && messageText != null) {
			messageText.setText(title);
			bugleButton.setVisibility(View.VISIBLE);
			messageIcon.setVisibility(View.GONE);
			messageLayout.setVisibility(View.VISIBLE);
		} else {
			messageLayout.setVisibility(View.GONE);
		}
	}

	private void showMessageImage(String title, Bitmap bitmapIcon) {
		if (messageLayout != null && bugleButton != null && messageIcon != null && messageText != null
				&& !TextUtils.isEmpty(title) && bitmapIcon != null) {
			messageText.setText(title);
			messageIcon.setImageDrawable(new RecyclingBitmapDrawable(getResources(), bitmapIcon
					.copy(Bitmap.Config.ARGB_8888, false)));
			bugleButton.setVisibility(View.GONE);
			messageIcon.setVisibility(View.VISIBLE);
			messageLayout.setVisibility(View.VISIBLE);
		} else {
			messageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A single system message records its time as read and opens its JSON target. Several open the
	 * message list without recording any time, so a later reload can show them again. The tapped
	 * list is then cleared and set to null, so the refresh that follows falls through to private
	 * messages or hides the bar.
	 */
	private void handleMessageClick() {
		if (GameUtils.isNotEmpty(messageList)) {
			if (messageList.size() == 1) {
				MessageInfo info = messageList.get(0);
				if (info != null) {
					GameConfig.getInstance().setSystemMessageTime(messageList.get(0).getTime());
					Navigator.openByJsonStrict(getActivity(), info.getData(), 83);
				}
			} else if (messageList.size() > 1) {
				FragmentLauncher.startFragment(MessageUpListFragment.class, null);
			}
			messageList.clear();
			messageList = null;
		} else if (GameUtils.isNotEmpty(alertMessageList)) {
			MessageInfo info = alertMessageList.get(0);
			if (info != null) {
				GameConfig.getInstance().setPrivateMessageTime(info.getTime());
				Navigator.openByJsonStrict(getActivity(), info.getData(), 83);
			}
			alertMessageList.clear();
			alertMessageList = null;
		}
		refreshMessageBar();

		GcStatisManager.sendStatistics(1, 14);
	}

	/**
	 * 下载进度变更回调
	 */
	@Override
	public void onStateChanged(GameDownloadingInfo state) {
		String tagHome = "home-" + state.getFileName();
		String tagHomeRank = "homerank-" + state.getFileName();
		View homeView = listView.findViewWithTag(tagHome);
		if (homeView != null) {
			ProgressBar progressBar = (ProgressBar) homeView.findViewById(R.id.game_pb_downloading);
			ProgressTextView progressText = (ProgressTextView) homeView.findViewById(R.id.game_tv_downloading_percent);
			TextView remainTime = (TextView) homeView.findViewById(R.id.game_tv_downloading_remaintime);
			TextView downSpeed = (TextView) homeView.findViewById(R.id.game_tv_downloading_speed);
			homeView.setTag(R.id.game_loading_layout, state);
			int currentProgress = DownloadHelper.getProgress(state);
			int curProgress = DownloadHelper.calcTargetProgress(state);
			String currentPercent = DownloadHelper.getProgressText(state);
			if (progressText != null) {
				progressText.setText(currentPercent + "%");
				int w = (int) Layout.getDesiredWidth(progressText.getText(), progressText.getPaint());
				int pW = progressText.getWidth();
				int paddingLeft = progressText.getPaddingLeft();
				// currentProgress * pW / 100 is integer division before the doubles are
				// subtracted. For example, pW 200, w 40, padding 10: progress 50 gives -(100 - 20
				// - 10) = -70, inside the -150 bound, so setPercent(70). Progress 100 gives -170,
				// clamped to -150, so setPercent(150). Progress 0 gives 30, which is not negative,
				// so setPercent is not called.
				int num = (int) -(currentProgress * pW / 100 - w * 0.5 - paddingLeft);
				if (num < -pW + w + paddingLeft) {// 超过进度条
					num = -pW + w + paddingLeft;
				}
				if (num < 0) {
					progressText.setPercent(-num);
				}
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(currentProgress);
				// The secondary bar shows calcTargetProgress next to the current progress.
				progressBar.setSecondaryProgress(curProgress);
			}
			if (remainTime != null) {
				remainTime.setText(DownloadHelper.getRemainingTime(state));
			}
			if (downSpeed != null) {
				// The view named downSpeed gets the text from getSplitRanges for this file name.
				downSpeed.setText(DownloadHelper.getSplitRanges(state.getFileName()));
			}

		} else {
			View homeRankView = listView.findViewWithTag(tagHomeRank);
			if (homeRankView != null) {
				String currentPercent = DownloadHelper.getProgressText(state);
				RankingMagicButton magicBtn = (RankingMagicButton) homeRankView
						.findViewById(R.id.game_btn_magic);
				magicBtn.setText(currentPercent + "%");
			}
		}

		updateBannerState();
	}

	@Override
	public void onStateChanged(GameDownloadingInfo state, int curState, int oldState) {
		updateBannerState();
		notifyListAdapter();
	}

	private void notifyListAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void updateBannerState() {
		if (bannerView != null) {
			bannerView.refreshMagicButton();
		}
	}

	/**
	 * Scrolls the list to position 1, then opens the popup anchored to the sort title's "more"
	 * button.
	 */
	private void scrollToSortAndShow() {
		GcStatisManager.sendStatistics(1, 62);

		if (listView != null) {
			listView.setSelection(1);
		}
		showSortMenu();
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {
		super.collectPageParams(params);
		params.setErrorCode(1);
		params.setSourceType(pageSource);
		params.setPageName(pageTag);
	}

	/**
	 * Holds the fragment weakly, so listeners kept by views and adapters do not keep it alive.
	 * Each click reads fragmentRef.get() again and does nothing once the fragment has been
	 * collected. Each instance handles one action code given at construction.
	 */
	private static class ViewClickListener implements View.OnClickListener {
		private static final int ACTION_OPEN_DOWNLOAD_MANAGER = 1;
		private static final int ACTION_HIDE_DOWNLOADED = 2;
		private static final int ACTION_OPEN_MESSAGE = 3;
		private static final int ACTION_REFRESH_RECOMMEND = 4;
		private static final int ACTION_SHOW_SORT_MENU = 5;
		private static final int ACTION_RETRY_SORT = 6;
		private static final int ACTION_SELECT_SORT = 7;
		private static final int ACTION_OPEN_CIRCLE = 8;
		private static final int ACTION_OPEN_BANNER_MENU = 9;

		private WeakReference<HomeAppFragment> fragmentRef;
		private int action;

		ViewClickListener(HomeAppFragment fragment, int action) {
			fragmentRef = new WeakReference<HomeAppFragment>(fragment);
			this.action = action;
		}

		@Override
		public void onClick(View v) {
			if (fragmentRef == null || fragmentRef.get() == null) {
				return;
			}
			if (action == ACTION_OPEN_DOWNLOAD_MANAGER) {
				fragmentRef.get().startActivity(
						DownloadManageActivity.createIntent(fragmentRef.get().getActivity(), 1));
			} else if (action == ACTION_HIDE_DOWNLOADED) {// 忽略当前展示的未安装应用
				// Hides the section and stores the shown app's id. From then on
				// refreshDownloadedSection skips that app and shows the next uninstalled one, if
				// any.
				fragmentRef.get().downloadLayout.setVisibility(View.GONE);
				ArrayList<AppInfo> downloadedData = fragmentRef.get().downloadedAdapter.getItems();
				if (downloadedData != null) {
					for (AppInfo info : downloadedData) {
						if (info != null) {
							GameConfig.getInstance().addHomeDownloaded(info.getAppId());
						}
					}
				}
			} else if (action == ACTION_OPEN_MESSAGE) {
				fragmentRef.get().handleMessageClick();
			} else if (action == ACTION_REFRESH_RECOMMEND) {
				if (fragmentRef.get().recommendAdapter != null) {
					fragmentRef.get().recommendAdapter.refresh();
				}
			} else if (action == ACTION_SHOW_SORT_MENU) {
				if (fragmentRef.get().sortTitle != null && fragmentRef.get().sortTitle.getIvMore() != null) {
					// The popup's dismiss listener puts the down arrow back.
					fragmentRef.get().sortTitle.getIvMore().setImageResource(R.drawable.game_home_up);
				}
				fragmentRef.get().scrollToSortAndShow();
			} else if (action == ACTION_RETRY_SORT) {
				// The sort to retry comes from the failed panel's tag, which MSG_SHOW_LOAD_FAILED
				// set. Without a network connection only a toast is shown.
				if (!NetworkUtils.isNetworkAvailable(fragmentRef.get().context)) {
					fragmentRef.get().showToast("网络异常，请检查网络");
				} else {
					Object tagObj = v.getTag();
					if (tagObj != null && tagObj instanceof String) {
						Message loadingMsg = fragmentRef.get().obtainWorkerMessage();
						loadingMsg.what = MSG_LOAD_SORTED_LIST;
						loadingMsg.arg1 = Integer.parseInt((String) tagObj);
						fragmentRef.get().postWorkerMessage(loadingMsg);
					}
				}
			} else if (action == ACTION_SELECT_SORT) {
				// The tag is the popup item's "1" to "7". Picking the active sort does nothing and
				// leaves the menu open, and so does a missing network after the toast. Otherwise
				// APM recording starts, the reload is posted, and the menu closes, while sortType
				// waits for MSG_LIST_LOADED.
				int sort = Integer.parseInt((String) v.getTag());
				if (fragmentRef.get().sortType != sort) {
					if (!NetworkUtils.isNetworkAvailable(fragmentRef.get().context)) {
						fragmentRef.get().showToast("网络异常，请检查网络");
						return;
					}
					GcStatisManager.sendStatistics(1, 0, 63, "0", "" + sort, "0", "0", 0);

					ApmReporter.getInstance().startRecord(ApmDataEnum.GAME_HOME_SORT_LOAD, -2L);

					Message msg = fragmentRef.get().obtainWorkerMessage();
					msg.what = MSG_LOAD_SORTED_LIST;
					msg.arg1 = sort;
					fragmentRef.get().postWorkerMessage(msg);
					fragmentRef.get().dismissSortMenu();
				}
			} else if (action == ACTION_OPEN_CIRCLE) {
				int id = v.getId();
				// Only the three circle image views open a circle; their tag must hold a
				// CircleInfo.
				if (id == R.id.game_iv_left || id == R.id.game_iv_right_top
						|| id == R.id.game_iv_right_bottom) {
					Object tag = v.getTag(R.layout.game_item_home_banner_menu);
					fragmentRef.get().handleCircleClick((CircleInfo) tag);
				}
			} else if (action == ACTION_OPEN_BANNER_MENU) {
				// The tag holds a JSON string for Navigator; a view without one does nothing.
				Object tag = v.getTag(R.layout.game_item_home_banner_menu);
				if (tag != null) {
					Navigator.openByJsonStrict(fragmentRef.get().getActivity(),
							(String) tag, 105);
					GcStatisManager.sendStatistics(105, 2);
				}
			}
		}
	}

	private void handleCircleClick(CircleInfo info) {
		if (context != null && info != null) {
			// A like flag of -1 is re-read from ZanOperator for the current user before the detail
			// page opens.
			if (info.isZan() == -1) {
				info.setIsZan(ZanOperator.getInstance().isZanned(Environment.getUserId(), info.getCircleId()));
			}
			Navigator.openCircleDetail(context, info.getShowType(), info.getCircleId(), 74);
			GcStatisManager.sendStatistics(74, info.getShowType(), 9, "" + info.getCircleId());
		}
	}

	/**
	 * Only read by collectPageParams.
	 */
	public void setPageSource(int pageSource) {
		this.pageSource = pageSource;
	}

	public void setPageTag(String pageTag) {
		this.pageTag = pageTag;
	}
}
