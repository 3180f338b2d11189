/*
 * Carries one gift record: ids, gift type and count, flower counts and a score cost. It is built
 * from a JSON object or moved through a Parcel. fromJson maps snake_case keys to the fields
 * through the setters. writeToParcel and CREATOR.createFromParcel move the eight fields in one
 * fixed order that both must keep.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowerInfo implements Parcelable {

	/**
	 * These fields are package-private, so createFromParcel sets them without setters. type,
	 * userId, flowerNum and userFlowerNum have setters but no getters.
	 */
	String giftId;
	int type;
	String userId;
	int giftType;
	int giftNum;
	int flowerNum;
	int userFlowerNum;
	int costScore;

	public FlowerInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public int getCostScore() {
		return costScore;
	}

	public void setCostScore(int costScore) {
		this.costScore = costScore;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getGiftType() {
		return giftType;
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

	public void setFlowerNum(int flowerNum) {
		this.flowerNum = flowerNum;
	}

	public void setUserFlowerNum(int userFlowerNum) {
		this.userFlowerNum = userFlowerNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(giftId);
		dest.writeInt(type);
		dest.writeString(userId);
		dest.writeInt(giftType);
		dest.writeInt(giftNum);
		dest.writeInt(flowerNum);
		dest.writeInt(userFlowerNum);
		dest.writeInt(costScore);
	}

	public static final Creator<FlowerInfo> CREATOR = new Creator<FlowerInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public FlowerInfo[] newArray(int size) {
			return new FlowerInfo[size];
		}

		// Reads strings and ints in exactly the order writeToParcel wrote them. A Parcel holds no
		// field names, so any change on one side must be mirrored on the other.
		@Override
		public FlowerInfo createFromParcel(Parcel in) {
			FlowerInfo info = new FlowerInfo();
			info.giftId = in.readString();
			info.type = in.readInt();
			info.userId = in.readString();
			info.giftType = in.readInt();
			info.giftNum = in.readInt();
			info.flowerNum = in.readInt();
			info.userFlowerNum = in.readInt();
			info.costScore = in.readInt();

			return info;
		}
	};

	/**
	 * Gives null for null input. optString and optInt fall back to defaults instead of throwing (0
	 * for optInt), so a JSON object missing some keys still yields a FlowerInfo with those fields
	 * at their defaults.
	 */
	public static FlowerInfo fromJson(JSONObject json) throws JSONException {

		FlowerInfo info = null;

		if (json != null) {
			info = new FlowerInfo();

			info.setGiftId(json.optString("id"));
			info.setType(json.optInt("type"));
			info.setUserId(json.optString("userid"));
			info.setGiftType(json.optInt("gift_type"));
			info.setGiftNum(json.optInt("gift_num"));
			info.setFlowerNum(json.optInt("flower_num"));
			info.setUserFlowerNum(json.optInt("user_flower_num"));
			info.setCostScore(json.optInt("cost_score"));
		}

		return info;
	}

}
