/*
 * A WebView that measures itself at its full content height instead of scrolling inside a bounded
 * height.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

/**
 * 内嵌web
 *
 */
public class InnerWebView extends WebView {

	public InnerWebView(Context context,
			AttributeSet attrs) {
		// Passes the platform's default web view style attribute as the default style.
		super(context,attrs,android.R.attr.webViewStyle);
	}
	public InnerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size that MeasureSpec can hold lets the page height decide the
		// view's measured height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
