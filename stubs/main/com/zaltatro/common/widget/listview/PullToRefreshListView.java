/*
 * Stand-in for the host app's pull-to-refresh list (the host is not part of this project):
 * a PullToRefreshBase around a real ListView.
 */
package com.zaltatro.common.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}
}
