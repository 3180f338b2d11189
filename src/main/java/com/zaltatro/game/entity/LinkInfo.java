/*
 * Holds a link's URL, display name and description as plain strings with getters and setters;
 * nothing is validated and unset fields stay null.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

/**
 * 链接信息
 */
public class LinkInfo {
	private String url;
	private String name;
	private String desc;
	public LinkInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
