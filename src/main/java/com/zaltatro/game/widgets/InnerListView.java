/*
 * A ListView that measures itself at the full height of all its items, so it can sit inside a
 * scrolling parent.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public class InnerListView extends ListView {

	public InnerListView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public InnerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size that fits beside the mode bits, with AT_MOST, lets the list report the
		// combined height of all items.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
