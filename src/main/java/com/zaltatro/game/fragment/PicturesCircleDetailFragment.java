/*
 * Shows one circle's picture set by id. start() packs the zone id and a position id into
 * arguments, onViewCreated reads them, and requestDetail posts a delayed worker message whose
 * handler fetches the detail and hands a CircleInfo back to handleUiMessage. bindCircleInfo then
 * fills the image pager, page indicator, like and comment counts, title and an optional
 * promoted-app panel that sits behind the pager. Arrow visibility is derived from the pager index
 * in onPageChanged, and it is also changed by fullscreen taps and by the panel's gesture
 * callbacks, which save and restore it. Saving, rewards and the fetch itself run as worker
 * messages, while like and comment count changes are broadcast so other screens can update.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.OptionDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.resource.SkinBitmaps;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.PhotoPagerAdapter;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadListener;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.HandlerDownloadListener;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.PornImageInfo;
import com.zaltatro.game.request.CircleInfoRequest;
import com.zaltatro.game.request.ClaimApi;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.PopGameView;
import com.zaltatro.game.widgets.TipsLayout;
import com.zaltatro.game.widgets.zoom_image_view.ZoomAttacher;
import com.zaltatro.game.widgets.zoom_image_view.ZoomViewPager;

import java.util.ArrayList;

/**
 * 图片圈子详情页
 */
