/*
 * Wraps a UserData account record with game statistics: level, coins, day count, ranking, points
 * and credit. Parceling writes the UserData first by calling its writeToParcel directly, then
 * writes the six ints. readFromParcel rebuilds the UserData from the same parcel through its
 * Parcel constructor before reading the ints. The nested record is inlined with no tag, so
 * UserData's write and read must consume exactly the same data, or every following int is misread.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.useraccount.entity.UserData;

public class UserDataEx implements Parcelable {

	/**
	 * Has no accessor in this class and is assigned only in readFromParcel. writeToParcel calls
	 * through it, so an instance must hold a UserData before it is written.
	 */
	private UserData userData;
	private int level;
	private int coins;
	private int dayCount;
	private int ranking;
	private int points;
	private int credit;

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}

	public int getDayCount() {
		return dayCount;
	}

	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		userData.writeToParcel(dest, flags);
		dest.writeInt(this.level);
		dest.writeInt(this.coins);
		dest.writeInt(this.dayCount);
		dest.writeInt(this.ranking);
		dest.writeInt(this.points);
		dest.writeInt(this.credit);
	}

	public UserDataEx() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * Reads in write order: UserData, then level, coins, dayCount, ranking, points, credit.
	 */
	private static UserDataEx readFromParcel(Parcel in) {
		UserDataEx data = new UserDataEx();
		data.userData = new UserData(in);
		data.level = in.readInt();
		data.coins = in.readInt();
		data.dayCount = in.readInt();
		data.ranking = in.readInt();
		data.points = in.readInt();
		data.credit = in.readInt();
		return data;
	}

	public static final Creator<UserDataEx> CREATOR = new Creator<UserDataEx>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public UserDataEx createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public UserDataEx[] newArray(int size) {
			return new UserDataEx[size];
		}
	};
}
