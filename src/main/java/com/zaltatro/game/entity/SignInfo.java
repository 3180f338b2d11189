/*
 * Holds one sign-in status payload: today's flag, the day count, several texts, an optional prize
 * and a list of per-day SignLineInfo rows. fromJson builds it from a server JSON object.
 * writeToParcel, CREATOR and readFromParcel carry it between Android components. The two parcel
 * methods must keep the same field order, because Parcel stores no field names. The prize travels
 * as a nested Parcelable, and the rows travel as a typed list that is read back with
 * SignLineInfo.CREATOR.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInfo implements Parcelable {

	private int signFlag; // 今日是否签到
	private int day; // 签到的天数
	private String signDesc; // 签到描述
	private SignGiftInfo prize;
	/**
	 * Stays null after fromJson when "signlist" is missing or empty. readFromParcel always assigns
	 * a new list, so after a parcel round trip this field is an empty list rather than null.
	 */
	private ArrayList<SignLineInfo> signList;
	private String signNote; // 签到公告
	private String signHelp; // 签到帮助

	public String getSignHelp() {
		return signHelp;
	}

	public void setSignHelp(String signHelp) {
		this.signHelp = signHelp;
	}

	public String getSignNote() {
		return signNote;
	}

	public void setSignNote(String signNote) {
		this.signNote = signNote;
	}

	public int getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(int signFlag) {
		this.signFlag = signFlag;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getSignDesc() {
		return signDesc;
	}

	public void setSignDesc(String signDesc) {
		this.signDesc = signDesc;
	}

	public SignGiftInfo getPrize() {
		return prize;
	}

	public void setPrize(SignGiftInfo prize) {
		this.prize = prize;
	}

	public ArrayList<SignLineInfo> getSignList() {
		return signList;
	}

	public void setSignList(ArrayList<SignLineInfo> signList) {
		this.signList = signList;
	}

	/**
	 * Returns ext1 parsed as an int only when a prize exists and its class id is 1; in every other
	 * case it returns 0. For example, an ext1 of "50" gives 50. Integer.parseInt throws
	 * NumberFormatException when ext1 is not decimal integer text, so ext1 must be numeric
	 * whenever the class id is 1.
	 */
	public int getPrizeValue() {
		return prize != null && prize.getClassId() == 1 ? Integer.parseInt(prize.getExt1()) : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.signFlag);
		dest.writeInt(this.day);
		dest.writeString(this.signDesc);
		// Written as a nested Parcelable, so a null prize is allowed here and is read back as
		// null.
		dest.writeParcelable(this.prize, flags);
		dest.writeTypedList(signList);
		dest.writeString(this.signNote);
		dest.writeString(this.signHelp);
	}

	public SignInfo() {
		// Touches Hack.class only when DebugConfig.enabled is true. The print has no effect on any
		// field, which all keep Java defaults until they are set.
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	private static SignInfo readFromParcel(Parcel in) {

		SignInfo scoreInfo = new SignInfo();
		scoreInfo.signFlag = in.readInt();
		scoreInfo.day = in.readInt();
		scoreInfo.signDesc = in.readString();
		// Passes SignGiftInfo's class loader so the nested object's class can be resolved while
		// reading.
		scoreInfo.prize = in.readParcelable(SignGiftInfo.class.getClassLoader());
		scoreInfo.signList = new ArrayList<SignLineInfo>();
		in.readTypedList(scoreInfo.signList, SignLineInfo.CREATOR);
		scoreInfo.signNote = in.readString();
		scoreInfo.signHelp = in.readString();
		return scoreInfo;

	}

	public static final Creator<SignInfo> CREATOR = new Creator<SignInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public SignInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public SignInfo[] newArray(int size) {
			return new SignInfo[size];
		}
	};

	/**
	 * Returns null for a null json. Missing keys give 0 from optInt and an empty string from
	 * optString. In this method only the signlist loop can throw JSONException, which happens when
	 * an array element is not an object.
	 */
	public static SignInfo fromJson(final JSONObject json) throws JSONException {
		SignInfo info = null;
		if (json != null) {
			info = new SignInfo();
			info.setSignFlag(json.optInt("signflag"));
			info.setDay(json.optInt("day"));
			info.setSignDesc(json.optString("sign_desc"));
			JSONObject prize = json.optJSONObject("signprize");
			if (prize != null) {
				info.setPrize(SignGiftInfo.fromJson(prize));
			}
			JSONArray lineArray = json.optJSONArray("signlist");
			if (lineArray != null && lineArray.length() > 0) {
				ArrayList<SignLineInfo> signList = new ArrayList<SignLineInfo>();
				JSONObject arrayJson;
				for (int i = 0; i < lineArray.length(); i++) {
					arrayJson = lineArray.getJSONObject(i);
					signList.add(SignLineInfo.fromJson(arrayJson));
				}
				info.setSignList(signList);
			}
			info.setSignNote(json.optString("sign_note"));
			info.setSignHelp(json.optString("sign_help"));
		}
		return info;
	}
}
