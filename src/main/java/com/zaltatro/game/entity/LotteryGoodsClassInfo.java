/*
 * Reads one wheel prize from JSON, keeping only its item type id.
 */
package com.zaltatro.game.entity;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONObject;

/**
 * 抽奖转盘上的奖品
 */
public class LotteryGoodsClassInfo {

	private Integer saveId; // 奖品类别id(itemtypeid)，与抽中的 GoodsInfo.getGoodsClassId() 对应

	public LotteryGoodsClassInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public Integer getSaveId() {
		return saveId;
	}

	/**
	 * Returns null for a null json.
	 */
	public static LotteryGoodsClassInfo fromJson(JSONObject json) {
		LotteryGoodsClassInfo info = null;
		if (json != null) {
			info = new LotteryGoodsClassInfo();
			// optInt gives 0 when the key is missing, so after fromJson saveId is never null; only
			// a directly constructed object has null.
			info.saveId = json.optInt("itemtypeid");
		}
		return info;
	}
}
