/*
 * Shows one circle's detail page in a WebView with like, comment, share and flower controls.
 * Arguments supply the zone id. onLoadData posts worker message 16, which fetches the circle off
 * the UI thread and answers with UI message 2 on success or 3 on failure. Message 2 stores
 * circleInfo, loads the detail URL and shows the counters, and message 4 reveals the content 300
 * ms later. Likes and comments update circleInfo locally and broadcast the new counts. The page's
 * JavaScript reaches the fragment through the "android" bridge, and flower results are pushed back
 * into the page by onFlowerSent.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.OptionDialog;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseTitleFragment;
import com.zaltatro.game.core.GameWebViewClient;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.request.ClaimApi;
import com.zaltatro.game.request.CircleInfoRequest2;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.FlowerPresenter;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.util.TextBinder;

import java.util.ArrayList;

/**
 * 圈子详情
 */
public class CircleDetailFragment extends BaseTitleFragment implements View.OnClickListener, FlowerPresenter.OnFlowerSentListener {

    /**
     * Packs the zone id and page id under the same keys that handleArguments reads back, then
     * launches this fragment through FragmentLauncher.
     */
    public static void start(long zoneId, int pageId) {
        Bundle args = new Bundle();
        args.putLong(KEY_ZONE_ID, zoneId);
        args.putInt(KEY_PAGE_ID, pageId);
        FragmentLauncher.startFragment(CircleDetailFragment.class, args);
    }

    /**
     * Both keys are shared by start and handleArguments; renaming one without the other makes the
     * fragment fall back to id 0.
     */
    private static final String KEY_ZONE_ID = "key_zone_id";
    private static final String KEY_PAGE_ID = "key_position_id";

    /**
     * Zone id of the circle; 0 when arguments are missing. It drives the fetch, the like record,
     * the reward request, the broadcasts and every statistics call.
     */
    private long zoneId;
    /**
     * Read from KEY_PAGE_ID and used only for page-duration and PV statistics.
     */
    private int positionId;

    private WebView webView;
    private ImageView circleImage;
    private ImageView bottomBg;
    private LinearLayout zanCircleLayout;
    private View zanLayout;
    private ImageView zanIcon;
    private ImageView commentIcon;
    private TextView zanNum;
    private RelativeLayout commentLayout;
    private TextView commentNum;
    private RelativeLayout shareLayout;
    private LinearLayout flowerLayout;

    private Animation zanAnimation;

    /**
     * Null until the first successful message 2. The like, comment and share handlers test it for
     * null before use.
     */
    private CircleInfo circleInfo;

    /**
     * Built lazily once and reused. Its listener is replaced on every show so the save option
     * captures the current image URL.
     */
    private OptionDialog imageDialog;

