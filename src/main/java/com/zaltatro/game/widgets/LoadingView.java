/*
 * An ImageView that runs a loading animation whenever it is shown and stops it whenever it is
 * hidden.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;

public class LoadingView extends ImageView {

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * Each call with VISIBLE reloads and restarts the animation from the beginning. INVISIBLE and
	 * GONE both clear it.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(getContext(),
					R.anim.game_loading);
			startAnimation(animation);
		} else {
			clearAnimation();
		}
	}

}
