/*
 * Holds one entry in a user ranking: two names, two head image URLs, kugouId, score, rank text,
 * sex, and a received-flower count and text. fromJson maps server keys onto the fields with opt
 * calls. writeToParcel and the protected Parcel constructor copy the ten fields in one fixed order
 * that both sides must keep in step. CREATOR builds instances through that constructor.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONObject;

public class UserRankingInfo implements Parcelable {

	private String userName;// 用户名
	private String nickName;// 用户昵称
	private String headUrl;// 头像
	private String headUrlBig;// 头像
	private int kugouId;
	private int score;// 积分
	/**
	 * Kept as a string, so fromJson stores whatever text the server sends, and an absent key
	 * becomes an empty string.
	 */
	private String rank;// 积分排行
	private int sex;
	private int flowerNum;// 收花数量
	/**
	 * Has a setter but no getter in this class, yet it is still parceled and read from
	 * "flower_desc".
	 */
	private String flowerDesc;// 收花描述

	public int getFlowerNum() {
		return flowerNum;
	}

	public void setFlowerNum(int flowerNum) {
		this.flowerNum = flowerNum;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getKugouId() {
		return kugouId;
	}

	public void setKugouId(int kugouId) {
		this.kugouId = kugouId;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * @return the headUrl
	 */
	public String getHeadUrl() {
		return headUrl;
	}

	/**
	 * @param headUrl
	 *            the headUrl to set
	 */
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	/**
	 * @return the headUrlBig
	 */
	public String getHeadUrlBig() {
		return headUrlBig;
	}

	/**
	 * @param headUrlBig
	 *            the headUrlBig to set
	 */
	public void setHeadUrlBig(String headUrlBig) {
		this.headUrlBig = headUrlBig;
	}

	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}

	/**
	 * @param score
	 *            the score to set
	 */
	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * @return the rank
	 */
	public String getRank() {
		return rank;
	}

	/**
	 * @param rank
	 *            the rank to set
	 */
	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setFlowerDesc(String flowerDesc) {
		this.flowerDesc = flowerDesc;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userName);
		dest.writeString(nickName);
		dest.writeString(headUrl);
		dest.writeString(headUrlBig);
		dest.writeInt(kugouId);
		dest.writeInt(score);
		dest.writeString(rank);
		dest.writeInt(sex);
		dest.writeInt(flowerNum);
		dest.writeString(flowerDesc);
	}

	/**
	 * Prints Hack.class only when DebugConfig.enabled is true. Fields stay 0 or null until they
	 * are set.
	 */
	public UserRankingInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * Reads fields in the order writeToParcel writes them. Unlike the public constructor, it does
	 * not run the DebugConfig check.
	 */
	protected UserRankingInfo(Parcel in) {
		this.userName = in.readString();
		this.nickName = in.readString();
		this.headUrl = in.readString();
		this.headUrlBig = in.readString();
		this.kugouId = in.readInt();
		this.score = in.readInt();
		this.rank = in.readString();
		this.sex = in.readInt();
		this.flowerNum = in.readInt();
		this.flowerDesc = in.readString();
	}

	public static final Creator<UserRankingInfo> CREATOR = new Creator<UserRankingInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public UserRankingInfo createFromParcel(Parcel source) {
			return new UserRankingInfo(source);
		}

		public UserRankingInfo[] newArray(int size) {
			return new UserRankingInfo[size];
		}
	};

	/**
	 * Returns null for a null json. Every field uses an opt call, so nothing here throws: a
	 * missing "score" gives 0 and a missing "nickname" gives an empty string. The keys are lower
	 * case, so "headurlbig" fills headUrlBig and "flower_num" fills flowerNum.
	 */
	public static UserRankingInfo fromJson(final JSONObject json) {
		UserRankingInfo info = null;
		if (json != null) {
			info = new UserRankingInfo();
			info.setKugouId(json.optInt("kugouid"));
			info.setScore(json.optInt("score"));
			info.setSex(json.optInt("sex"));
			info.setRank(json.optString("rank"));
			info.setUserName(json.optString("username"));
			info.setNickName(json.optString("nickname"));
			info.setHeadUrl(json.optString("headurl"));
			info.setFlowerNum(json.optInt("flower_num"));
			info.setFlowerDesc(json.optString("flower_desc"));
			info.setHeadUrlBig(json.optString("headurlbig"));
		}
		return info;
	}

}
