/*
 * Shows another user's home page as a list of FriendCommentInfo rows under a header with avatar,
 * nickname, id, flower count, achievement text and a game grid, over a blurred copy of the skin
 * background. loadData does the network work: on the first load it also fetches the user's
 * profile, which reaches handleUiMessage as message 4 and fills the bottom bar, then sends the
 * ranking result as message 1 so bindCommentResult fills the header; later loads fetch comments
 * only. handleUiMessage also reacts to the base class's list-state codes by showing or hiding the
 * list and blur view. A login broadcast either resumes a PK request started from the header button
 * or refetches the profile on the worker thread. EventBus follow events keep the bottom bar's
 * follow state in step with friendUserInfo.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.config.UserConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.msgcenter.commonui.MsgUserInfo;
import com.zaltatro.common.userCenter.FollowChangeEvent;
import com.zaltatro.common.userCenter.FollowStatusEvent;
import com.zaltatro.common.userCenter.GuestPageBottomBar;
import com.zaltatro.common.userCenter.UserInfo;
import com.zaltatro.common.userCenter.protocol.UserInfoApi;
import com.zaltatro.common.userinfo.cache.UserInfoCache;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.FullSreenActivity;
import com.zaltatro.game.adapter.AppRecommendAdapter;
import com.zaltatro.game.adapter.FriendCommentAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.entity.FriendCommentInfo;
import com.zaltatro.game.entity.UserRankingInfo;
import com.zaltatro.game.request.UserRankingApi;
import com.zaltatro.game.request.UserRankingApi.UserRankingResult;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.util.ToastUtil;
import com.zaltatro.game.widgets.InnerGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 好友主页，展示好友资料、成就、游戏和评论列表。
 */
public class FriendInfoListFragment extends BaseListFragment<FriendCommentInfo> {
    /**
     * Counts fragments that have been created but not yet destroyed: onCreate adds one and
     * onDestroy takes one away.
     */
    public static int instanceCount = 0;

    /**
     * EventBus payload that syncUserInfo posts when the freshly fetched profile differs from the
     * cached one; as an inner class, each instance also holds a reference to this fragment.
     */
    public class UserInfoEvent {
        public UserInfoEvent(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public Object userInfo;
    }

    private Bundle arguments;

    /**
     * Read from the arguments in readArguments and 0 when absent; compared with
     * Environment.getUserId() to tell whether the page shows the viewer's own profile.
     */
    private int friendUserId;
    private String friendUserName;
    /**
     * Avatar edge in pixels (60dp), also the target width for shrinking the skin background, so it
     * must be set before loadBlurBackground runs in onCreate.
     */
    private int avatarSize;

    private RelativeLayout headerLayout;
    private TextView noDataTextView;
    private TextView resultTextView;
    private AppRecommendAdapter gameAdapter;
    private InnerGridView gamesGridView;
    private KGArcNetWorkImageview avatarView;
    private TextView nicknameView;
    private TextView userIdView;
    private TextView flowersNumView;

    /**
     * Refers to the same object as guestBottomBar once initViews has run, and is nulled in
     * onDestroy; message 0 updates go through it, so they are skipped after that point.
     */
    private GuestPageBottomBar secondaryBottomBar;
    private GuestPageBottomBar guestBottomBar;

    private ImageView blurImageView;

    private int fromPosition = 0;

    /**
     * Set by bindCommentResult from the ranking result; the avatar click needs its big head URL,
     * and initViews only uses it when data arrived before the view was rebuilt.
     */
    private UserRankingInfo userRankingInfo;

    /**
     * Stays true until one load gets both a ranking result and a valid profile; while it is true,
     * loadData repeats the full header request. Message 4098 sets it back to true.
     */
    private boolean hasNoFirstLoad = true;
    
    /** 【load模糊图和skin模糊图】 */
    private Subscription skinSubscription;
    
