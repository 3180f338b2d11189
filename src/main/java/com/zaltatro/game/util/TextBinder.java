/*
 * Null-tolerant text setting for TextViews, plus one shared WebSettings setup with a no-JavaScript
 * overload for plain HTML display.
 */
package com.zaltatro.game.util;

import android.webkit.WebSettings;
import android.widget.TextView;

/**
 * 设置文字(null 显示为空)，以及详情页 WebView 的通用设置
 */
public class TextBinder {

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            // A null view is ignored, and null text clears the view instead of leaving the old
            // text.
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * 与 GameWebFragment 相同的基本设置：utf-8、自适应宽度、DOM storage
     * @param javaScriptEnabled 页面需要调用 js 接口时为 true
     */
    public static void applySettings(WebSettings settings, boolean javaScriptEnabled) {
        if (settings == null) {
            return;
        }
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setDefaultTextEncodingName("utf-8");
        // A wide viewport with overview mode lays pages out at their declared width, then zooms
        // out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // LOAD_DEFAULT uses cached content according to normal HTTP cache rules.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * 只显示 html 内容，不开启 js
     */
    public static void applySettings(WebSettings settings) {
        applySettings(settings, false);
    }
}
