/*
 * Hosts a web page in a WebView and exposes a bridge object named "android" through which the page
 * reads device, user and app-install state and drives downloads, installs, sharing, login and
 * navigation. onCreate parses the arguments into the load URL and the settings read from its
 * query. onViewCreated configures the WebView and starts the load, and page callbacks plus the
 * page's own showPage call decide when the content replaces the tips layout. Bridge methods that
 * touch views send numbered messages to uiHandler, and replies go back to the page as
 * "javascript:" URLs loaded through message 4. Download events and install or login broadcasts use
 * that same reply path, and onDestroy tears down the WebView, the listener, the receiver and any
 * queued messages.
 */
package com.zaltatro.game.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebStorage.QuotaUpdater;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.business.unicom.UnicomManager;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.popdialogs.PopDialog;
import com.zaltatro.common.entity.ClientInfo;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.preference.UuidManager;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.utils.ActivityHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.webview.client.JsWebChromeClient;
import com.zaltatro.game.R;
import com.zaltatro.game.activity.RechargeActivity;
import com.zaltatro.game.base.BaseWorkerFragment;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.DownloadListener;
import com.zaltatro.game.download.DownloadState;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.HandlerDownloadListener;
import com.zaltatro.game.db.dao.DownloadOperator;
import com.zaltatro.game.exchange.ApkInstallHelper;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ClassInfo;
import com.zaltatro.game.request.GameStatusTask;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.FileUtils;
import com.zaltatro.game.util.FloatToolBar;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.LoginRedirect;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.ShortcutHelper;
import com.zaltatro.game.widgets.TipsLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also a DownloadListener, so the HandlerDownloadListener it registers can report
 * download changes back through the two onStateChanged overloads.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GameWebFragment extends BaseWorkerFragment implements DownloadListener {

    /**
     * Set at the start of onDestroy's own work; uiHandler checks it and drops every message except
     * 5 and 6 once it is true.
     */
    private boolean destroyed;
    /**
     * Query-parameter names looked up in statParams after parseArguments splits the load URL into
     * its query values.
     */
    public static String statPositionIdKey = "stat_positionid";
    public static String statAppIdKey = "stat_appid";
    public static String kgPageTypeKey = "kg_page_type";

    private String kgPageType;
    private String appId;
    private HandlerDownloadListener downloadManager;
    private View statusBarView;
    private HashMap<String, String> statParams;
    private FloatToolBar trafficHelper;
    private int originalOrientation;
    /**
     * Navigation flag from the URL, defaulting to 1; showWebView passes it to setNavVisible, where
     * 0 hides the title bar and any other value shows it.
     */
    private int navMode = 1;
    /**
     * Screen mode from the URL, reapplied on every resume by setScreenOrientation: 1 is landscape
     * by sensor, 2 is free rotation, anything else is portrait.
     */
    private int screenOrientation;
    private int positionId;
    private boolean swipeEnabled = true;
    /**
     * JavaScript callback name saved by invokeLogin2 and passed back to the page with the user
     * data once the login-success broadcast arrives.
     */
    private String loginCallback;
    /**
     * Time stamp that invokeWallet2 hands to LoginRedirect as a request code; the login receiver
     * asks LoginRedirect to consume it to tell a wallet-started login from a page-started one.
     */
    private long loginTimestamp;
    /**
     * Local asset page loaded when the arguments carry no URL.
     */
    private final String defaultUrl = "file:///android_asset/android_conn/index.html";
    /**
     * url is the raw argument; loadUrl is that URL with common parameters appended, and its host
     * is the reference keepBridgeOnOwnHost compares against.
     */
    private String url = "";
    private String loadUrl = "";
    private String fromPageId;
    private String title;
    private TipsLayout tipsLayout;
    private LinearLayout contentLayout;
    private WebView webView;
    private View titleBar;
    /**
     * Set by onReceivedError and cleared only by the refresh button; while it is true,
     * onPageFinished shows the load error, and neither showPage nor message 0 reveals the content.
     */
    private boolean loadFailed;

    /**
     * True once showWebView has run; message 0 is then ignored, so the two delayed show requests
     * (one from onPageFinished, one from the page's showPage) reveal the content once. The error
     * screens reset it so a later load can be shown again.
     */
    private boolean pageLoaded;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the fragment; bridge methods, which WebView calls on its own thread, send
     * messages here instead of touching views.
     */
    protected Handler uiHandler;

    public GameWebFragment() {
        loadFailed = false;
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Messages 5 and 6 are handled before the destroyed check, so closing this page
                // and opening a new one still work for messages sent after onDestroy cleared the
                // queue.
                if (msg.what == 5) {
                    finish();
                } else if (msg.what == 6) {
                    if (msg.obj != null) {
                        // Opens the URL in a new GameWebFragment with no title, carrying over this
                        // page's current swipe setting.
                        FragmentLauncher.startFragment(GameWebFragment.class,
                                buildArguments((String) msg.obj, null, swipeEnabled));
                    }
                } else if (!destroyed) {
                    // Message 0 reveals the page; arg1 is 1 when it comes from the page's showPage
                    // call and 2 when it comes from onPageFinished, and both lead to showWebView
                    // here.
                    if (msg.what == 0) {
                        if (!loadFailed && !pageLoaded) {
                            if (msg.arg1 == 1) {
                                showWebView(true);
                            } else {
                                showWebView(false);
                            }
                        }
                    } else if (msg.what == 1) {
                        // Message 1 is sent before the first load and by the refresh button; it
                        // and message 2 each show a tips state, hide the content and reset
                        // pageLoaded.
                        showNetworkError();
                    } else if (msg.what == 2) {
                        showLoadError();
                    } else if (msg.what == 3) {
                        onPageLoaded();
                    } else if (msg.what == 4) {
                        // Message 4 carries a javascript: URL built by one of the send...Callback
                        // methods; loading it through loadPage runs the page's callback function
                        // on this handler's thread, and also ends an APM record each time.
                        if (msg.obj != null) {
                            String url = (String) msg.obj;
                            loadPage(url);
                        }
                    } else if (msg.what == 7) {
                        // The user id is checked again on the handler thread before login starts;
                        // a user who logged in meanwhile gets no login screen.
                        if (Environment.getUserId() == 0) {
                            LoginRedirect.startLogin(getActivity());
                        }
                    } else if (msg.what == 8) {
                        // Messages 8 and 9 both pass the page's JSON text unchanged to
                        // FragmentLauncher.share; the senders already drop empty text, and it is
                        // checked again here.
                        String url = "";
                        if (msg.obj != null) {
                            url = (String) msg.obj;
                        }
                        if (!TextUtils.isEmpty(url)) {
                            FragmentLauncher.share(getActivity(), url);
                        }
                    } else if (msg.what == 9) {
                        String url = "";
                        if (msg.obj != null) {
                            url = (String) msg.obj;
                        }
                        if (!TextUtils.isEmpty(url)) {
                            FragmentLauncher.share(getActivity(), url);
                        }
                    } else if (msg.what == 10) {
                        // Mode 0 hides the title bar and shows the status-bar placeholder with
                        // padding set by ActivityHelper; any other value brings back the title bar
                        // and hides the placeholder.
                        int mode = msg.arg1;
                        if (mode == 0) {
                            titleBar.setVisibility(View.GONE);
                            statusBarView.setVisibility(View.VISIBLE);
                            ActivityHelper.setViewPadding(statusBarView, getActivity(),
                                    0, 0, 0, 0, 0);
                        } else {
                            titleBar.setVisibility(View.VISIBLE);
                            statusBarView.setVisibility(View.GONE);
                        }
                    }
                }
            }

        };

        // Turns install-state, package and login broadcasts into page callbacks; bindListeners
        // registers it with the filter of five actions and onDestroy unregisters it.
        installReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Actions are compared ignoring case; of the install-state values only state 2 is
                // reported, and it is reported as an install callback.
                if ("com.zaltatro.game.action_install_state_changed".equalsIgnoreCase(action)) {
                    String pkgName = intent.getStringExtra("packageName");
                    int state = intent.getIntExtra("state", 0);
                    if (!TextUtils.isEmpty(pkgName) && state == 2) {
                        sendInstallCallback(pkgName);
                    }
                } else if ("com.zaltatro.game.action_app_install"
                        .equalsIgnoreCase(action)
                        || "com.zaltatro.game.action_app_replace"
                                .equalsIgnoreCase(action)) {
                    String pkgName = intent.getStringExtra("packageName");
                    if (!TextUtils.isEmpty(pkgName)) {
                        sendInstallCallback(pkgName);
                    }
                } else if ("com.zaltatro.game.action_app_remove"
                        .equalsIgnoreCase(action)) {
                    String pkgName = intent.getStringExtra("packageName");
                    if (!TextUtils.isEmpty(pkgName)) {
                        sendUninstallCallback(pkgName);
                    }
                } else if ("com.zaltatro.android.user_login_success"
                        .equals(action)) {
                    // If this login answers the wallet request stored in loginTimestamp, the
                    // recharge screen opens and the page gets no login callback; the start is
                    // posted to uiHandler's thread.
                    if (LoginRedirect.consumeRequestCode(loginTimestamp)) {
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                openRechargeActivity();
                            }
                        });
                    } else {
                        // A logged-in user gets the same fields as getUserInfo2; if the id is
                        // still 0, only userid 0 is sent to the page's callback.
                        String callback = loginCallback;
                        if (!TextUtils.isEmpty(callback)) {
                            try {
                                String clientAppId = ConfigManager.getInstance()
                                        .getConfig(ConfigKeys.CLIENT_APP_ID);
                                long clientAppid = Long.valueOf(clientAppId);
                                JSONObject json = new JSONObject();
                                if (Environment.getUserId() != 0) {
                                    json.put("userid", Environment.getUserId());
                                    json.put("username", Environment.getUserName());
                                    json.put("headurl", Environment.getHeadUrl());
                                    json.put("token", Environment.getToken());
                                    json.put("userType", 1);
                                    json.put("clientAppid", clientAppid);
                                } else {
                                    json.put("userid", Environment.getUserId());
                                }
                                sendLoginCallback(callback, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        };
    }

    private final BroadcastReceiver installReceiver;

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 1:
                try {
                    GameStatusTask task = new GameStatusTask();
                    task.checkGameStatus(appId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are parsed here, before the view exists, because initViews loads loadUrl and
        // logFragmentResume reads the page type, appId and orientation.
        parseArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root view.
        return inflater.inflate(R.layout.game_activity_game_web, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: bindListeners attaches the refresh listener to the tipsLayout
        // that initViews looks up.
        initViews();
        bindListeners();
    }

    /**
     * Keeps the soft keyboard hidden on entry and resizes the window when it opens, so inputs in
     * the page are not covered.
     */
    public void onInitSoftInputMode() {
        getActivity().getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void logFragmentResume() {
        super.logFragmentResume();
        // Sends the H5 page-view statistic built from the URL parameters; when that returns false
        // it falls back to a plain page-view event with id 20.
        if (!GcStatisManager.sendPVH5statics(statParams, positionId, fromPageId)) {
            GcStatisManager.sendPVstatics(20);
        }
        // Orientation and layer type are reapplied on every resume; swipe is set last because
        // initWebLayer may have just cleared swipeEnabled.
        setScreenOrientation(screenOrientation);
        initWebLayer();
        getDelegate().setSwipeEnabled(swipeEnabled);
    }

    private void initWebLayer() {

        // Page type "1" gets the floating tool bar (only when shortcuts are supported, which also
        // turns swipe off), a status check for logged-in users, and a software layer; all other
        // pages use a hardware layer.
        if (TextUtils.equals(kgPageType, "1")) {
            if (ShortcutHelper.isShortcutSupported()) {
                swipeEnabled = false;
                // The tool bar is fetched with mode 2 and given a game URL rebuilt from appId,
                // navMode and screenOrientation; restoreOrientation releases it when the page
                // closes.
                trafficHelper = FloatToolBar.getInstance(getActivity(), 2);
                trafficHelper.updateToolBarInfo(appId,
                        GameUtils.buildGameUrl(appId, navMode, screenOrientation), 1);
                trafficHelper.reset();
            }

            if (Environment.isLogin()) {
                postEmptyWorkerMessage(1);
            }
            ViewCompat.setLayerType(webView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        } else {
            ViewCompat.setLayerType(webView, ViewCompat.LAYER_TYPE_HARDWARE, null);
        }
    }

    private void initViews() {
        // Saved before anything here changes orientation so restoreOrientation can put the
        // activity back exactly as it was.
        originalOrientation = getActivity().getRequestedOrientation();
        setupTitleBar();

        webView = (WebView) findChildView(R.id.game_gm_web_view);
        statusBarView = findChildView(R.id.game_gm_statusbar_view);
        tipsLayout = (TipsLayout) findChildView(R.id.game_custom_tipslayout);
        contentLayout = (LinearLayout) findChildView(R.id.game_gm_web_view_layout);
        titleBar = findChildView(R.id.game_common_title_bar);
        // Registered here and unregistered in onDestroy; while registered, download changes arrive
        // through onStateChanged.
        downloadManager = new HandlerDownloadListener(this);
        downloadManager.register();
        configureWebView();

        // Shows tips state 1 with the content hidden before the first load; the content appears
        // only after message 0 reaches showWebView.
        uiHandler.sendEmptyMessage(1);
        loadPage(loadUrl);
    }

    private void bindListeners() {
        tipsLayout.setOnRefreshButtonClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh works only when checkNetwork passes. It clears the failure flag, returns
                // to default caching (configureWebView may have picked a cache mode while
                // offline), makes sure the bridge is present for loadUrl's own host, and reloads.
                if (checkNetwork()) {
                    loadFailed = false;
                    uiHandler.sendEmptyMessage(1);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    keepBridgeOnOwnHost(loadUrl);
                    loadPage(loadUrl);
                }
            }
        });

        // These five actions reach installReceiver; the first four become install or uninstall
        // callbacks and the last drives the login and wallet flows.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.game.action_install_state_changed");
        filter.addAction("com.zaltatro.game.action_app_install");
        filter.addAction("com.zaltatro.game.action_app_remove");
        filter.addAction("com.zaltatro.game.action_app_replace");
        filter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerReceiver(installReceiver, filter);

    }

    private void setupTitleBar() {
        initDelegate();
        getTitleBarDelegate().initTitleBar();
        getTitleBarDelegate().setBackButtonImage(R.drawable.game_common_title_bar_back_icon);
        // A loading placeholder title is shown until onReceivedTitle supplies a non-empty page
        // title.
        getTitleBarDelegate().setTitle(TextUtils.isEmpty(title) ? "加载中" : title);
    }

    /**
     * Returns true only when a connection exists and Environment also reports the network usable;
     * with no connection it shows a toast, and when connected but not usable it opens network
     * settings, returning false in both cases.
     */
    protected boolean checkNetwork() {
        if (!ActivityHelper.isNetworkConnected(getActivity())) {
            showToastRes(R.string.game_no_network);
        } else if (!Environment.isNetworkAvailable()) {
            ActivityHelper.openNetworkSettings(getActivity());
        } else {
            return true;
        }
        return false;

    }

    protected void showNetworkError() {
        tipsLayout.showState(1);
        titleBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        pageLoaded = false;
    }

    protected void showLoadError() {
        tipsLayout.showState(2);
        titleBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.INVISIBLE);
        pageLoaded = false;
    }

    /**
     * Empty hook called on message 3, after each successful onPageFinished and before the delayed
     * show message fires.
     */
    protected void onPageLoaded() {

    }

    /**
     * Turns image loading on here for devices where configureWebView left it off, so images start
     * loading only once the content is visible.
     */
    protected void showWebView(boolean doPageSlide) {
        tipsLayout.hide();
        setNavVisible(navMode);
        contentLayout.setVisibility(View.VISIBLE);
        pageLoaded = true;

        if (webView != null) {
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
        }
    }

    /**
     * Called from the bridge's showPage; queues message 0 with arg1 1 after 400 ms unless the load
     * has already failed.
     */
    protected void scheduleShowPage() {
        if (!loadFailed) {
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = 1;
            uiHandler.sendMessageDelayed(msg, 400);
        }
    }

    /**
     * With no arguments every field keeps its default and loadUrl stays empty, so initViews'
     * loadPage call does nothing.
     */
    private void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            url = arguments.getString("web_url");
            title = arguments.getString("web_title");
            fromPageId = arguments.getString("extra_page_from_id");
            swipeEnabled = arguments.getBoolean("web_swipeenable", true);
            positionId = arguments.getInt("web_positionId", 0);
            if (TextUtils.isEmpty(url)) {
                url = defaultUrl;
            }

            // statParams comes from the query of loadUrl, so it holds both the URL's own
            // parameters and the appended common ones; page type, app id, nav flag and screen mode
            // are all taken from it.
            loadUrl = GameUtils.appendCommonParams(url);
            statParams = GameUtils.parseQueryParams(loadUrl);
            if (statParams != null) {
                kgPageType = statParams.get(kgPageTypeKey);
                appId = statParams.get(statAppIdKey);
                navMode = GameUtils.getNavFlag(statParams);
                screenOrientation = GameUtils.getScreenMode(statParams);
            }
            LogUtils.log("gamecenter", "mUrl is " + loadUrl);
        }

    }

    /**
     * Ignores empty URLs and a destroyed WebView. Each load first removes the interface that
     * JsWebChromeClient manages, then ends the APM page-load record for the page type (game for
     * "1", web otherwise) with code -2.
     */
    protected void loadPage(String url) {
        if (!TextUtils.isEmpty(url) && webView != null) {
            JsWebChromeClient.removeJavascriptInterface(webView);
            webView.loadUrl(url);
            if (TextUtils.equals(kgPageType, "1")) {
                ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_PAGE_LOAD, -2);
            } else {
                ApmReporter.getInstance().endRecord(ApmDataEnum.WEB_PAGE_LOAD, -2);
            }
        }
    }

    /** the "android" bridge serves only pages on the host this page was opened with */
    private void keepBridgeOnOwnHost(String url) {
        // A navigation to a different host removes the bridge; a navigation back to loadUrl's host
        // adds a new JavaWebExternal, unless JsWebChromeClient.Is_Injected_Open is set, in which
        // case nothing is added here.
        if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(loadUrl).getHost())) {
            webView.removeJavascriptInterface("android");
        } else if (!JsWebChromeClient.Is_Injected_Open) {
            webView.addJavascriptInterface(new JavaWebExternal(), "android");
        }
    }

    /**
     * Chrome client that keeps JsWebChromeClient's interface handling and adds cache quota, alert
     * and title behaviour.
     */
    class GameWebChromeClient extends JsWebChromeClient {

        public GameWebChromeClient(String name, Class interfaceClass) {
            super(name, interfaceClass);
        }

        public GameWebChromeClient(String name, Class interfaceCls, Object interfaceObj) {
            super(name, interfaceCls, interfaceObj);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                QuotaUpdater quotaUpdater) {
            // Grants twice the space asked for: a request for 5 MB raises the quota to 10 MB.
            quotaUpdater.updateQuota(spaceNeeded * 2);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            // Shows the alert text in a native dialog with one close button and cancels the JS
            // result at once, so the page's alert returns without waiting for the dialog;
            // returning true stops the WebView from showing its own dialog.
            PopDialog dialog = new PopDialog(getActivity());
            dialog.setTitle("提示");
            dialog.setMessage(message);
            dialog.setButtonMode(1);
            dialog.setPositiveHint("关闭");
            dialog.show();
            result.cancel();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtils.log("gamecenter", "newProgress:" + newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            LogUtils.log("gamecenter", "Title:" + title);
            // Empty titles are skipped so the placeholder or the last title stays.
            if (!TextUtils.isEmpty(title)) {
                getTitleBarDelegate().setTitle(title);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        // Background color 0 is fully transparent, so the layout behind shows until the page
        // draws.
        webView.setBackgroundColor(0);
        // The bridge is attached directly only when JsWebChromeClient's injection flag is off; the
        // chrome client is given the same name, the bridge class and an instance either way.
        if (!JsWebChromeClient.Is_Injected_Open) {
            webView.addJavascriptInterface(new JavaWebExternal(), "android");
        }
        webView.setWebChromeClient(new GameWebChromeClient("android",
                JavaWebExternal.class, new JavaWebExternal()));
        webView.setWebViewClient(new MyWebViewClient());
        webView.setHorizontalScrollBarEnabled(false);
        // Horizontal scrollbar is always off, vertical only on API 10 and lower; third-party
        // cookies are allowed from API 21, where that setting exists.
        if (VERSION.SDK_INT <= 10) {
            webView.setVerticalScrollBarEnabled(false);
        }
        if (VERSION.SDK_INT >= 21) {
            CookieManager.getInstance()
                    .setAcceptThirdPartyCookies(webView, true);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Appends a fixed client token to the default user agent; the same 430 is reported as
        // gcClientVersion by getDeviceInfo2.
        String userAgent = settings.getUserAgentString();
        userAgent += " KGMobileGame/430";
        settings.setUserAgentString(userAgent);

        // This cache-dir path remains in effect only if the try block below throws before it sets
        // its own path.
        settings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath());

        try {
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(getActivity().getDir("cache", 0).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            settings.setDatabaseEnabled(true);
            settings.setDatabasePath(getActivity().getDir("database", 0).getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Before API 19 images start off and showWebView switches them on once the content is
        // shown.
        if (VERSION.SDK_INT >= 19) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setDomStorageEnabled(true);
        // Cache mode follows the network: with no connection it uses the cache first and then the
        // network, when connected but Environment marks the network unavailable it uses the cache
        // only, and otherwise it uses the default rules.
        if (!ActivityHelper.isNetworkConnected(getActivity())) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            if (!Environment.isNetworkAvailable()) {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            } else {
                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }
        LogUtils.log("gamecenter", "mode:" + webView.getSettings().getCacheMode());

    }

    @Override
    protected void collectPageParams(PageDurationStaticsParams params) {
    }

    /**
     * Returns the stat app id as a key=value pair, for example stat_appid=123, or null while
     * statParams has not been set.
     */
    public String getStatAppIdParam() {
        if (statParams != null) {
            return statAppIdKey + "=" + statParams.get(statAppIdKey);
        }
        return null;
    }

    /**
     * Maps the SIM operator code to the spid values listed for getDeviceInfo: three codes give 1,
     * one gives 2, one gives 3, and any other code gives 4.
     */
    protected int getCarrierId() {
        String sPD = ActivityHelper.getSimOperator(KGCommonApplication.getContext());
        if (sPD.equalsIgnoreCase("46000") || sPD.equalsIgnoreCase("46002")
                || sPD.equalsIgnoreCase("46007"))
            return 1;
        else if (sPD.equalsIgnoreCase("46001"))
            return 2;
        else if (sPD.equalsIgnoreCase("46003"))
            return 3;

        return 4;
    }

    @Override
    public void startActivity(Intent intent) {
        if (checkNetwork()) {
            super.startActivity(intent);
        }
    }

    class MyWebViewClient extends WebViewClient {

        /**
         * Every navigation stays inside this WebView: the managed interface is removed, the bridge
         * is kept or dropped by host, and returning true stops the default handling.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.log("gamecenter", "shouldOverrideUrlLoading url is " + url);
            JsWebChromeClient.removeJavascriptInterface(webView);
            keepBridgeOnOwnHost(url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Read by onPageFinished for this load; it stays set until the refresh button clears
            // it.
            loadFailed = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.log("gamecenter", "Loaded Url is " + view.getUrl());
            // An error or an empty URL records a failed APM result and shows the load-error
            // screen; otherwise it records success, runs onPageLoaded through message 3 and queues
            // message 0 with arg1 2 after 400 ms.
            if (loadFailed || TextUtils.isEmpty(url)) {
                uiHandler.sendEmptyMessage(2);
                if (TextUtils.equals(kgPageType, "1")) {
                    ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_PAGE_LOAD, false);
                    ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_PAGE_LOAD, -2);
                } else {
                    ApmReporter.getInstance().setSuccess(ApmDataEnum.WEB_PAGE_LOAD, false);
                    ApmReporter.getInstance().endRecord(ApmDataEnum.WEB_PAGE_LOAD, -2);
                }
            } else {
                if (TextUtils.equals(kgPageType, "1")) {
                    ApmReporter.getInstance().setSuccess(ApmDataEnum.GAME_PAGE_LOAD, true);
                    ApmReporter.getInstance().endRecord(ApmDataEnum.GAME_PAGE_LOAD, -2);
                } else {
                    ApmReporter.getInstance().setSuccess(ApmDataEnum.WEB_PAGE_LOAD, true);
                    ApmReporter.getInstance().endRecord(ApmDataEnum.WEB_PAGE_LOAD, -2);
                }
                uiHandler.sendEmptyMessage(3);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.arg1 = 2;
                uiHandler.sendMessageDelayed(msg, 400);
            }
        }
    }

    public boolean canSlide() {
        // Reflects swipeEnabled after initWebLayer, which turns it off for pages of type "1" when
        // shortcuts are supported.
        return swipeEnabled;
    }

    /**
     * @param url 地址
     * @param title 标题
     * @param swipeEnable true 允许右划
     * @return 页面参数
     */
    public static Bundle buildArguments(String url, String title, boolean swipeEnable) {
        // Defaults: positionId 0, a new instance, and source page id "0".
        return buildArgumentsWithPosition(url, title, swipeEnable, 0);
    }

    public static Bundle buildArgumentsWithPosition(String url, String title,
            boolean swipeEnable, int positionId) {
        return buildArgumentsFull(url, title, swipeEnable, true, positionId, "0");
    }

    public static Bundle buildArgumentsFull(String url, String title, boolean swipeEnable,
            boolean newInstance, int positionId, String fromPageId) {
        Bundle bundle = new Bundle();
        // Keys must match those parseArguments reads; a null url is replaced by the asset page
        // there.
        bundle.putBoolean("flag_new_instance", newInstance);
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        bundle.putString("extra_page_from_id", fromPageId);
        bundle.putBoolean("web_swipeenable", swipeEnable);
        bundle.putInt("web_positionId", positionId);
        return bundle;
    }

    /**
     * Bridge object exposed to the page as "android"; each method logs its name and delegates to a
     * protected fragment method, so a subclass can change the behaviour without touching the
     * bridge.
     */
    public class JavaWebExternal {

        /**
         * 获取设备信息
         *
         * @return { imei mid(编码后) uuid clientVer from model systemVer resolution
         *         spid(运营商标识):1=移动|2=联通|3=电信|4=其他 gcClientVersion platform
         *         clienttype }
         */

        @JavascriptInterface
        public String getDeviceInfo() {
            LogUtils.log("gamecenter", "getDeviceInfo");
            return getDeviceInfo2();
        }

        /**
         * 获取网络类型
         *
         * @return 0：未知|1：wifi|2：2G|3：3G|4：4G
         */
        @JavascriptInterface
        public int getNetType() {
            LogUtils.log("gamecenter", "getNetType");
            return getNetType2();
        }

        /**
         * 初始化app列表
         *
         * @param jsonStr {[gameid:游戏id filehash:文件hash packagename:包名]}
         */
        @JavascriptInterface
        public void initAppState(String jsonStr) {
            LogUtils.log("gamecenter", "initAppState");
            initAppStates(jsonStr);
        }

        /**
         * 获取app状态
         *
         * @param jsonStr {[gameid:游戏id filehash:文件hash packagename:包名]}
         * @return {[gameid:游戏id filehash:文件hash state:0-6
         *         versionCode:安装版本号，没安装的取下载文件版本号，都不存在时为-1 firstInstallTime:首次安装时间
         *         downloadTime:下载完成时间，无时为0 ]}
         */
        @JavascriptInterface
        public String getAppState(String jsonStr) {
            LogUtils.log("gamecenter", "getAppState");
            return getAppStates(jsonStr);
        }

        /**
         * 打开app
         *
         * @param pkgName 包名
         */
        @JavascriptInterface
        public void openApp(String pkgName) {
            LogUtils.log("gamecenter", "openApp");
            openApp2(pkgName);
        }

        /**
         * 打开浏览器
         *
         * @param url
         */
        @JavascriptInterface
        public void openBrowser(String url) {
            LogUtils.log("gamecenter", "openBrowser");
            openBrowser2(url);
        }

        /**
         * 安装App
         *
         * @param hash 文件hash
         * @return 0=成功|1=文件已不存在|2=文件已损坏
         */
        @JavascriptInterface
        public int installApp(String hash) {
            LogUtils.log("gamecenter", "installApp");
            return installApp2(hash);
        }

        /**
         * 开始下载
         *
         * @param jsonStr [gameid:游戏id gamename:游戏名称 downloadUrl:下载链接
         *            filehash:文件hash fileSize:文件大小 packagename:包名
         *            versionName:版本名称 versioncode:版本号 positionid:位置id iconUrl:图标(可选)]
         * @return 1=ok|0=参数异常
         */
        @JavascriptInterface
        public int startDownload(String jsonStr) {
            LogUtils.log("gamecenter", "startDownload");
            return startDownload2(jsonStr);
        }

        /**
         * 停止下载
         *
         * @param hash
         */
        @JavascriptInterface
        public void stopDownload(String hash) {
            LogUtils.log("gamecenter", "stopDownload");
            stopDownload2(hash);
        }

        /**
         * 删除下载
         *
         * @param hash
         */
        @JavascriptInterface
        public void deleteDownload(String hash) {
            LogUtils.log("gamecenter", "deleteDownload");
            deleteDownload2(hash);
        }

        /**
         * 拷贝文字
         *
         * @param text
         * @return 1拷贝成功 0拷贝失败
         */
        @JavascriptInterface
        public int copyText(String text) {
            LogUtils.log("gamecenter", "copyText");
            return copyText2(text);
        }

        /**
         * 获取当前皮肤色值
         *
         * @return Color Value
         */
        @JavascriptInterface
        public String getSkinColor() {
            LogUtils.log("gamecenter", "getSkinColor");
            return getSkinColor2();
        }

        /**
         * 返回
         */
        @JavascriptInterface
        public void goBack() {
            LogUtils.log("gamecenter", "goBack");
            goBack2();
        }

        /**
         * 打开链接
         *
         * @param url
         */
        @JavascriptInterface
        public void openUrl(String url) {
            LogUtils.log("gamecenter", "openUrl");
            openUrl2(url);
        }

        /**
         * 关闭游戏中心
         */
        @JavascriptInterface
        public void closeGameCenter() {
            LogUtils.log("gamecenter", "closeGameCenter");
            closeGameCenter2();
        }

        /**
         * 分享链接
         *
         * @param jsonString
         */
        @JavascriptInterface
        public void share(String jsonString) {

            LogUtils.log("gamecenter", "share");
            shareLink(jsonString);

        }

        /**
         * Lets the page decide when it is ready to be seen; the reveal is delayed 400 ms and
         * skipped after a load error.
         */
        @JavascriptInterface
        public void showPage() {
            LogUtils.log("gamecenter", "showPage");
            scheduleShowPage();
        }

        /**
         * 获取运营商包月信息
         */
        @JavascriptInterface
        public String getSpSubInfo() {
            LogUtils.log("gamecenter", "getSpSubInfo");
            return getSpSubInfo2();
        }

        /**
         * 拨打电话
         */
        @JavascriptInterface
        public void callPhone(String jsonStr) {
            // The argument is used as the phone number text itself and is not parsed as JSON.
            LogUtils.log("gamecenter", "callPhone");
            dialPhone(jsonStr);
        }

        /**
         * 获取用户登录数据
         */
        @JavascriptInterface
        public String getUserInfo() {
            LogUtils.log("gamecenter", "getUserInfo");
            return getUserInfo2();
        }

        /**
         * 调起登录
         */
        @JavascriptInterface
        public void invokeLogin(String callBack) {
            LogUtils.log("gamecenter", "invokeLogin");
            invokeLogin2(callBack);
        }

        /**
         * 分享到多个平台
         */
        @JavascriptInterface
        public void shareMulti(String jsonStr) {
            LogUtils.log("gamecenter", "shareMulti");
            shareMulti2(jsonStr);
        }

        /**
         * 跳转到更多游戏页面
         */
        @JavascriptInterface
        public void openMoreGame(int gameClassId, String className) {
            LogUtils.log("gamecenter", "openMoreGame");
            openMoreGame2(gameClassId, className);
        }

        /**
         * 调起钱包
         */
        @JavascriptInterface
        public void invokeWallet() {
            LogUtils.log("gamecenter", "invokeWallet");
            invokeWallet2();
        }

        /**
         * 设置横竖屏
         */
        @JavascriptInterface
        public void setScreenMode(int mode) {
            // Calls setScreenOrientation directly on the bridge thread, without going through
            // uiHandler.
            LogUtils.log("gamecenter", "setScreenMode");
            setScreenOrientation(mode);
        }

        /**
         * 设置是否显示导航条 0不显示，其他显示
         */
        @JavascriptInterface
        public void setIsNav(int isNav) {
            LogUtils.log("gamecenter", "setIsNav");
            setNavVisible(isNav);
        }

        /**
         * 跳转到指定原生页面
         */
        @JavascriptInterface
        public void jumpToNativePage(String jsonStr) {
            LogUtils.log("gamecenter", "jumpToNativePage");
            jumpToNativePage2(jsonStr);
        }

    }

    /**
     * The URL's mode is applied again on each resume, so a mode set by the page lasts only until
     * the next resume.
     */
    protected void setScreenOrientation(int mode) {
        if (mode == 1) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (mode == 2) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Goes through message 10 so the title bar changes on uiHandler's thread even when the bridge
     * calls this.
     */
    protected void setNavVisible(int isNav) {
        Message msg = new Message();
        msg.what = 10;
        msg.arg1 = isNav;
        uiHandler.sendMessage(msg);

    }

    protected void jumpToNativePage2(String jsonStr) {
        // Opens the native page described by the JSON through Navigator's strict parser, with
        // source id 20.
        Navigator.openByJsonStrict(getActivity(), jsonStr, 20);
    }

    private void openRechargeActivity() {
        startActivity(RechargeActivity.createIntent(getActivity()));
    }

    // 转义后放入 JavaScript 单引号字符串
    private static String escapeJsString(String value) {
        // A null value returns null, which then appears in the callback as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again: the value it's followed by a newline becomes it\'s\n in the
        // script text.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Every callback sender follows one pattern: escape each value, wrap it in a javascript: call,
     * and send it as message 4 so the load runs on uiHandler's thread.
     */
    protected void sendAppListCallback(String appStatus) {
        LogUtils.log("gamecenter", "initAppStateCallBack. jsonAppList=" + appStatus);
        Message msg = new Message();
        msg.what = 4;
        msg.obj = "javascript:initAppStateCallBack('" + escapeJsString(appStatus) + "')";
        uiHandler.sendMessage(msg);
    }

    protected void sendInstallCallback(String pkgName) {
        LogUtils.log("gamecenter", "installAppCallBack");
        Message msg = new Message();
        msg.what = 4;
        msg.obj = "javascript:installAppCallBack('" + escapeJsString(pkgName) + "')";
        uiHandler.sendMessage(msg);
    }

    protected void sendUninstallCallback(String pkgName) {
        LogUtils.log("gamecenter", "uninstallAppCallBack");
        Message msg = new Message();
        msg.what = 4;
        msg.obj = "javascript:uninstallAppCallBack('" + escapeJsString(pkgName) + "')";
        uiHandler.sendMessage(msg);
    }

    protected void sendProgressCallback(GameDownloadingInfo info) {
        if (info == null) {
            return;
        }
        // The download's file name serves as the file hash the page uses to identify it.
        String hash = info.getFileName();
        AppInfo appInfo = new AppInfo(20);
        appInfo.setFileHash(hash);
        appInfo.setPackageName(info.getPackageName());
        JSONObject json;

        long haveRead = info.getHaveRead();
        long fileSize = info.getFileSize();
        // Speed is cut to whole KB per second, and the remaining time divides the bytes left by
        // that rounded speed. For example, 10,485,760 bytes total, 5,242,880 read and 524,288 B/s
        // give 512 KB/s and 10 seconds; below 1024 B/s the speed is 0 and the time is -1.
        int sizeKB = (int) (info.getSpeedNow() / 1024);
        long leftTime = (sizeKB == 0) ? -1
                : (long) ((double) (fileSize - haveRead) / (sizeKB * 1024));
        int progress = DownloadHelper.getProgress(info);
        int downloadState = getDownloadState(appInfo);
        // A valid finished file overrides the live values with 100 percent, state 7 and no time
        // left; 7 lies outside the 0 to 6 range getDownloadState returns.
        if (DownloadHelper.isDownloadedFileValid(hash)) {
            progress = 100;
            downloadState = 7;
            leftTime = 0;
        }
        try {
            json = new JSONObject();
            json.put("filehash", hash);
            json.put("filesize", fileSize);
            json.put("readsize", haveRead);
            json.put("lefttime", GameUtils.formatRemainingTime(leftTime));
            json.put("progress", String.valueOf(progress));
            json.put("speed", String.valueOf(sizeKB));
            json.put("state", downloadState);
            String jsonStr = json.toString();
            LogUtils.log("gamecenter", "progressChangeCallBack. jsonStr=" + jsonStr);
            Message msg = new Message();
            msg.what = 4;
            msg.obj = "javascript:progressChangeCallBack('" + escapeJsString(jsonStr) + "')";
            uiHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void sendDeleteCallback(String hash) {
        LogUtils.log("gamecenter", "deleteDownloadCallBack. hash=" + hash);
        Message msg = new Message();
        msg.what = 4;
        msg.obj = "javascript:deleteDownloadCallBack('" + escapeJsString(hash) + "')";
        uiHandler.sendMessage(msg);
    }

    protected void sendDownloadErrorCallback(String hash) {
        LogUtils.log("gamecenter", "downloadErrorCallBack");
        Message msg = new Message();
        msg.what = 4;
        msg.obj = "javascript:downloadErrorCallBack('" + escapeJsString(hash) + "')";
        uiHandler.sendMessage(msg);
    }

    protected void sendLoginCallback(String callBack, String uinfo) {
        LogUtils.log("gamecenter", "invokeLoginCallBack");
        Message msg = new Message();
        msg.what = 4;
        msg.obj = "javascript:invokeLoginCallBack(" + "'" + escapeJsString(callBack) + "','"
                + escapeJsString(uinfo) + "')";
        uiHandler.sendMessage(msg);
    }

    /**
     * Exact, case-sensitive match on the client's network label; anything else, including null or
     * empty, is 0 (unknown).
     */
    private int networkTypeOf(String netTypeStr) {
        if (!TextUtils.isEmpty(netTypeStr)) {
            if ("wifi".equals(netTypeStr)) {
                return 1;
            } else if ("2G".equals(netTypeStr)) {
                return 2;
            } else if ("3G".equals(netTypeStr)) {
                return 3;
            } else if ("4G".equals(netTypeStr)) {
                return 4;
            }
        }

        return 0;
    }

    /**
     * Returns an empty string if building the JSON throws; mid is encoded before it is sent, and
     * from, platform and clienttype are constants.
     */
    protected String getDeviceInfo2() {
        String str = "";

        try {
            JSONObject json = new JSONObject();
            ClientInfo clientInfo = ActivityHelper.getClientInfo(getActivity());
            String imei = GameUtils.getDeviceId(getActivity());
            String mid = EncodeUtils.encode(clientInfo.getMid());
            String uuid = UuidManager.getInstance().getUuid();
            String resolution = DisplayUtils.formatResolution(clientInfo.getResolution());
            int spId = getCarrierId();
            json.put("imei", imei);
            json.put("mid", mid);
            json.put("uuid", uuid);
            json.put("clientVer", clientInfo.getClientVersion());
            json.put("from", 2);
            json.put("model", clientInfo.getModel());
            json.put("systemVer", String.valueOf(clientInfo.getSystemVersion()));
            json.put("resolution", resolution);
            json.put("spid", spId);
            json.put("gcClientVersion", String.valueOf(430));
            json.put("platform", 1);
            json.put("clienttype", 2);
            str = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    protected int getNetType2() {
        ClientInfo clientInfo = ActivityHelper.getClientInfo(getActivity());
        String networkType = clientInfo.getNetworkType();
        int netType = networkTypeOf(networkType);
        return netType;
    }

    /**
     * Asynchronous counterpart of getAppStates: it answers through initAppStateCallBack and adds
     * progress, speed, file size and bytes read. An empty array sends nothing, and one malformed
     * entry, or any other exception, aborts the whole reply.
     */
    protected void initAppStates(String jsonStr) {
        try {
            JSONArray array = new JSONArray(jsonStr);
            int count = array.length();
            if (count > 0) {
                JSONArray returnArray = new JSONArray();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    long gameId = jsonObj.getLong("gameid");
                    String fileHash = jsonObj.getString("filehash");
                    String packageName = jsonObj.getString("packagename");
                    AppInfo appInfo = new AppInfo(20);
                    appInfo.setFileHash(fileHash);
                    appInfo.setPackageName(packageName);
                    appInfo.setAppId(gameId);

                    JSONObject returnJson = new JSONObject();

                    int downloadState = getDownloadState(appInfo);
                    String progress = "";
                    String kbSpeed = "";
                    // Progress is filled in for states 3 (downloading) and 5 (not started) and
                    // speed only while downloading, with the KB/s suffix stripped so only the
                    // number is sent.
                    if (downloadState == 3 || downloadState == 5) {
                        GameDownloadingInfo downloadInfo = DownloadCache.get(fileHash);
                        progress = String.valueOf(DownloadHelper.getProgress(downloadInfo));
                        if (downloadState == 3) {
                            kbSpeed = String.valueOf(DownloadHelper.getSizeKbByKey(fileHash));
                            kbSpeed = kbSpeed.replace("KB/s", "");
                        }
                    }

                    long downloadTime = 0;
                    long firstInstallTime = 0;
                    long fileSize = 0;
                    long haveRead = 0;
                    int versionCode = -1;
                    // The version code starts at -1 and comes from the download record's ext3 when
                    // present; an installed package (state 2) overrides it with the installed
                    // version and supplies the first install time.
                    if (downloadState != 0) {
                        GameDownloadingInfo downloadInfo = DownloadCache.get(fileHash);
                        if (downloadInfo != null) {
                            if (downloadInfo.getExt3() != null) {
                                versionCode = Integer.parseInt(downloadInfo.getExt3());
                            }
                            // The download end time is reported only for the downloaded (1) and
                            // installed (2) states; every other state sends 0.
                            if (downloadState == 1 || downloadState == 2) {
                                downloadTime = downloadInfo.getEndTime();
                            }
                            fileSize = downloadInfo.getFileSize();
                            haveRead = downloadInfo.getHaveRead();
                        }
                    }
                    if (downloadState == 2) {
                        PackageInfo packageInfo = GameUtils.getPackageInfo(getActivity(),
                                packageName);
                        if (packageInfo != null) {
                            firstInstallTime = packageInfo.firstInstallTime;
                            versionCode = packageInfo.versionCode;
                        }
                    }
                    returnJson.put("gameid", gameId);
                    returnJson.put("state", downloadState);
                    returnJson.put("filehash", fileHash);
                    returnJson.put("versionCode", versionCode);
                    returnJson.put("progress", progress);
                    returnJson.put("speed", kbSpeed);
                    returnJson.put("firstInstallTime", firstInstallTime);
                    returnJson.put("downloadTime", downloadTime);
                    returnJson.put("filesize", fileSize);
                    returnJson.put("readsize", haveRead);

                    returnArray.put(returnJson);
                }
                String initAppList = returnArray.toString();
                sendAppListCallback(initAppList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // 其他异常时不回调
        }
    }

    /**
     * Synchronous lookup on the same input format; returns the JSON array text, or an empty string
     * when the array is empty or any entry fails.
     */
    protected String getAppStates(String jsonStr) {
        try {
            JSONArray array = new JSONArray(jsonStr);
            int count = array.length();
            if (count > 0) {
                JSONArray returnArray = new JSONArray();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObj = array.getJSONObject(i);
                    long gameId = jsonObj.getLong("gameid");
                    String fileHash = jsonObj.getString("filehash");
                    String packageName = jsonObj.getString("packagename");

                    AppInfo appInfo = new AppInfo(20);
                    appInfo.setFileHash(fileHash);
                    appInfo.setPackageName(packageName);
                    appInfo.setAppId(gameId);

                    JSONObject returnJson = new JSONObject();

                    long downloadTime = 0;
                    long firstInstallTime = 0;
                    int versionCode = -1;

                    int downloadState = getDownloadState(appInfo);
                    if (downloadState != 0) {
                        GameDownloadingInfo downloadInfo = DownloadCache.get(fileHash);
                        if (downloadInfo != null) {
                            if (downloadInfo.getExt3() != null) {
                                versionCode = Integer.parseInt(downloadInfo.getExt3());
                            }
                            if (downloadState == 1 || downloadState == 2) {
                                downloadTime = downloadInfo.getEndTime();
                            }
                        }
                    }

                    if (downloadState == 2) {
                        PackageInfo packageInfo = GameUtils.getPackageInfo(getActivity(),
                                packageName);
                        if (packageInfo != null) {
                            firstInstallTime = packageInfo.firstInstallTime;
                            versionCode = packageInfo.versionCode;
                        }
                    }
                    returnJson.put("gameid", gameId);
                    returnJson.put("filehash", fileHash);
                    returnJson.put("state", downloadState);
                    returnJson.put("versionCode", versionCode);
                    returnJson.put("firstInstallTime", firstInstallTime);
                    returnJson.put("downloadTime", downloadTime);

                    returnArray.put(returnJson);
                }
                String str = returnArray.toString();
                LogUtils.log("gamecenter", "_GetAppState. str=" + str);

                return str;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // 其他异常时返回空字符串
        }
        return "";
    }

    protected void openApp2(String pkgName) {
        LogUtils.log("gamecenter", "_OpenApp" + pkgName);
        GameUtils.launchApp(pkgName);
    }

    protected void openBrowser2(String url) {
        ActivityHelper.openExternalUrl(getActivity(), url);
    }

    /**
     * Returns 1 when the file is gone and marks the record deleted; returns 2 when the file cannot
     * be read as a package, deleting both the file and the record; otherwise starts the installer
     * and returns 0.
     */
    protected int installApp2(String hash) {
        LogUtils.log("gamecenter", "_InstallApp" + hash);
        GameDownloadingInfo info = DownloadCache.get(hash);
        AppInfo appInfo = DownloadHelper.toAppInfo(info);
        String filePath = DownloadHelper.getFilePath(appInfo);

        if (!FileUtils.fileExists(filePath)) {
            DownloadOperator.getInstance().markDeletedByKey(hash);
            return 1;
        } else {
            PackageInfo appPackageInfo = GameUtils.getArchivePackageInfo(getActivity(),
                    filePath);
            if (appPackageInfo == null) {
                FileUtils.deleteFile(filePath);
                DownloadOperator.getInstance().markDeletedByKey(hash);
                return 2;
            } else {
                ApkInstallHelper.getInstance().installFromPath(filePath);
                return 0;
            }

        }
    }

    /**
     * Every key except iconUrl is required, and a missing one throws, so the method returns 0.
     * Without network the page gets downloadErrorCallBack, yet the method still returns 1 because
     * the parameters were valid.
     */
    protected int startDownload2(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String fileHash = json.getString("filehash");
            AppInfo info = new AppInfo(20);
            info.setAppId(json.getLong("gameid"));
            info.setAppName(json.getString("gamename"));
            info.setDownloadUrl(json.getString("downloadUrl"));
            info.setFileHash(fileHash);
            info.setFileSize(json.getLong("fileSize"));
            info.setPackageName(json.getString("packagename"));
            info.setVersionName(json.getString("versionName"));
            info.setVersionCode(json.getInt("versioncode"));
            info.setPositionId(json.getInt("positionid"));
            if (!json.isNull("iconUrl")) {
                info.setIconUrl(json.getString("iconUrl"));
            }
            if (checkNetwork()) {
                DownloadHelper.startDownloadApp(info);
            } else {// 无网络 给客户端反馈 下载出错
                sendDownloadErrorCallback(fileHash);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // 其他异常按失败返回
        }

        return 0;
    }

    protected void stopDownload2(String fileHash) {
        // Stops only downloads that are running or queued; any other state is left alone.
        boolean isDowning = DownloadHelper.isDownloading(fileHash);
        if (isDowning || DownloadHelper.isWaiting(fileHash)) {
            DownloadHelper.stopDownload(fileHash);
        }
    }

    protected void deleteDownload2(String fileHash) {
        // Only downloads without a valid finished file are cancelled; a completed file stays in
        // place.
        boolean exist = DownloadHelper.isDownloadedFileValid(fileHash);
        if (!exist) {
            GameDownloadingInfo info = DownloadCache.get(fileHash);
            if (info != null) {
                DownloadHelper.cancelDownload(info, true);

            }
        }
    }

    /**
     * Returns 1 after setting a clip labelled GameCenter, or 0 if anything throws.
     */
    protected int copyText2(String text) {
        try {
            ClipboardManager copyText = (ClipboardManager) getActivity().getSystemService(
                    Context.CLIPBOARD_SERVICE);
            ClipData copyTextData = ClipData.newPlainText("GameCenter", text);
            copyText.setPrimaryClip(copyTextData);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    protected String getSkinColor2() {
        return SkinManager.getSkinColor(getActivity());
    }

    protected void goBack2() {
        // goBack2 and closeGameCenter2 both send message 5, which finishes this fragment.
        uiHandler.sendEmptyMessage(5);
    }

    /**
     * Message 6 opens the URL in a new GameWebFragment and is handled even after the fragment is
     * destroyed.
     */
    protected void openUrl2(String url) {
        Message msg = new Message();
        msg.what = 6;
        msg.obj = url;
        uiHandler.sendMessage(msg);
    }

    protected void closeGameCenter2() {
        uiHandler.sendEmptyMessage(5);

    }

    // 状态：0=无 1=已下载 2=已安装 3=下载中 4=等待 5=未开始 6=安装中
    private int getDownloadState(AppInfo appInfo) {
        // A missing app or a missing hash is state 0.
        if (appInfo == null || appInfo.getFileHash() == null) {
            return 0;
        }
        String fileHash = appInfo.getFileHash();
        String packageName = appInfo.getPackageName();
        boolean installed = GameUtils.isAppInstalled(getActivity(), packageName);
        boolean fileExist = DownloadHelper.isDownloadedFileValid(fileHash);
        boolean isDownloading = DownloadHelper.isDownloading(fileHash);
        boolean isNotStarted = DownloadHelper.isNotStarted(fileHash);
        boolean isWaiting = isDownloading ? false : DownloadHelper.isWaiting(fileHash);

        // Checks run in priority order, so an installed app with an update downloading reports 3,
        // and an installed app with a valid file reports 2, not 1; waiting is only queried when no
        // download is running.
        int state = 0;
        if (isDownloading) {
            state = 3;
        } else if (isWaiting) {
            state = 4;
        } else if (isNotStarted) {
            state = 5;
        } else if (ApkInstallHelper.getInstance().isInstalling(
                packageName)) {
            state = 6;
        } else if (installed) {
            state = 2;
        } else if (fileExist) {
            state = 1;
        }
        return state;
    }

    /**
     * Both share paths forward the page's JSON unchanged; empty text is dropped here.
     */
    protected void shareMulti2(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            Message msg = new Message();
            msg.what = 8;
            msg.obj = jsonStr;
            uiHandler.sendMessage(msg);

        }
    }

    protected String getSpSubInfo2() {
        try {
            // Status is 1 for user types 1 and 4 (subTime for 1, unSubTime for 4), 3 for type 6
            // with tryLeftTime set, and 0 otherwise; time fields not set stay -1, and tryEnd and
            // unTryTime are always -1.
            int status = 0;
            long tryLeftTime = -1;
            JSONObject json = new JSONObject();
            int userId = Environment.getUserId();
            int spId = getCarrierId();// 运营商Id
            int userType = UnicomManager.getInstance().getUserType();
            long subTime = -1;
            long unSubTime = -1;
            if (userType == 1
                    || userType == 4) {
                status = 1;
                if (userType == 1) {
                    subTime = UnicomManager.getInstance().getSubTime();
                } else {
                    unSubTime = UnicomManager.getInstance().getUnSubTime();
                }
            } else if (userType == 6) {
                status = 3;
                tryLeftTime = UnicomManager.getInstance().getTryLeftTime();
            }

            json.put("kugouid", userId);
            json.put("spid", spId);
            json.put("status", status);
            json.put("tryLeftTime", tryLeftTime);
            json.put("tryEnd", -1);
            json.put("unTryTime", -1);
            json.put("subTime", subTime);
            json.put("unSubTime", unSubTime);

            if (LogUtils.isLogEnabled()) {
                LogUtils.log("Debug-_GetSpSubInfo", json.toString());
            }
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onStateChanged(GameDownloadingInfo info) {
        // The single-argument change reports progress for any non-null info.
        if (info != null) {
            sendProgressCallback(info);
        }
    }

    @Override
    public void onStateChanged(GameDownloadingInfo info, int action, int reason) {
        if (info == null) {
            return;
        }
        // FAILED sends an error callback, -1 sends a delete callback, and the four listed states
        // send a progress callback; any other action is ignored.
        if (action == DownloadState.FAILED) {
            sendDownloadErrorCallback(info.getFileName());
        } else if (action == -1) {
            sendDeleteCallback(info.getFileName());
        } else {
            if (action == DownloadState.DOWNLOADING || action == DownloadState.PAUSED
                    || action == DownloadState.WAITING || action == DownloadState.FINISHED) {
                sendProgressCallback(info);
            }
        }

    }

    @Override
    public void onDestroy() {
        // destroyed is set before the WebView goes so handler messages stop touching views. The
        // WebView is detached from contentLayout before it is destroyed, and then the listener,
        // queued messages and receiver are released and the orientation restored.
        super.onDestroy();
        destroyed = true;
        if (webView != null) {
            webView.removeAllViews();
            contentLayout.removeAllViews();
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        downloadManager.unregister();
        uiHandler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregisterReceiver(installReceiver);
        restoreOrientation();
    }

    @Override
    public void finish() {
        // finish, the back key and onDestroy each restore the orientation, so this can run more
        // than once; each run reapplies the saved value and releases the tool bar if one was
        // created.
        super.finish();
        restoreOrientation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            restoreOrientation();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void restoreOrientation() {
        getActivity().setRequestedOrientation(originalOrientation);
        releaseTrafficHelper();
    }

    private void releaseTrafficHelper() {
        if (trafficHelper != null) {
            trafficHelper.release();
        }
    }

    protected void dialPhone(String phone) {
        try {
            if (!TextUtils.isEmpty(phone)) {
                // Opens the dialer with the text as the number, without placing a call; it goes
                // through the overridden startActivity, so nothing opens without network.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getUserInfo2() {
        // A user who is not logged in gets an empty string; otherwise userType is always 1 and
        // clientAppid is the configured client app id parsed as a long.
        if (Environment.getUserId() != 0) {
            JSONObject json = new JSONObject();
            try {
                String clientAppId = ConfigManager.getInstance().getConfig(
                        ConfigKeys.CLIENT_APP_ID);
                long clientAppid = Long.valueOf(clientAppId);
                json.put("userid", Environment.getUserId());
                json.put("username", Environment.getUserName());
                json.put("headurl", Environment.getHeadUrl());
                json.put("token", Environment.getToken());
                json.put("userType", 1);
                json.put("clientAppid", clientAppid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();
        } else {
            // 未登录时返回空字符串
            return "";
        }
    }

    protected void invokeLogin2(String callBack) {
        // Acts only when no user is logged in: the callback name is kept for installReceiver and
        // message 7 starts login on uiHandler's thread; a logged-in user gets no reply.
        if (Environment.getUserId() == 0) {
            loginCallback = callBack;
            Message msg = new Message();
            msg.what = 7;
            uiHandler.sendMessage(msg);
        }
    }

    protected void shareLink(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            Message msg = new Message();
            msg.what = 9;
            msg.obj = jsonString;
            uiHandler.sendMessage(msg);

        }
    }

    protected void openMoreGame2(int gameClassId, String className) {
        // Builds a level-1 class entry, then on uiHandler's thread opens its game list and closes
        // this page.
        final ClassInfo classInfo = new ClassInfo();
        classInfo.setClassId(gameClassId);
        classInfo.setName(className);
        classInfo.setLevel(1);
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                Navigator.openGameClassList(classInfo, 1);
                finish();
            }
        });
    }

    protected void invokeWallet2() {
        // A logged-in user goes straight to recharge; otherwise login starts with the current time
        // as its request code, which installReceiver later consumes to open recharge.
        if (Environment.isLogin()) {
            openRechargeActivity();
        } else {
            loginTimestamp = System.currentTimeMillis();
            LoginRedirect.startLoginForCode(getActivity(), loginTimestamp);
        }
    }

}