    /**
     * Arguments are attached only when non-null; otherwise readArguments leaves the id at 0 and
     * the name null.
     */
    public static FriendInfoListFragment newInstance(Bundle arguments) {
        FriendInfoListFragment fragment = new FriendInfoListFragment();
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readArguments runs first so friendUserId is known before any view or request uses it;
        // avatarSize is computed here because loadBlurBackground needs it before any view exists.
        readArguments();
        instanceCount++;
        avatarSize = DisplayUtils.dp2px(getActivity(), 60f);
        loadBlurBackground();
    }

    protected void readArguments() {
        arguments = getArguments();
        if (arguments != null) {
            friendUserId = arguments.getInt("friend_user_id");
            friendUserName = arguments.getString("key_friend_user_name");
            fromPosition = arguments.getInt("key_position_from", 0);
        }

    }

    protected void initTitleBar() {
        initDelegate();

        getTitleBarDelegate().initTitleBar();
        getTitleBarDelegate().setBackButtonImage(R.drawable.game_back_selector);
        getTitleBarDelegate().setMenuButtonVisible(false);
        getTitleBarDelegate().setMenuListener(menuDelegate);

        // Falls back to a generic title when no name was passed in.
        if (TextUtils.isEmpty(friendUserName)) {
            getTitleBarDelegate().setTitle("TA的主页");
        } else {
            getTitleBarDelegate().setTitle(friendUserName);
        }
    }

