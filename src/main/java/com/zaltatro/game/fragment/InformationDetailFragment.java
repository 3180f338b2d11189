/*
 * Shows one news article. The id arrives in the fragment arguments, and requestDetail posts worker
 * message 1. The worker sends UI message 2 before the blocking query, then either 4 with the
 * NewsInfo or 3 on any failure, and the UI side switches the tips layout between loading, error
 * and hidden while it fills the title and the HTML body. The WebView is torn down in onDestroy,
 * and start() builds the arguments and launches the fragment.
 */
package com.zaltatro.game.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.core.GameWebViewClient;
import com.zaltatro.game.entity.NewsInfo;
import com.zaltatro.game.request.NewsDetailQuery;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.TextBinder;
import com.zaltatro.game.widgets.TipsLayout;

public class InformationDetailFragment extends BaseWorkerFragment {

    /**
     * Argument key written by start() and read by readArguments(); the id only arrives if both use
     * it.
     */
    public static String newsIdKey = "newsId";
    /**
     * -1 remains only when there are no arguments at all; if arguments exist but lack the key,
     * getLong returns 0.
     */
    private long newsId = -1;
    private TextView titleView;
    private WebView webView;
    private TipsLayout tipsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_activity_informationdetail, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before requestDetail so that tipsLayout and webView exist when the
        // resulting UI messages are handled.
        initTitleBar();
        initViews();
        requestDetail();
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            newsId = bundle.getLong(newsIdKey, 0);
        }
    }

    private void initTitleBar() {
        initDelegate();
        getTitleBarDelegate().showBackButton();
        getTitleBarDelegate().setBackButtonImage(2130838533);
        getTitleBarDelegate().setTitle("资讯详情");
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initViews() {
        titleView = (TextView) findChildView(R.id.game_tv_detail_title);

        tipsLayout = (TipsLayout) findChildView(R.id.game_custom_tipslayout);
        // The refresh button repeats the whole request with the same newsId, so an error state can
        // be retried.
        tipsLayout.setOnRefreshButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestDetail();
            }
        });

        webView = (WebView) findChildView(R.id.game_wb_helpview);

        webView.setWebViewClient(new GameWebViewClient(37));
        webView.setDrawingCacheEnabled(false);
        TextBinder.applySettings(webView.getSettings());
    }

    private void requestDetail() {
        if (newsId != -1) {
            Message message = Message.obtain();
            // The id travels boxed in obj; handleWorkerMessage casts it back to Long.
            message.what = 1;
            message.obj = newsId;
            postWorkerMessage(message);
        } else {
            // With no id there is no query, and the error state is shown directly.
            sendEmptyMessage(3);
        }
    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {

    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();
        GcStatisManager.sendPVstatics(37);
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case 3:
                tipsLayout.showState(2);
                break;
            case 2:
                tipsLayout.showState(1);
                break;
            case 4:
                tipsLayout.hide();
                NewsInfo newsInfo = (NewsInfo) msg.obj;
                // The title view gets getTitle(), while the web view renders getContent() as HTML.
                // The worker rewrites the content's img tags before sending.
                titleView.setText(newsInfo.getTitle());
                // webView is nulled in onDestroy, so a result that arrives after destruction skips
                // the web view.
                if(webView!=null) {
                    webView.loadDataWithBaseURL(null, newsInfo.getContent(), "text/html", "UTF-8", "about:blank");
                }
                break;
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        switch (msg.what) {
            case 1://开始请求
                // Loading is shown first because the query below blocks this worker thread.
                sendEmptyMessage(2);
                NewsDetailQuery query = new NewsDetailQuery();
                NewsDetailQuery.NewsDetailResult result;
                try {
                    result = query.queryNewsDetail((Long) msg.obj);
                    // A null result, a disabled result, a null NewsInfo and any exception each end
                    // in message 3.
                    if (result != null && result.getEnabled()) {
                        NewsInfo newsDetailInfo = result.getNewsInfo();
                        if (newsDetailInfo != null) {
                            Message message = Message.obtain();
                            message.what = 4;
                            message.obj = newsDetailInfo;
                            // The content is converted on the worker, before sendMessage, so the
                            // main thread receives HTML that is already rewritten.
                            newsDetailInfo.setContent(GameUtils.convertImgTags(newsDetailInfo.getContent()));
                            sendMessage(message);
                        } else {
                            sendEmptyMessage(3);
                        }
                    } else {
                        sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    sendEmptyMessage(3);
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Child views are removed and loading is stopped before destroy(), and the field is
            // then nulled so handleUiMessage no longer touches it.
            webView.removeAllViews();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    public static void start(long newsId) {
        Bundle args = new Bundle();
        args.putLong(newsIdKey, newsId);
        FragmentLauncher.startFragment(InformationDetailFragment.class,
                args);
    }

}