    public CircleDetailFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts an APM record under key -2L; message 2 or 3 ends it with the same key, so both
        // must keep using that value.
        ApmReporter.getInstance().startRecord(ApmDataEnum.CIRCLE_DETAIL, -2L);
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);
        // With null arguments both ids keep their default of 0.
        if (args != null) {
            zoneId = args.getLong(KEY_ZONE_ID, 0L);
            positionId = args.getInt(KEY_PAGE_ID, 0);
        }
    }

    @Override
    protected void initTitle() {
        setTitle("圈子详情");
        shareLayout = (RelativeLayout) findChildView(R.id.game_layout_title_share);
    }

    @Override
    protected void initContentViews() {
        // The layout must be set before any findChildView lookup below, or the lookups find
        // nothing.
        setContentLayout(R.layout.game_activity_circle_detail);
        circleImage = (ImageView) findChildView(R.id.game_iv_circle);
        SkinDrawables.setSkinTintDefaultAlpha(circleImage, SkinColors.TINT_BACKGROUND);
        zanAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.game_zan_anim);
        zanLayout = findChildView(R.id.game_layout_zan);
        zanCircleLayout = (LinearLayout) findChildView(R.id.game_layout_zan_circle);
        bottomBg = (ImageView) findChildView(R.id.game_v_bottom_bg);
        SkinDrawables.setSkinTintDefaultAlpha(bottomBg, SkinColors.TINT_BACKGROUND);
        zanIcon = (ImageView) findChildView(R.id.game_iv_zan_icon);
        SkinDrawables.setSkinTintDefaultAlpha(zanIcon, SkinColors.TINT_ICON);
        commentIcon = (ImageView) findChildView(R.id.game_iv_comment_icon);
        SkinDrawables.setSkinTintDefaultAlpha(commentIcon, SkinColors.TINT_ICON);
        zanNum = (TextView) findChildView(R.id.game_tv_zan_num);
        commentNum = (TextView) findChildView(R.id.game_tv_comment_num);

        commentLayout = (RelativeLayout) findChildView(R.id.game_layout_comment_info);
        commentLayout.setOnClickListener(this);

        flowerLayout = (LinearLayout) findChildView(R.id.game_layout_flower);
        flowerLayout.setOnClickListener(this);

        // Must run before registerForContextMenu, which needs webView to be assigned.
        findViews();

        registerForContextMenu(webView);
        getFlowerPresenter().setStatInfo(38, zoneId + "");
        // The loading state stays until message 4 shows the content or message 3 shows the error
        // state.
        showLoadingState();
    }

    /** 初始化WebView */
    private void findViews() {
        webView = (WebView) findChildView(R.id.game_wv_content);
        webView.setWebViewClient(new GameWebViewClient(38, zoneId));
        webView.setDrawingCacheEnabled(false);
        // Exposes a JavaWebExternal instance to page scripts as the global object "android"; only
        // its @JavascriptInterface methods are callable from the page.
        webView.addJavascriptInterface(new JavaWebExternal(), "android");

        TextBinder.applySettings(webView.getSettings(), true);
    }

    /**
     * A non-static inner class, so bridge methods read the fragment's zoneId and circleInfo
     * directly. WebView invokes these methods on a background thread, not the UI thread.
     */
    public class JavaWebExternal {

        public JavaWebExternal() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @JavascriptInterface
        public void goUserInfoPage(String targetId, String userLogo) {
            // Compares against the logged-in user id as a string. For example, targetId "123" with
            // user id 123 opens the own user center; any other id is parsed as an int and opens
            // that friend's info.
            if (targetId != null && targetId.equals(Environment.getUserId() + "")) {// 目标是当前登录用户
                CommonHelper.openUserCenter(4, true, true, false);
            } else {// 其他用户
                Navigator.openFriendInfoList(Integer.parseInt(targetId), userLogo, 38);
            }
        }

        @JavascriptInterface
        public void startFlower(String targetId, String userLogo) {
            // Both arguments are ignored; the flower always goes to the circle author through
            // sendFlower.
            sendFlower();
        }

        @JavascriptInterface
        public void goFlowerRanking(String json) {
            // The json argument is ignored; the ranking screen is keyed only by zone id and circle
            // author.
            Bundle args = new Bundle();
            args.putString("arg_circle_id", zoneId + "");
            args.putString("arg_circle_author", circleInfo.getAuthor());
            startFragment(FlowerRankingListFragment.class, args);
        }
    }

    private FlowerPresenter flowerHelper;

    /**
     * Created lazily with this fragment as listener, so results arrive in onFlowerSent. onDestroy
     * stops its worker only if it was ever created.
     */
    private FlowerPresenter getFlowerPresenter() {
        if (flowerHelper == null) {
            flowerHelper = new FlowerPresenter(getActivity());
            flowerHelper.setOnFlowerSentListener(this);
        }
        return flowerHelper;
    }

    /** 发送鲜花之后 */
    @Override
    public void onFlowerSent(String targetId, final int flowerNumber) {
        // webView is nulled in onDestroy, so this check drops flower results that arrive after
        // teardown.
        if (webView != null) {
            webView.post(new Runnable() {
                {
                    if (DebugConfig.enabled) {
                        System.out.println(Hack.class);
                    }
                }

                @Override
                public void run() {
                    // Runs the page's addFlower function. For example, flowerNumber 5 produces
                    // "javascript:addFlower(5);". Posting puts the call on the view's UI thread.
                    webView.loadUrl("javascript:addFlower(" + flowerNumber + ");");
                }
            });
        }
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        shareLayout.setOnClickListener(this);
        zanCircleLayout.setOnClickListener(this);
        findChildView(R.id.game_layout_title_share).setOnClickListener(this);
    }

    @Override
    protected boolean isDelayedLoad() {
        return true;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Message 16 makes the worker fetch the circle; the reply comes back to handleUiMessage as
        // 2 or 3.
        showLoadingState();
        postEmptyWorkerMessage(16);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // A refresh repeats the full load path, including the loading state.
        onLoadData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.game_layout_zan_circle) {
            if (circleInfo != null) {
                // isZan 1 means already liked and 0 means not yet. -1 is resolved in message 2, so
                // other values only reach the statistics call below.
                if (circleInfo.isZan() == 1) {
                    showToast("谢谢，赞一个就够啦");
                } else if (circleInfo.isZan() == 0) {
                    showZanState();
                    zanIcon.startAnimation(zanAnimation);
                    circleInfo.setIsZan(1);
                    circleInfo.setZanNum(circleInfo.getZanNum() + 1);
                    zanNum.setText("被赞" + String.valueOf(circleInfo.getZanNum()) + "次");
                    // Local record, so later loads whose server flag is -1 resolve to liked
                    // through isZanned.
                    ZanOperator.getInstance().zan(Environment.getUserId(), zoneId);
                    // 发消息给worker
                    Message msg = obtainWorkerMessage();
                    // Message 17 sends the reward request on the worker thread; the UI has already
                    // been updated optimistically.
                    msg.what = 17;
                    msg.obj = circleInfo;
                    msg.sendToTarget();
                    // Broadcasts the new like and comment counts so other screens showing this
                    // circle can refresh.
                    broadcastCircleChange();
                    // 发送任务广播
                    Intent taskIntent = new Intent("com.zaltatro.game.action_task_done");
                    taskIntent.putExtra("taskType", 4);
                    BroadcastHelper.sendBroadcast(taskIntent);
                }
                // Sent on every tap, including taps on an already-liked circle.
                GcStatisManager.sendStatistics(38, circleInfo.getClassId(), 42, zoneId + "");// 圈子赞
            }
        } else if (id == R.id.game_layout_comment_info) {
            if (circleInfo != null) {
                // A successful comment comes back through ACTION_CIRCLE_COMMENT_SUCCEED, which
                // bumps the local count.
                CircleCommentFragment.start(zoneId, circleInfo.getClassId());
                GcStatisManager.sendStatistics(38, circleInfo.getClassId(), 68, zoneId + "");// 圈子评论
            }
        } else if (id == R.id.game_layout_title_share) {
            shareCircle();
        } else if (id == R.id.game_layout_flower) {
            GcStatisManager.sendStatisticsWithId(38, 117, zoneId + "");// 圈子鲜花
            sendFlower();
        }
    }

    /** 发送鲜花 */
    private void sendFlower() {
        // Targets the circle author with the circle id. circleInfo must be loaded here, since
        // neither this method nor its callers check it. The result returns through onFlowerSent.
        getFlowerPresenter().bindTarget(circleInfo.getAuthor(), 1, circleInfo.getCircleId() + "");
        getFlowerPresenter().requestSendFlower();
    }

    /** 分享圈子 */
    private void shareCircle() {
        // Does nothing before the circle has loaded, because the share info comes from circleInfo.
        if (circleInfo != null) {
            GcStatisManager.sendStatistics(38, 88);// 圈子分享
            FragmentLauncher.share(getActivity(), circleInfo.getShareInfo());
        }

    }

    /** 显示已经赞过的状态 */
    private void showZanState() {
        // Switches to the filled icon and highlight tint and colors. The caller must have set
        // circleInfo, since the count is read from it.
        zanIcon.setImageResource(R.drawable.game_img_circle_detail_zan_full);
        SkinDrawables.setSkinTintDefaultAlpha(zanIcon, SkinColors.TINT_HIGHLIGHT);
        zanNum.setTextColor(SkinManager.getInstance().getColor(SkinColors.TEXT_HIGHLIGHT));
        zanNum.setText("被赞" + circleInfo.getZanNum() + "次");
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 2:
                // Closes the APM record opened in onCreate as a success.
                ApmReporter.getInstance().setSuccess(ApmDataEnum.CIRCLE_DETAIL, true);
                ApmReporter.getInstance().endRecord(ApmDataEnum.CIRCLE_DETAIL, -2L);

                CircleInfo circle = (CircleInfo) msg.obj;
                // The worker already rejects a null URL, but an empty one still reaches here and
                // leads to the error state.
                if (webView != null && circle != null && !TextUtils.isEmpty(circle.getDetailUrl())) {
                    // -1 means the response carried no like flag, so the local ZanOperator record
                    // decides.
                    if (circle.isZan() == -1) {
                        int zan = ZanOperator.getInstance().isZanned(Environment.getUserId(), circle.getCircleId());
                        circle.setIsZan(zan);
                    }
                    // Stored before broadcasting because broadcastCircleChange reads the field and
                    // does nothing while it is null.
                    this.circleInfo = circle;

                    broadcastCircleChange();

                    // 延迟300ms显示内容
                    this.sendEmptyMessageDelayed(4, 300L);
                    shareLayout.setVisibility(View.VISIBLE);
                    webView.loadUrl(circle.getDetailUrl());
                    zanLayout.setVisibility(View.VISIBLE);
                    zanNum.setText("被赞" + String.valueOf(circleInfo.getZanNum()) + "次");
                    if (circleInfo != null && circleInfo.isZan() == 1) {
                        showZanState();
                    }
                    int commnetNumberCount = circle.getCommentNum();
                    // A count of 0 or less hides the badge instead of showing "0".
                    if (commnetNumberCount > 0) {
                        commentNum.setVisibility(View.VISIBLE);
                        commentNum.setText(String.valueOf(commnetNumberCount));
                    } else {
                        commentNum.setVisibility(View.GONE);
                    }
                    if (circleInfo != null) {
                        circleInfo.setCommentNum(commnetNumberCount);
                    }
                } else {
                    showToast("加载内容失败");
                    showErrorState();
                }
                break;
            case 3:
                // Closes the APM record as a failure, then shows the error state.
                ApmReporter.getInstance().setSuccess(ApmDataEnum.CIRCLE_DETAIL, false);
                ApmReporter.getInstance().endRecord(ApmDataEnum.CIRCLE_DETAIL, -2L);

                showToast("网络连接失败");
                showErrorState();
                break;

            case 4:
                showContent();
                break;
        }
    }

    /**
     * The receiver gets the zoneId, Zan and Comment extras; nothing is sent before the first
     * successful load.
     */
    private void broadcastCircleChange() {
        if (circleInfo != null) {
            Intent intent = new Intent(ACTION_CIRCLE_ZAN_OR_COMMENT_CHANGED);
            intent.putExtra("zoneId", zoneId);
            intent.putExtra("Zan", circleInfo.getZanNum());
            intent.putExtra("Comment", circleInfo.getCommentNum());
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 16:
                // Runs on the worker thread. Any exception, a disabled response, null info or a
                // null detail URL all end in message 3.
                try {
                    CircleInfoRequest2 request = new CircleInfoRequest2();
                    CircleInfoRequest2.CircleInfoResponse response = request.fetchCircleInfo(zoneId);
                    if (response != null && response.getEnabled()) {
                        // Message 2 carries the CircleInfo to handleUiMessage on the UI thread.
                        Message message = obtainMessage();
                        message.what = 2;
                        CircleInfo info = response.getCircleInfo();
                        if (info != null && info.getDetailUrl() != null) {
                            message.obj = info;
                            message.sendToTarget();
                        } else {
                            sendEmptyMessage(3);
                        }
                    } else {
                        sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    sendEmptyMessage(3);
                }

                break;

            case 17:
                try {
                    ClaimApi api = new ClaimApi();
                    // Failures are only printed; the optimistic like shown in the UI is not rolled
                    // back.
                    api.requestReward(Environment.getUserId(), zoneId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 18:// 保存图片
                // The URL comes from the image dialog's save option.
                String imgUrl = (String) msg.obj;
                GameUtils.downloadImage(getActivity(), imgUrl);
                break;
        }
    }

    private static final String ACTION_CIRCLE_COMMENT_SUCCEED = "com.zaltatro.game.action_circle_comment_succeed";

    private static final String ACTION_CIRCLE_ZAN_OR_COMMENT_CHANGED = "com.zaltatro.game.action_circle_zan_or_comment_changed";

    @Override
    public void collectActions(ArrayList<String> actionList) {
        super.collectActions(actionList);
        // Only the comment-success and login actions are received. The zan/comment-changed action
        // is only sent from here.
        actionList.add(ACTION_CIRCLE_COMMENT_SUCCEED);
        actionList.add("com.zaltatro.android.user_login_success");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        String action = intent.getAction();
        if (ACTION_CIRCLE_COMMENT_SUCCEED.equals(action)) {
            if (circleInfo != null) {
                // Increments the local count instead of refetching. For example, 3 becomes 4 and
                // the badge is shown.
                int comNum = circleInfo.getCommentNum() + 1;
                circleInfo.setCommentNum(comNum);
                if (comNum > 0) {
                    commentNum.setVisibility(View.VISIBLE);
                    commentNum.setText(String.valueOf(comNum));
                }
            }
        } else if (TextUtils.equals(action, "com.zaltatro.android.user_login_success")) {
            // Resumes a flower send that was waiting for the user to log in.
            getFlowerPresenter().resumeAfterLogin();// 鲜花发送
        }

    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
        // The page id and error code are fixed; the page name is the zone id as a string.
        params.setPageId(38);
        params.setErrorCode(1);
        params.setPageName(zoneId + "");
        params.setPositionId(positionId);
    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();
        GcStatisManager.sendPVStatistics(38, positionId, zoneId + "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Children are removed and loading stopped before destroy. The field is nulled so
        // onFlowerSent and message 2 skip the dead view.
        if (webView != null) {
            webView.removeAllViews();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if (flowerHelper != null) {
            flowerHelper.stopWorker();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only the WebView is registered for a context menu, so this check guards the cast.
        if (v instanceof WebView) {
            WebView webView = (WebView) v;
            WebView.HitTestResult result = webView.getHitTestResult();
            if (result != null) {
                int type = result.getType();
                // 是否是图像类型
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    showImageDialog(result.getExtra());
                }
            }
        }
    }

    private void showImageDialog(final String imgurl) {
        // Built once with a single option, which has index 0, and a cancel button.
        if (imageDialog == null) {
            imageDialog = new OptionDialog(getActivity());
            imageDialog.setTitleVisible(false);
            imageDialog.setNegativeHint("取消");
            imageDialog.addOption("保存图片");
        }
        imageDialog.setDialogListener(new DialogListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onOptionClick(DialogOption option) {
                // Index 0 is the save option. The URL goes to worker message 18, which downloads
                // it off the UI thread.
                if (option.getIndex() == 0) {
                    // 发送到工作线程
                    Message msg = obtainWorkerMessage();
                    msg.what = 18;
                    msg.obj = imgurl;
                    postWorkerMessage(msg);
                    dismissImageDialog();
                }
            }

            @Override
            public void onNegativeClick() {
                dismissImageDialog();
            }
        });
        imageDialog.show();
    }

    private void dismissImageDialog() {
        // Guards against dismissing a dialog that was never created or is already closed.
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }
    }
}