    private TitleBarDelegate.MenuListener menuDelegate = new TitleBarDelegate.MenuListener() {

        @Override
        public void onMenuButtonClick(View view2) {
        }

        @Override
        public void onPrepareMenu(Menu menu) {
            // Item ids 0 and 1 are what onMenuItemClick2 switches on, so a change here must be
            // matched there.
            MenuItem addToTop = menu.add(0, 0, 0, R.string.game_user_add_to_top);
            addToTop.setIcon(R.drawable.kg_commonui_btn_quickhot);
            MenuItem removeFromTop = menu.add(0, 1, 0, R.string.game_user_remove_from_top);
            removeFromTop.setIcon(R.drawable.kg_commonui_btn_remfa);

        }

        @Override
        public void onMenuItemClick2(MenuItem item) {
            int itemId = item.getItemId();

            if (itemId == 0) {
                // Both actions are delegated to the bottom bar, which was created for
                // friendUserId.
                guestBottomBar.addToTop();
            } else if (itemId == 1) {
                guestBottomBar.removeFromTop();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.game_activity_friend_info;
    }

    @Override
    protected View createFooterView() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        blurImageView = (ImageView) findChildView(R.id.game_userinfo_icon_blur);
        initTitleBar();
        avatarSize = DisplayUtils.dp2px(getActivity(), 60f);
        initViews();
    }

    private void initViews() {
        avatarView = (KGArcNetWorkImageview) findChildView(R.id.game_iv_avatar);
        nicknameView = (TextView) findChildView(R.id.game_tv_nickname);
        userIdView = (TextView) findChildView(R.id.game_tv_user_id);
        flowersNumView = (TextView) findChildView(R.id.game_tv_flowers_num);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no ranking data or no big head URL there is nothing to enlarge, so the
                // click is ignored.
                if (userRankingInfo == null
                        || TextUtils.isEmpty(userRankingInfo.getHeadUrlBig())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), FullSreenActivity.class);
                if (!TextUtils.isEmpty(userRankingInfo.getHeadUrlBig())) {
                    intent.putExtra("url", userRankingInfo.getHeadUrlBig());
                } else {
                    intent.putExtra("res_id", R.drawable.game_user_head_default);
                }

                // The full-screen viewer opens with swiping turned off and a fast fade in place of
                // the default transition.
                intent.putExtra("canSwipe", false);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.game_alpha_in_fast,
                        R.anim.game_alpha_out_fast);
            }
        });

        headerLayout = (RelativeLayout) findChildView(R.id.game_ll_user_header);

        // The bar runs on the fragment's worker looper. It is created before any data arrives, so
        // its follow status, icon and nickname are filled in later by messages 0 and 4.
        guestBottomBar = GuestPageBottomBar.create(friendUserId, 4,
                this, workerThread.getLooper());
        guestBottomBar.setmBISource(0);
        guestBottomBar.setIsFromChatFragment(false);
        secondaryBottomBar = guestBottomBar;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, R.id.game_iv_avatar);
        guestBottomBar.setLayoutParams(lp);
        guestBottomBar.setShowKsong(false);

        MsgUserInfo user = null;
        // userRankingInfo is normally still null at first creation; it is only set here when
        // bindCommentResult ran before this view was rebuilt.
        if (userRankingInfo != null) {
            user = new MsgUserInfo(null, userRankingInfo.getHeadUrl(),
                    userRankingInfo.getKugouId(), 4);
        }
        if (user != null) {
            guestBottomBar.setDependInfo(user);
        }
        // Inserted before the header's last child instead of appended, so that last child stays
        // drawn above the bar.
        headerLayout.addView(guestBottomBar, headerLayout.getChildCount() - 1);
    }
    
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // A skin change resets the title bar background and rebuilds the blurred background from
        // the new skin bitmap.
        getTitleBarDelegate().setTitleBarBackgroundRes(R.drawable.game_kg_alpha_black);
        loadBlurBackground();
    }

    private void cancelSkinSubscription() {
        // Unsubscribing the earlier chain keeps a slower, stale pipeline from overwriting the
        // background after a newer one has started.
        if (skinSubscription != null && !skinSubscription.isUnsubscribed()) {
            skinSubscription.unsubscribe();
        }
    }

    private void loadBlurBackground() {
        cancelSkinSubscription();
        // Observable.just reads the skin bitmap at once on the calling thread. The chain then
        // shrinks it on an IO thread, shows the shrunk image on the main thread, blurs it on an IO
        // thread and shows the blurred one, so the background is set twice. Errors end in the
        // empty onError without any change on screen.
        skinSubscription = Observable.just(com.zaltatro.common.skinpro.manager.SkinManager.getInstance()
                        .getBitmap(com.zaltatro.common.skinpro.resource.SkinBitmaps.BACKGROUND))
                .filter(new Func1<Bitmap, Boolean>() {

                    @Override
                    public Boolean call(Bitmap bitmap) {
                        // A skin with no background bitmap ends the chain here and nothing is
                        // shown.
                        return bitmap != null;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {

                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // Scales the bitmap to avatarSize wide, keeping its aspect ratio, then
                        // passes it to BitmapUtils.cropSquare with the same size; scaleBitmap
                        // shows the numbers.
                        bitmap = scaleBitmap(bitmap, avatarSize);
                        bitmap = BitmapUtils.cropSquare(bitmap, avatarSize);
                        return bitmap;
                    }
                })
                
                // 【load模糊图】
                .filter(new Func1<Bitmap, Boolean>() {

                    @Override
                    public Boolean call(Bitmap bitmap) {
                        return bitmap != null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Bitmap, Bitmap>() {

                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // The shrunk, unblurred image is shown at once so the background is not
                        // empty while the blur runs.
                        setBlurBackground(bitmap);
                        return bitmap;
                    }
                })
                
                // 【skin模糊图】
                .observeOn(Schedulers.io())
                .map(new Func1<Bitmap, Bitmap>() {

                    @Override
                    public Bitmap call(Bitmap bitmap) {
                        // Blurring the already shrunk bitmap keeps the blur work small; 100 is
                        // passed unchanged to BitmapUtils.blur.
                        bitmap = BitmapUtils.blur(getActivity(), bitmap, 100);
                        return bitmap;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                        // nothing.
                    }

                    @Override
                    public void onError(Throwable e) {
                        // nothing.
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        setBlurBackground(bitmap);
                    }
                });
    }

    private void setBlurBackground(Bitmap bitmap) {
        // The null check also covers a pipeline that finishes before onViewCreated assigns
        // blurImageView; that result is then dropped. Recycled bitmaps are skipped as well.
        if (bitmap != null && !bitmap.isRecycled() && blurImageView != null) {
            blurImageView.setBackgroundDrawable(BitmapUtils.toDrawable(bitmap));
        }
    }

    private Bitmap scaleBitmap(Bitmap source, int desWidth) {
        int width = source.getWidth();
        int height = source.getHeight();

        // Example: a 1080x1920 source with desWidth 180 gives scale 0.1667 and desHeight 320,
        // keeping the aspect ratio; the int cast truncates any fraction of the height.
        float scale = desWidth * 1.0f / width;
        int desHeight = (int) (height * scale);
        return BitmapUtils.scale(source, desWidth, desHeight);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pairs with unregister in onDestroyView, so follow events reach the fragment only while
        // its view exists.
        EventBus.getDefault().register(this);
    }
    
    @Override
    protected void onListViewReady(ListView listV) {
        super.onListViewReady(listV);

        // Added as a list header, so it scrolls with the comments; its views are looked up in the
        // inflated header, not in the fragment root.
        View headerView = View.inflate(getActivity(), R.layout.game_view_friend_info_header, null);

        listV.addHeaderView(headerView);
        noDataTextView = (TextView) headerView.findViewById(R.id.game_tv_games_nodata);
        resultTextView = (TextView) headerView.findViewById(R.id.game_wv_result);
        gamesGridView = (InnerGridView) headerView.findViewById(R.id.game_gv_games);
        gameAdapter = new AppRecommendAdapter(getActivity(), gamesGridView);
        gamesGridView.setAdapter(gameAdapter);
        // The no-data text starts hidden until bindCommentResult chooses between it and the grid.
        noDataTextView.setVisibility(View.GONE);

        bindGameButtons(headerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void bindGameButtons(View headerView) {
        headerView.findViewById(R.id.game_tv_pk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GcStatisManager.sendStatistics(87, 79);

                // A user id of 0 means nobody is logged in. The current time is kept in
                // pkStartTime as the login request code, so onReceiveBroadcast can tell this login
                // apart and resume the PK afterwards.
                if (Environment.getUserId() == 0) {
                    pkStartTime = System.currentTimeMillis();
                    LoginRedirect.startLoginFromPageForCode(getActivity(), 87, pkStartTime);
                    ToastUtil.postToast("登录后马上pk");
                } else {
                    // On one's own page the PK target would be oneself, so the user center opens
                    // instead.
                    if (friendUserId == Environment.getUserId()) {
                        CommonHelper.openUserCenter(4, true, true,
                                true, false);
                    } else {
                        PersonalPKFragment.startPersonalPK(friendUserId);
                    }
                }
            }
        });

        headerView.findViewById(R.id.game_layout_game_center).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Ignores a click that arrives after the fragment has left its activity.
                        if (getActivity() != null) {
                            Navigator.openGameCenter(0, 87);
                            GcStatisManager
                                    .sendStatistics(87, 0, 78, "0", "0", "0", "0", 0);
                        }
                    }
                });
    }

    /**
     * Stays 0 until the PK button is pressed while logged out; onReceiveBroadcast hands it to
     * consumeRequestCode.
     */
    public long pkStartTime;

    /**
     * Text holding both a "[/" and a "]" goes through buildSizedText at 16sp and 10sp; any other
     * text is shown whole at 14sp, including the fallback message that replaces empty input.
     */
    private void setResultText(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "暂时无法获得成就";
        }
        if (resultTextView != null && text != null) {

            if (text.contains("[/") && text.contains("]")) {
                resultTextView.setText(buildSizedText(16, 10, text));
            } else {
                SpannableString sp = new SpannableString(text);
                sp.setSpan(new AbsoluteSizeSpan(14, true), 0, sp.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultTextView.setText(sp);
            }
        }
    }

    /**
     * Turns each "[/...]" pair into a highlighted run and sizes everything else as normal text.
     * Example: for "Rank [/3] of 10", start is 5 and end 8, so "Rank " is added at 10sp and "3" at
     * 16sp. The remainder " of 10" is then searched again, has no marker, ends the loop and is
     * added at 10sp. If no "]" follows a "[/", end is -1 and the rest is added unchanged at normal
     * size.
     */
    private Spanned buildSizedText(int highlightSize, int normalSize, String text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        int start = -1;
        int end = -1;
        while (true) {
            start = text.indexOf("[/", start);
            end = text.indexOf("]", start);

            if (-1 != start && -1 != end && end > start) {
                SpannableString ss = new SpannableString(text.substring(0, start));
                ss.setSpan(new AbsoluteSizeSpan(normalSize, true), 0, ss.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                SpannableString ss2 = new SpannableString(
                        text.substring(start + 2, end));
                ss2.setSpan(new AbsoluteSizeSpan(highlightSize, true), 0, ss2.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ssb.append(ss);
                ssb.append(ss2);

                text = text.substring(end + 1, text.length());
                // 剩余文本从头重新查找
                start = -1;
            } else {
                break;
            }
        }
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new AbsoluteSizeSpan(normalSize, true), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(ss);

        return ssb;
    }

    @Override
    protected BaseListAdapter<FriendCommentInfo> createAdapter() {
        // handleUiMessage casts adapter back to FriendCommentAdapter, so the two must stay in
        // step.
        return new FriendCommentAdapter(getActivity(), listView);
    }

    /**
     * Returns one page of comments, or null when the request returns nothing or throws. The first
     * load also fetches the profile and passes true as the third argument. Only when the ranking
     * result is non-null and the profile fetch succeeded does it clear hasNoFirstLoad and send
     * message 1 so the header gets bound; otherwise the next call repeats the full request. Later
     * loads pass false and take only the comments.
     */
    @Override
    protected ArrayList<FriendCommentInfo> loadData() {
        UserRankingApi api = new UserRankingApi();
        ArrayList<FriendCommentInfo> data = null;
        try {
            UserRankingResult apiResult = null;

            if (hasNoFirstLoad) {
                boolean requestUserSuccess = requestUserInfo();

                apiResult = api.fetchUserRanking(getLoadingCount(), pageSize, true,
                        friendUserId);

                if (apiResult != null) {
                    if (requestUserSuccess) {
                        hasNoFirstLoad = false;
                        Message msg = obtainMessage();
                        msg.what = 1;
                        msg.obj = apiResult;
                        msg.sendToTarget();
                    }
                }
            } else {
                apiResult = api.fetchUserRanking(getLoadingCount(), pageSize, false,
                        friendUserId);
            }
            if (apiResult != null) {
                data = apiResult.getFriendComments();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The base class handles 4100 first. Then the list and blur view are shown again, and when
        // getLoadingCount() is 0 the old comments are cleared.
        if (4100 == msg.what) {
            super.handleUiMessage(msg);

            if (getLoadingCount() == 0) {
                setRemoveFooterOnEnd(true);
                ((FriendCommentAdapter) adapter).clearComment();
            }
            if (blurImageView != null) {
                blurImageView.setVisibility(View.VISIBLE);
            }

            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }

        } else if (1 == msg.what) {
            // Message 1 comes from loadData with the ranking result and is not passed to the base
            // class.
            bindCommentResult(msg.obj);
        } else if (msg.what == 0) {// userInfo
            // Message 0 comes from handleWorkerMessage. It goes through secondaryBottomBar, so it
            // is ignored once onDestroy has nulled that field.
            UserInfo userInfo = (UserInfo) msg.obj;
            if (userInfo != null && secondaryBottomBar != null) {
                secondaryBottomBar.setFollowStatus(userInfo.getFollowStatus());
                secondaryBottomBar.setmIconUrl(userInfo.getIconUrl());
            }
        } else {
            if (4098 == msg.what) {
                // Resetting the flag makes the next loadData fetch the profile and header data
                // again.
                hasNoFirstLoad = true;
            }
            super.handleUiMessage(msg);

            if (4097 == msg.what
                    || 4099 == msg.what) {
                if (blurImageView != null) {
                    blurImageView.setVisibility(View.VISIBLE);
                }

                if (listView != null) {
                    listView.setVisibility(View.VISIBLE);
                }
                getTitleBarDelegate().setTitleBarBackgroundRes(R.drawable.game_kg_alpha_black);

            } else if (4096 == msg.what) {
                // Views are hidden only when getLoadingCount() is 1; any other count leaves them
                // as they are.
                if (getLoadingCount() == 1) {
                    if (blurImageView != null) {
                        blurImageView.setVisibility(View.GONE);
                    }

                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                }

            } else if (4098 == msg.what) {
                if (blurImageView != null) {
                    blurImageView.setVisibility(View.GONE);
                }

                if (listView != null) {
                    listView.setVisibility(View.GONE);
                }
            }
        }

        // Message 4 has already gone through the else branch above to the base class before it is
        // applied here.
        switch (msg.what) {
            case 4:// user_info from server;
                applyUserInfo((UserInfo) msg.obj);
                break;
            default:
                break;
        }
    }

    private void applyUserInfo(UserInfo userInfo) {
        // Only status 1 counts as a valid profile. Anything else leaves friendUserInfo unset,
        // which in turn keeps both follow event handlers from acting.
        if (null == userInfo || userInfo.getStatus() != 1) {
            return;
        }

        friendUserInfo = userInfo;
        guestBottomBar.setFollowStatus(userInfo.getFollowStatus());
        guestBottomBar.setmIconUrl(userInfo.getIconUrl());
        guestBottomBar.setmNickName(userInfo.getNickName());
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);

        switch (msg.what) {
            // Triggered by postEmptyWorkerMessage(0) after a login that did not come from the PK
            // button. The result goes back to the handler as message 0; a null result sends
            // nothing.
            case 0: {
                UserInfoApi api = new UserInfoApi();
                UserInfo userInfo = api.fetchUserInfo(friendUserId, 0, 4);
                if (userInfo != null) {
                    Message mMsg = obtainMessage();
                    mMsg.obj = userInfo;
                    mMsg.arg1 = 1;
                    mMsg.what = 0;
                    mMsg.sendToTarget();
                }
                break;
            }
            default:
                break;
        }
    }

    private void bindCommentResult(Object apiResult) {
        if (apiResult == null || !(apiResult instanceof UserRankingResult)) {
            return;
        }

        UserRankingResult afterBindResult = (UserRankingResult) apiResult;

        if (afterBindResult == null) {
            return;
        }

        // The rank tip may contain "[/...]" markers; setResultText chooses the sizing.
        setResultText(afterBindResult.getRankTip());

        // A non-empty app list replaces the grid contents and hides the no-data text; a null or
        // empty list hides the grid and shows that text.
        if (afterBindResult.getApps() != null && afterBindResult.getApps().size() > 0) {
            if(gameAdapter != null){
                gameAdapter.clearItems();
                gameAdapter.addItems(afterBindResult.getApps());
                gameAdapter.notifyDataSetChanged();
            }
            if(gamesGridView != null){
                gamesGridView.setVisibility(View.VISIBLE);
            }
            if(noDataTextView != null){
                noDataTextView.setVisibility(View.GONE);
            }
        } else {
            if(gamesGridView != null){
                gamesGridView.setVisibility(View.GONE);
            }
            if(noDataTextView != null){
                noDataTextView.setVisibility(View.VISIBLE);
            }
        }
        // Kept for the avatar click. When present, it fills the nickname with a sex icon on its
        // right, the account number, the flower count and the avatar, which shows a default image
        // while the URL loads.
        userRankingInfo = afterBindResult.getUserRanking();
        if (userRankingInfo != null) {
            TextBinder.setText(nicknameView, userRankingInfo.getNickName());

            nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.zaltatro.game.core.SignInManager.getIconRes(userRankingInfo.getSex()), 0);

            TextBinder.setText(userIdView, "酷狗号：" + userRankingInfo.getKugouId());
            flowersNumView.setText("鲜花数：" + userRankingInfo.getFlowerNum());

            avatarView.setDefaultImageResId(R.drawable.game_icon_user_head_default);
            avatarView.setImageUrl(userRankingInfo.getHeadUrl(),
                    KGCommonApplication.getImageLoader());
        }
    }

    @Override
    protected void collectActions(ArrayList<String> actions) {
        super.collectActions(actions);
        // Listening for the login-success action is what lets onReceiveBroadcast resume a pending
        // PK or refresh the follow state.
        actions.add("com.zaltatro.android.user_login_success");
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);

        final String action = intent.getAction();
        if (TextUtils.equals(action, "com.zaltatro.android.user_login_success")) {
            // consumeRequestCode decides from pkStartTime whether the PK button started this
            // login. If it did, the PK or the own user center opens as the button would have done;
            // otherwise the profile is fetched again on the worker thread to refresh the bottom
            // bar.
            if (LoginRedirect.consumeRequestCode(pkStartTime)) {
                if (friendUserId == Environment.getUserId()) {
                    CommonHelper.openUserCenter(4, true, true,
                            true, false);
                } else {
                    PersonalPKFragment.startPersonalPK(friendUserId);
                }
            } else {
                postEmptyWorkerMessage(0);
            }
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the game adapter and the bottom bar and drops the secondaryBottomBar alias, so
        // late message 0 updates are skipped.
        if (gameAdapter != null) {
            gameAdapter.release();
        }
        guestBottomBar.release();
        secondaryBottomBar = null;
        instanceCount--;
    }

    /**
     * Set only by applyUserInfo with a status-1 profile; the EventBus handlers update it and the
     * bar only once it is set.
     */
    private UserInfo friendUserInfo;

    /**
     * Returns true only when the fetch gives a profile with status 1. That profile is sent as
     * message 4 after waitForFragmentFirstStart returns, then written to the cache by
     * syncUserInfo. A null result or any other status returns false, so loadData keeps
     * hasNoFirstLoad true.
     */
    private boolean requestUserInfo() {
        boolean success = true;
        UserInfoApi api = new UserInfoApi();
        UserInfo userInfoBytes = api
                .fetchUserInfo(friendUserId, 1, 0);

        waitForFragmentFirstStart();
        if (null != userInfoBytes && userInfoBytes.getStatus() == 1) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = userInfoBytes;
            sendMessage(msg);
            syncUserInfo(userInfoBytes);
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Counts as a change when there is no cache entry, when a non-null photo URL, signature or
     * nickname differs from cache slots 0, 1 or 2, or when the info version differs. Example:
     * cached nickname "A" and fetched "B" is a change. A null field in the new profile never
     * counts as a change. The profile is saved either way; on a change the UserConfig timestamps
     * are reset to 0 and a UserInfoEvent is posted.
     */
    private void syncUserInfo(UserInfo userInfo) {
        boolean diff = false;
        String[] userInfoCache = UserInfoCache.getBasicInfo(
                String.valueOf(userInfo.getUserId()),
                4);
        if (null != userInfoCache) {
            if (userInfo.getPhotoUrl() != null && !userInfo.getPhotoUrl().equals(userInfoCache[0])) {
                diff = true;
            } else if (userInfo.getSignature() != null && !userInfo.getSignature().equals(userInfoCache[1])) {
                diff = true;
            } else if (userInfo.getNickName() != null && !userInfo.getNickName().equals(userInfoCache[2])) {
                diff = true;
            }
        } else {
            diff = true;
        }
        if (userInfo.getInfoVersion() != UserInfoCache.getInfoVersion(String.valueOf(userInfo.getUserId())))
            diff = true;
        UserInfoCache.save(userInfo);
        if (diff) {
            UserConfig.getInstance().setInfoUpdateTime(0L);
            UserConfig.getInstance().setInfoCheckTime(0L);
            EventBus.getDefault().post(
                    new FriendInfoListFragment.UserInfoEvent(userInfo));
        }
    }

    /**
     * Any FollowChangeEvent for this friend sets the follow status to 0 in both the stored profile
     * and the bar, whatever else the event carries; it needs a loaded status-1 profile.
     */
    public void onEventMainThread(FollowChangeEvent event) {

        if (null != event && event.getUserId() == friendUserId && friendUserInfo != null
                && friendUserInfo.getStatus() == 1) {
            friendUserInfo.setFollowStatus(0);
            guestBottomBar.setFollowStatus(0);
        }

    }

    /**
     * Copies the event's follow status for this friend into the stored profile and the bar; unlike
     * the handler above, it does not check the profile's status.
     */
    public void onEventMainThread(FollowStatusEvent event) {
        if (null == event) {
            return;
        }
        if (event.getUserId() == friendUserId && friendUserInfo != null) {
            friendUserInfo.setFollowStatus(event.getFollowStatus());
            guestBottomBar.setFollowStatus(event.getFollowStatus());
        }

    }
}
