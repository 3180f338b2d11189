/*
 * Displays one zone's comments, identified by the zone id and class id from the launch arguments,
 * as a paged list whose rows can expand into nested reply floors, with an input pan for posting a
 * comment or a reply. Network work runs through handleWorkerMessage under codes 16 to 19 (like,
 * send, expand floor, report). The send and floor-expansion results come back as messages 1 to 3
 * for handleUiMessage to apply to the views. The reply target is shared state, kept both in
 * replyToId and in the input pan's tag. Sending, replying and reporting need a login, and a
 * comment typed while logged out is held until the login-success broadcast arrives.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.MenuDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommentListAdapter2;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.base.ListItemInfo;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.dialog.GuideDialog;
import com.zaltatro.game.entity.CommentInfo;
import com.zaltatro.game.entity.ReplyPathInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.CommentApi;
import com.zaltatro.game.request.CommentListRequest;
import com.zaltatro.game.request.CommentReplyRequest;
import com.zaltatro.game.request.ReplyTask;
import com.zaltatro.game.request.UserActionRequest;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.FlowerPresenter;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.NetworkUtils;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.widgets.FloorView;
import com.zaltatro.game.widgets.ReportDialog;
import com.zaltatro.game.widgets.emotion_input.EmotionInputPan;

import java.util.ArrayList;

/**
 * The list rows are ReplyPathInfo items from loadData, while the CommentInfo objects behind them
 * are held by the adapter's floor helper and looked up by comment id.
 */
