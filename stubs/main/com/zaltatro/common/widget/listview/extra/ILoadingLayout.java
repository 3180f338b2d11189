/*
 * Stand-in for the host app's pull-to-refresh header settings (the host is not part of this project).
 */
package com.zaltatro.common.widget.listview.extra;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence label);

	void setRefreshingLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);
}
