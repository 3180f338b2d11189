/*
 * Opens the page named by the "web_url" extra in a WebView and shows each page's title in the
 * title bar. onCreate must build and configure the WebView before loadUrlFromIntent uses it.
 * Nothing is loaded when the extra is null or empty. WebClient keeps every navigation inside this
 * WebView, ChromeClient copies titles into the title bar, and onDestroy tears the WebView down.
 */
package com.zaltatro.game.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.webview.client.JsWebChromeClient;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseWorkerFragmentActivity;

/**
 * 本地打开Web页面的通用Activity。
 *
 */
public class LocalWebActivity extends BaseWorkerFragmentActivity {

	private WebView webView;

	public LocalWebActivity() {
		// 开关打开时引用 Hack 类
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWebView();
		loadUrlFromIntent();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWebView() {
		setContentView(R.layout.game_activity_web);
		initTitleBarDelegate();
		getTitleBarDelegate().showBackButton();
		getTitleBarDelegate().setBackButtonImage(2130838533);
		this.swipeBackHelper.setEnableGesture(false);
		webView = (WebView) findViewById(R.id.game_wv_content);
		webView.setWebViewClient(new WebClient(this));
		webView.setWebChromeClient(new ChromeClient(this));
		webView.requestFocus();
		webView.requestFocusFromTouch();
		webView.setDrawingCacheEnabled(false);
		final WebSettings settings = webView.getSettings();
		// Enables JavaScript, defaults the text encoding to UTF-8, uses the default cache mode,
		// and fits wide pages to the screen with built-in zoom.
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName(Xml.Encoding.UTF_8.toString());
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
	}

	private void loadUrlFromIntent() {
		final String webUrl = getIntent().getStringExtra("web_url");
		if (!TextUtils.isEmpty(webUrl)) {
			// JsWebChromeClient.removeJavascriptInterface is called before every load, both here
			// and in WebClient, so each navigation goes through the same step.
			JsWebChromeClient.removeJavascriptInterface(webView);
			webView.loadUrl(webUrl);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and destroys the WebView, then clears the field so the null check makes a repeated
		// teardown a no-op.
		if (webView != null) {
			webView.removeAllViews();
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
	}

	class WebClient extends WebViewClient {
		private Context context;

		public WebClient(Context ctx) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			this.context = ctx;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			JsWebChromeClient.removeJavascriptInterface(webView);
			webView.loadUrl(url);
			return true;
		}
	}

	class ChromeClient extends WebChromeClient {

		private Activity activity;

		ChromeClient(Activity activity) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			this.activity = activity;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Null or empty titles are ignored, leaving the previous title in place. No title is
			// set in initWebView, so the bar is blank until a page reports one.
			if(!TextUtils.isEmpty(title)) {
				getTitleBarDelegate().setTitle(title);
			}
		}
	}
}
