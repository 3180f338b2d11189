/*
 * Carries one group for display: name, description, icon URL, code, count, timestamp and a list of
 * ProgressInfo entries. All of these are exposed through plain getters and setters with no checks.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.ArrayList;

/**
 * 分组信息实体类
 */
public class ItemGroupInfo {
	//组的标题
	String name;
	//详情的描述
	String description;
	String iconUrl;
	//组名称的code
	String code;
	//组的数目
	int count;
	//时间戳
	long timestamp;
	//组的聚合 用数组表示
	ArrayList<ProgressInfo> items;

	public ItemGroupInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * Returns the stored list itself, and setItems keeps the caller's list as given, so a change
	 * made through either reference shows in both; the list is null until set.
	 */
	public ArrayList<ProgressInfo> getItems() {
		return items;
	}
	public void setItems(ArrayList<ProgressInfo> items) {
		this.items = items;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

}
