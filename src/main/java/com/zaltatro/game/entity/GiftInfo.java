/*
 * Holds a gift package record: id, name, card number, state, content, usage method, total, taohao
 * and left counts, and a tag. fillFromJson copies the JSON keys that are present onto an existing
 * instance. writeToParcel and CREATOR.createFromParcel move the ten fields in one order that both
 * sides must keep.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftInfo implements Parcelable {
	private long giftId;
	private String giftName;
	private String cardNo;
	private int state;
	private String giftContent;
	private String method;
	private int totalNumber;
	private int taohaoNumber;
	private int leftNumber;
	private int tag;

	public GiftInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public long getGiftId() {
		return giftId;
	}

	public void setGiftId(long giftId) {
		this.giftId = giftId;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getGiftContent() {
		return giftContent;
	}

	public void setGiftContent(String giftContent) {
		this.giftContent = giftContent;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public int getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public int getTaohaoNumber() {
		return taohaoNumber;
	}

	public void setTaohaoNumber(int taohaoNumber) {
		this.taohaoNumber = taohaoNumber;
	}

	public int getLeftNumber() {
		return leftNumber;
	}

	public void setLeftNumber(int leftNumber) {
		this.leftNumber = leftNumber;
	}

	@Deprecated
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(giftId);
		dest.writeString(giftName);
		dest.writeString(cardNo);
		dest.writeInt(state);
		dest.writeString(giftContent);
		dest.writeString(method);
		dest.writeInt(totalNumber);
		dest.writeInt(taohaoNumber);
		dest.writeInt(leftNumber);
		// tag is written last, so the matching read in createFromParcel must also stay last.
		dest.writeInt(tag);
	}

	public static final Creator<GiftInfo> CREATOR = new Creator<GiftInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public GiftInfo[] newArray(int size) {
			return new GiftInfo[size];
		}

		// Reads the long id first, then the strings and ints in the order writeToParcel writes
		// them, ending with tag.
		@Override
		public GiftInfo createFromParcel(Parcel in) {
			GiftInfo info = new GiftInfo();
			info.giftId = in.readLong();
			info.giftName = in.readString();
			info.cardNo = in.readString();
			info.state = in.readInt();
			info.giftContent = in.readString();
			info.method = in.readString();
			info.totalNumber = in.readInt();
			info.taohaoNumber = in.readInt();
			info.leftNumber = in.readInt();
			info.tag = in.readInt();
			return info;
		}
	};

	/**
	 * Neither argument is null-checked, so both must be non-null. Each key is applied only when it
	 * is present and not JSON null, so absent keys keep the existing value. getInt and getString
	 * throw JSONException when a present value cannot be converted, such as a non-numeric
	 * "totalnumber". Keys earlier in this sequence have already been applied by then, so info is
	 * left partly filled. "card" fills cardNo and "taohaonumber" fills taohaoNumber.
	 */
	public static void fillFromJson(GiftInfo info, JSONObject json) throws JSONException {
		if (!json.isNull("id"))
			info.setGiftId(json.getInt("id"));
		if (!json.isNull("giftname"))
			info.setGiftName(json.getString("giftname"));
		if (!json.isNull("giftcontent"))
			info.setGiftContent(json.getString("giftcontent"));
		if (!json.isNull("totalnumber"))
			info.setTotalNumber(json.getInt("totalnumber"));
		if (!json.isNull("leftnumber"))
			info.setLeftNumber(json.getInt("leftnumber"));
		if (!json.isNull("tag"))
			info.setTag(json.getInt("tag"));
		if (!json.isNull("state"))
			info.setState(json.getInt("state"));
		if (!json.isNull("card"))
			info.setCardNo(json.getString("card"));
		if (!json.isNull("method"))
			info.setMethod(json.getString("method"));
		if (!json.isNull("taohaonumber"))
			info.setTaohaoNumber(json.getInt("taohaonumber"));
	}
}
