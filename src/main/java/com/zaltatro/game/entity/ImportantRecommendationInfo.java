/*
 * Reads one home-page recommendation popup from JSON, optionally with an embedded game, into
 * read-only fields.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页重要推荐(弹窗)
 */
public class ImportantRecommendationInfo {

	private int id;
	private int type; // 1 图片推荐(RecommendationDialog)，其他为游戏推荐(ImportantRecommendationDialog)
	private int showTimes; // 显示次数
	private String imageUrl;
	private String content;
	private int closeTime; // 自动关闭的秒数
	private String data; // 跳转json
	private AppInfo game;

	public ImportantRecommendationInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getShowTimes() {
		return showTimes;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getContent() {
		return content;
	}

	public int getCloseTime() {
		return closeTime;
	}

	public String getData() {
		return data;
	}

	public AppInfo getGame() {
		return game;
	}

	/**
	 * Returns null for a null json. content stays null when "content" is absent, so the caller
	 * skips the game dialog.
	 */
	public static ImportantRecommendationInfo parseFromJson(JSONObject json) {
		ImportantRecommendationInfo info = null;
		if (json != null) {
			info = new ImportantRecommendationInfo();
			info.id = json.optInt("id");
			info.type = json.optInt("type");
			info.showTimes = json.optInt("showtimes");
			info.imageUrl = json.optString("imageurl");
			// isNull is true for a missing key and for a JSON null, so neither becomes the text
			// "null".
			info.content = json.isNull("content") ? null : json.optString("content");
			info.closeTime = json.optInt("closetime");
			// A missing or null "data" becomes "", so callers never receive null here.
			info.data = json.isNull("data") ? "" : json.optString("data");
			JSONObject gameJson = json.optJSONObject("game");
			if (gameJson != null) {
				try {
					// If filling throws, game stays null while the fields already read are kept.
					AppInfo game = new AppInfo(0);
					AppInfo.fillFromJson(game, gameJson);
					info.game = game;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return info;
	}
}
