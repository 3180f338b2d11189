/*
 * Stand-in for the host app's title-menu entry (the host is not part of this project):
 * one item of a TitleQuickActionWindow, made from a menu item.
 */
package com.zaltatro.common.widget;

import android.view.MenuItem;

public class ActionItem {
	private final MenuItem menuItem;

	public ActionItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}
}
