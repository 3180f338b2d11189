/*
 * Holds the title, subtitle, content, date, author and source strings of one body text as plain
 * fields with no checks, and a field not set stays null. Subtitle, author and source have setters
 * but no getters, so they can only be written through this class.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

/**
 * 正文信息
 */
public class DetailInfo {
	private String title;
    private String subtitle;
	private String content;
	private String date;
	private String author;
	private String source;

	/**
	 * Sets no field; when DebugConfig.enabled is true it only prints the Hack class object.
	 */
	public DetailInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
}
