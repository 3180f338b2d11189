/*
 * Extends the ZanListInfo list entry with a gift count and a gift type. writeToParcel lets the
 * parent write its fields and then appends giftNum and giftType. createFromParcel rebuilds every
 * field through setters, reading the parent's part first.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerListInfo extends ZanListInfo {

	protected int giftNum;
	
	protected int giftType;
	
	public FlowerListInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}
	
	public int getGiftNum() {
		return giftNum;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(giftNum);
		dest.writeInt(giftType);
	}
	
	public static final Creator<FlowerListInfo> CREATOR = new Creator<FlowerListInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public FlowerListInfo[] newArray(int size) {
			return new FlowerListInfo[size];
		}

		// The first eight reads assume ZanListInfo.writeToParcel writes praise id, user id,
		// nickname, head URL, sex, content, circle info and create time in this order. The two
		// gift ints come last because the override appends them after calling super.
		@Override
		public FlowerListInfo createFromParcel(Parcel in) {
			FlowerListInfo info = new FlowerListInfo();
			info.setPraiseId(in.readInt());
			info.setUserId(in.readInt());
			info.setNickname(in.readString());
			info.setHeadUrl(in.readString());
			info.setSex(in.readInt());
			info.setToContent(in.readString());
			// CircleInfo's class loader is passed so the nested Parcelable can be recreated.
			info.setCircleInfo((CircleInfo) in.readParcelable(CircleInfo.class.getClassLoader()));
			info.setCreateTime(in.readLong());
			info.setGiftNum(in.readInt());
			info.setGiftType(in.readInt());
			return info;
		}
	};
	
	/**
	 * Null in gives null out. The nested "coterieinfo" object is handed to CircleInfo.parse, and
	 * missing keys fall back to the optInt, optString and optLong defaults.
	 */
	public static FlowerListInfo fromJson(JSONObject json) throws JSONException {

		FlowerListInfo info = null;

		if (json != null) {
			info = new FlowerListInfo();

			info.setPraiseId(json.optInt("id"));
			info.setUserId(json.optInt("userid"));
			info.setNickname(json.optString("username"));
			info.setHeadUrl(json.optString("headurl"));
			info.setSex(json.optInt("sex"));
			info.setToContent(json.optString("content"));
			info.setCircleInfo(CircleInfo.parse(json.optJSONObject("coterieinfo")));
			info.setCreateTime(json.optLong("addtime"));
			info.setGiftNum(json.optInt("gift_num"));
			info.setGiftType(json.optInt("gift_type"));
		}

		return info;
	}
	
	
}
