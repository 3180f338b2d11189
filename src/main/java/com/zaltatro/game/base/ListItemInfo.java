/*
 * Plain holder for one list entry's title, subtitle, description, index and enabled flag, where
 * getErrorMessage picks which text to show.
 */
package com.zaltatro.game.base;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public class ListItemInfo {
	private String title;
	private String subtitle;
	private String description;
	private int index;
	/**
	 * Defaults to false, so a new entry stays disabled until setEnabled(true) is called.
	 */
	private boolean enabled;

	public ListItemInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** description 存 message_cn；没有时用 title 存的 detail */
	public String getErrorMessage() {
		// Only a null description falls back to title. An empty description is returned as it is,
		// and when both are null the result is null.
		return description != null ? description : title;
	}
}
