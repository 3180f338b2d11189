/*
 * Parses the home page's box, circle and hot-class sections from one JSON object into read-only
 * lists; parseFromJson is the only code that fills them. Banner, roll-ad and circle entries are
 * delegated to their own parsers, while hot classes are built inline.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 首页的盒子/圈子/热门分类栏目
 */
public class HomeBannerMenuInfo {

	/**
	 * optString makes each title "" rather than null when its key is missing.
	 */
	private String boxTitle;
	private ArrayList<BannerInfo> boxBanners;
	private ArrayList<BoxRollAdInfo> boxRollAds;
	private String circleTitle;
	private ArrayList<CircleInfo> circles;
	private String hotClassTitle;
	private ArrayList<ClassInfo> hotClasses;

	public HomeBannerMenuInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public String getBoxTitle() {
		return boxTitle;
	}

	public ArrayList<BannerInfo> getBoxBanners() {
		return boxBanners;
	}

	public ArrayList<BoxRollAdInfo> getBoxRollAds() {
		return boxRollAds;
	}

	public String getCircleTitle() {
		return circleTitle;
	}

	public ArrayList<CircleInfo> getCircles() {
		return circles;
	}

	public String getHotClassTitle() {
		return hotClassTitle;
	}

	public ArrayList<ClassInfo> getHotClasses() {
		return hotClasses;
	}

	/**
	 * Returns null for a null json. A list whose key is absent stays null; an entry that fails to
	 * parse is skipped.
	 */
	public static HomeBannerMenuInfo parseFromJson(JSONObject json) {
		HomeBannerMenuInfo info = null;
		if (json != null) {
			info = new HomeBannerMenuInfo();
			info.boxTitle = json.optString("boxtitle");
			info.circleTitle = json.optString("circletitle");
			info.hotClassTitle = json.optString("hotclasstitle");
			JSONArray array = json.optJSONArray("boxbanners");
			// Present but empty gives an empty list, whereas an absent key leaves the field null;
			// callers must check for null.
			if (array != null) {
				info.boxBanners = new ArrayList<BannerInfo>();
				for (int i = 0; i < array.length(); i++) {
					try {
						// getJSONObject throws for an entry that is not an object, and the catch
						// below skips only that entry.
						BannerInfo banner = BannerInfo.fromJson(array.getJSONObject(i));
						// A null result from the entry parser is dropped as well.
						if (banner != null) {
							info.boxBanners.add(banner);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			array = json.optJSONArray("boxrollads");
			if (array != null) {
				info.boxRollAds = new ArrayList<BoxRollAdInfo>();
				for (int i = 0; i < array.length(); i++) {
					try {
						BoxRollAdInfo rollAd = BoxRollAdInfo.fromJson(array.getJSONObject(i));
						if (rollAd != null) {
							info.boxRollAds.add(rollAd);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			array = json.optJSONArray("circles");
			if (array != null) {
				info.circles = new ArrayList<CircleInfo>();
				for (int i = 0; i < array.length(); i++) {
					try {
						CircleInfo circle = CircleInfo.parse(array.getJSONObject(i));
						if (circle != null) {
							info.circles.add(circle);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			array = json.optJSONArray("hotclasses");
			if (array != null) {
				info.hotClasses = new ArrayList<ClassInfo>();
				for (int i = 0; i < array.length(); i++) {
					// optJSONObject returns null for a non-object entry, so no exception is thrown
					// here.
					JSONObject classJson = array.optJSONObject(i);
					if (classJson != null) {
						ClassInfo classInfo = new ClassInfo();
						classInfo.setClassId(classJson.optLong("classid"));
						classInfo.setName(classJson.optString("name"));
						classInfo.setIconUrl(classJson.optString("iconurl"));
						classInfo.setDescription(classJson.optString("description"));
						// The index comes from the raw array, so skipped entries leave gaps: for
						// [obj, "x", obj] the positions are 0 and 2.
						classInfo.setPosition(i);
						info.hotClasses.add(classInfo);
					}
				}
			}
		}
		return info;
	}
}
