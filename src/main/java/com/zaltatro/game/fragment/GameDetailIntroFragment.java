/*
 * Builds the intro tab of a game detail screen from an AppInfo and an optional VideoInfo. It shows
 * a headline, screenshots (with the video first when given), a description that can expand,
 * servers, up to two gifts, up to three news items and similar games, and hides a section when its
 * list is null or empty. Arguments are read in onCreate; views are bound, filled and given
 * listeners in onViewCreated, and then one gift action queued on the parent is replayed. A gift
 * claim or fetch runs from a click, through sendGiftMessage, to handleWorkerMessage on the worker
 * side, which makes the network call and posts a result code to handleUiMessage; that method
 * redraws the row, shows the code and broadcasts the change to other screens. The parent is cast
 * to GameDetailFragment, so the fragment only works nested inside one.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.volley.toolbox.ImageFetcher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.GiftAdapter;
import com.zaltatro.game.adapter.NewsListAdapter;
import com.zaltatro.game.adapter.AppRecommendAdapter;
import com.zaltatro.game.adapter.ScreenshotGridAdapter;
import com.zaltatro.game.adapter.ServerListAdapter;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.dialog.GiftCodeDialog;
import com.zaltatro.game.request.GiftClaimTask;
import com.zaltatro.game.request.GiftApi;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.DownloadListener;
import com.zaltatro.game.download.HandlerDownloadListener;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.GiftInfo;
import com.zaltatro.game.entity.NewsInfo;
import com.zaltatro.game.entity.ScreenshotInfo;
import com.zaltatro.game.entity.ServerInfo;
import com.zaltatro.game.entity.VideoInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.AutoScrollGridView;
import com.zaltatro.game.widgets.HomeItemTitleLayoutView;
import com.zaltatro.game.widgets.HorizontalListView;
import com.zaltatro.game.widgets.InnerListView;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.MarqueeTextView;

import java.util.ArrayList;

/**
 * Download callbacks arrive through the HandlerDownloadListener created in loadArguments, with
 * this fragment as the target. Click callbacks cover the intro text, the intro arrow and the
 * "more" buttons of the news and gift titles.
 */
