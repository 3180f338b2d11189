/*
 * Describes one row of the sign-in list: a day number, a prize id and prize text, two flags and a
 * description. fromJson maps server keys onto the fields. writeToParcel and readFromParcel copy
 * the six fields in the same order: day, prizeId, signFlag, signPrize, isGift, signDesc. SignInfo
 * reads lists of these rows through CREATOR.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class SignLineInfo implements Parcelable {
	int day;
	/**
	 * Has a setter but no getter in this class, yet it is still parceled and read from "prize_id".
	 */
	String prizeId;
	int signFlag;
	String signPrize;// 奖品描述
	int isGift;
	String signDesc;// 签到描述

	public int getIsGift() {
		return isGift;
	}

	public void setIsGift(int isGift) {
		this.isGift = isGift;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setPrizeId(String prizeId) {
		this.prizeId = prizeId;
	}

	public int getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(int signFlag) {
		this.signFlag = signFlag;
	}

	public String getSignPrize() {
		return signPrize;
	}

	public void setSignPrize(String signPrize) {
		this.signPrize = signPrize;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getSignDesc() {
		return signDesc;
	}

	public void setSignDesc(String signDesc) {
		this.signDesc = signDesc;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.day);
		dest.writeString(this.prizeId);
		dest.writeInt(this.signFlag);
		dest.writeString(this.signPrize);
		dest.writeInt(this.isGift);
		dest.writeString(this.signDesc);
	}

	public SignLineInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	private static SignLineInfo readFromParcel(Parcel in) {
		SignLineInfo scoreInfo = new SignLineInfo();
		scoreInfo.day = in.readInt();
		scoreInfo.prizeId = in.readString();
		scoreInfo.signFlag = in.readInt();
		scoreInfo.signPrize = in.readString();
		scoreInfo.isGift = in.readInt();
		scoreInfo.signDesc = in.readString();
		return scoreInfo;
	}

	public static final Creator<SignLineInfo> CREATOR = new Creator<SignLineInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public SignLineInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public SignLineInfo[] newArray(int size) {
			return new SignLineInfo[size];
		}
	};

	/**
	 * Returns null when json is null. Every key is read with an opt call, so a missing or mistyped
	 * value becomes 0 or an empty string instead of throwing. Despite the throws clause, no call
	 * in this method throws JSONException.
	 */
	public static SignLineInfo fromJson(final JSONObject json) throws JSONException {
		SignLineInfo info = null;
		if (json != null) {
			info = new SignLineInfo();
			info.setDay(json.optInt("day"));
			info.setPrizeId(json.optString("prize_id"));
			info.setIsGift(json.optInt("is_gift"));
			info.setSignFlag(json.optInt("signflag"));
			info.setSignPrize(json.optString("sign_prize"));
			info.setSignDesc(json.optString("sign_desc"));
		}
		return info;
	}
}
