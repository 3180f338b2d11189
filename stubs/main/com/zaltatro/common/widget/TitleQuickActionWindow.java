/*
 * Stand-in for the host app's title-bar overflow menu (the host is not part of this project):
 * a PopupWindow listing the action items; a click calls the listener with the item's MenuItem.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TitleQuickActionWindow extends PopupWindow {
	public interface TitleMenuItemClickListener {
		void onMenuItemClick(MenuItem item);
	}

	private final Context context;
	private final TitleMenuItemClickListener listener;
	private final LinearLayout list;
	private int horizontalGravity = Gravity.RIGHT;

	public TitleQuickActionWindow(Context c, TitleMenuItemClickListener l) {
		super(c);
		context = c;
		listener = l;
		list = new LinearLayout(c);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setBackgroundColor(Color.WHITE);
		setContentView(list);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** the popup's width: a third of the screen, at least 160dp */
	public int getWindowWidth() {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.max((int) (160 * density), context.getResources().getDisplayMetrics().widthPixels / 3);
	}

	/** how the item labels line up */
	public void setHorizontalGravity(int g) {
		horizontalGravity = g;
		for (int i = 0; i < list.getChildCount(); i++) {
			((TextView) list.getChildAt(i)).setGravity(g | Gravity.CENTER_VERTICAL);
		}
	}

	public void clearAllActionItems() {
		list.removeAllViews();
	}

	public void addActionItem(ActionItem item) {
		final MenuItem menuItem = item.getMenuItem();
		TextView row = new TextView(context);
		row.setText(menuItem.getTitle());
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(Color.BLACK);
		row.setGravity(horizontalGravity | Gravity.CENTER_VERTICAL);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setEnabled(menuItem.isEnabled());
		row.setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onMenuItemClick(menuItem);
				}
			}
		});
		list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** shows the menu under the anchor, its right edge on the anchor's */
	public void showAlignRight(View anchor) {
		int width = getWindowWidth();
		setWidth(width);
		showAsDropDown(anchor, anchor.getWidth() - width, 0);
	}
}
