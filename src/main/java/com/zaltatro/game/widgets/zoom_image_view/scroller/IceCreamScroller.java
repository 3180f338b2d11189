/*
 * Variant of OverFlingScroller whose computeScrollOffset always advances the OverScroller exactly
 * once per call, ignoring the parent's firstFrame step.
 */
package com.zaltatro.game.widgets.zoom_image_view.scroller;

import android.annotation.TargetApi;
import android.content.Context;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

@TargetApi(14)
public class IceCreamScroller extends OverFlingScroller {

	public IceCreamScroller(Context context) {
		super(context);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}
}
