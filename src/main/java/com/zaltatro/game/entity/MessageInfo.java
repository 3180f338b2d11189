/*
 * Holds one message-center entry read from a server JSON object. parseFromJson is the only place
 * the fields are filled, and the getters expose them read-only because there are no setters.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONObject;

/**
 * 消息中心的消息
 */
public class MessageInfo {

	private long id;
	private int type;
	private String title;
	private String content; // 点击时提示的内容
	private String linkRule; // 列表中显示的消息正文
	private long time;
	private String iconUrl;
	private String data; // 跳转json

	public MessageInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getLinkRule() {
		return linkRule;
	}

	public long getTime() {
		return time;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getData() {
		return data;
	}

	/**
	 * Returns null for a null json. Missing keys become 0 or empty strings.
	 */
	public static MessageInfo parseFromJson(JSONObject json) {
		MessageInfo info = null;
		if (json != null) {
			info = new MessageInfo();
			// Two JSON keys differ in case from the field names: linkRule is read from "linkrule"
			// and iconUrl from "iconurl".
			info.id = json.optLong("id");
			info.type = json.optInt("type");
			info.title = json.optString("title");
			info.content = json.optString("content");
			info.linkRule = json.optString("linkrule");
			info.time = json.optLong("time");
			info.iconUrl = json.optString("iconurl");
			// An explicit JSON null under "data" becomes an empty string instead of the literal
			// text "null" that optString gives for it. A missing key also yields an empty string.
			info.data = json.isNull("data") ? "" : json.optString("data");
		}
		return info;
	}
}
