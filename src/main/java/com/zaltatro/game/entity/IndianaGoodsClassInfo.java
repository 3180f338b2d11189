/*
 * Holds one prize-draw activity entry read from JSON, with setters only for the values that can
 * change afterwards (status, participant count, balance, detail link).
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 夺宝活动的物品。needScore：参与一次所需积分。
 */
public class IndianaGoodsClassInfo {

	/**
	 * optLong, so ids beyond the int range are kept.
	 */
	private long actId; // 活动id
	private int goodsClassId;
	private String name;
	private String iconUrl;
	private int needScore;
	private int status; // 活动状态
	/**
	 * Compared with joinTotalNum: 30 against 100 means 30 of the 100 places are taken.
	 */
	private int joinNum; // 已参与人次
	private int joinTotalNum; // 总人次
	private int balance; // 剩余数量
	private String detailUrl;
	private String endDate; // 开奖时间
	private ArrayList<String> prizeInfo; // 中奖信息

	public IndianaGoodsClassInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public long getActId() {
		return actId;
	}

	public int getGoodsClassId() {
		return goodsClassId;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getNeedScore() {
		return needScore;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getJoinNum() {
		return joinNum;
	}

	public void setJoinNum(int joinNum) {
		this.joinNum = joinNum;
	}

	public int getJoinTotalNum() {
		return joinTotalNum;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getEndDate() {
		return endDate;
	}

	public ArrayList<String> getPrizeInfo() {
		return prizeInfo;
	}

	/**
	 * Returns null for a null json. Missing keys become 0 or empty strings; prizeInfo stays null
	 * when "prizeinfo" is absent.
	 */
	public static IndianaGoodsClassInfo parseFromJson(JSONObject json) {
		IndianaGoodsClassInfo info = null;
		if (json != null) {
			info = new IndianaGoodsClassInfo();
			info.actId = json.optLong("actid");
			info.goodsClassId = json.optInt("classid");
			// The display name is read from "title", not from a "name" key.
			info.name = json.optString("title");
			info.iconUrl = json.optString("iconurl");
			// optInt also converts a numeric string such as "5" to 5, and gives 0 when the key is
			// missing.
			info.needScore = json.optInt("needscore");
			info.status = json.optInt("status");
			info.joinNum = json.optInt("joinnum");
			info.joinTotalNum = json.optInt("jointotalnum");
			info.balance = json.optInt("balance");
			info.detailUrl = json.optString("detailurl");
			info.endDate = json.optString("enddate");
			JSONArray prizes = json.optJSONArray("prizeinfo");
			if (prizes != null) {
				info.prizeInfo = new ArrayList<String>();
				// One string per array index, so the list has the same length as the JSON array.
				for (int i = 0; i < prizes.length(); i++) {
					info.prizeInfo.add(prizes.optString(i));
				}
			}
		}
		return info;
	}
}