public class PicturesCircleDetailFragment extends BaseWorkerFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener, DownloadListener,
		PopGameView.GestureListener {
	// 界面线程消息
	private static final int WORKER_MSG_START_LOADING = 1;
	/**
	 * These codes are handled by handleUiMessage.
	 */
	private static final int WORKER_MSG_REQUEST_DETAIL_SUCCEED = 2;
	/**
	 * Sent by the worker when the fetch throws, returns no response, returns a disabled response
	 * or returns no CircleInfo.
	 */
	private static final int WORKER_MSG_REQUEST_DETAIL_FAILED = 3;
	/**
	 * When handleUiMessage receives the save codes, it shows a toast with the save folder or a
	 * failure text.
	 */
	private static final int WORKER_MSG_IMAGE_SAVED = 4;
	private static final int WORKER_MSG_IMAGE_SAVE_FAILED = 5;
	// 后台线程消息
	private static final int WORKER_MSG_REQUEST_DETAIL = 16;
	/**
	 * Worker-side code posted after a new like; it asks ClaimApi for a reward, and failures are
	 * only printed.
	 */
	private static final int WORKER_MSG_REBOUND_REWARD = 17;
	/**
	 * Worker-side code whose msg.obj is the image URL taken from the adapter's item list at the
	 * current pager index.
	 */
	private static final int WORKER_MSG_SAVE_IMAGE = 18;

	/**
	 * Circle title text; it is set only when the fetched title is non-empty, so otherwise it keeps
	 * its layout text.
	 */
	private TextView titleView;
	// 贴图内容
	private TextView contentView;
	// 赞数目
	private TextView zanCountView;
	// 赞按钮布局
	private View zanLayout;
	// 评论数目
	private TextView commentCountView;
	// 当前页码和总页数
	private TextView pageIndexView;
	// 向左翻页的箭头
	private ImageView leftArrow;
	// 向右翻页的箭头
	private ImageView rightArrow;
	// 赞的图标
	private ImageView zanIcon;
	// 贴图和贴图描述
	private ScrollView contentScrollView;
	// 图片的Adapter
	private PhotoPagerAdapter photoAdapter;
	// 图集的描述(目前没显示出来)
	private ArrayList<String> descriptions;
	/**
	 * Zooming pager that shows one image per page through photoAdapter; its current index drives
	 * the arrows and the page indicator.
	 */
	private ZoomViewPager viewPager;
	// 贴图数据请求信息布局
	private TipsLayout tipsLayout;
	/**
	 * Like and save bar, hidden together with the arrows in fullscreen mode.
	 */
	private View bottomLayout;
	// 当前显示的圈子详情数据
	private CircleInfo circleInfo;
	// 圈子id
	private long zoneId;
	// 推广应用部分，背后布局
	private PopGameView popGameView;
	// 推广游戏图标
	private NetworkImageView popIconView0;
	/**
	 * Second icon of the promoted app; both icons load the same URL.
	 */
	private NetworkImageView popIconView1;
	// 推广游戏名称
	private TextView popNameView0;
	/**
	 * Holds the app name cut to four characters by setShortTitle.
	 */
	private TextView popNameView1;
	// 推广游戏分类
	private TextView popTypeView;
	// 推广游戏描述
	private TextView popDescriptionView;
	// 推广游戏大小
	private TextView popSizeView;
	// 推广游戏下载次数
	private TextView popDownloadView;
	// 下载按钮
	private MagicButton popBottomButton;
	/**
	 * Both download buttons carry the same AppInfo tag and receive the same progress text.
	 */
	private MagicButton popCenterButton;
	// 推广部分中间一层
	private LinearLayout popCenterLayout;
	// 标题栏文字
	private View titleBarText;
	// 标题栏部分的阴影
	private View titleShadow;
	// 标题栏
	private View titleBar;
	// 返回按钮
	private View backButton;
	// 主界面层
	private View contentFrame;
	// 标题栏标题右侧的评论按钮
	private LinearLayout commentLayout;
	// 赞动画
	private Animation zanAnimation;
	// 保存图片时的弹出窗口
	private OptionDialog saveDialog;
	// 短提示框
	private Toast toast;
	// 下载监听
	private HandlerDownloadListener downloadListener;
	// 是否全屏显示贴图(隐藏标题栏、箭头和底部布局)
	private boolean fullscreen;
	/**
	 * Arrow visibilities captured by hideArrows before the promoted bottom layer moves in; -1
	 * means nothing was saved, so restoreArrows leaves that arrow as it is.
	 */
	int savedLeftVisibility = -1;
	int savedRightVisibility = -1;
	/**
	 * Source position passed through start(), reported as the page-duration source type and in
	 * page-view statistics.
	 */
	private int positionId;

	// 启动PicturesCircleDetailFragment页面的方式，赋值zoneId和positionId参数
	public static void start(long zoneId, int positionId) {
		// readArguments reads these back with the same keys; if there is no bundle, zoneId and
		// positionId stay 0.
		Bundle bundle = new Bundle();
		bundle.putLong("key_zone_id", zoneId);
		bundle.putInt("key_position_id", positionId);
		FragmentLauncher.startFragment(PicturesCircleDetailFragment.class, bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 耗时统计
		ApmReporter.getInstance().startRecord(ApmDataEnum.PICTURES_CIRCLE_DETAIL, -2L);
		// Created and registered here and unregistered in onDestroy, so download callbacks span
		// the fragment's whole life rather than only the life of its view.
		downloadListener = new HandlerDownloadListener(this);
		// 注册下载事件
		downloadListener.register();

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		downloadListener.unregister();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No parent is passed, so the root's own layout_ attributes are not applied by the
		// inflater.
		return inflater.inflate(R.layout.game_activity_porn_detail, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: the delegate must exist before the title bar calls, and views must be
		// found before initData posts the request and before bindListeners attaches listeners to
		// them.
		initDelegate();
		getTitleBarDelegate().initTitleBar();
		getTitleBarDelegate().setBackButtonImage(2130838533);
		getTitleBarDelegate().setTitle("圈子详情");
		initViews();
		initData();
		bindListeners();

	}

	// 初始化view
	private void initViews() {
		// 推广信息布局
		initPopGameViews();
		// 主显示布局
		contentFrame = findChildView(R.id.game_fl_content);
		// Stays hidden until a successful bind makes it visible; the tips layout covers the
		// loading and error states meanwhile.
		contentFrame.setVisibility(View.GONE);
		// 评论数目
		commentCountView = (TextView) findChildView(R.id.game_tv_num);
		// 贴图和贴图描述时的提示(下载状况)部分
		tipsLayout = (TipsLayout) findChildView(R.id.game_custom_tipslayout);
		// 赞和评论布局
		bottomLayout = findChildView(R.id.game_layout_bottom);
		// 贴图布局
		viewPager = (ZoomViewPager) findChildView(R.id.game_zvp_photo);
		// A 15 dp gap between pages, converted with the display density; at density 2.0 this is 30
		// px.
		viewPager.setPageMargin(
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 15, this.getActivity()
								.getResources().getDisplayMetrics()));
		// 标题
		titleView = (TextView) findChildView(R.id.game_tv_title);
		// 贴图的描述
		contentView = (TextView) findChildView(R.id.game_tv_content);
		contentScrollView = (ScrollView) findChildView(R.id.game_layout_content);
		// The description area starts hidden and no code here makes it visible.
		contentScrollView.setVisibility(View.GONE);
		// 赞数目
		zanCountView = (TextView) findChildView(R.id.game_tv_zan);
		// 赞按钮布局
		zanLayout = findChildView(R.id.game_layout_zan);
		// 当前页码和总页数
		pageIndexView = (TextView) findChildView(R.id.game_tv_page_index);
		// 向左翻页的箭头
		leftArrow = (ImageView) findChildView(R.id.game_iv_left);
		// 向右翻页的箭头
		rightArrow = (ImageView) findChildView(R.id.game_iv_right);
		// 赞的图标
		zanIcon = (ImageView) findChildView(R.id.game_iv_zan);
		// 创建贴图的adapter
		photoAdapter = new PhotoPagerAdapter(getActivity());
		viewPager.setAdapter(photoAdapter);
		// 声明赞动画
		zanAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.game_zan_anim);

		// 标题栏部分
		titleBar = findChildView(R.id.game_common_title_bar);
		backButton = findChildView(R.id.game_common_title_bar_btn_back);
		titleShadow = findChildView(R.id.game_common_titile_shadow);
		titleBarText = findChildView(R.id.game_common_title_bar_text);
		commentLayout = (LinearLayout) findChildView(R.id.game_layout_title_comment);
		// Shown at once, but its click does nothing until circleInfo has been set.
		commentLayout.setVisibility(View.VISIBLE);
		// 根据状态栏高度设置提示布局的位置
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// Fallback height used if the lookup below fails; at density 2.0 it is 50 px. The tips
			// layout is then placed below the status bar plus 45 dp.
			int statusBarHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP ,25.0F, getResources().getDisplayMetrics());
			try 
			{
				// Reads the platform's internal status_bar_height resource id by reflection; any
				// exception keeps the 25 dp fallback.
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance = dimenClass.newInstance();
				int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			((FrameLayout.LayoutParams) tipsLayout.getLayoutParams()).topMargin = statusBarHeight + GameUtils
						.dpToPx(getActivity(), 45);
		}
		// 设置贴图和贴图描述时的提示(下载状况)部分的背景
		tipsLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(
				SkinBitmaps.BACKGROUND));
	}

	// 推广应用部分
	private void initPopGameViews() {
		// 弹出窗口，背后布局
		popGameView = (PopGameView) findChildView(R.id.game_rl_popgame);
		// The fragment receives swipe and layer-movement callbacks from this view: onSwipeLeft,
		// onSwipeRight, onBottomMoved and onCenterHidden.
		popGameView.setGestureListener(this);
		// 推广应用部分，中间一层
		popCenterLayout = (LinearLayout) findChildView(R.id.game_ll_popout_center);
		// 推广游戏图标
		popIconView0 = (NetworkImageView) findChildView(R.id.game_iv_popout_game0);
		// Default icon shown until the network image loads.
		popIconView0.setDefaultImageResId(R.drawable.game_img_default_icon);
		popIconView1 = (NetworkImageView) findChildView(R.id.game_iv_popout_game1);
		popIconView1.setDefaultImageResId(R.drawable.game_img_default_icon);
		// 推广游戏名称
		popNameView0 = (TextView) findChildView(R.id.game_tv_popout_game_name0);
		popNameView1 = (TextView) findChildView(R.id.game_tv_popout_game_name1);
		// 推广游戏分类
		popTypeView = (TextView) findChildView(R.id.game_tv_popout_game_type);
		// 推广游戏大小
		popSizeView = (TextView) findChildView(R.id.game_tv_popout_game_size);
		// 推广游戏下载次数
		popDownloadView = (TextView) findChildView(R.id.game_tv_popout_game_downloadnum);
		// 推广游戏描述
		popDescriptionView = (TextView) findChildView(R.id.game_tv_popout_game_desc);

		// 下载按钮
		popBottomButton = (MagicButton) findChildView(R.id.game_btn_magic0);
		popCenterButton = (MagicButton) findChildView(R.id.game_btn_magic1);

	}

	/**
	 * Arguments must be read first, because the worker fetch uses the zoneId field.
	 */
	private void initData() {
		// 读取外面传过来的参数
		readArguments();
		// 请求详细数据
		requestDetail();
	}

	// 读取外面传过来的参数
	private void readArguments() {
		// Without arguments zoneId stays 0, and the fetch is made for id 0.
		Bundle bundle = getArguments();
		if (bundle != null) {
			zoneId = bundle.getLong("key_zone_id", 0L);
			positionId = bundle.getInt("key_position_id", 0);
		}
	}

	private void bindListeners() {
		// 左箭头
		leftArrow.setOnClickListener(this);
		// 右箭头
		rightArrow.setOnClickListener(this);
		// 左右滑动贴图的监听
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnPageChangeListener(this);
		// 点击title中的评论
		commentLayout.setOnClickListener(this);
		// 赞当前贴图
		findChildView(R.id.game_layout_bottom_right).setOnClickListener(this);
		// 保存当前贴图
		findChildView(R.id.game_layout_bottom_left).setOnClickListener(this);
		// 数据重新加载
		tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry from the error state goes through the same delayed worker request as the
				// first load.
				requestDetail();
			}
		});
		// 设置当前贴图的长按事件
		photoAdapter.setOnPhotoLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showSaveDialog();
				// Returning true consumes the long press.
				return true;
			}
		});
		// 设置当前贴图的单击事件
		photoAdapter.setOnViewTapListener(new ZoomAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				// The first tap enters fullscreen: the title bar contents, arrows and bottom bar
				// go away and the bar turns fully transparent.
				if (!fullscreen) {
					backButton.setVisibility(View.GONE);
					titleShadow.setVisibility(View.GONE);
					titleBarText.setVisibility(View.GONE);
					commentLayout.setVisibility(View.GONE);
					titleBar.setBackgroundColor(0);
					leftArrow.setVisibility(View.GONE);
					rightArrow.setVisibility(View.GONE);
					bottomLayout.setVisibility(View.GONE);
					fullscreen = true;
				} else {
					// Leaving fullscreen restores the arrows by index: left only when not on the
					// first page, right only when not on the last; for example, on page 0 of 3
					// only the right arrow returns.
					titleBar.setBackgroundColor(Color.parseColor("#a0000000"));
					backButton.setVisibility(View.VISIBLE);
					titleShadow.setVisibility(View.VISIBLE);
					titleBarText.setVisibility(View.VISIBLE);
					commentLayout.setVisibility(View.VISIBLE);
					if (viewPager.getCurrentItem() != 0) {
						leftArrow.setVisibility(View.VISIBLE);
					}
					if (viewPager.getCurrentItem() != photoAdapter.getCount() - 1) {
						rightArrow.setVisibility(View.VISIBLE);
					}
					bottomLayout.setVisibility(View.VISIBLE);
					fullscreen = false;
				}

			}

		});

	}

	private void requestDetail() {
		// A 500 ms delay before the worker fetch, shared by the first load and by retries.
		postEmptyWorkerMessageDelayed(WORKER_MSG_REQUEST_DETAIL, 500L);
	}

	@Override
	public void handleUiMessage(Message msg) {
		// Handles the interface-thread codes; the background codes are handled in
		// handleWorkerMessage.
		switch (msg.what) {
		case WORKER_MSG_START_LOADING:
			// State 1 is shown at each fetch start, and state 2 on every failure path, including a
			// null CircleInfo in bindCircleInfo.
			tipsLayout.showState(1);
			break;
		case WORKER_MSG_REQUEST_DETAIL_SUCCEED:
			// Success and failure both end the APM record started in onCreate, using the same
			// arguments.
			ApmReporter.getInstance().setSuccess(ApmDataEnum.PICTURES_CIRCLE_DETAIL, true);
			ApmReporter.getInstance().endRecord(ApmDataEnum.PICTURES_CIRCLE_DETAIL, -2L);
			bindCircleInfo(msg);
			break;
		case WORKER_MSG_REQUEST_DETAIL_FAILED:
			ApmReporter.getInstance().setSuccess(ApmDataEnum.PICTURES_CIRCLE_DETAIL, false);
			ApmReporter.getInstance().endRecord(ApmDataEnum.PICTURES_CIRCLE_DETAIL, -2L);
			showToast("网络连接失败");
			tipsLayout.showState(2);
			break;
		case WORKER_MSG_IMAGE_SAVED:
			// Strips the root directory and its slash so the toast shows a relative path; for
			// example, root /sdcard/app and save dir /sdcard/app/images gives images.
			showToast("图片已保存至" + GamePaths.getImageSaveDir().replace(GamePaths.ROOT_DIR + "/", "")
					+ "文件夹中");
			break;
		case WORKER_MSG_IMAGE_SAVE_FAILED:
			showToast("图片保存失败");
			break;
		default:
			break;
		}
	}

	// 短提示
	@Override
	public void showToast(String text) {
		// Bottom-gravity toast lifted 40 dp from the edge.
		showToast(text, Gravity.BOTTOM, 0, GameUtils.dpToPx(getActivity(), 40));
	}

	// 短提示框的具体实现,可设置显示位置
	private void showToast(final CharSequence text, final int gravity,
			final int x, final int y) {
		// Posted to the UI thread so worker code may call it; a single Toast is created lazily and
		// reused, so later messages update that one toast.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(getActivity()
							.getApplicationContext(), "", Toast.LENGTH_SHORT);
				}
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setGravity(gravity, x, y);
				toast.setText(text);
				toast.show();
			}
		});
	}

	private void bindCircleInfo(Message msg) {
		// msg.obj is the CircleInfo posted by loadCircleDetail; null takes the failure branch at
		// the end.
		CircleInfo circleInfo = (CircleInfo) msg.obj;
		if (circleInfo != null) {
			// When the like state is -1, it is replaced by the value ZanOperator stores for the
			// current user and zone.
			if (circleInfo.isZan() == -1) {
				int zanState = ZanOperator.getInstance().isZanned(
						Environment.getUserId(), zoneId);
				circleInfo.setIsZan(zanState);
			}

			// Stored in the field only now, so click, broadcast and gesture handlers do nothing
			// until a successful load.
			this.circleInfo = circleInfo;
			contentFrame.setVisibility(View.VISIBLE);
			tipsLayout.hide();
			// 应用宣传信息是否存在
			if (circleInfo.getAppInfo() != null) {
				final AppInfo appInfo = circleInfo.getAppInfo();
				// The AppInfo is kept as a view tag so that onClick can open its detail page.
				popCenterLayout.setOnClickListener(this);
				popCenterLayout.setTag(R.id.game_tag_item_position, appInfo);
				popGameView.setPopOutViewVisiable(View.VISIBLE);
				popIconView0.setImageUrl(appInfo.getIconUrl(),
						KGCommonApplication.getImageLoader());
				popIconView1.setImageUrl(appInfo.getIconUrl(),
						KGCommonApplication.getImageLoader());
				popNameView0.setText(appInfo.getAppName());

				// 名称过长时只显示前4个字
				setShortTitle(appInfo.getAppName());

				// Without a class name the type label is hidden; no later bind makes it visible
				// again.
				if (TextUtils.isEmpty(appInfo.getClassName())) {
					popTypeView.setVisibility(View.GONE);
				} else {
					popTypeView.setText(appInfo.getClassName());
				}
				popDownloadView.setText(GameUtils
						.formatNumber((long) appInfo.getDownloadNum()) + "人下载");
				popSizeView.setText(GameUtils.formatFileSize(appInfo
						.getFileSize()));
				popDescriptionView.setText(appInfo.getSummary());
				// 下载按钮
				popBottomButton.setTag(appInfo);
				popBottomButton.setShowUnionFreeImg(true);
				popBottomButton.refreshState();
				popCenterButton.setTag(appInfo);
				popCenterButton.setShowUnionFreeImg(true);
				popCenterButton.refreshState();
				// This tag links download callbacks to the panel: they build "popgame-" plus the
				// task file name and compare it, so it matches only when that name equals the
				// app's file hash.
				popGameView.setTag("popgame-" + appInfo.getFileHash());
			} else {
				popGameView.hideAllViews();
			}
			// 贴图信息是否存在
			if (circleInfo.getImageList() != null
					&& circleInfo.getImageList().size() > 0) {
				// Null entries are skipped, so the pager can have fewer pages than the list has
				// entries; for example, three entries with one null give two pages.
				ArrayList<String> imagePaths = new ArrayList<String>();
				descriptions = new ArrayList<String>();
				for (int i = 0; i < circleInfo.getImageList().size(); i++) {
					if (circleInfo.getImageList().get(i) != null) {
						imagePaths.add(((PornImageInfo) circleInfo.getImageList().get(i)).getImageUrl());
						descriptions.add(((PornImageInfo) circleInfo.getImageList().get(i)).getDescription());
					}
				}
				photoAdapter.setItems(imagePaths);
				photoAdapter.notifyDataSetChanged();
				// Runs the page-0 arrow and indicator logic directly after the items change.
				onPageChanged(0);
			} else {
				// With no images both arrows are hidden and the indicator is left untouched.
				leftArrow.setVisibility(View.GONE);
				rightArrow.setVisibility(View.GONE);
			}

			refreshZanState();
			// The count is written only when positive, so zero keeps the layout's text.
			int commentNum = circleInfo.getCommentNum();
			if (commentNum > 0) {
				commentCountView.setText(String.valueOf(commentNum));
			}
			if (circleInfo != null) {
				circleInfo.setCommentNum(commentNum);
				if (!TextUtils.isEmpty(circleInfo.getTitle())) {
					titleView.setText(circleInfo.getTitle());
				}
			}

			// 标题栏背景设为半透明黑色
			titleBar.setBackgroundColor(Color.parseColor("#a0000000"));
			// 广播通知
			broadcastCircleChanged();

		} else {
			// Reached when msg.obj is null; the content frame stays hidden.
			showToast("加载内容失败");
			tipsLayout.showState(2);
		}
	}

	// 控制title显示的长度
	private void setShortTitle(String title) {
		// Keeps only the first four characters; for example, a six-character name keeps four,
		// shorter names are unchanged, and null is passed to setText as is.
		if (title != null && title.length() > 4) {
			title = title.substring(0, 4);
		}
		if (popNameView1 != null) {
			popNameView1.setText(title);
		}
	}

	@Override
	public void handleWorkerMessage(Message msg) {

		// Handles the background codes; results reach handleUiMessage through the UI messages sent
		// in loadCircleDetail.
		switch (msg.what) {
		case WORKER_MSG_REQUEST_DETAIL:
			loadCircleDetail(zoneId);
			break;
		case WORKER_MSG_REBOUND_REWARD:
			try {
				// Failures are only printed; the like was already recorded locally by zanCircle.
				new ClaimApi().requestReward(Environment.getUserId(), zoneId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case WORKER_MSG_SAVE_IMAGE:
			String originalImgUrl = (String) msg.obj;
			// Downloading and storing the image are left to GameUtils.downloadImage.
			GameUtils.downloadImage(getActivity(), originalImgUrl);
			break;
		default:
			break;
		}

	}

	private void loadCircleDetail(long zoneId) {
		CircleInfoRequest.CircleInfoResponse response;
		CircleInfo circleInfo;
		Message msg;
		// The loading state is requested before the blocking fetch.
		sendEmptyMessage(WORKER_MSG_START_LOADING);
		try {
			response = new CircleInfoRequest().fetchCircleInfo(zoneId);
			// A null response, or one with enabled false, counts as a failure, just like a missing
			// CircleInfo or any exception.
			if (response != null && response.getEnabled()) {
				circleInfo = response.getCircleInfo();
				if (circleInfo != null) {
					msg = obtainMessage();
					msg.what = WORKER_MSG_REQUEST_DETAIL_SUCCEED;
					msg.obj = circleInfo;
					msg.sendToTarget();

				} else {
					sendEmptyMessage(WORKER_MSG_REQUEST_DETAIL_FAILED);
				}

			} else {
				sendEmptyMessage(WORKER_MSG_REQUEST_DETAIL_FAILED);
			}

		} catch (Exception e) {
			e.printStackTrace();
			sendEmptyMessage(WORKER_MSG_REQUEST_DETAIL_FAILED);
		}
	}

	@Override
	public void collectActions(ArrayList<String> actions) {
		super.collectActions(actions);
		// Subscribes to the comment-success broadcast handled in onReceiveBroadcast.
		actions.add("com.zaltatro.game.action_circle_comment_succeed");
	}

	@Override
	public void onReceiveBroadcast(Context context, Intent intent) {
		super.onReceiveBroadcast(context, intent);
		if ("com.zaltatro.game.action_circle_comment_succeed".equals(intent
				.getAction()) && circleInfo != null) {
			// Each success adds one to the local count without a refetch; broadcasts that arrive
			// before the detail loads are ignored.
			int commentNum = circleInfo.getCommentNum() + 1;

			circleInfo.setCommentNum(commentNum);
			if (commentNum > 0) {
				commentCountView.setText(String.valueOf(commentNum));
			}
		}
	}

	private void updatePageIndicator(int page, int pageCount) {
		// With no pages nothing is written. With a promoted app the panel counts as an extra last
		// page; for example, image 2 of 3 reads 2/4, with the page number in 18 dp and the rest,
		// slash included, in 14 dp.
		if (pageCount > 0) {
			// 有推广应用时多算一页
			if (circleInfo != null && circleInfo.getAppInfo() != null) {
				pageCount = pageCount + 1;
			}
			String pageTxt = String.valueOf(page);
			String txt = pageTxt + "/" + pageCount;
			Spannable style = new SpannableString(txt);
			style.setSpan(new AbsoluteSizeSpan(18, true), 0, pageTxt.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			style.setSpan(new AbsoluteSizeSpan(14, true), pageTxt.length(),
					txt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			pageIndexView.setText(style);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id; the comment and promoted-app branches do nothing until
		// circleInfo or the tag exists.
		if (v.getId() == R.id.game_iv_left) {
			showPreviousPage();
		} else if (v.getId() == R.id.game_iv_right) {
			showNextPage();
		} else if (v.getId() == R.id.game_layout_bottom_right) {
			zanCircle();
		} else if (v.getId() == R.id.game_layout_title_comment) {
			if (circleInfo != null) {
				CircleCommentFragment.start(zoneId, circleInfo.getClassId());
				GcStatisManager.sendStatistics(38, circleInfo.getClassId(), 68, zoneId + "");
			}
		} else if (v.getId() == R.id.game_layout_bottom_left) {
			// Returns when the adapter has no items or the index is past the item list, before the
			// URL is read.
			if (photoAdapter.getItems() == null
					|| viewPager.getCurrentItem() >= photoAdapter.getItems().size()) {
				return;
			}
			Message msg = obtainWorkerMessage();
			msg.obj = photoAdapter.getItems().get(viewPager.getCurrentItem());
			msg.what = WORKER_MSG_SAVE_IMAGE;
			postWorkerMessage(msg);
		} else if (v.getId() == R.id.game_ll_popout_center
				&& v.getTag(R.id.game_tag_item_position) != null) {
			AppInfo appInfo = (AppInfo) v
					.getTag(R.id.game_tag_item_position);

			GcStatisManager.sendStatistics(95, 115);
			FragmentLauncher.startFragment(GameDetailFragment.class,
					GameDetailFragment.createDefaultArguments(appInfo, 95, 0, 0L));
		}
	}

	// 下面俩方法显示保存按钮
	private void showSaveDialog() {
		// The dialog is built once and reused; its listener reads the pager index when the option
		// is clicked, not at the long press.
		if (saveDialog == null) {
			saveDialog = new OptionDialog(
					getActivity());
			saveDialog.setTitleVisible(false);
			saveDialog.setNegativeHint("取消");
			saveDialog.addOption("保存图片");
			saveDialog.setDialogListener(new DialogListener() {

				@Override
				public void onOptionClick(DialogOption option) {
					// The only option added, saving the image, has index 0.
					if (option.getIndex() == 0) {
						Message msg = obtainWorkerMessage();
						msg.obj = photoAdapter.getItems().get(
								viewPager.getCurrentItem());
						msg.what = WORKER_MSG_SAVE_IMAGE;
						postWorkerMessage(msg);
						dismissSaveDialog();
					}
				}

				@Override
				public void onNegativeClick() {
					dismissSaveDialog();
				}
			});

		}
		saveDialog.show();
	}

	private void dismissSaveDialog() {
		if (saveDialog != null && saveDialog.isShowing()) {
			saveDialog.dismiss();
		}
	}

	// 点赞按钮
	private void zanCircle() {
		if (circleInfo != null) {
			// A second like only shows a toast; statistics are sent in either case.
			if (circleInfo.isZan() == 1) {
				showToast("谢谢，赞一个就够啦");
			} else {
				zanCountView.setSelected(true);
				zanIcon.setSelected(true);

				// Local state and the shown count are updated first, then the stored like, the
				// reward request, the change broadcast and the task event follow.
				zanIcon.startAnimation(zanAnimation);
				circleInfo.setIsZan(1);
				circleInfo.setZanNum(circleInfo.getZanNum() + 1);
				refreshZanState();
				ZanOperator.getInstance().zan(Environment.getUserId(), zoneId);
				postEmptyWorkerMessage(WORKER_MSG_REBOUND_REWARD);
				broadcastCircleChanged();
				Intent i = new Intent("com.zaltatro.game.action_task_done");
				i.putExtra("taskType", 4);
				sendLocalBroadcast(i);
			}
			GcStatisManager.sendStatistics(38, circleInfo.getClassId(), 42, zoneId + "");
		}
	}

	private void refreshZanState() {
		if (circleInfo != null) {
			// Selection is only ever set here, never cleared, so the liked look stays once
			// applied.
			zanCountView.setText("" + circleInfo.getZanNum());
			if (circleInfo.isZan() == 1) {
				zanCountView.setSelected(true);
				zanLayout.setSelected(true);
				zanIcon.setSelected(true);
			}
		}
	}

	protected void sendLocalBroadcast(Intent intent) {
		// Skipped once the fragment is detached from its activity.
		if (getActivity() != null && intent != null) {
			BroadcastHelper.sendBroadcast(intent);
		}
	}

	// 向左切换贴图
	private void showPreviousPage() {
		// Hides the left arrow when moving to page 0 and shows the right one; the page change then
		// recomputes both through onPageSelected and onPageChanged.
		int currentPage = viewPager.getCurrentItem();
		int prePage = currentPage - 1;
		if (prePage >= 0) {
			if (prePage == 0) {
				leftArrow.setVisibility(View.GONE);
			}
			showRightArrow();
			viewPager.setCurrentItem(prePage);
		}
	}

	// 向右切换贴图
	private void showNextPage() {
		int currentPage = viewPager.getCurrentItem();
		int nextPage = currentPage + 1;
		// Stops at the last page; moving onto it hides the right arrow.
		if (nextPage < viewPager.getAdapter().getCount()) {
			if (nextPage == viewPager.getAdapter().getCount() - 1) {
				rightArrow.setVisibility(View.GONE);
			}
			showLeftArrow();
			viewPager.setCurrentItem(nextPage);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pageIndex) {
		// Called for swipes and for setCurrentItem from the arrow buttons.
		onPageChanged(pageIndex);
	}

	// 贴图滑动的状态
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	// 贴图翻页时是否自动隐藏左右箭头
	private void onPageChanged(int pageIndex) {
		// First page hides left, last page hides right, middle pages show both; a single page
		// hides both because the check below overrides. The show helpers do nothing in fullscreen.
		if (pageIndex == 0) {
			leftArrow.setVisibility(View.GONE);
			showRightArrow();
		} else if (pageIndex == photoAdapter.getCount() - 1) {
			rightArrow.setVisibility(View.GONE);
			showLeftArrow();
		} else {
			showLeftArrow();
			showRightArrow();
		}
		// Lets the adapter start loading the pages around the new index.
		photoAdapter.preloadNeighbors(pageIndex);
		if (photoAdapter.getCount() <= 1) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		}
		// The indicator is one-based; index 0 of 5 shows 1/5.
		updatePageIndicator(pageIndex + 1, photoAdapter.getCount());
	}

	// 显示左箭头
	private void showLeftArrow() {
		// Fullscreen keeps arrows hidden even when the index would show them.
		if (leftArrow.getVisibility() != View.VISIBLE && !fullscreen) {
			leftArrow.setVisibility(View.VISIBLE);
		}
	}

	// 显示右箭头
	private void showRightArrow() {
		if (rightArrow.getVisibility() != View.VISIBLE && !fullscreen) {
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	private void broadcastCircleChanged() {
		if (circleInfo != null) {
			// Carries the zone id and the current like and comment counts so that receivers can
			// update without a refetch.
			Intent i = new Intent("com.zaltatro.game.action_circle_zan_or_comment_changed");
			i.putExtra("zoneId", zoneId);
			i.putExtra("Zan", circleInfo.getZanNum());
			i.putExtra("Comment", circleInfo.getCommentNum());
			BroadcastHelper.sendBroadcast(i);
		}
	}


	@Override
	protected void collectPageParams(PageDurationStaticsParams params) {
		params.setPageId(95);
		params.setItemId(1);
		// 记录页面详情zoneid
		params.setPageName(zoneId + "");
		params.setSourceType(positionId);
	}
	
	@Override
	protected void logFragmentResume() {
		super.logFragmentResume();
		// Page-view statistics are sent on each resume with the start position and zone id.
		GcStatisManager.sendPVStatistics(95, positionId, zoneId + "");
	}
	
	@Override
	public void onStateChanged(final GameDownloadingInfo task) {
		if (task != null) {
			final String tag = "popgame-" + task.getFileName();
			if (tag.equals(popGameView.getTag())) {

				String buttonText = DownloadHelper.getProgressText(task) + "%";
				if (DownloadHelper.isDownloadedFileValid(tag)) {
					buttonText = "100%";
				}
				// 更新下载进度
				if (popBottomButton != null) {
					popBottomButton.setText(buttonText);
				}

				if (popCenterButton != null) {
					popCenterButton.setText(buttonText);
				}

			}

		}
	}
	
	@Override
	public void onStateChanged(GameDownloadingInfo task, int fileState, int errorType) {
		// 更新下载状态
		if (popBottomButton != null && task != null) {
			String tag = "popgame-" + task.getFileName();
			if (tag.equals(popGameView.getTag())) {
				popBottomButton.refreshState();
			}
		}
		// 更新下载状态
		if (popCenterButton != null && task != null) {
			String tag = "popgame-" + task.getFileName();
			if (tag.equals(popGameView.getTag())) {
				popCenterButton.refreshState();
			}
		}

	}

	@Override
	public void onSwipeLeft() {
		// Swiping left on the last image pulls the promoted panel out and shows it as the extra
		// last page; for example, 4/4 after three images.
		if (viewPager != null
				&& viewPager.getCurrentItem() == photoAdapter.getCount() - 1
				&& circleInfo != null && circleInfo.getAppInfo() != null) {
			if (popGameView != null) {
				popGameView.moveBottomOut();
			}

			if (photoAdapter != null && pageIndexView != null) {
				int pageCount = photoAdapter.getCount();
				if (pageCount > 0) {
					pageIndexView.setText((pageCount + 1) + "/" + (pageCount + 1));
				}
			}
		}
	}

	@Override
	public void onSwipeRight() {
		// Swiping right while still on the last image sets the indicator back to that image; for
		// example, 3/4.
		if (viewPager != null && photoAdapter != null && pageIndexView != null
				&& circleInfo != null && circleInfo.getAppInfo() != null) {
			int pageCount = photoAdapter.getCount();
			if (pageCount > 0) {
				if (viewPager.getCurrentItem() == pageCount - 1) {
					pageIndexView.setText(pageCount + "/" + (pageCount + 1));
				}

			}
		}
	}

	@Override
	public void onBottomMoved() {
		// Arrows are hidden while the promoted bottom layer is moved in, and restored when the
		// center layer hides.
		hideArrows();
	}

	@Override
	public void onCenterHidden() {
		restoreArrows();
	}

	private void restoreArrows() {
		if (leftArrow != null && rightArrow != null) {
			// -1 means no value was saved, so that arrow is left as it is.
			if (savedLeftVisibility != -1) {
				leftArrow.setVisibility(savedLeftVisibility);
			}
			if (savedRightVisibility != -1) {
				rightArrow.setVisibility(savedRightVisibility);
			}
		}
	}

	private void hideArrows() {
		if (leftArrow != null && rightArrow != null) {
			// Saved before hiding so that restoreArrows returns each arrow to its prior state,
			// including GONE at either end.
			savedLeftVisibility = leftArrow.getVisibility();
			savedRightVisibility = rightArrow.getVisibility();

			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.GONE);
		}
	}


}