public class GameDetailIntroFragment extends BaseWorkerFragment implements
		View.OnClickListener, DownloadListener {
	private MarqueeTextView headlineTextView;
	private TextView introTextView;
	private View introLayout;
	private View headlineLayout;
	private View serversLayout;
	private View moreIntroLayout;
	private View giftLayout;
	private View informationLayout;
	private HomeItemTitleLayoutView giftTitleView;
	private HomeItemTitleLayoutView informationTitleView;
	private HomeItemTitleLayoutView sameGamesTitleView;
	private AutoScrollGridView screenshotGridView;
	private InnerListView giftListView;
	private InnerListView informationListView;
	private ImageView introArrowView;
	private ScrollView scrollView;
	private AppInfo appInfo;
	private ScreenshotGridAdapter screenshotAdapter;
	private GiftAdapter giftAdapter;
	private LinearLayout noticeLayout;
	private LinearLayout sameGamesLayout;
	private HorizontalListView sameGamesGridView;
	private InnerListView serverListView;
	private AppRecommendAdapter sameGameAdapter;
	private HandlerDownloadListener downloadObserver;
	private VideoInfo videoInfo;
	private ImageFetcher imageLoader;
	/**
	 * Package-private, and assigned only when the server list is non-empty, so it stays null
	 * otherwise; onDestroyView checks for that.
	 */
	ServerListAdapter serverAdapter;

	/**
	 * Stores both objects under the keys "appInfo" and "videoInfo" that loadArguments reads back;
	 * videoInfo may be null, which leaves the video entry out of the screenshot strip.
	 */
	public static GameDetailIntroFragment newInstance(AppInfo info,
			VideoInfo videoInfo) {
		GameDetailIntroFragment fragment = new GameDetailIntroFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("appInfo", info);
		bundle.putParcelable("videoInfo", videoInfo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs here rather than in onViewCreated, so appInfo, the download observer and the image
		// loader are ready before bindViews fills the sections.
		loadArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with a null parent, so the root's layout_ attributes from the XML
		// are not applied.
		View rootView = inflater.inflate(
				R.layout.game_fragment_game_detail_intro_, null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews must run first, because bindListeners attaches to the fields it assigns.
		bindViews();
		bindListeners();
	}

	private void loadArguments() {
		if (getArguments() != null) {
			this.appInfo = (AppInfo) getArguments().get("appInfo");
			this.videoInfo = (VideoInfo) getArguments().get("videoInfo");
		}
		downloadObserver = new HandlerDownloadListener(this);
		// Registered here and unregistered in onDestroyView; until then download events reach
		// onStateChanged.
		downloadObserver.register();
		// The screenshot adapter is given the parent's image fetcher instead of building its own;
		// the cast throws if the parent is not a GameDetailFragment.
		imageLoader = ((GameDetailFragment) getParentFragment()).getImageLoader();
	}

	private void bindViews() {
		headlineTextView = (MarqueeTextView) findChildView(R.id.game_tv_headline_content);
		introTextView = (TextView) findChildView(R.id.game_tv_game_intro);
		introLayout = findChildView(R.id.game_layout_game_intro);

		headlineLayout = findChildView(R.id.game_layout_headline);
		serversLayout = findChildView(R.id.game_layout_servers);
		serverListView = (InnerListView) findChildView(R.id.game_lv_server);

		moreIntroLayout = findChildView(R.id.game_layout_more_intro);

		giftLayout = findChildView(R.id.game_layout_giftbag);
		giftTitleView = (HomeItemTitleLayoutView) findChildView(R.id.game_ll_gift_intro);

		informationLayout = findChildView(R.id.game_layout_information);
		informationTitleView = (HomeItemTitleLayoutView) findChildView(R.id.game_ll_infomation_title);
		screenshotGridView = (AutoScrollGridView) findChildView(R.id.game_autoscrollgrideView);
		noticeLayout = (LinearLayout) findChildView(R.id.game_layout_notice);

		scrollView = (ScrollView) findChildView(R.id.game_scrollView);

		giftListView = (InnerListView) findChildView(R.id.game_innerlistview_giftbag);
		informationListView = (InnerListView) findChildView(R.id.game_innerlistview_information);
		introArrowView = (ImageView) findChildView(R.id.game_iv_game_intro_arrow);
		sameGamesLayout = (LinearLayout) findChildView(R.id.game_layout_same_games);
		sameGamesTitleView = (HomeItemTitleLayoutView) findChildView(R.id.game_ll_same_games_title);
		sameGamesGridView = (HorizontalListView) findChildView(R.id.game_gv_same_games);
		int mainColor = SkinManager.getInstance().getColor(SkinColors.MAIN);
		Drawable dra = noticeLayout.getBackground();
		// Tints the notice background with the skin's main colour by setting a colour filter on
		// the drawable returned by getBackground.
		dra.setColorFilter(SkinManager.getInstance().getColorFilter(mainColor));

		screenshotGridView.setDelegateFragment((AbsFrameworkFragment) getParentFragment());
		// fillContent must run before sendPendingGiftAction because sendGiftMessage uses giftAdapter, which
		// fillGifts creates.
		fillContent();
		sendPendingGiftAction();
	}

	private void bindListeners() {
		headlineTextView.setOnClickListener(headlineClickListener);
		informationTitleView.setBtnMoreOnClickListener(this);
		giftTitleView.setBtnMoreOnClickListener(this);
		introTextView.setOnClickListener(this);
		introArrowView.setOnClickListener(this);
	}
	
	/**
	 * Does work only when the app has gifts. If the user is logged in and the parent's queue is
	 * non-empty, it takes the first queued bundle and replays its "type" (1 claim, 2 fetch) for
	 * each gift in the full list whose id matches. For example, a queued claim for gift 7 with
	 * gift 7 in the list calls sendGiftMessage(1, bundle). If the user is not logged in, or the
	 * queue is empty, the queue is cleared. One bundle is used per call, and the match is checked
	 * against the full list, not the two rows shown.
	 */
	public void sendPendingGiftAction(){
		if(appInfo != null){
			ArrayList<GiftInfo> list = appInfo.getGiftInfos();
			if(list != null && list.size() != 0){
				final GameDetailFragment parent = (GameDetailFragment)this.getParentFragment();
				if(Environment.isLogin() && parent.getGiftBundles().size() > 0){
					Bundle bundle = (Bundle) parent.getGiftBundles().remove(0);
					GiftInfo giftInfo = bundle.getParcelable("giftInfo");
					int type = bundle.getInt("type");
					for(int i = 0; i < list.size(); i++){
						GiftInfo gift = list.get(i);
						if(giftInfo.getGiftId() == gift.getGiftId()){
							sendGiftMessage(type, bundle);
						}
					}
				}else{
					parent.getGiftBundles().clear();
				}
			}
		}
	}

	private void fillContent() {
		if (appInfo != null) {
			this.fillHeadline();
			this.fillScreenshots();
			this.fillIntro();
			this.fillServers();
			this.fillGifts();
			this.fillInformation();
			this.fillSameGames();
			// Scrolls back to the top 200 ms after the sections are filled.
			scrollView.postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollView.smoothScrollTo(0, 0);
				}
			}, 200);
		}
	}

	/**
	 * Only the first headline is shown. The NewsInfo is put in the view's tag, where
	 * headlineClickListener reads its id.
	 */
	private void fillHeadline() {
		ArrayList<NewsInfo> newsInfo = appInfo.getHeadLines();
		if (newsInfo != null && newsInfo.size() > 0) {
			headlineTextView.setData(newsInfo.get(0).getContent());
			headlineTextView.setTag(newsInfo.get(0));
		} else {
			headlineLayout.setVisibility(View.GONE);
		}
	}

	private void fillServers() {
		ArrayList<ServerInfo> newsInfo = appInfo.getServerInfos();
		if (newsInfo != null && newsInfo.size() != 0) {
			serversLayout.setVisibility(View.VISIBLE);
			// The adapter is created only when there are servers, which is why serverAdapter can
			// be null later.
			serverAdapter = new ServerListAdapter(
					getActivity());
			serverAdapter.setData(newsInfo);
			
			serverListView.setAdapter(serverAdapter);

		} else {
			serversLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * When there are no similar games it returns early and leaves sameGameAdapter null, so
	 * refreshSameGames and onDestroyView skip it. Otherwise the title's "more" button switches the
	 * parent to its similar-games tab.
	 */
	private void fillSameGames() {
		if(appInfo.getSameGames() != null && appInfo.getSameGames().size() > 0){
			sameGamesLayout.setVisibility(View.VISIBLE);
			sameGamesTitleView.setBtnMoreOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Fragment parentFragment = getParentFragment();
					if(parentFragment != null && parentFragment instanceof GameDetailFragment){
						((GameDetailFragment)parentFragment).setCurrentTabByName(GameDetailGameListFragment.class.getSimpleName());
					}
				}
			});
		}else{
			sameGamesLayout.setVisibility(View.GONE);
			return;
		}
		
		sameGameAdapter = new AppRecommendAdapter(getActivity(), sameGamesGridView);
		sameGameAdapter.setData(appInfo.getSameGames());
		sameGamesGridView.setDelegateFragment((AbsFrameworkFragment) getParentFragment());
		// Sets each column to 98 dp in pixels; on a display with density 2.0 that is 196 px.
		sameGamesGridView.setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 98, this.getResources().getDisplayMetrics()));
		sameGamesGridView.setAdapter(sameGameAdapter);

		sameGamesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppInfo item = (AppInfo) sameGameAdapter.getItem(position);
				// Sends the current app id and the tapped app id (or "0" when the item is null)
				// before the detail of the tapped game opens.
				GcStatisManager.sendStatistics(123, 0, 103, appInfo.getAppId() + "", item != null ? item.getAppId() + "" : "0", "0", "0", 0);

				FragmentLauncher.startFragment(GameDetailFragment.class,
						GameDetailFragment.createDefaultArguments(item, item.getPositionFrom(), 0, 0L));
			}

		});
	}
	
	/**
	 * With more than three news items the "more" button is shown and only the first three are
	 * copied into a new list. For example, 5 items show 3 rows plus "more". The adapter is created
	 * even when the list is empty or null, so onDestroyView always finds a NewsListAdapter to
	 * release.
	 */
	private void fillInformation() {
		ArrayList<NewsInfo> newsInfo = appInfo.getLastNews();
		if (newsInfo != null && newsInfo.size() != 0) {
			informationLayout.setVisibility(View.VISIBLE);
			informationTitleView.setMoreVisible(newsInfo.size() > 3);
			if (newsInfo.size() > 3) {
				newsInfo = new ArrayList<NewsInfo>(newsInfo.subList(0, 3));
			}
		} else {
			informationLayout.setVisibility(View.GONE);
		}

		NewsListAdapter adapter = new NewsListAdapter(
				getActivity(), informationListView);
		informationListView.setAdapter(adapter);
		adapter.setData(newsInfo);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Works like fillInformation but with a limit of two, so 4 gifts show 2 rows plus "more".
	 * giftAdapter is always created, which sendGiftMessage, handleUiMessage and the broadcast
	 * handling rely on.
	 */
	private void fillGifts() {
		ArrayList<GiftInfo> giftInfo = appInfo.getGiftInfos();
		if (giftInfo != null && giftInfo.size() != 0) {
			giftLayout.setVisibility(View.VISIBLE);
			giftTitleView.setMoreVisible(giftInfo.size() > 2);
			if (giftInfo.size() > 2) {
				giftInfo = new ArrayList<GiftInfo>(giftInfo.subList(0, 2));
			}
		} else {
			giftLayout.setVisibility(View.GONE);
		}

		giftAdapter = new GiftAdapter(getActivity(), giftListView);
		giftListView.setAdapter(giftAdapter);
		giftAdapter.setClickListener(giftClickListener);
		giftAdapter.setData(giftInfo);
		giftAdapter.notifyDataSetChanged();
	}

	private void fillIntro() {
		if (TextUtils.isEmpty(appInfo.getDetail())) {
			introLayout.setVisibility(View.GONE);
		} else {
			introTextView.setText(appInfo.getDetail());
			// Posted 200 ms later so the text has been laid out and getLineCount reports real
			// lines.
			introTextView.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					// More than 4 real lines clamps the text to 4 lines and shows the expand-down
					// arrow.
					if (introTextView.getLineCount() > 4) {
						introArrowView.setVisibility(View.VISIBLE);
						introTextView.setLines(4);
						introArrowView.setImageResource(R.drawable.game_icon_expand_down);
					} else {
						// Otherwise it estimates the line count from the text's single-line width
						// divided by the screen width less 30 dp, rounded up. For example, at
						// density 3.0 on a 1080 px screen the width is 990; a 2500 px text gives 2
						// remainder 520, so 3 lines, and the arrow is hidden. Line breaks in the
						// text are not counted by this estimate.
						TextPaint paint = introTextView.getPaint();// 获得使用TextVIew的画笔
						String str = appInfo.getDetail();// 要计算的文字
						int length = (int) Layout.getDesiredWidth(str, 0,
								str.length(), paint); // 得到总长度
						int itemPadding = GameUtils.dpToPx(
								getActivity(), 30.0F);
						int width = getResources().getDisplayMetrics().widthPixels
								- itemPadding;
						int lineCount = length / width;
						int lineCountAddition = length % width == 0 ? 0 : 1;
						lineCount += lineCountAddition;
						if (lineCount > 4) {
							introArrowView.setVisibility(View.VISIBLE);
							introTextView.setLines(4);
							introArrowView.setImageResource(R.drawable.game_icon_expand_down);
						} else {
							introArrowView.setVisibility(View.GONE);
							introArrowView.setImageResource(R.drawable.game_icon_expand_up);
						}
					}
				}

			}, 200);
		}
	}

	View.OnClickListener headlineClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag was set by fillHeadline; with no headline the row is hidden and the tag
			// stays null.
			NewsInfo newsInfo = (NewsInfo) v.getTag();
			if (newsInfo != null) {
				InformationDetailFragment.start(newsInfo.getNewsId());
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Reads the collapsed state from the ellipsize setting: END means collapsed, so the text
		// expands by clearing it and lifting the line limit. Any other value collapses the text to
		// 4 lines with a trailing ellipsis, and the arrow icon follows.
		if (v == introTextView || v == introArrowView) {
			if (introTextView.getEllipsize() == TextUtils.TruncateAt.END) {
				introTextView.setEllipsize(null);
				introTextView.setMaxLines(Integer.MAX_VALUE);
				introArrowView.setImageResource(R.drawable.game_icon_expand_up);
			} else {
				introTextView.setMaxLines(4);
				introTextView.setEllipsize(TextUtils.TruncateAt.END);
				introArrowView.setImageResource(R.drawable.game_icon_expand_down);
			}
		} else if (v == informationTitleView.getVMore()) {
			Fragment parentFragment = getParentFragment();
			if(parentFragment != null && parentFragment instanceof GameDetailFragment){
				((GameDetailFragment)parentFragment).setCurrentTabByName(GameDetailInfoListFragment.class.getSimpleName());
			}
		} else if (v == giftTitleView.getVMore()) {
			Fragment parentFragment = getParentFragment();
			if(parentFragment != null && parentFragment instanceof GameDetailFragment){
				((GameDetailFragment)parentFragment).setCurrentTabByName(GameDetailGiftListFragment.class.getSimpleName());
			}
		}
	}

	private void fillScreenshots() {
		ArrayList<ScreenshotInfo> screenshotInfo = appInfo.getScreenShots();
		if (screenshotInfo != null && screenshotInfo.size() != 0) {

			// The video is added as the first entry, with its image as the image URL, its video as
			// the thumb URL and a size of 1×1. The list is copied first, so the list held by
			// appInfo is not changed.
			if (videoInfo != null) {
				ScreenshotInfo vInfo = new ScreenshotInfo();
				vInfo.setImageUrl(videoInfo.getImage());
				vInfo.setThumbUrl(videoInfo.getVideo());
				vInfo.setWidth(1);
				vInfo.setHeight(1);
				screenshotInfo = new ArrayList<ScreenshotInfo>(screenshotInfo);
				screenshotInfo.add(0, vInfo);
			}

			screenshotAdapter = new ScreenshotGridAdapter(getActivity(), screenshotGridView, imageLoader);
			screenshotAdapter.setData(screenshotInfo);
			screenshotGridView.setGridViewAdapter(screenshotAdapter);
			// All entries share one scrolling row, with one column per entry.
			screenshotGridView.setGridViewNumColumns(screenshotInfo.size());
			// A zero width on the first entry shows one column per page, otherwise two. With a
			// video first the width is 1, so two columns per page are shown.
			if (screenshotInfo.get(0).getWidth() == 0) {
				screenshotGridView.setNumcolumnsInOnePage(1);
			} else {
				screenshotGridView.setNumcolumnsInOnePage(2);
			}
			screenshotGridView.refresh();
			screenshotAdapter.notifyDataSetChanged();

		} else {
			screenshotGridView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each release is guarded because fillScreenshots, fillSameGames and fillServers may not
		// have created their adapters.
		if (informationListView != null) {
			NewsListAdapter informationAdapter = (NewsListAdapter) informationListView.getAdapter();
			informationAdapter.release();
		}
		if (screenshotGridView != null) {
			screenshotGridView.releaseAdapter();
			screenshotGridView.setGridViewAdapter(null);
		}
		if(giftAdapter != null){
			giftAdapter.release();
		}
		if(sameGameAdapter != null){
			sameGameAdapter.release();
		}
		if (downloadObserver != null) {
			downloadObserver.unregister();
		}
		if(serverAdapter != null){
			serverAdapter.release();
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		// Result messages can arrive after the view is gone, so they are dropped when the fragment
		// has no activity or view.
		if(getActivity() == null || isDetached() || getView() == null ) return;
		switch (msg.what) {
		case 1:
			Bundle b = (Bundle) msg.obj;
			if (b != null) {
				GiftInfo g = (GiftInfo) b.getParcelable("giftInfo");
				int position = b.getInt("position");
				// Updates the row at the bundle's "position" with the gift returned by the server.
				// The dialog's third argument is false here for a claim and true in case 3 for a
				// fetch.
				giftAdapter.updateItem(position, g);
				giftAdapter.notifyDataSetChanged();
				GiftCodeDialog dialog = new GiftCodeDialog(getActivity(), this.appInfo, false, g.getCardNo(), g.getMethod());
				dialog.show();
				Intent intentBC = new Intent(
						"com.zaltatro.game.action_notify_mygift_refresh");
				// The class name goes with the broadcast so this class's own onReceiveBroadcast
				// ignores it and does not update the row twice.
				intentBC.putExtra("className", this.getClass().getSimpleName());
				intentBC.putExtra("giftInfo", g);
				BroadcastHelper.sendBroadcast(intentBC);
			}
			break;
		case 2:
			showAlert("领取礼包失败");
			break;
		case 3:
			Bundle b2 = (Bundle) msg.obj;
			if (b2 != null) {
				GiftInfo g = (GiftInfo) b2.getParcelable("giftInfo");
				int position = b2.getInt("position");
				giftAdapter.updateItem(position, g);
				giftAdapter.notifyDataSetChanged();
				GiftCodeDialog dialog = new GiftCodeDialog(getActivity(), this.appInfo, true, g.getCardNo(), g.getMethod());
				dialog.show();
				Intent intentBC = new Intent(
						"com.zaltatro.game.action_notify_mygift_refresh");
				intentBC.putExtra("className", this.getClass().getSimpleName());
				intentBC.putExtra("giftInfo", g);
				BroadcastHelper.sendBroadcast(intentBC);
			}
			break;
		case 4:
			showAlert("淘号失败");
			break;
		case 5:
			showAlert("网络异常，请稍候重试");
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the network requests for codes sent by sendGiftMessage. The results are posted back to
	 * handleUiMessage. Claim (1) maps to 1 on success, 2 when the server returns no gift, and 5 on
	 * failure or exception. Fetch (2) maps to 3, 4 and 5 the same way.
	 */
	@Override
	public void handleWorkerMessage(Message msg) {
		super.handleWorkerMessage(msg);
		switch (msg.what) {
		case 1:
			Bundle b = (Bundle) msg.obj;
			if (b != null) {
				GiftInfo g = (GiftInfo) b.getParcelable("giftInfo");
				try {
					GiftClaimTask.GiftClaimResult result = new GiftClaimTask().claimGift(Environment.getUserId(), g.getGiftId());
					if (result != null && result.getEnabled()) {
						if (result.getGift() != null) {
							Message m = this.obtainMessage();
							m.what = 1;
							// Reuses the click bundle and only replaces "giftInfo" with the
							// server's gift, so "position" reaches handleUiMessage unchanged.
							b.putParcelable("giftInfo", result.getGift());
							m.obj = b;
							m.sendToTarget();
						} else {
							this.sendEmptyMessage(2);
						}
					} else {
						this.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.sendEmptyMessage(5);
				}
			}
			break;
		case 2:
			Bundle b2 = (Bundle) msg.obj;
			if (b2 != null) {
				GiftInfo g = (GiftInfo) b2.getParcelable("giftInfo");
				
				try {
					GiftClaimTask.GiftClaimResult result = new GiftApi().fetchGift(Environment.getUserId(), g.getGiftId());
					if (result != null && result.getEnabled()) {
						if (result.getGift() != null) {
							Message m = this.obtainMessage();
							m.what = 3;
							b2.putParcelable("giftInfo", result.getGift());
							m.obj = b2;
							m.sendToTarget();
						} else {
							this.sendEmptyMessage(4);
						}
					} else {
						this.sendEmptyMessage(5);
					}
				} catch (Exception e) {
					e.printStackTrace();
					this.sendEmptyMessage(5);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The row's tag is a Bundle holding "giftInfo". State 1 claims the gift, 2 copies the code,
	 * and 4 fetches one. When the user is not logged in, the bundle is queued on the parent for
	 * sendPendingGiftAction and the login page is opened.
	 */
	View.OnClickListener giftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle b = (Bundle) v.getTag();
			if (b != null) {
				GiftInfo gina = (GiftInfo) b
						.getParcelable("giftInfo");
				if (gina != null) {
					GameDetailFragment parent = (GameDetailFragment)getParentFragment();
					switch (gina.getState()) {
					case 1:
						// 领取
						if (!Environment.isLogin()) {
							if(parent != null){
								// The "type" stored here is what sendPendingGiftAction replays
								// after login: 1 means claim.
								b.putInt("type", 1);
								parent.getGiftBundles().add(b);
							}
							GameDetailIntroFragment.this.showToast("登录领取礼包");
							try {
								LoginRedirect.startLoginWithStatDefault(getActivity(), 2, "5");
							} catch (Exception e) {
								GameDetailIntroFragment.this.showToast("打开登录页面失败");
							}
							// Returns whether or not the login page opened, so the claim is not
							// sent while the user is logged out.
							return;	
						}
						sendGiftMessage(1, b);
						break;
					case 2:
						// 复制
						GameUtils.copyToClipboard(gina.getCardNo());
						ToastUtil.showToastWithImage(GameDetailIntroFragment.this.getActivity(),
								"兑换码复制成功");
						break;
					case 4:
						// 淘号
						if (!Environment.isLogin()) {
							if(parent != null){
								// 2 means fetch when the bundle is replayed.
								b.putInt("type", 2);
								parent.getGiftBundles().add(b);
							}
							GameDetailIntroFragment.this.showToast("登录马上淘号");
							try {
								LoginRedirect.startLoginFromPage(getActivity(), 2);
							} catch (Exception e) {
								GameDetailIntroFragment.this.showToast("打开登录页面失败");
							}
							return;
						}
						sendGiftMessage(2, b);
						break;
					default:
						break;
					}
				}
			}
		}
	};

	/**
	 * Queues the network request on the worker first, then sets the gift's state to 100 for a
	 * claim or 101 for a fetch and redraws the list before any result comes back. Any other action
	 * value is sent to the worker without changing the row.
	 */
	private void sendGiftMessage(int action, Bundle bundle) {
		Message m = this.obtainWorkerMessage();
		m.what = action;
		m.obj = bundle;
		m.sendToTarget();
		if(action == 1){
			GiftInfo g = (GiftInfo) bundle.getParcelable("giftInfo");
			g.setState(100);
			giftAdapter.updateItem(-1, g);
			giftAdapter.notifyDataSetChanged();
		}
		if(action == 2){
			GiftInfo g = (GiftInfo) bundle.getParcelable("giftInfo");
			g.setState(101);
			giftAdapter.updateItem(-1, g);
			giftAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);
		actions.add("com.zaltatro.game.action_notify_mygift_refresh");
		actions.add(KgUserLoginAndRegActivity.ACTION_LOGIN_SUCCESS);// 登陆刷新
		
		actions.add("com.zaltatro.game.action_install_state_changed");//全局安装状态
		actions.add("com.zaltatro.game.action_app_install");//安装状态推荐游戏推送
		actions.add("com.zaltatro.game.action_app_remove");//卸载状态推荐游戏推送
	}
	
	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		String action = intent.getAction();
		if("com.zaltatro.game.action_notify_mygift_refresh".equals(action)){
			GiftInfo gift = (GiftInfo)intent.getParcelableExtra("giftInfo");
			String className = intent.getStringExtra("className");
			// Updates are applied only when they come from another class, the gift is present and
			// the gift adapter exists. Because the check uses the simple class name, another
			// instance of this same class is skipped too.
			if(!this.getClass().getSimpleName().equals(className) && giftAdapter != null && gift != null){
				giftAdapter.updateItem(-1, gift);
				giftAdapter.notifyDataSetChanged();
			}
		}else if(TextUtils.equals(action, KgUserLoginAndRegActivity.ACTION_LOGIN_SUCCESS)){
			// After login the gift rows are redrawn so their display can follow the new login
			// state.
			if(giftAdapter != null)
				giftAdapter.notifyDataSetChanged();
		}else if ("com.zaltatro.game.action_app_install".equals(action) || "com.zaltatro.game.action_app_remove".equals(action) || "com.zaltatro.game.action_install_state_changed".equals(action) ){
			// Any install or remove change redraws the similar-games row, whose download buttons
			// depend on install state.
			refreshSameGames();
		}
	}
	
	protected void refreshSameGames() {
		if(sameGameAdapter != null)
			sameGameAdapter.notifyDataSetChanged();
	}

	/**
	 * Single-button dialog with no title, used for the failure codes 2, 4 and 5 from the worker.
	 */
	private void showAlert(String msg) {

		PopDialog alert = new PopDialog(
				getActivity());
		alert.setButtonMode(1);
		alert.setTitleVisible(false);
		alert.setPositiveHint("知道了");
		alert.setMessage(msg);
		alert.show();
	}

	@Override
	public void onStateChanged(GameDownloadingInfo downloadingInfo) {
		// Refreshes only the MagicButton in the similar-games item tagged with the download's file
		// key; if that item is off screen or has no button, nothing happens.
		if(sameGamesGridView != null && downloadingInfo != null){
			String tag = downloadingInfo.getFileKey();
			
			View view = sameGamesGridView.findViewWithTag(tag);
			if(view != null){
				MagicButton btn = (MagicButton) view.findViewById(R.id.game_btn_magic);
				if(btn != null){
					btn.refreshState();
				}
			}
		}
	}

	@Override
	public void onStateChanged(GameDownloadingInfo downloadingInfo,
			int status, int errorCode) {
		// The status overload redraws the whole similar-games row and uses neither status nor
		// errorCode.
		refreshSameGames();
	}
	
}
