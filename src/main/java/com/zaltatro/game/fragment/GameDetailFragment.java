/*
 * Shows the detail screen for one game and lets the user favorite it or follow its download.
 * Arguments read in onCreate supply the starting AppInfo, the source ids and the tab to open. A
 * worker message then fetches the full detail, replaces appInfo and fills the banner, background
 * and video fields, and UI message 1 binds all of them through refreshData. The favorite toggle
 * runs as a second worker request guarded by the operating flag. Download progress comes from
 * DownloadCache and is redrawn on download callbacks and install or download broadcasts.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.common.volley.toolbox.ImageLoader;
import com.zaltatro.common.volley.toolbox.ImageFetcher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommonViewPagerAdapter;
import com.zaltatro.game.base.BaseDownloadFragment;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadController;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.ActionRequest;
import com.zaltatro.game.request.GameDetailApi;
import com.zaltatro.game.util.AsyncGifLoader;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.VideoInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.widgets.DownloadProgressBar;
import com.zaltatro.game.widgets.GameFitGridRelativeLayout;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.MainTabViewPager;
import com.zaltatro.game.widgets.TipsLayout;
import com.zaltatro.game.widgets.UnderlinePageIndicatorEx;
import com.zaltatro.game.widgets.gif.GifView;
import com.zaltatro.game.widgets.indicator.TabPageIndicator;
import com.zaltatro.game.dialog.CancelFavoriteDialog;
import com.zaltatro.game.dialog.FavoriteSuccessDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Game detail screen. The detail fetch (worker message 1) and the care request (worker message 2)
 * run on the worker thread. Their results come back as UI messages 1 to 5, handled in
 * handleUiMessage.
 */
@SuppressWarnings("deprecation")
public class GameDetailFragment extends BaseDownloadFragment implements View.OnClickListener {

	/**
	 * Starts as the argument "tabIndex", which selectTab reads as a tab type (0 to 3). The page
	 * listener then overwrites it with the raw pager position, which getSelectedTab reads.
	 */
	private int currentTab;
	/**
	 * Comes from the "zoneId" argument; it is set on both magic buttons as their circle id and
	 * sent as a page-view statistics parameter.
	 */
	private long zoneId;
	/**
	 * Starts as the parceled argument, is replaced by the fetched game on the worker thread when
	 * the detail load succeeds, and has its focus flag changed by the favorite request.
	 */
	private AppInfo appInfo;
	/**
	 * Head background URL from the detail result; when it is non-empty, updateTextColors shows the
	 * banner and switches the header text to fixed light colors.
	 */
	private String bannerUrl;
	/**
	 * Image URL taken from the detail result's game center icon; once loaded it fills the jump
	 * image that opens the game center.
	 */
	private String backgroundUrl;
	/**
	 * Video from the detail result, handed only to the intro tab.
	 */
	private VideoInfo videoInfo;
	/**
	 * Created in findViews with the game image cache directory, cancelled and released in
	 * onDestroyView, and exposed to child tabs through getImageLoader.
	 */
	private ImageFetcher imageLoader;
	private AsyncGifLoader iconLoader;

	/**
	 * Set on the UI thread just before a favorite request is posted and cleared in the worker's
	 * finally block; while it is true, a tap on the heart or favorite text only shows a wait
	 * toast.
	 */
	private boolean operating;

	/**
	 * Source position from the arguments, copied into appInfo for action statistics and used as
	 * the page source type.
	 */
	private int positionFrom;
	private String pageFromId;
	private RelativeLayout contentLayout;
	private TipsLayout tipsLayout;
	private RelativeLayout heartLayout;
	private ImageView titleRightImage;

	private GameFitGridRelativeLayout bannerLayout;
	private NetworkImageView bannerImage;
	private LinearLayout jumpLayout;
	private ImageView jumpImage;
	private Button closeButton;

	private LinearLayout tabLayout;
	private MainTabViewPager viewPager;
	private TabPageIndicator tabIndicator;
	private UnderlinePageIndicatorEx underlineIndicator;

	private CommonViewPagerAdapter pagerAdapter;
	private RelativeLayout deleteLayout;

	private ImageButton deleteButton;
	private GifView appIconView;
	private TextView appNameView;
	private TextView appTypeView;
	private TextView fileSizeView;
	private TextView versionView;
	private TextView careView;
	private View dividerView;
	private View downloadLayout;
	private DownloadProgressBar downloadProgress;
	private View bottomLayout;

	private MagicButton magicButton;
    private MagicButton bottomMagicButton;
	private View viewDivider;

	/**
	 * Maps each tab fragment's simple class name to its pager position and is rebuilt on every
	 * setupTabs call. It stays null until the first successful load, so tab selection does nothing
	 * before then.
	 */
	private HashMap<String, Integer> tabPositions;

