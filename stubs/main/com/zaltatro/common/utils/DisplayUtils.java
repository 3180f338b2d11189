/*
 * Stand-in for the host app's display helpers (the host is not part of this project).
 */
package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

public class DisplayUtils {
	public static int dp2px(Context c, float dp) {
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(float dp) {
		return dp2px(KGCommonApplication.getContext(), dp);
	}

	/** "width*height" as the client-info JSON takes it */
	public static String formatResolution(String resolution) {
		return resolution == null ? "" : resolution;
	}
}
