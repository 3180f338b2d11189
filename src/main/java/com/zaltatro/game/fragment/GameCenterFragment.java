/*
 * Hosts the app's main screen: a title bar and a three-page ViewPager whose pages are, by index,
 * HomeAppFragment, CircleFragment and BoxFragment, kept in step with a RadioGroup of tabs. Setup
 * runs in order: onCreate reads the arguments, onViewCreated posts UI message 1, message 1 handles
 * any jump data and then posts message 2 after jumpDelay, and message 2 builds all views.
 * Registered broadcasts refresh the download, record and circle badges and trigger task-reward
 * checks. Those checks run as worker message 18 spaced 2000 ms apart, and their results return to
 * the UI thread as message 3. The static fields hasResumedOnce and activeInstances, and the static
 * ImageFlyAnimator fields, are shared by every instance.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.volley.toolbox.ImageFetcher;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.DownloadManageActivity;
import com.zaltatro.game.adapter.BaseViewPagerAdapter;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.core.PayManager;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.ImageFlyAnimator;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.ShortcutHelper;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.request.TaskStatusRequest;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.CustomRadioButton;
import com.zaltatro.game.widgets.MainTabViewPager;
import com.zaltatro.game.widgets.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 应用主要界面
 *
 */
public class GameCenterFragment extends BaseWorkerFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance in the process: the Wi-Fi auto-start of downloads
     * in onResume happens only the first time any instance resumes.
     */
    public static boolean hasResumedOnce;

    /**
     * 当前hostingFragment的实例个数
     */
    public static int activeInstances = 0;

    private BoxFragment boxFragment;
    private HomeAppFragment homeAppFragment;
    private CircleFragment circleFragment;

    /**
     * 标记进入该界面的源
     */
    private int positionId;
    /**
     * Holds the time the latest task-status request is scheduled to run, not the time it was
     * posted, so that a burst of calls to scheduleTaskReward queues up 2000 ms apart.
     */
    private long lastRequestTime;

    /**
     * 图片加载
     */
    ImageFetcher imageFetcher;

    private BaseViewPagerAdapter pagerAdapter;

    private MainTabViewPager viewPager;

    /**
     * These badge views, like all other view fields, stay null until initViews runs on UI message
     * 2, so every refresh and visibility method checks for null first.
     */
    private TextView downloadNumText;
    private TextView circleMsgCountText;
    private TextView recordNumText;

    /**
     * 礼包
     */
    private View giftButton;

    /**
     * 设置
     */
    private View settingButton;

    /**
     * 下载管理
     */
    private View downloadLayout;

    /**
     * 消息
     */
    private View circleMsgLayout;

    /**
     * 兑换记录
     */
    private View recordLayout;

    private RadioGroup tabGroup;

    private CustomRadioButton circleTab;
    private CustomRadioButton mineTab;

    /**
     * 该界面控制器初始时间，用于统计
     */
    private long createTime;

    /**
     * The order of insertion sets each page index: 0 is home, 1 is circle and 2 is box. switchTab,
     * selectTab, updateTabViews and setUserVisibleHint all depend on this order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * 点击兑换记录时存储登录的记录
     */
    private long recordClickTime = 0;
    /**
     * 点击圈子消息时存储登录的记录
     */
    private long circleMsgClickTime = 0;

    /**
     * The first onResume only clears this flag. Every later resume forwards
     * setUserVisibleHint(true) to the child page at currentPage.
     */
    private boolean skipFirstResume = true;
    private boolean initialFlag = false;

    // 跳转延时
    private long jumpDelay = 0L;
    /**
     * Set by switchTab and read by setUserVisibleHint. A swipe updates it indirectly: selectTab
     * checks a radio button, which fires the group listener and so calls switchTab.
     */
    private int currentPage = 0;

    private String pageId = "0";// tab的标识

    /**
     * Each call raises activeInstances and onDestroy lowers it again, so showTaskResult only
     * toasts while at least one instance is alive.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        imageFetcher = new ImageFetcher(getActivity(), GamePaths.IMAGE_CACHE_DIR);
        // The controller loads images through this fetcher, and onDestroy cancels and releases it.
        GameCenterController.getInstance().setRequestQueue(imageFetcher);
        activeInstances++;
        readArguments();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_activity_gamecenter, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitleBar();
        // Views are not built here. The zero-delay message lets jump handling, and then initViews,
        // run on a later pass of the UI message loop.
        sendEmptyMessageDelayed(1, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (skipFirstResume) {
            skipFirstResume = false;
        } else {
            setUserVisibleHint(true);
        }
        if (!hasResumedOnce) {
            hasResumedOnce = true;
            // Runs only on the first resume in the process, and only when Wi-Fi is connected. A
            // resume on mobile data skips it, and later resumes never try again.
            if (NetworkUtils.isWifiConnected(getActivity())) {
                DownloadHelper.autoStartDownloads();
            }
        }
    }

    /**
     * When there are no arguments, the fields keep their defaults, positionId 0 and pageId "0". A
     * missing key also yields those same defaults.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            positionId = args.getInt("KEY_POSITION_ID", 0);
            pageId = args.getString("KEY_PAGE_ID", "0");
        }
    }

    private void initData() {
        // 记录创建时间
        createTime = System.currentTimeMillis();
        // createTime is read in onDestroy to compute how long the screen stayed open.
        GameCenterController.getInstance().init();
    }


    /**
     * 处理跳转相关数据
     */
    private void handleJumpData() {
        // jumpDelay changes only when jumpJsonData is present and non-empty. It becomes 1000 ms if
        // Navigator opened the target and 0 if it did not; otherwise it keeps its previous value.
        // UI message 1 then delays initViews by that amount.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("jumpJsonData")) {
            String jsonData = arguments.getString("jumpJsonData");
            if (!TextUtils.isEmpty(jsonData)) {
                boolean jumped = Navigator.openByJson(getActivity(), jsonData, 1);
                if (jumped) {
                    jumpDelay = 1000L;
                } else {
                    jumpDelay = 0L;
                }
            }
        }

    }

    /**
     * Does nothing if the view is already gone, and it then creates no pages. It must run before
     * any tab switch or badge refresh can have an effect, because those methods skip null views.
     */
    private void initViews() {
        if (getView() != null) {
            giftButton = findChildView(R.id.game_btn_title_gift);
            giftButton.setOnClickListener(this);

            settingButton = findChildView(R.id.game_btn_title_setting);
            settingButton.setOnClickListener(this);

            downloadLayout = findChildView(R.id.game_layout_title_downlad);
            // The static target tells ImageFlyAnimator where icons fly when a download starts;
            // onDestroy resets it through ImageFlyAnimator.reset.
            ImageFlyAnimator.targetView = downloadLayout;
            downloadNumText = (TextView) findChildView(R.id.game_common_title_bar_tv_downlad_num);
            downloadLayout.setOnClickListener(this);

            recordLayout = findChildView(R.id.game_layout_title_record);
            recordNumText = (TextView) findChildView(R.id.game_common_title_bar_tv_num);
            recordLayout.setOnClickListener(this);

            circleMsgLayout = findChildView(R.id.game_layout_title_circle_msg);
            circleMsgCountText = (TextView) findChildView(R.id.game_comm_circle_msg_tip_count);
            circleMsgCountText.setVisibility(View.GONE);
            circleMsgLayout.setOnClickListener(this);

            viewPager = (MainTabViewPager) findChildView(R.id.game_viewpager);
            // With three pages, a limit of 2 keeps both other pages alive from any selected page,
            // so switching tabs does not recreate child fragments.
            viewPager.setOffscreenPageLimit(2);
            // 默认设置viewpager可滑动
            viewPager.setCanScroll(true);

            tabGroup = (RadioGroup) findChildView(R.id.game_rg_home_tab);
            circleTab = (CustomRadioButton) findChildView(R.id.game_rb_tab_circle);
            mineTab = (CustomRadioButton) findChildView(R.id.game_rb_tab_mine);

            // Uses the child fragment manager, so the pages belong to this fragment and onDestroy
            // clears them from the adapter.
            pagerAdapter = new BaseViewPagerAdapter(getChildFragmentManager());

            homeAppFragment = HomeAppFragment.newInstance(initialFlag);
            homeAppFragment.setPageSource(positionId);
            homeAppFragment.setPageTag(pageId);
            fragments.add(homeAppFragment);

            circleFragment = CircleFragment.newInstance();
            fragments.add(circleFragment);

            boxFragment = BoxFragment.newInstance();
            boxFragment.setPositionFrom(positionId);
            fragments.add(boxFragment);

            pagerAdapter.setFragments(fragments);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(this);

            // Maps each radio button id to its page index. Both taps on the tabs and programmatic
            // setChecked calls from selectTab come through here.
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.game_rb_tab_play) {
                        switchTab(0);
                    } else if (checkedId == R.id.game_rb_tab_circle) {
                        switchTab(1);
                    } else if (checkedId == R.id.game_rb_tab_mine) {
                        switchTab(2);
                    }
                }
            });

            // A pageIndex argument picks the first page, otherwise page 0 is used. switchTab is
            // called even for 0 so that the title-bar buttons get their per-tab visibility.
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("pageIndex")) {
                currentPage = bundle.getInt("pageIndex", 0);
            }
            switchTab(currentPage);

            // These four ImageViews go into static fields of ImageFlyAnimator, which onDestroy
            // clears with reset. The next line, posting worker message 17, sends the startup
            // statistics off the UI thread.
            ImageFlyAnimator.primaryImage = (ImageView) findChildView(R.id.game_img_anim);
            ImageFlyAnimator.secondaryImage = (ImageView) findChildView(R.id.game_img_anim1);
            ImageFlyAnimator.thirdImage = (ImageView) findChildView(R.id.game_img_anim2);
            ImageFlyAnimator.fourthImage = (ImageView) findChildView(R.id.game_img_anim3);
            // 显示下载数量
            refreshDownloadCount();
            // 创建统计数据相关的任务
            postEmptyWorkerMessage(17);
            PayManager.initPayRatio(null);
        }
    }

    private void initTitleBar() {
        // The delegate must exist before any title-bar call. The back button leaves a non-home tab
        // for tab 0, and only finishes the screen when tab 0 is already showing.
        initDelegate();
        getTitleBarDelegate().initTitleBar();
        getTitleBarDelegate().setBackButtonImage(R.drawable.game_ic_back_to_desktop);
        getTitleBarDelegate().setBackClickListener(new TitleBarDelegate.BackClickListener() {
            @Override
            public void onBackClick(View view) {
                if (viewPager != null && viewPager.getCurrentItem() != 0) {
                    switchTab(0);
                } else {
                    if (homeAppFragment != null) {
                        // Calls the child's onDestroyView directly, before finishing; onKeyDown
                        // does the same on the exit path.
                        homeAppFragment.onDestroyView();
                    }
                    hideKeyboard(getActivity());
                    finish();
                }
            }
        });
        getTitleBarDelegate().setTitle("星河乐园");
    }

    private void sendStartupStatistics() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The DAU statistic is sent only when arguments exist, and it defaults to sending when
            // the flag is absent. With null arguments nothing is sent.
            boolean shouldSend = arguments.getBoolean("need_dau_statics", true);
            if (shouldSend) {
                GcStatisManager.sendDAUStatics();
            }
        }
        if (GameCenterController.getInstance().getState() == 4) {
            sendTabStatistic(34);
        }
        // 用户已登录，任务调度
        if (Environment.getUserId() != 0) {
            // 调度每日登陆任务
            scheduleTaskReward(1);
            // Both calls happen at almost the same moment, so scheduleTaskReward gives the second
            // request a delay about 2000 ms longer than the first.
            scheduleTaskReward(2);
        }

        // Shows a warning toast when GameUtils reports an empty account.
        if (GameUtils.isAccountEmpty()) {
            ToastUtil.postToast("该版本为测试版本，服务器地址不正确");
        }
    }


    private void switchTab(int position) {
        // currentPage is recorded even before the pager exists, so the pageIndex that initViews
        // later reads, or this stored value, decides the first page.
        currentPage = position;
        if (viewPager != null) {
            if (position == 0) {
                viewPager.setCurrentItem(0);
                // Selecting tab 0 asks ShortcutHelper to add a shortcut on every switch to it, not
                // just the first one.
                ShortcutHelper.addShortcut(getActivity());
            } else if (position == 1) {
                // Opening a tab clears its red point: tab 1 clears the circle dot and tab 2 clears
                // the mine dot.
                circleTab.setShowRedPoint(false);
                viewPager.setCurrentItem(1);
            } else if (position == 2) {
                viewPager.setCurrentItem(2);
                showMineRedPoint(false);
            }
            updateTabViews(position);
        }
    }

    public MainTabViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Runs after a swipe. Checking the radio button goes through the group listener into
     * switchTab, which updates currentPage and the title bar.
     */
    private void selectTab(final int position) {
        if (position == 0) {
            ((RadioButton) tabGroup.findViewById(R.id.game_rb_tab_play)).setChecked(true);
            // Page 0 re-enables rightward scrolling and page 2 re-enables leftward scrolling; page
            // 1 changes neither setting.
            viewPager.setCanScrollRight(true);
        } else if (position == 1) {
            circleTab.setShowRedPoint(false);
            ((RadioButton) tabGroup.findViewById(R.id.game_rb_tab_circle)).setChecked(true);
        } else if (position == 2) {
            ((RadioButton) tabGroup.findViewById(R.id.game_rb_tab_mine)).setChecked(true);
            showMineRedPoint(false);
            viewPager.setCanScrollLeft(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The download entry is matched by reference and the other entries by view id.
        if (v == downloadLayout) {
            startActivity(new Intent(getActivity(), DownloadManageActivity.class));
        } else if (v.getId() == R.id.game_layout_title_record) {
            // 点击“兑换记录”
            if (Environment.getUserId() == 0) {
                try {
                    // The click time doubles as a request code. After login, onReceiveBroadcast
                    // passes it to consumeRequestCode to resume opening the exchange record.
                    recordClickTime = System.currentTimeMillis();
                    LoginRedirect.startLoginWithStat(getActivity(), 29, "10", recordClickTime);
                } catch (Exception e) {
                    showToast("打开登录页面失败");
                }
            } else {
                openExchangeRecord();
            }
        } else if (v.getId() == R.id.game_layout_title_circle_msg) {
            // This statistic is sent on every tap, whether or not the user is logged in.
            GcStatisManager.sendStatistics(28, 82);
            // 点击“消息”
            if (Environment.getUserId() == 0) {
                try {
                    circleMsgClickTime = System.currentTimeMillis();
                    LoginRedirect.startLoginWithStat(getActivity(), 28, "16", circleMsgClickTime);
                } catch (Exception e) {
                    showToast("打开登录页面失败");
                }
            } else {
                openCircleMessage();
            }
        } else if (v.getId() == R.id.game_btn_title_setting) {
            startFragment(GameSettingFragment.class, null);
        } else if (v.getId() == R.id.game_btn_title_gift) {
            GcStatisManager.sendStatistics(1, 123);
            //礼包
            GiftListFragment.launch();
        }
    }

    private void openCircleMessage() {
        FragmentLauncher.startFragment(GameMessageFragment.class, null);
        // Broadcasts a count of 0 only while the badge shows. This fragment also receives that
        // action, and setCircleMsgCount(0) then hides the badge.
        if (circleMsgCountText.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent("com.zaltatro.game.action_circle_message_num");
            intent.putExtra("NEW_CIRCLE_MESSAGE_NUM", 0);
            BroadcastHelper.sendBroadcast(intent);
        }
        GcStatisManager.sendStatistics(28, 14);
    }

    private void openExchangeRecord() {
        startFragment(ExchangeRecordFragment.class, null);
    }

    @Override
    public void collectActions(ArrayList<String> actions) {
        // Every action added here has a branch in onReceiveBroadcast. The superclass actions are
        // kept by calling super first.
        super.collectActions(actions);
        actions.add("com.zaltatro.android.user_login_success");
        actions.add("com.zaltatro.game.action_start_download_app");
        actions.add("com.zaltatro.game.action_download_state_changed");
        actions.add("com.zaltatro.game.action_download_cache_inited");
        actions.add("com.zaltatro.game.action_app_install");
        actions.add("com.zaltatro.game.action_care_game");
        actions.add("com.zaltatro.game.action_care_special");
        actions.add("com.zaltatro.game.action_task_done");
        actions.add("com.zaltatro.game.action_exchange_record_changed");
        actions.add("com.zaltatro.game.action_circle_message_num");
        actions.add("com.zaltatro.android.user_logout");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        if ("com.zaltatro.game.action_start_download_app".equalsIgnoreCase(action)) {
            // The extra is a view tag. The fly animation starts only if a view with that tag
            // exists in this fragment's hierarchy and is an ImageView.
            String key = intent.getStringExtra("animImgKey");
            if (!TextUtils.isEmpty(key) && getView() != null) {
                View imgView = getView().findViewWithTag(key);
                if (imgView != null && imgView instanceof ImageView) {
                    ImageFlyAnimator.startFlyAnimation((ImageView) imgView);
                }
            }
        } else if ("com.zaltatro.game.action_download_state_changed".equalsIgnoreCase(action)
                || "com.zaltatro.game.action_download_cache_inited".equalsIgnoreCase(action)) {
            // Both a state change and cache initialisation recount the active downloads for the
            // badge.
            refreshDownloadCount();
        } else if (action.equals("com.zaltatro.android.user_login_success")) {
            // On login, it sends a statistic, schedules task types 1 and 2 with 2000 ms spacing,
            // and refreshes the record badge.
            sendTabStatistic(38);
            scheduleTaskReward(1);
            scheduleTaskReward(2);
            refreshRecordCount();
            // 用户登录后执行点击兑换记录/圈子消息
            if (LoginRedirect.consumeRequestCode(recordClickTime)) {
                openExchangeRecord();
            } else if (LoginRedirect.consumeRequestCode(circleMsgClickTime)) {
                openCircleMessage();
            }
        } else if (action.equals("com.zaltatro.game.action_app_install") || action.equals("com.zaltatro.game.action_care_game")
                || action.equals("com.zaltatro.game.action_care_special")) {
            // Install and care events are forwarded to the box page. An install also schedules
            // task type 3 when GameUtils reports its package as downloading.
            if (boxFragment != null) {
                boxFragment.onReceiveBroadcast(context, intent);
            }
            if (action.equals("com.zaltatro.game.action_app_install") && intent != null
                    && GameUtils.isDownloading(intent.getStringExtra("packageName"))) {
                scheduleTaskReward(3);
            }
        } else if (action.equals("com.zaltatro.game.action_task_done")) {
            // Only intents that carry a taskType extra schedule a check, so the default of 1 is
            // never used.
            if (intent != null && intent.hasExtra("taskType")) {
                int taskType = intent.getIntExtra("taskType", 1);
                scheduleTaskReward(taskType);
            }
        } else if ("com.zaltatro.game.action_exchange_record_changed".equals(action)) {
            refreshRecordCount();
        } else if ("com.zaltatro.game.action_circle_message_num".equals(action)) {
            int circleMessageNum = intent.getIntExtra("NEW_CIRCLE_MESSAGE_NUM", 0);
            setCircleMsgCount(circleMessageNum);
        } else if ("com.zaltatro.android.user_logout".equals(action)) {
            // Logging out hides the record badge, because setRecordCount treats 0 as hidden.
            setRecordCount(0);
        }
    }

    /**
     * Nothing happens when no user is logged in (id 0) or when shouldReward says the task is
     * already recorded.
     */
    private void scheduleTaskReward(int taskType) {
        if (Environment.getUserId() != 0) {
            boolean shouldReward = shouldReward(taskType);
            if (shouldReward) {
                // 两次请求之间至少间隔2秒
                long now = System.currentTimeMillis();
                // The delay is how much of the 2000 ms gap is left. Example: last at 9500 and now
                // at 10000 gives 500 elapsed, a 1500 ms delay, and 11500 stored. A call at once
                // after that sees -1500 elapsed, a 3500 ms delay, and 13500 stored. If the last
                // request was over 2 s ago, the delay is 0.
                long delay = 2000 - Math.min(now - lastRequestTime, 2000);
                long scheduledTime = now + delay;
                lastRequestTime = scheduledTime;
                // The worker handles message 18 and reads the task type from arg1.
                Message msg = obtainWorkerMessage();
                msg.what = 18;
                msg.arg1 = taskType;
                postWorkerMessageDelayed(msg, delay);
            }
        }
    }

    private void showTaskResult(TaskStatusRequest.TaskStatusResult result) {
        if (result != null) {
            if (result.isOk()) {
                // Results can arrive after an instance is destroyed. A toast appears only while
                // activeInstances is above 0, and only for types 1, 3, 4 and 5; type 2 updates
                // silently.
                if (activeInstances > 0) {
                    switch (result.getTaskType()) {
                        case 1:
                            showToast("登录成功，积分+" + result.getRewardCredit());
                            break;
                        case 3:
                            showToast("成功安装游戏，积分+" + result.getRewardCredit());
                            break;
                        case 4:
                            showToast("成功点赞，积分+" + result.getRewardCredit());
                            break;
                        case 5:
                            showToast("成功评论，积分+" + result.getRewardCredit());
                            break;
                        default:
                            break;
                    }
                }
                // 更新积分
                int credit = result.getCredit();
                SignInManager.getInstance().setScore(credit);

                Intent intent = new Intent("com.zaltatro.game.action_task_completed");
                BroadcastHelper.sendBroadcast(intent);

                markRewarded(result.getTaskType());
            } else if (result.isBlocked()) {
                markRewarded(result.getTaskType());
            }
        }
    }

    /**
     * Reads the record that markRewarded writes, in the form userId|yyyyMMdd.
     */
    private boolean shouldReward(int taskType) {
        int userId = Environment.getUserId();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        String staticDate = sf.format(new Date(System.currentTimeMillis()));
        String stData = GameConfig.getInstance().getTaskRecord(taskType);
        boolean shouldReward = false;
        // Type 1 is skipped whenever the stored record contains the user id as text, whatever the
        // date. Every other type is skipped only on an exact match of user and today's date, so it
        // is requested again on a new day or for another user.
        if (1 == taskType) {
            shouldReward = !stData.contains(String.valueOf(userId)) ? true : false;
        } else {
            shouldReward = !stData.equals(userId + "|" + staticDate) ? true : false;
        }
        return shouldReward;
    }

    private void markRewarded(int taskType) {
        int userId = Environment.getUserId();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        String staticDate = sf.format(new Date(System.currentTimeMillis()));
        // Example: user 42 gives "42|" followed by today's yyyyMMdd. The record replaces any
        // earlier one for this task type.
        String data = userId + "|" + staticDate;
        GameConfig.getInstance().setTaskRecord(taskType, data);
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        // Message 1 must finish jump handling before message 2 builds the views; the two steps are
        // ordered by posting 2 from within 1.
        switch (msg.what) {
            case 1:
                // 处理跳转数据后再初始化界面
                handleJumpData();
                sendEmptyMessageDelayed(2, jumpDelay);
                break;
            case 2:
                initViews();
                break;
            case 3:
                showTaskResult((TaskStatusRequest.TaskStatusResult) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 17:
                sendStartupStatistics();
                break;
            case 18:
                try {
                    TaskStatusRequest request = new TaskStatusRequest();
                    // The network call blocks, so it runs here on the worker thread. Only a
                    // non-null, enabled result is passed to the UI thread as message 3.
                    TaskStatusRequest.TaskStatusResult result = request.fetchTaskStatus(Environment.getUserId(), msg.arg1);
                    if (result != null && result.getEnabled()) {
                        Message message = obtainMessage();
                        message.what = 3;
                        message.obj = result;
                        message.sendToTarget();
                    }
                } catch (Exception e) {
                    // Failures are printed and dropped. Nothing is marked, so shouldReward allows
                    // the same task to be tried again later.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    private void sendTabStatistic(int tabType) {
        // Sends a statistic whose only varying argument is the given tab type.
        GcStatisManager.sendStatistics(0, 0, tabType, "0", "0", "0", "0", 0);
    }

    private void refreshDownloadCount() {
        if (downloadNumText != null) {
            // Counts the downloads that DownloadHelper currently reports. A null or empty list
            // hides the badge.
            ArrayList<GameDownloadingInfo> arrayList = DownloadHelper.getDownloadingFiles();
            // 有下载任务，显示下载数量
            if (arrayList != null && arrayList.size() > 0) {
                int count = arrayList.size();
                downloadNumText.setVisibility(View.VISIBLE);
                // Counts up to 98 show as a number. At 99 or more the badge shows "99+" with its
                // text shrunk to 5 dip. For example, 98 shows "98" and 99 shows "99+".
                if (count < 99) {
                    downloadNumText.setText(count + "");
                } else {
                    downloadNumText.setText("99+");
                    downloadNumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 5.0F);
                }
            } else {
                downloadNumText.setVisibility(View.GONE);
            }
        }
    }

    public void showCircleRedPoint() {
        if (circleTab != null) {
            circleTab.setShowRedPoint(true);
        }
    }

    /**
     * Public so that other code can set or clear the dot on the mine tab. Before initViews runs,
     * the call does nothing.
     */
    public void showMineRedPoint(boolean flag) {
        if (mineTab != null) {
            mineTab.setShowRedPoint(flag);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees shared resources in order: the image fetcher, the controller, pending toasts, the
        // static animator targets and the adapter's pages.
        if (imageFetcher != null) {
            imageFetcher.cancelAll();
            imageFetcher.release();
            imageFetcher = null;
        }
        GameCenterController.getInstance().release();
        ToastHelper.getInstance(getActivity()).cancel();
        BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.game.action_game_center_data_synchronized"));
        // Balances the increment in onCreate.
        activeInstances--;
        ImageFlyAnimator.reset();
        if (pagerAdapter != null) {
            pagerAdapter.clearFragments();
        }
        GameUtils.backupDownloads();
        LogUtils.debug("page-statics", getClass().getSimpleName() + ":" + "sendPageDurationStatics");
        // The duration runs from onCreate to onDestroy in milliseconds and is sent as text
        // together with the controller's current state.
        long duration = System.currentTimeMillis() - createTime;
        int state = GameCenterController.getInstance().getState();
        GcStatisManager.sendStatistics(51, state, 35, "0", "0", "0",
                duration + "", 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    public void onNewBundle(Bundle args) {
        // Updates an existing instance with new arguments. Unlike readArguments, a missing key
        // here resets positionId or pageId to its default.
        super.onNewBundle(args);
        if (args != null) {
            if (args != null) {
                positionId = args.getInt("KEY_POSITION_ID", 0);
                pageId = args.getString("KEY_PAGE_ID", "0");
            }
            if (homeAppFragment != null) {
                homeAppFragment.setPageSource(positionId);
                homeAppFragment.setPageTag(pageId);
            }
            if (boxFragment != null) {
                // The children get the new source values at once, and logFragmentPause applies
                // them again on every pause.
                boxFragment.setPositionFrom(positionId);
            }
            // 处理跳转相关数据
            handleJumpData();

            // Jump handling runs again here, but jumpDelay has no further effect because initViews
            // is not posted again. A pageIndex switches the tab directly.
            if (args.containsKey("pageIndex")) {
                switchTab(args.getInt("pageIndex", 0));
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back on a non-home tab returns to tab 0 and consumes the key. Every other key, and back
        // on tab 0, calls the home page's onDestroyView before the superclass handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewPager != null && viewPager.getCurrentItem() != 0) {
            switchTab(0);
            handled = true;
        } else {
            if (homeAppFragment != null) {
                homeAppFragment.onDestroyView();
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void refreshRecordCount() {
        int curUserId = Environment.getUserId();
        // The stored count is shown only when the logged-in user is the one who earned it.
        // Otherwise GameUtils resets the stored count, and the badge itself is left unchanged.
        if (curUserId != 0 && curUserId == GameConfig.getInstance().getAddExchangeRecordUserId()) {
            setRecordCount(GameConfig.getInstance().getEarnGiftRecordNum());
        } else {
            GameUtils.resetExchangeCount();
        }
    }

    private void setRecordCount(final int newCount) {
        if (recordNumText != null) {
            // Counts from 1 to 9 are shown as they are, 10 or more shows "9+", and 0 or less hides
            // the badge.
            if (newCount > 0) {
                if (newCount < 10) {
                    recordNumText.setText(newCount + "");
                } else {
                    recordNumText.setText("9+");
                }
                recordNumText.setVisibility(View.VISIBLE);
            } else {
                recordNumText.setVisibility(View.GONE);
            }
        }
    }

    private void updateTabViews(int position) {
        // Tab 0 shows gift and download, tab 1 shows circle messages and settings, and tab 2 shows
        // settings and the exchange record. Each other button is hidden.
        setGiftVisible(position == 0);
        setDownloadVisible(position == 0);
        setCircleMsgVisible(position == 1);
        setSettingVisible(position == 1 || position == 2);
        setRecordVisible(position == 2);
    }

    private void setGiftVisible(boolean boo) {
        if (giftButton != null) {
            giftButton.setVisibility(boo ? View.VISIBLE : View.GONE);
        }
    }

    private void setSettingVisible(boolean boo) {
        if (settingButton != null) {
            settingButton.setVisibility(boo ? View.VISIBLE : View.GONE);
        }
    }

    private void setCircleMsgVisible(boolean boo) {
        if (circleMsgLayout != null) {
            circleMsgLayout.setVisibility(boo ? View.VISIBLE : View.GONE);
        }
    }

    private void setRecordVisible(boolean boo) {
        if (recordLayout != null) {
            recordLayout.setVisibility(boo ? View.VISIBLE : View.GONE);
        }
    }

    private void setDownloadVisible(boolean boo) {
        if (downloadLayout != null) {
            downloadLayout.setVisibility(boo ? View.VISIBLE : View.GONE);
        }
    }

    private void setCircleMsgCount(int count) {
        if (circleMsgCountText != null) {
            // A count of 0 or less hides the badge. Above 99 it shows "99+": 99 shows "99" and 100
            // shows "99+".
            if (count <= 0) {
                circleMsgCountText.setVisibility(View.GONE);
            } else {
                String text = count + "";
                circleMsgCountText.setVisibility(View.VISIBLE);
                if (count > 99) {
                    text = "99+";
                }
                circleMsgCountText.setText(text);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the child page at currentPage gets the visibility flag. The other two keep whatever
        // hint they had.
        switch (currentPage) {
            case 0:
                if (homeAppFragment != null) {
                    homeAppFragment.setUserVisibleHint(isVisibleToUser);
                }
                break;
            case 1:
                if (circleFragment != null) {
                    circleFragment.setUserVisibleHint(isVisibleToUser);
                }
                break;
            case 2:
                if (boxFragment != null) {
                    boxFragment.setUserVisibleHint(isVisibleToUser);
                }
                break;
        }
    }

    @Override
    protected void logFragmentPause() {
        super.logFragmentPause();
        if (homeAppFragment != null) {
            homeAppFragment.setPageSource(positionId);
        }
        if (boxFragment != null) {
            boxFragment.setPositionFrom(positionId);
        }
    }
}