	/**
	 * Returned to child tabs by getInfoBundles and emptied when the user logs out.
	 */
	private final ArrayList<Bundle> infoBundles = new ArrayList<Bundle>();

	/**
	 * Returned to child tabs by getGiftBundles and emptied when the user logs out.
	 */
	private final ArrayList<Bundle> giftBundles = new ArrayList<Bundle>();

	/**
	 * Holds at most one pending auto-favorite request, queued when a logged-out user taps
	 * favorite. handlePendingCare consumes it after the detail reload that a login triggers, and a
	 * logout empties it.
	 */
	private final ArrayList<Bundle> autoCareBundles = new ArrayList<Bundle>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The timing key -2L must match the endRecord calls in handleWorkerMessage. Both the
		// success path and the failure path end it with the same key.
		ApmReporter.getInstance().startRecord(ApmDataEnum.GAME_DETAIL_LOAD, -2L);

		// Must run here rather than in onViewCreated, because initTitleBar and findViews already
		// dereference appInfo and zoneId.
		readArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.game_activity_game_detail, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Reads the argument's app name, so readArguments must have run; bindListeners comes after
		// findViews because it uses the views that findViews assigns.
		initTitleBar();

		findViews();
		bindListeners();
	}

	/**
	 * Keys and defaults mirror createArguments; with no arguments every field keeps its default
	 * and appInfo stays null.
	 */
	private void readArguments() {
		Bundle args = getArguments();
		if (args != null) {
			appInfo = args.getParcelable("appInfo");
			currentTab = args.getInt("tabIndex", 0);
			positionFrom = args.getInt("positionFrom", 0);
			zoneId = args.getLong("zoneId", 0L);
			pageFromId = args.getString("pageFromId", "0");
		}
	}

	private void initTitleBar() {
		initDelegate();
		getTitleBarDelegate().initTitleBar();
		getTitleBarDelegate().setBackButtonImage(R.drawable.game_img_embedded_arrow_left);
		// Title comes from the argument's name only when that name is non-empty; refreshData sets
		// it again from the fetched game.
		if (!TextUtils.isEmpty(appInfo.getAppName())) {
			getTitleBarDelegate().setTitle(appInfo.getAppName());
		}
	}

	private void findViews() {
		contentLayout = (RelativeLayout) findChildView(R.id.game_layout_content);
		tipsLayout = (TipsLayout) findChildView(R.id.game_tipslayout);
		heartLayout = (RelativeLayout) findChildView(R.id.game_layout_title_heart);
		titleRightImage = (ImageView) findChildView(R.id.game_common_title_bar_iv_right);

		bannerLayout = (GameFitGridRelativeLayout) findChildView(R.id.game_layout_banner);
		bannerImage = (NetworkImageView) findChildView(R.id.game_iv_banner);

		tabLayout = (LinearLayout) findChildView(R.id.game_layout_tab);
		viewPager = (MainTabViewPager) findChildView(R.id.game_viewpager);
		// Keeps two pages on each side of the current one attached, so the first three tabs
		// survive switching between neighbours.
		viewPager.setOffscreenPageLimit(2);
		tabIndicator = (TabPageIndicator) findChildView(R.id.game_tabindicator);
		underlineIndicator = (UnderlinePageIndicatorEx) findChildView(R.id.game_underlineindicator);

		appIconView = (GifView) findChildView(R.id.game_iv_app_icon);
		deleteLayout = (RelativeLayout) findChildView(R.id.game_ll_delete);
		deleteButton = (ImageButton) findChildView(R.id.game_btn_delete);
		deleteButton.setOnClickListener(this);

		appNameView = (TextView) findChildView(R.id.game_tv_app_name);
		appTypeView = (TextView) findChildView(R.id.game_tv_app_type);
		dividerView = findChildView(R.id.game_iv_divider1);
		fileSizeView = (TextView) findChildView(R.id.game_tv_app_filesize);
		versionView = (TextView) findChildView(R.id.game_tv_app_version);
		downloadProgress = (DownloadProgressBar) findChildView(R.id.game_pb_downloading);
		downloadLayout = findChildView(R.id.game_layout_download);
		bottomLayout = findChildView(R.id.game_layout_bottom);
		viewDivider = findChildView(R.id.game_view_divider);
		careView = (TextView) findChildView(R.id.game_tv_care);
		magicButton = (MagicButton) findChildView(R.id.game_btn_magic);
		magicButton.setShowUnionFreeImg(true);
		magicButton.setShowProgress(true);
        bottomMagicButton = (MagicButton) findChildView(R.id.game_btn_bottom_magic);

        // zoneId is already filled here because readArguments ran in onCreate.
        magicButton.setCircleId(zoneId);
        bottomMagicButton.setCircleId(zoneId);

		// narrow the download area on small screens
		int[] screenPixels = GameUtils.getScreenPixels(KGCommonApplication.getContext());
		// When the first returned screen dimension is 480 or less, the download area shrinks to 80
		// percent of its layout width, for example 300 px becomes 240 px.
		if (screenPixels[0] <= 480) {
			ViewGroup.LayoutParams params = downloadLayout.getLayoutParams();
			params.width = (int) (params.width * 0.8f);
			downloadLayout.setLayoutParams(params);
		}

		jumpLayout = (LinearLayout) findChildView(R.id.game_layout_game_detail_jump);
		jumpImage = (ImageView) findChildView(R.id.game_iv_jump);
		closeButton = (Button) findChildView(R.id.game_btn_close);

		iconLoader = new AsyncGifLoader();
		imageLoader = new ImageFetcher(getActivity(), GamePaths.IMAGE_CACHE_DIR);

		// The first detail load is posted with a 500 ms delay and only for a positive app id;
		// otherwise nothing fetches until the refresh button or a login.
		if (appInfo != null && appInfo.getAppId() > 0) {
			// load the game detail
			postEmptyWorkerMessageDelayed(1, 500);
		}
	}

	private void bindListeners() {
		// The retry button reposts the same fetch immediately, under the same positive-id check.
		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (appInfo != null && appInfo.getAppId() > 0) {
					postEmptyWorkerMessage(1);
				}
			}
		});

		// Both the heart and the favorite text route into onClick, which tells views apart by
		// identity.
		heartLayout.setOnClickListener(this);
		careView.setOnClickListener(this);

		jumpImage.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/**
	 * Sends the page-view statistic on resume. New games report 36 as both the page type and the
	 * source, ignoring positionFrom; other games report type 2 with positionFrom; without appInfo
	 * the call omits the app id.
	 */
	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();

		String param1 = String.valueOf(zoneId);
		if (appInfo != null) {
			int openType;
			if (appInfo.getIsNewGame() == 1) {
				openType = 36; // 预约下载
				GcStatisManager.sendPVStatistics(openType, openType, appInfo.getAppId() + "", param1, pageFromId);
			} else {
				openType = 2;
				GcStatisManager.sendPVStatistics(2, positionFrom, appInfo.getAppId() + "", param1, pageFromId);
			}
		} else {
			GcStatisManager.sendPVStatistics(2, positionFrom, param1, pageFromId);
		}
	}

	/**
	 * Runs on the UI thread after a successful fetch. handlePendingCare comes last so that a
	 * queued auto-favorite checks the focus flag just returned by the server.
	 */
	private void refreshData() {
		if (appInfo != null) {
			getTitleBarDelegate().setTitle(appInfo.getAppName());
			bindAppInfo();
			updateTextColors();
			setupTabs();
		}

		loadBlurBackground();
		handlePendingCare();
	}

	/**
	 * Fills the header in one of three ways: new games show the favorite count and a release
	 * countdown, online games show a summary and player count, and other games show version and
	 * file size with the heart icon.
	 */
	private void bindAppInfo() {
		appNameView.setText(appInfo.getAppName());
		if (TextUtils.isEmpty(appInfo.getClassName())) {
			dividerView.setVisibility(View.GONE);
		} else {
			appTypeView.setText(appInfo.getClassName());
		}
		// The fetched AppInfo replaces the argument object, so the source position is copied in
		// again; sendActionStatistics reads it from appInfo.
		appInfo.setPositionFrom(positionFrom);
		// The buttons take the game they act on from their tag.
		magicButton.setTag(appInfo);
        bottomMagicButton.setTag(appInfo);
		refreshDownloadState();

		if (appInfo.getIsNewGame() == 1) {
			magicButton.setVisibility(View.GONE);

			fileSizeView.setText(appInfo.getFocusNum() + "人收藏");

			// Treated as hours. For 50, days is 2 and the text reads "还剩2天上线"; for 20, days is 0
			// and the text reads "还剩20小时上线". A value of 0 or less leaves the version text
			// unchanged.
			long releaseTime = appInfo.getHowLongToPublish();
			if (releaseTime > 0) {
				long hours = releaseTime;
				long days = hours / 24;
				long leftHours = hours % 24;
				if (days > 0) {
					versionView.setText(android.text.Html.fromHtml("还剩<font color=#ff5b5b>" + days + "</font>天上线"));
				} else {
					versionView.setText(android.text.Html.fromHtml("还剩<font color=#ff5b5b>" + leftHours + "</font>小时上线"));
				}
			}

			// New games use the text favorite button that refreshDownloadState shows, not the
			// title heart.
			heartLayout.setVisibility(View.GONE);
			careView.setText(appInfo.getIsFocus() == 1 ? "取消收藏" : "收藏");
		} else {

			if (appInfo.getIsOnlineGame() == 1) {
				heartLayout.setVisibility(View.GONE);
				versionView.setText(appInfo.getSummary());
				fileSizeView.setText(GameUtils.formatNumber(appInfo.getPlayerCount()) + "人在玩");
			} else {
				heartLayout.setVisibility(View.VISIBLE);
				titleRightImage.setImageResource(appInfo.getIsFocus() == 1 ? R.drawable.game_img_heart_solid
						: R.drawable.game_img_heart_white);
				versionView.setText("版本" + appInfo.getVersionName());
				fileSizeView.setText("" + GameUtils.formatFileSize(appInfo.getFileSize()));
			}

			// Unpublished games hide both download buttons and the bottom bar.
			if (appInfo.getIsPublish() == 1) {
				magicButton.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
			} else {
				magicButton.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
			}
		}

		String url = appInfo.getIconUrl();
		// Loads the icon through the gif loader with a default placeholder, then plays the icon
		// animation after 500 ms.
		iconLoader.show(appIconView, url, R.drawable.game_img_default_icon);
		GameUtils.startDelayedAnimation(KGCommonApplication.getContext(), appIconView, 500);
	}

	@SuppressWarnings("deprecation")
	private void updateTextColors() {
		if (!TextUtils.isEmpty(bannerUrl)) {
			bannerLayout.setVisibility(View.VISIBLE);
			bannerImage.setImageUrl(bannerUrl, KGCommonApplication.getImageLoader());
			appNameView.setTextColor(getResources().getColor(R.color.game_common_white));
			appTypeView.setTextColor(getResources().getColor(R.color.game_common_gray_more_lighter));
			appTypeView.setAlpha(1f);
			fileSizeView.setTextColor(getResources().getColor(R.color.game_common_gray_more_lighter));
			fileSizeView.setAlpha(1f);
			dividerView.setBackgroundColor(getResources().getColor(R.color.game_common_gray_more_lighter));
			dividerView.setAlpha(1f);
			versionView.setTextColor(getResources().getColor(R.color.game_common_gray_more_lighter));
		} else {
			bannerLayout.setVisibility(View.GONE);

			appNameView.setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
			appTypeView.setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
			appTypeView.setAlpha(0.3f);
			fileSizeView.setTextColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
			fileSizeView.setAlpha(0.3f);
			dividerView.setBackgroundColor(SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT));
			dividerView.setAlpha(0.3f);
			versionView.setTextColor(SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT));
		}
	}

	/**
	 * The intro tab is always first. The gift tab is added when there is at least one gift, news
	 * only with more than three items, and similar games with at least one. For 2 gifts, 3 news
	 * items and 5 games, the tabs are 详情, 礼包, 同类游戏 at positions 0, 1 and 2, and selectTab(2)
	 * changes nothing because no news tab exists.
	 */
	private void setupTabs() {
		pagerAdapter = new CommonViewPagerAdapter(getChildFragmentManager());
		ArrayList<String> titles = new ArrayList<String>();
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		tabPositions = new HashMap<String, Integer>();

		titles.add("详情");
		fragments.add(GameDetailIntroFragment.newInstance(appInfo, videoInfo));
		tabPositions.put(GameDetailIntroFragment.class.getSimpleName(), fragments.size() - 1);

		if (appInfo.getGiftInfos() != null && appInfo.getGiftInfos().size() > 0) {
			titles.add("礼包");
			fragments.add(GameDetailGiftListFragment.newInstance(appInfo));
			tabPositions.put(GameDetailGiftListFragment.class.getSimpleName(), fragments.size() - 1);
		}

		if (appInfo.getNews() != null && appInfo.getNews().size() > 3) {
			titles.add("资讯");
			fragments.add(GameDetailInfoListFragment.newInstance(appInfo));
			tabPositions.put(GameDetailInfoListFragment.class.getSimpleName(), fragments.size() - 1);
		}

		if (appInfo.getSameGames() != null && appInfo.getSameGames().size() > 0) {
			titles.add("同类游戏");
			fragments.add(GameDetailGameListFragment.newInstance(appInfo));
			tabPositions.put(GameDetailGameListFragment.class.getSimpleName(), fragments.size() - 1);
		}

		// Titles and fragments were appended in step, so index i of the array labels page i.
		String[] titleArray = titles.toArray(new String[titles.size()]);

		pagerAdapter.setFragmentsAndTitles(fragments, titleArray);
		viewPager.setAdapter(pagerAdapter);

		// With a single page the tab strip is hidden and neither indicator is attached to the
		// pager.
		if (fragments.size() > 1) {
			tabLayout.setVisibility(View.VISIBLE);

			tabIndicator.setViewPager(viewPager);
			// The tab indicator forwards page events to the underline indicator, whose own
			// listener is the one that records currentTab.
			tabIndicator.setOnPageChangeListener(underlineIndicator);

			underlineIndicator.setWidth(-1);
			underlineIndicator.setViewPager(viewPager);
			underlineIndicator.setFades(false);
			underlineIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					currentTab = position;
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			// Translates the requested tab type into a pager position through tabPositions; a tab
			// that was not built leaves the pager on page 0.
			selectTab(currentTab);
		} else {
			tabLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Skipped entirely while the GameCenterFragment counter is above zero, so the jump image
	 * appears only when no game center screen is open. Load errors are ignored and the jump layout
	 * stays hidden.
	 */
	private void loadBlurBackground() {
		if (GameCenterFragment.activeInstances > 0) {
			return;
		}
		if (!TextUtils.isEmpty(backgroundUrl)) {
			imageLoader.get(backgroundUrl, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(final VolleyError error) {

				}

				@Override
				public void onResponse(final ImageLoader.ImageContainer response, final boolean isImmediate) {
					if (response != null) {
						Bitmap originalBitmap = response.getBitmap();
						// Android cannot draw a recycled bitmap, so a recycled cache hit is
						// dropped rather than shown.
						if (originalBitmap != null && !originalBitmap.isRecycled()) {
							showJumpImage(originalBitmap);
						}
					}
				}
			});
		}
	}

	/**
	 * 关注游戏
	 */
	private void handlePendingCare() {
		// The bundle is removed as it is read, so one login performs at most one auto-favorite.
		// The focus check keeps a game the server already reports as favorited from being toggled
		// off.
		if (autoCareBundles != null && autoCareBundles.size() > 0) {
			Bundle autoCareArgs = autoCareBundles.remove(0);
			if (autoCareArgs.getBoolean("isAutoCare") && appInfo.getIsFocus() == 0) {
				toggleCare();
			}
		}
	}

	private void showJumpImage(final Bitmap bitmap) {
		jumpImage.setImageBitmap(bitmap);
		jumpLayout.setVisibility(View.VISIBLE);

	}

	@Override
	protected void handleUiMessage(final Message msg) {

		super.handleUiMessage(msg);

		switch (msg.what) {
		case 1: // detail loaded
			contentLayout.setVisibility(View.VISIBLE);
			tipsLayout.hide();
			refreshData();
			break;
		case 2: // detail load failed
			tipsLayout.showState(2);
			break;
		case 3: // care action finished
			// The worker has already updated the focus flag before sending 3, so the label and
			// heart here show the new state.
			if (appInfo.getIsFocus() == 1) {
				careView.setText("取消收藏");
				
				// The success dialog appears only while the notice setting is on, and
				// showCareSuccessDialog checks it again.
				if (GameConfig.getInstance().isNotice()) {
					showCareSuccessDialog();
				}
			} else {
				careView.setText("收藏");
			}
			titleRightImage.setImageResource(appInfo.getIsFocus() == 1 ? R.drawable.game_img_heart_solid
					: R.drawable.game_img_heart_white);
			// Lets other screens sync their favorite state; the extras carry this class name, the
			// app id and the new focus value.
			Intent intent = new Intent("com.zaltatro.game.action_care_game");
			intent.putExtra("className", getClass().getSimpleName());
			intent.putExtra("appId", appInfo.getAppId());
			intent.putExtra("isFocus", appInfo.getIsFocus());
			BroadcastHelper.sendBroadcast(intent);
			break;
		case 4: // care action failed
			ToastUtil.postToast("收藏失败，请重试");
			break;
		case 5: // show loading view
			tipsLayout.showState(1);
			break;
		}

	}

	@Override
	public void handleWorkerMessage(final Message msg) {
		super.handleWorkerMessage(msg);

		switch (msg.what) {
		case 1:
			// Shows the loading state before the network call starts.
			sendEmptyMessage(5);
			// 获取游戏详情
			try {
				final GameDetailApi api = new GameDetailApi();
				GameDetailApi.GameDetailResult result = api.fetchGameDetail(appInfo.getAppId());
				if (result != null && result.getEnabled()) {
					// These three fields are written even when the result has no game, in which
					// case the load still ends as a failure.
					bannerUrl = result.getHeadBgUrl();
					backgroundUrl = result.getGameCenterIcon();
					videoInfo = result.getVideo();

					AppInfo info = result.getGame();
					if (info != null) {
						ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_DETAIL_LOAD, true);
						ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_DETAIL_LOAD, -2L);
						
						GcStatisManager.sendStatistics(2, 65);
						
						// appInfo is replaced before message 1 is sent, so the UI thread binds the
						// fetched game.
						appInfo = info;
						sendEmptyMessage(1);
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_DETAIL_LOAD, false);
			ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_DETAIL_LOAD, -2L);
			sendEmptyMessage(2);
			break;
		case 2: // submit the care action, arg1 is 1 to care and -1 to cancel
			if (appInfo != null) {
				try {
					final ActionRequest request = new ActionRequest();
					ActionRequest.ActionResult result = request.submitAction(Environment.getUserId(),
							2, appInfo.getAppId(), msg.arg1);
					// A successful result sets the focus flag to 1 for arg1 1 and to 0 otherwise,
					// then reports 3; a rejected action reports 4; both forward arg1.
					if (result != null && result.getEnabled()) {
						if (result.isSuccess()) {
							if (msg.arg1 == 1) {
								appInfo.setIsFocus(1);
							} else {
								appInfo.setIsFocus(0);
							}
							Message message = obtainMessage();
							message.what = 3;
							message.arg1 = msg.arg1;
							message.sendToTarget();
						} else {
							Message message = obtainMessage();
							message.what = 4;
							message.arg1 = msg.arg1;
							message.sendToTarget();
						}
					} else {
						// A null or disabled result reports failure without arg1.
						sendEmptyMessage(4);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				} finally {
					// Clears the flag on success, failure or exception alike, so the user can tap
					// again.
					operating = false;
				}
			}
			break;
		}
	}

	@Override
	public void collectActions(final ArrayList<String> actions) {
		super.collectActions(actions);
		actions.add("com.zaltatro.game.action_install_state_changed");
		actions.add("com.zaltatro.game.action_app_install");
		actions.add("com.zaltatro.game.action_app_remove");
		actions.add("com.zaltatro.game.action_download_state_changed");
		actions.add("com.zaltatro.android.user_login_success");
		actions.add(KgUserLoginAndRegActivity.ACTION_LOGOUT);
	}

	@Override
	public void onReceiveBroadcast(final Context context, final Intent intent) {
		super.onReceiveBroadcast(context, intent);
		final String action = intent.getAction();
		if ("com.zaltatro.game.action_app_install".equals(action) || "com.zaltatro.game.action_app_remove".equals(action)
				|| "com.zaltatro.game.action_install_state_changed".equals(action)
				|| "com.zaltatro.game.action_download_state_changed".equals(action)) {
			// Any install, removal or download change redraws the buttons, progress bar and delete
			// control from the cache.
			refreshDownloadState();
		}

		if ("com.zaltatro.android.user_login_success".equals(action)) {
			// Reloading after login leads through message 1 into refreshData, which runs any
			// queued auto-favorite.
			postEmptyWorkerMessage(1);
		}

		// Logout drops every queued bundle, so a later login does not apply an old pending
		// favorite.
		if (TextUtils.equals(action, KgUserLoginAndRegActivity.ACTION_LOGOUT)) {
			if (infoBundles != null) {
				infoBundles.clear();
			}

			if (giftBundles != null) {
				giftBundles.clear();
			}

			if (autoCareBundles != null) {
				autoCareBundles.clear();
			}

		}
	}

	@Override
	public void onStateChanged(final GameDownloadingInfo downloadingInfo) {
		// Matches the callback to this game by comparing the download's file name with the app's
		// file hash.
		final String fileHash = downloadingInfo.getFileName();
		if (!TextUtils.isEmpty(fileHash) && appInfo != null && fileHash.equals(appInfo.getFileHash())) {
			int progress = DownloadHelper.getProgress(downloadingInfo);
			int targetProgress = DownloadHelper.calcTargetProgress(downloadingInfo);
			String progressText = DownloadHelper.getProgressText(downloadingInfo);
			// Progress from 0 to 99 shows the bar; for example 42 with a target of 60 draws 42 as
			// primary and 60 as secondary and puts the progress text plus "%" on the bottom
			// button. A value of 100 or a negative value hides the bar.
			if (progress >= 0 && progress < 100) {
				downloadProgress.setVisibility(View.VISIBLE);
				downloadProgress.setProgress(progress);
				downloadProgress.setSecondaryProgress(targetProgress);
				bottomMagicButton.setText(progressText + "%");
			} else {
				downloadProgress.setVisibility(View.GONE);
			}
            magicButton.refreshState();
		}
	}

	@Override
	public void onStateChanged(final GameDownloadingInfo downloadingInfo, final int fileState, final int errorType) {
		refreshDownloadState();
	}

	@Override
	public void onClick(final View v) {
		// Delete opens the confirmation dialog and logs the tap.
		if (v == deleteButton) {
			showDeleteDialog();
			GcStatisManager.sendStatistics(2, 0, 10, appInfo.getAppId() + "", "0", "0", "0", 0);
		} else if (v == heartLayout || v == careView) {
			// A logged-out user, id 0 or less, gets one auto-favorite bundle; clearing first makes
			// repeated taps collapse into one. If the login screen fails to open, the bundle stays
			// queued.
			if (Environment.getUserId() <= 0) {
				autoCareBundles.clear();
				Bundle args = new Bundle();
				args.putBoolean("isAutoCare", true);
				autoCareBundles.add(args);
				showToast("登录后可进行收藏操作");
				try {
					LoginRedirect.startLoginWithStatDefault(getActivity(), 2, "3");
				} catch (Exception e) {
					showToast("打开登录页面失败");
				}
			} else if (operating) {
				ToastUtil.postToast("正在进行操作，请稍候…");
			} else {
				toggleCare();
			}

		} else if (v == jumpImage) {
			sendActionStatistics(64);
			Navigator.openGameCenter(0, 2);
		} else if (v == closeButton) {
			jumpLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Logs first, while the focus flag still shows the old state. Adding a favorite posts the
	 * request at once with arg1 1. Removing one goes through the confirm dialog when notices are
	 * on, or else posts arg1 -1 directly. operating is raised before each post.
	 */
	private void toggleCare() {
		sendCareStatistics();
		if (appInfo.getIsFocus() == 1) {
			if (GameConfig.getInstance().isNotice()) {
				showCancelCareDialog();
			} else {
				operating = true;
				final Message msg = new Message();
				msg.what = 2;
				msg.arg1 = -1;
				postWorkerMessage(msg);
			}
		} else {
			operating = true;
			final Message msg = new Message();
			msg.what = 2;
			msg.arg1 = 1;
			postWorkerMessage(msg);
		}
	}

	/**
	 * Uses 41 when the game is already favorited and 40 otherwise, read before the request changes
	 * the flag.
	 */
	private void sendCareStatistics() {
		int actionCode = appInfo.getIsFocus() == 1 ? 41 : 40;
		sendActionStatistics(actionCode);
	}

	/**
	 * New games report under page type 36 and others under 2, both with the position stored in
	 * appInfo.
	 */
	private void sendActionStatistics(int actionCode) {
		if (appInfo.getIsNewGame() == 1) {
			GcStatisManager.sendStatistics(36, appInfo.getPositionFrom(), actionCode, appInfo.getAppId() + "", "0", "0", "0", 0);
		} else {
			GcStatisManager.sendStatistics(2, appInfo.getPositionFrom(), actionCode, appInfo.getAppId() + "", "0", "0", "0", 0);
		}

	}

	/**
	 * 显示删除提示框
	 */
	private void showDeleteDialog() {
		// The body view comes from a layout inflated without a parent and is handed to the dialog.
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View checkview = inflater.inflate(R.layout.game_dialog_delete_download_task, null);

		final AlertDialog dialog = new AlertDialog(getActivity());
		dialog.setPositiveHint("确定");
		dialog.setTitleVisible(false);
		dialog.setButtonMode(2);
		dialog.setBodyView(checkview);

		// Only confirming does anything: it looks up this game's download by file hash, cancels it
		// with flag true, and redraws; cancel and option clicks are ignored.
		dialog.setDialogListener(new DialogListener() {

			@Override
			public void onPositiveClick() {

				final GameDownloadingInfo downloadingInfo = DownloadCache.get(appInfo.getFileHash());
				if (downloadingInfo != null) {
					DownloadController.cancelDownload(downloadingInfo, true);
					refreshDownloadState();
				}
			}

			@Override
			public void onOptionClick(final DialogOption dialogOption) {

			}

			@Override
			public void onNegativeClick() {

			}

		});
		dialog.show();
	}

	/**
	 * 显示取消收藏提示框
	 */
	private void showCancelCareDialog() {
		// Shown only while the activity is alive. Confirming raises operating and posts the cancel
		// request with arg1 -1; the negative button just dismisses.
		if (GameUtils.isActivityAlive(getActivity())) {
			CancelFavoriteDialog dialog = new CancelFavoriteDialog(getActivity());
			dialog.setDialogListener(new DialogListener() {

				@Override
				public void onPositiveClick() {

					operating = true;
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = -1;
					postWorkerMessage(msg);
				}

				@Override
				public void onOptionClick(DialogOption arg0) {

				}

				@Override
				public void onNegativeClick() {
					dialog.dismiss();
				}
			});
			dialog.setMessage("取消收藏，你将接收不到最新游戏动态，是否取消收藏？");
			dialog.show();
		}
	}

	/**
	 * 显示收藏成功提示框
	 */
	private void showCareSuccessDialog() {
		// Checks both conditions again because it can also be reached from message 3 after the
		// activity has gone.
		if (GameUtils.isActivityAlive(getActivity()) && GameConfig.getInstance().isNotice()) {
			FavoriteSuccessDialog dialog = new FavoriteSuccessDialog(getActivity());
			dialog.setTitle("收藏成功!");
			CharSequence messageString = "最新游戏动态(上线、礼包、活动等)，将通过广播及";
			dialog.setMessage(GameUtils.buildInboxSpannable(KGCommonApplication.getContext(), messageString));
			dialog.show();
		}
	}

	/**
	 * Maps tab types 0 to 3 (intro, gifts, news, similar games) to class names; any other index
	 * falls back to intro.
	 */
	public void selectTab(final int index) {
		switch (index) {
		case 0:
			setCurrentTabByName(GameDetailIntroFragment.class.getSimpleName());
			break;
		case 1:
			setCurrentTabByName(GameDetailGiftListFragment.class.getSimpleName());
			break;
		case 2:
			setCurrentTabByName(GameDetailInfoListFragment.class.getSimpleName());
			break;
		case 3:
			setCurrentTabByName(GameDetailGameListFragment.class.getSimpleName());
			break;
		default:
			setCurrentTabByName(GameDetailIntroFragment.class.getSimpleName());
			break;
		}
	}

	/**
	 * @return index of the currently selected tab type
	 */
	public int getSelectedTab() {
		int index = 0;
		if (pagerAdapter != null) {
			Fragment fragment = pagerAdapter.getItem(currentTab);

			if (fragment instanceof GameDetailGameListFragment) {
				index = 3;
			} else if (fragment instanceof GameDetailInfoListFragment) {
				index = 2;
			} else if (fragment instanceof GameDetailGiftListFragment) {
				index = 1;
			}
		}
		return index;
	}

	/**
	 * Does nothing for a tab that was not built or before setupTabs has run.
	 */
	public void setCurrentTabByName(String className) {
		if (tabPositions != null && tabPositions.containsKey(className)) {
			int position = tabPositions.get(className);
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * New games hide the download area and show the favorite text. Otherwise the delete control is
	 * hidden and both buttons refreshed, then the cached download decides: downloading or waiting
	 * shows the bar, and paused shows delete.
	 */
	private void refreshDownloadState() {
		if (appInfo.getIsNewGame() == 1) {
			downloadLayout.setVisibility(View.GONE);
			careView.setVisibility(View.VISIBLE);
		} else {
			careView.setVisibility(View.GONE);
			if (deleteLayout != null) {
				deleteLayout.setVisibility(View.GONE);
			}

			magicButton.refreshState();
            bottomMagicButton.refreshState();

			final GameDownloadingInfo downloadingInfo = DownloadCache.get(appInfo.getFileHash());
			if (downloadingInfo != null && deleteLayout != null) {
				// The bar is hidden and zeroed first so a finished or removed download leaves no
				// stale progress behind.
				downloadProgress.setVisibility(View.GONE);
				downloadProgress.setProgress(0);
				downloadProgress.setSecondaryProgress(0);

				if (downloadingInfo.getState() == DownloadState.DOWNLOADING
						|| downloadingInfo.getState() == DownloadState.WAITING) {
					downloadProgress.setVisibility(View.VISIBLE);
					String progressText = DownloadHelper.getProgressText(downloadingInfo);
                    bottomMagicButton.setText(progressText + "%");
					int progress = DownloadHelper.getProgress(downloadingInfo);
					// Progress outside 1 to 99 is drawn as 0; for example 100 shows an empty bar
					// while the state is still downloading.
					if (progress <= 0 || progress >= 100) {
						downloadProgress.setProgress(0);
					} else {
						downloadProgress.setProgress(progress);
					}
				} else if (downloadingInfo.getState() == DownloadState.PAUSED) {
					deleteLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public ArrayList<Bundle> getInfoBundles() {
		return infoBundles;
	}

	public ArrayList<Bundle> getGiftBundles() {
		return giftBundles;
	}

	public ImageFetcher getImageLoader() {
		return imageLoader;
	}

	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {

		// Fixed codes 2 and 1 are reported for this page; the page name is the app id only when
		// appInfo exists.
		params.setErrorCode(2);
		params.setItemId(1);
		if (appInfo != null) {
			params.setPageName(appInfo.getAppId() + "");
		}
		params.setSourceType(positionFrom);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels pending image requests and releases the fetcher along with the view, then clears
		// the gif loader's work.
		if (imageLoader != null) {
			imageLoader.cancelAll();
			imageLoader.release();
		}

		if (iconLoader != null) {
			iconLoader.clearAll();
		}
	}

	/**
	 * Shortcut that marks the bundle as a new instance and uses "0" as the page source id.
	 */
	public static Bundle createDefaultArguments(final AppInfo account, final int postionFrom, final int tabIndex,
			final long zoneId) {
		return createArguments(account, postionFrom, tabIndex, zoneId, true, "0");
	}

	public static Bundle createArguments(final AppInfo account, final int positionFrom, final int tabIndex,
			final long zoneId, final boolean newInstance, final String pageFromId) {
		// Position 33 sets isNewGame to 1 on the caller's AppInfo itself, before it is parceled,
		// so the screen opens in new-game mode.
		if (positionFrom == 33) {
			account.setIsNewGame(1);
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("flag_new_instance", newInstance);
		bundle.putParcelable("appInfo", account);
		bundle.putInt("positionFrom", positionFrom);
		bundle.putInt("tabIndex", tabIndex);
		bundle.putLong("zoneId", zoneId);
		bundle.putString("pageFromId", pageFromId);

		return bundle;
	}
}