public class CircleCommentFragment extends BaseListFragment<ReplyPathInfo>
        implements View.OnClickListener, FlowerPresenter.OnFlowerSentListener, FloorView.FloorViewCallback,
        EmotionInputPan.SendListener {
    /**
     * Also serves as the holder of the current reply target through its tag, which onSend reads to
     * choose the replyId.
     */
    private EmotionInputPan inputPan;
    private View transitionView;
    /**
     * Read once from the arguments in readArguments, and used in every request, statistic and
     * broadcast this fragment sends; it stays 0 when no arguments are given.
     */
    private long zoneId;
    /**
     * 0 means the next send is a top-level comment. A positive value means reply mode, which
     * setReplyHint enters and resetInputState leaves; onReplyClick treats any positive value as a
     * tap that cancels the reply.
     */
    private long replyToId;
    private Button copyButton;
    private Button reportButton;
    private int zoneClassId;

    private Button replyButton;
    private ScrollView tipsScrollView;
    private LinearLayout flowerLayout;

    /**
     * Built lazily by showCommentMenu and then reused for every comment; its buttons get the
     * current comment as their tag each time it opens.
     */
    private MenuDialog commentDialog;

    private CommentListAdapter2 commentAdapter;
    /**
     * Comes from the adapter in createAdapter, so it stays null until the adapter exists; that is
     * why most uses check it first.
     */
    private FloorView.FloorDataSource floorHelper;
    /**
     * Timestamp passed to the login screen as a request code. On the login broadcast,
     * LoginRedirect.consumeRequestCode must accept it before pendingBundle is sent.
     */
    private long pendingLoginTime;
    /**
     * The replyId and content of a comment typed while logged out, submitted unchanged after a
     * matching login.
     */
    private Bundle pendingBundle;

    private CommentInfo selectedComment;

    private CommentInfo reportedComment;
    private long reportClickTime;
    private long replyClickTime;

    /**
     * Created lazily by getFlowerPresenter; use that accessor instead of the field so the listener
     * is attached.
     */
    private FlowerPresenter commentHelper;

    /**
     * Loaded once in initViews and replayed on each like tap in praiseComment.
     */
    private Animation zanAnimation;

    private View noDataView;

    private GuideDialog guideDialog;

    /**
     * Each group position whose comment menu was opened from onReplyClick is appended, so the same
     * position can appear more than once.
     */
    ArrayList<Integer> expandedPositions = new ArrayList<>();

    public CircleCommentFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Creates the presenter on first use and registers this fragment for onFlowerSent, so every
     * caller gets the same instance and the same listener.
     */
    private FlowerPresenter getFlowerPresenter() {
        if (this.commentHelper == null) {
            this.commentHelper = new FlowerPresenter(getActivity());
            this.commentHelper.setOnFlowerSentListener(this);
        }
        return this.commentHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter exists only if a flower action ran, so its worker is stopped only in that
        // case.
        if (this.commentHelper != null) {
            this.commentHelper.stopWorker();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read before initViews and bindInputPan, so zoneId and zoneClassId are set
        // before any view or request uses them.
        readArguments();
        initViews(view);
        bindInputPan();

    }

    /**
     * 新手 引导
     */
    private void showGuideIfNeeded() {
        // A stored counter of 0 or less means the guide has not been shown. Marking it right after
        // show keeps it from showing again on later visits.
        if (GameConfig.getInstance().getUserGuideCircleComment() <= 0) {
            guideDialog = new GuideDialog(context,
                    R.drawable.game_img_user_guide_circle_comment);
            guideDialog.show();
            GameConfig.getInstance().markUserGuideCircleComment();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // The guide dialog exists only after showGuideIfNeeded has run, so pausing before then
        // skips the dismiss.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
    }

    /**
     * 读参数
     */
    private void readArguments() {
        // With no arguments both ids keep their default of 0.
        Bundle data = this.getArguments();
        if (data != null) {
            this.zoneId = data.getLong("key_zone_id", 0L);
            this.zoneClassId = data.getInt("key_zone_class_id", 0);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The extra field is the zone id with the character "0" appended, so zone 12 is reported
        // as "120".
        GcStatisManager.sendPVstatics(53, this.zoneClassId, this.zoneId+"0");
    }

    /**
     * The keyboard starts hidden, and the window resizes when it opens so the input pan stays
     * above it.
     */
    public void onInitSoftInputMode() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 初始化界面
     *
     * @param view 容器视图
     */
    private void initViews(View view) {

        // 设置标题栏
        initDelegate();
        getTitleBarDelegate().showBackButton();
        getTitleBarDelegate().setBackButtonImage(2130838533);
        getTitleBarDelegate().setTitle("评论");
        // Back hides the emotion panel first; finish is not called here but posted as message 4
        // after 300 ms, and handleUiMessage then calls finish.
        getTitleBarDelegate().setBackClickListener(new TitleBarDelegate.BackClickListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public void onBackClick(View v) {
                if (inputPan != null) {
                    inputPan.hideEmotionPanel();
                }
                CircleCommentFragment.this.sendEmptyMessageDelayed(4, 300);
            }
        });

        // 准备点赞效果
        zanAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.game_zan_anim);
        inputPan = (EmotionInputPan) view.findViewById(R.id.game_layout_input_pan);
        transitionView = view.findViewById(R.id.game_view_transition);
        tipsScrollView = (ScrollView) view.findViewById(R.id.game_sv_tipslayout);

        // 准备无数据内容
        noDataView = inflater.inflate(R.layout.game_view_loading_nodata, null);
        // The no-data view is inflated without a parent and kept; handleUiMessage case 4100 later
        // installs it as the tips layout's custom view.
        ImageView defaultImageView = (ImageView) noDataView.findViewById(R.id.game_iv_load_faile);
        TextView defaultTip = (TextView) noDataView.findViewById(R.id.game_tv_loading_wrong);
        defaultImageView.setBackgroundResource(R.drawable.game_img_default_nodata);
        defaultTip.setText("快来抢沙发吧");
    }

    /**
     * 绑定输入面板
     */
    private void bindInputPan() {
        inputPan.setInputPanCallback(this);
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            // Case 4097 reveals the input pan and transition view and hides the tips scroll view.
            // When the fragment is visible it also queues message 5 to show the first-use guide.
            case 4097:
                if (this.isVisible()) {
                    this.sendEmptyMessage(5);
                }
                inputPan.setVisibility(View.VISIBLE);
                transitionView.setVisibility(View.VISIBLE);
                tipsScrollView.setVisibility(View.GONE);
                break;
            case 4100:
                // The no-data view appears only when getLoadingCount() is 0; either way the input
                // pan and transition view become visible so a first comment can be typed.
                if (this.getLoadingCount() == 0) {
                    tipsLayout.setCustomView(noDataView);
                    tipsLayout.showState(3);
                }
                inputPan.setVisibility(View.VISIBLE);
                transitionView.setVisibility(View.VISIBLE);
                break;
            // Result of message 17, where arg1 holds the server status. Status 0 is success, and
            // status 1 shows the throttle toast and re-enables send. Any other status, or a null
            // context, does nothing here.
            case 1:
                if (this.context != null) {
                    switch (msg.arg1) {
                        case 0:
                            inputPan.hideEmotionPanel();
                            // Leaving reply mode clears the hint, replyToId and the pan tag, so
                            // the next send is top-level again.
                            this.resetInputState();
                            this.showCommentResult((CommentApi.CommentResult) msg.obj);
                            inputPan.clearCommentInput();
                            this.showToast("发送成功");
                            inputPan.hideEmotionPanel();
                            // Two broadcasts follow a successful send: one carrying the zone id,
                            // and a task-done broadcast with taskType 5.
                            sendCommentSucceedBroadcast();
                            //任务完成处理
                            Intent intent = new Intent("com.zaltatro.game.action_task_done");
                            intent.putExtra("taskType", 5);
                            BroadcastHelper.sendBroadcast(intent);
                            break;
                        case 1:
                            this.showToast("歇一歇，先看看精彩评论");
                            inputPan.enableSendButton();
                            break;
                    }
                }
                break;
            // Posted by message 17 when the result is null, disabled or an exception; re-enabling
            // the send button lets the user try again.
            case 2:
                this.showToast("网络异常，请稍后重试");
                inputPan.enableSendButton();
                break;
            case 3:
                // Result of message 18. The comments are added to the floor helper before setItem
                // uses the page and reply list, so the new rows can find their comments.
                if (msg.obj != null && msg.obj instanceof CommentListRequest.CommentListResponse) {
                    if (floorHelper != null) {
                        CommentListRequest.CommentListResponse rsp = (CommentListRequest.CommentListResponse) msg.obj;
                        floorHelper.addComments(rsp.getComments());
                        floorHelper.setItem(rsp.getPage(),
                                rsp.getReplyList());
                    }
                }
                break;
            // Delayed target of the title-bar back button.
            case 4:
                this.finish();
                break;
            // Queued from case 4097 only while the fragment is visible.
            case 5:
                this.showGuideIfNeeded();
                break;
            default:
                break;
        }
    }

    /**
     * 发送评论成功广播
     */
    private void sendCommentSucceedBroadcast() {
        // Listeners can use the zoneId extra to tell which zone's comment count changed.
        Intent intent = new Intent("com.zaltatro.game.action_circle_comment_succeed");
        intent.putExtra("zoneId", zoneId);
        BroadcastHelper.sendBroadcast(intent);
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            // Fire-and-forget like request. The count and the animation were already updated
            // locally, so a failure here is only logged.
            case 16:
                CommentInfo comment = (CommentInfo) msg.obj;
                if (comment != null) {
                    try {
                        UserActionRequest request = new UserActionRequest();
                        request.sendRequestById(comment.getCommentId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 17:
                // 根据所有参数，提交评论内容
                Bundle replyArgs = (Bundle) msg.obj;
                if (replyArgs != null) {
                    try {
                        CommentApi api = new CommentApi();
                        long replyId =
                                replyArgs.getLong("replyId");
                        String content =
                                replyArgs.getString("content");
                        CommentApi.CommentResult result = api.replyComment(zoneId,
                                replyId, content);
                        // A null or failed result posts message 2, which re-enables the send
                        // button. An exception is logged and posts message 2 as well.
                        if (result != null && result.getEnabled()) {
                            Message m = obtainMessage();
                            m.what = 1;
                            m.arg1 = result.getStatus();
                            m.obj = result;
                            this.sendMessage(m);
                        } else {
                            this.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.sendEmptyMessage(2);
                    }
                }
                break;
            // The Bundle keys must match those written in onExpandRequest. A null or disabled
            // response, or an exception, posts nothing, so the floor just stays as it was.
            case 18:
                // 加载某一个楼中楼
                Bundle exArgs = (Bundle) msg.obj;
                if (exArgs != null) {
                    try {
                        CommentListRequest request = new CommentListRequest();
                        CommentListRequest.CommentListResponse response = request.fetchComments(
                                exArgs.getInt("position"), zoneId,
                                exArgs.getLong("replyid"),
                                exArgs.getLong("lastid"));
                        if (response != null && response.getEnabled()) {
                            Message m = obtainMessage();
                            m.obj = response;
                            m.what = 3;
                            this.sendMessage(m);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Both values are ints because they ride in arg1 and arg2; the comment id was cast to
            // int when ReportDialog was built.
            case 19:
                // arg1 is the reported comment's id from the report dialog.
                int contentId = msg.arg1;
                int reportType = msg.arg2;
                try {
                    ReplyTask api = new ReplyTask();
                    ListItemInfo data = api.sendReply(contentId,
                            reportType);
                    if (data != null) {
                        // Success needs both getEnabled() and status 1. Otherwise the server's own
                        // message is shown.
                        if (!data.getEnabled() || data.getIndex() != 1) {
                            ToastUtil.postToast(data.getSubtitle());
                        } else {
                            ToastUtil.postToast("举报成功");
                        }
                    } else {
                        ToastUtil.postToast("举报失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.postToast("举报失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置状态
     */
    private void resetInputState() {
        // Called after a successful send, and when onReplyClick cancels a pending reply.
        inputPan.setHint("说点什么吧");
        replyToId = 0L;
        inputPan.enableSendButton();
        inputPan.setTag(null);
    }

    /**
     * 设置回复提示
     *
     * @param replyToUser 回复对象
     */
    private void setReplyHint(CommentInfo replyToUser) {
        // A null target leaves the current reply state unchanged. Otherwise the hint, replyToId
        // and the pan tag all point at the same comment, which onSend reads back.
        if (replyToUser != null) {
            inputPan.setHint("回复" + replyToUser.getNickname());
            this.replyToId = replyToUser.getCommentId();
            inputPan.setTag(replyToUser);
            inputPan.enableSendButton();
        }
    }

    /**
     * 展示评论结果
     *
     * @param result 结果
     */
    private void showCommentResult(CommentApi.CommentResult result) {
        // A null result changes nothing. Otherwise the new comment goes into the floor helper
        // first, so the row that addComment inserts can resolve it.
        if (result != null) {
            if (floorHelper != null) {
                floorHelper.addComment(result.getCommentInfo());
                int position = commentAdapter.addComment(result.getReplyList());
                // Scrolling is posted 100 ms later, after the new comment and its path have
                // reached the adapter. position is the row returned by addComment.
                new Handler().postDelayed(new Runnable() {
                    {
                        if (DebugConfig.enabled) {
                            System.out.println(Hack.class);
                        }
                    }

                    @Override
                    public void run() {
                        CircleCommentFragment.this.listView.setSelection(position);
                    }
                }, 100);
            }
            // Once one comment exists, the tips area is hidden.
            this.tipsScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * 提交评论
     *
     * @param args 参数
     */
    private void submitComment(Bundle args) {
        // The send button stays disabled until handleUiMessage handles the outcome. It is
        // re-enabled by status 1, by message 2, or by resetInputState on success.
        Message m = obtainWorkerMessage();
        m.what = 17;
        m.obj = args;
        postWorkerMessage(m);
        inputPan.disableSendButton();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_fragment_circle_comment;
    }

    @Override
    public void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        actions.add("com.zaltatro.android.user_login_success");
    }

    @Override
    public void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        // After login the flower presenter resumes its pending action, and the list is redrawn so
        // rows can reflect the logged-in user.
        if ("com.zaltatro.android.user_login_success".equals(intent.getAction())) {
            this.getFlowerPresenter().resumeAfterLogin();
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
            // The pending comment is sent only when the login was started by onSend with this
            // timestamp. Logins begun from report or reply use other timestamps and send nothing.
            if (LoginRedirect.consumeRequestCode(this.pendingLoginTime)) {
                submitComment(pendingBundle);
            }
        }
    }

    /**
     * 处理头像和默认选中点击事件
     *
     * @param comment 评论实体
     */
    private void onAvatarOrTopLeftClick(CommentInfo comment) {
        // Any draft and the emotion panel are cleared before leaving for a profile page.
        if (this.inputPan != null) {
            this.inputPan.clearCommentInput();
            this.inputPan.hideEmotionPanel();
        }
        // A comment whose user id equals the current user opens the user's own center. Any other
        // comment opens the friend page, with the id narrowed to int and 53 passed as the source.
        if (comment != null) {
            // 进入回复对象的个人主页里
            if (comment.getUserId() == Environment.getUserId()) {
                // 进入我的主页
                CommonHelper.openUserCenter(4, true, true, false);
            } else {
                Navigator.openFriendInfoList((int) comment.getUserId(), comment.getNickname()
                        , 53);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Views are told apart by id, and each carries its CommentInfo as a tag: list rows set it
        // in the adapter, and the menu buttons in showCommentMenu.
        if (v.getId() == R.id.game_ll_top_left) {
            onAvatarOrTopLeftClick((CommentInfo) v.getTag());
        } else if (v.getId() == R.id.game_layout_zan) {
            praiseComment(v, (CommentInfo) v.getTag());
        } else if (v.getId() == R.id.game_btn_reply) {
            this.selectedComment = (CommentInfo) v.getTag();
            this.replyToComment(this.selectedComment);
        } else if (v.getId() == R.id.game_btn_copy) {
            this.selectedComment = (CommentInfo) v.getTag();
            this.copyComment(this.selectedComment);
        } else if (v.getId() == R.id.game_btn_report) {
            this.reportedComment = (CommentInfo) v.getTag();
            this.reportComment(this.reportedComment);
        } else if (v.getId() == R.id.game_ll_flower) {
            // A statistic is sent before the flower target is bound. The comment id goes in as a
            // string, and onFlowerSent parses it back to look the comment up.
            GcStatisManager.sendStatisticsWithId(53, 117, ""+this.zoneId);
            CommentInfo comment = (CommentInfo) v.getTag();
            this.getFlowerPresenter().setStatInfo(53, "" + this.zoneId);
            this.getFlowerPresenter().bindTarget(comment.getNickname(), 2, comment.getCommentId()+"");
            // The ownTargetUserId doubles as a flag. It is cleared first, then set to the user id only
            // when the comment is the user's own. The nonzero check keeps a logged-out user, id 0,
            // from matching a comment whose user id is also 0.
            this.getFlowerPresenter().setOwnTargetUserId(0L);
            // The ownTargetUserId is set to the user id only for a flower on one's own comment.
            if (comment.getUserId() != 0 && comment.getUserId() ==  Environment.getUserId()) {
                this.getFlowerPresenter().setOwnTargetUserId((long) Environment.getUserId());
            }
            this.getFlowerPresenter().requestSendFlower();
        }
    }

    /**
     * 举报评论
     *
     * @param comment 评论
     */
    private void reportComment(CommentInfo comment) {

        // Logged-out users are sent to login stamped with reportClickTime. Once logged in, the
        // menu is dismissed by hand, because showCommentMenu set autoDismiss to false.
        if (!Environment.isLogin()) {
            reportClickTime = System.currentTimeMillis();
            LoginRedirect.startLoginWithStat(getActivity(), 53, "14",
                    reportClickTime);
        } else {
            if (this.commentDialog != null) {
                this.commentDialog.dismiss();
            }
            if (comment != null) {
                // A user cannot report their own comment; only another user's comment id opens the
                // report dialog.
                if (Environment.getUserId() != comment.getUserId()) {
                    this.showReportDialog(comment
                            .getCommentId());
                } else {
                    showToast("不能举报你自己哦");
                }
            }
        }
    }

    /**
     * 回复评论
     *
     * @param comment 评论
     */
    private void replyToComment(CommentInfo comment) {
        // Follows the same login and self-check pattern as reportComment, but on success enters
        // reply mode and records action 69.
        if (!Environment.isLogin()) {
            replyClickTime = System.currentTimeMillis();
            LoginRedirect.startLoginWithStat(getActivity(), 53, "13",
                    replyClickTime);
        } else {
            if (this.commentDialog != null) {
                this.commentDialog.dismiss();
            }
            if (comment != null) {
                if (Environment.getUserId() != comment.getUserId()) {
                    this.prepareReply(comment);
                    sendCommentStatistics(69, comment.getCommentId() + "");
                } else {
                    showToast("不能回复你自己哦");
                }
            }
        }
    }

    /**
     * 复制评论
     *
     * @param comment 评论
     */
    private void copyComment(CommentInfo comment) {
        // Copying needs no login, and a null comment still closes the menu.
        if (this.commentDialog != null) {
            this.commentDialog.dismiss();
        }
        if (comment != null) {
            GameUtils.copyToClipboard(comment
                    .getContent());
            showToast("已复制评论");
        }

    }

    /**
     * 点赞评论
     *
     * @param v       视图
     * @param comment 评论
     */
    private void praiseComment(View v, CommentInfo comment) {
        if (comment != null) {
            // A reply count of 1 marks the comment as already liked locally, so a second tap only
            // shows a toast.
            if (comment.getReplyNum() == 1) {
                showToast("谢谢，赞一个就够啦");
            } else {
                this.adapter.notifyDataSetChanged();
                v.startAnimation(zanAnimation);
                // The local state is updated before the request goes out: the comment is flagged
                // through setReplyNum(1), its ding count goes up by one, and ZanOperator records
                // the like for this user and comment.
                comment.setReplyNum(1);
                comment.setDingNum(comment.getDingNum() + 1);
                ZanOperator.getInstance().zan(Environment.getUserId(),
                        comment.getCommentId());
                // The like request is queued as message 16 to the worker handler, which
                // handleWorkerMessage sends to the server.
                Message m = obtainWorkerMessage();
                m.what = 16;
                m.obj = comment;
                m.sendToTarget();
                GcStatisManager.sendStatistics(53,
                        0, 47, zoneId+"", comment.getCommentId()+"",
                        "0", "0", 0);
            }
        }
    }


    /**
     * 评论统计
     */
    private void sendCommentStatistics(int actionId, String extra) {
        // Wraps the shared statistics call with page 53, this zone's class id and zone id, so
        // callers pass only the action and the extra value.
        GcStatisManager.sendStatistics(53, zoneClassId, actionId,
                "" + zoneId, extra, "0", "0", 0);
    }

    /**
     * 准备回复评论状态
     *
     * @param comment 评论内容
     */
    private void prepareReply(CommentInfo comment) {
        // The emotion panel opens before the hint is set, so the reply prompt shows in the visible
        // pan.
        if (comment != null) {
            inputPan.showEmotionPanel();
            this.setReplyHint(comment);
        }
    }

    @Override
    protected View createFooterView() {
        // The list has no footer view.
        return null;
    }

    @Override
    protected BaseListAdapter<ReplyPathInfo> createAdapter() {
        // The fragment is passed as both click and floor callback. floorHelper is taken from this
        // adapter, so it exists only after this method runs.
        commentAdapter = new CommentListAdapter2(getActivity(),
                listView, this, this);
        floorHelper = commentAdapter.getFloorHelper();
        return commentAdapter;
    }

    @Override
    protected ArrayList<ReplyPathInfo> loadData() {
        try {
            CommentReplyRequest request = new CommentReplyRequest();
            long lastPostId = 0;
            // Paging continues from the last comment id of the final row, so a second page asks
            // for posts after it. With an empty adapter the index passed is -1.
            if (commentAdapter != null && floorHelper != null) {
                lastPostId = floorHelper
                        .getLastCommentId(commentAdapter.getCount() - 1);
            }
            CommentReplyRequest.CommentReplyResponse response = request.fetchReplies(zoneId,
                    lastPostId, this.pageSize);
            // Comments are stored in the floor helper before the rows are returned, so each
            // ReplyPathInfo row can resolve its comments when drawn. The hot and newest counts are
            // added up page by page.
            if (response != null && response.getEnabled()) {
                floorHelper.addComments(response.getComments());
                commentAdapter.addHotCount(response.getCount());
                commentAdapter.addNewestCount(response.getReplyCount());
                return response.getReplies();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A disabled response or an exception returns null instead of an empty list.
        return null;
    }

    @Override
    public void onExpandRequest(int groupPos, int lastPost) {
        // Expanding does nothing until the adapter and floor helper exist. The keys written here
        // must match those read by case 18 in handleWorkerMessage.
        if (floorHelper != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("position", groupPos);
            bundle.putLong("replyid",
                    floorHelper.getLastCommentId(groupPos));
            bundle.putLong("lastid",
                    floorHelper.getCommentId(groupPos, lastPost));
            Message m = obtainWorkerMessage();
            m.what = 18;
            m.obj = bundle;
            this.postWorkerMessage(m);
        }
    }

    @Override
    public void onReplyClick(int groupPosition, int replyId, boolean isFromBtn) {
        // replyId is an index into the group's floor. It is turned into a comment id and then into
        // the CommentInfo that all three branches use.
        long commentId = floorHelper.getCommentId(groupPosition, replyId);
        CommentInfo commentInfo = floorHelper.getComment(commentId);

        // While a reply is pending, any tap on a floor cancels reply mode instead of choosing a
        // new target.
        if (this.replyToId > 0) {
            this.resetInputState();
            inputPan.hideEmotionPanel();
        } else {
            // The reply button goes straight to reply mode and logs action 73, skipping the self
            // and login checks in replyToComment. A tap on the floor body opens the menu instead.
            if (isFromBtn) {
                this.prepareReply(commentInfo);
                sendCommentStatistics(73, commentInfo.getCommentId() + "");
            } else {
                this.showCommentMenu(commentInfo);
                this.expandedPositions.add(groupPosition);
            }
        }
    }

    /**
     * 显示小对话
     *
     * @param comment commentInfo
     */
    private void showCommentMenu(CommentInfo comment) {
        // Nothing is shown without a context. The dialog and its four click targets are built only
        // on the first call.
        if (this.context != null) {
            if (this.commentDialog == null) {
                this.commentDialog = new MenuDialog(this.context);
                View layout = LayoutInflater.from(context).inflate(
                        R.layout.game_comment_item_dialog, null);
                this.replyButton = (Button) layout.findViewById(R.id.game_btn_reply);
                replyButton.setOnClickListener(this);
                this.flowerLayout = (LinearLayout) layout
                        .findViewById(R.id.game_ll_flower);
                flowerLayout.setOnClickListener(this);
                this.copyButton = (Button) layout.findViewById(R.id.game_btn_copy);
                copyButton.setOnClickListener(this);
                this.reportButton = (Button) layout.findViewById(R.id.game_btn_report);
                this.commentDialog.setBodyView(layout);
                reportButton.setOnClickListener(this);
                this.commentDialog.setNegativeHint("取消");
                // Auto-dismiss is off, so each button handler closes the dialog itself through
                // commentDialog.dismiss.
                this.commentDialog.setAutoDismiss(false);
            }
            // Each opening re-tags all four buttons with the comment that was tapped, so onClick
            // acts on that comment and not an earlier one.
            if(this.commentAdapter !=null){
                this.replyButton.setTag(comment);
                this.copyButton.setTag(comment);
                this.reportButton.setTag(comment);
                this.flowerLayout.setTag(comment);
                this.commentDialog.show();
            }
        }
    }

    /**
     * 显示举报菜单
     *
     * @param contentId 举报内容id
     */
    private void showReportDialog(long contentId) {
        // A new dialog is built for each report, and the comment id is narrowed to int to match
        // the int it later travels as.
        final ReportDialog d = new ReportDialog(this.context,
                (int) contentId);
        d.setTitle("举报");
        d.setAutoDismiss(false);
        d.setNegativeHint("取消");
        d.setDialogListener(new DialogListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            public void onOptionClick(DialogOption option) {
                // Option index 0 is the submit action. The dialog stays open until isValidReport
                // accepts the chosen reason, and only then is message 19 posted and the dialog
                // closed.
                if (option.getIndex() == 0) {
                    // The reported comment's id travels as arg1 of message 19 and reaches
                    // ReplyTask.sendReply as its first argument.
                    int contentId = d.getContentId();
                    int reportType = d.getSelectedReason();
                    // 选择有效时才提交举报
                    if (d.isValidReport(contentId, reportType)) {
                        Message message = CircleCommentFragment.this.obtainWorkerMessage();
                        message.what = 19;
                        message.arg1 = contentId;
                        message.arg2 = reportType;
                        CircleCommentFragment.this.postWorkerMessage(message);
                        d.dismiss();
                    }
                }
            }

            public void onNegativeClick() {
                d.dismiss();
            }
        });
        d.show();
    }

    @Override
    public void onSend(String text) {
        // Checks run in order: network, blank text, then login, so a logged-out user with no
        // connection only sees the network toast.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            this.showToast("发送失败，请查检你的网络");
        } else {
            Bundle args = new Bundle();
            if (GameUtils.isBlank(text)) {
                this.showToast("请输入内容");
            } else {
                // The reply target is taken from the pan tag that setReplyHint set, so a null tag
                // sends replyId 0, a top-level comment.
                CommentInfo replyTarget = (CommentInfo) inputPan.getTag();
                args.putLong("replyId", replyTarget != null ? replyTarget.getCommentId() : 0L);
                args.putString("content", text);
                // Logged-out sends are parked in pendingBundle under a fresh timestamp.
                // onReceiveBroadcast submits them only if the login result matches that timestamp.
                if (!Environment.isLogin()) {
                    pendingLoginTime = System.currentTimeMillis();
                    LoginRedirect.startLoginWithStat(getActivity(), 53, "13",
                            pendingLoginTime);
                    this.showToast("登录立即发表评论");
                    pendingBundle = args;
                } else {
                    submitComment(args);
                }
            }

        }
    }

    public static void start(long zoneId, int zoneClassId) {
        // The argument keys must match those read in readArguments.
        Bundle args = new Bundle();
        args.putLong("key_zone_id", zoneId);
        args.putInt("key_zone_class_id", zoneClassId);
        FragmentLauncher.startFragment(CircleCommentFragment.class, args);
    }

    @Override
    public void onFlowerSent(String id, int flowerNum) {
        // The id is the comment id string bound in onClick, parsed back and widened to look up the
        // comment in the floor helper.
        final CommentInfo comment = floorHelper.getComment((long) Integer.parseInt(id));
        // Sent flowers are added to the local count and the list redrawn, without reloading from
        // the server.
        comment.setFlowerNum(comment.getFlowerNum() + flowerNum);
        this.adapter.notifyDataSetChanged();
        // A nonzero ownTargetUserId means flowers went to the user's own comment. Sign-in is refreshed
        // once, and the flag is cleared so the next send starts at 0.
        if (getFlowerPresenter().getOwnTargetUserId() != 0L) {
            SignInManager.getInstance();
            SignInManager.refreshSignIn();
            getFlowerPresenter().setOwnTargetUserId(0L);
        }
    }
}
