/*
 * Holds one goods record and carries it between components through Parcel, with every field
 * written and read back in the same fixed order. The plain setters fill it before it is sent.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

/**
 * 奖品/物品记录：兑换、抽奖、抢购、夺宝的结果与兑换记录。
 * 服务器字段：itemid(goodsId)、itemtypeid(goodsClassId)、classid(tag，奖品类型)、image、title、cost、youbi、
 * num(balance)、totalnum、status、desc、fromchannel、ext1、ext2(收货信息)、add_time。
 */
public class GoodsInfo implements Parcelable {

	/**
	 * Filled from the server's itemid.
	 */
	private int goodsId;
	/**
	 * Filled from the server's itemtypeid; LotteryGoodsClassInfo.saveId is matched against this
	 * value.
	 */
	private int goodsClassId;
	private int tag;
	private String iconUrl;
	private String name;
	private int needScore;
	private int youbi;
	private int balance;
	private int totalNum;
	private int state;
	private String detail;
	private String fromChannel;
	private String ext1;
	private AddressInfo ext2;
	private long exchangeTime;
	private int newTag;
	/**
	 * Has no setter; createFromParcel is the only code that assigns it, so a newly constructed
	 * object reports 0.
	 */
	private int exchangeCount;

	public GoodsInfo() {
		// Apart from this debug print, construction leaves every field at its default: 0, 0L or
		// null.
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public int getGoodsClassId() {
		return goodsClassId;
	}

	public void setGoodsClassId(int goodsClassId) {
		this.goodsClassId = goodsClassId;
	}

	/**
	 * 奖品类型(classid)：1积分，2..5 见 GoodsAwardDialogs
	 */
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNeedScore() {
		return needScore;
	}

	public void setNeedScore(int needScore) {
		this.needScore = needScore;
	}

	public int getYoubi() {
		return youbi;
	}

	public void setYoubi(int youbi) {
		this.youbi = youbi;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getExchangeCount() {
		return exchangeCount;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getFromChannel() {
		return fromChannel;
	}

	public void setFromChannel(String fromChannel) {
		this.fromChannel = fromChannel;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public AddressInfo getExt2() {
		return ext2;
	}

	public void setExt2(AddressInfo ext2) {
		this.ext2 = ext2;
	}

	public long getExchangeTime() {
		return exchangeTime;
	}

	public void setExchangeTime(long exchangeTime) {
		this.exchangeTime = exchangeTime;
	}

	public int getNewTag() {
		return newTag;
	}

	public void setNewTag(int newTag) {
		this.newTag = newTag;
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	/**
	 * Must match the read order in createFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(goodsId);
		dest.writeInt(goodsClassId);
		dest.writeInt(tag);
		dest.writeString(iconUrl);
		dest.writeString(name);
		dest.writeInt(needScore);
		dest.writeInt(youbi);
		dest.writeInt(balance);
		dest.writeInt(totalNum);
		dest.writeInt(state);
		dest.writeString(detail);
		dest.writeString(fromChannel);
		dest.writeString(ext1);
		// A null ext2 is written as a null marker, so the reader gets null back.
		dest.writeParcelable(ext2, flags);
		dest.writeLong(exchangeTime);
		dest.writeInt(newTag);
		// New fields must be added at the same position here and in createFromParcel, otherwise
		// every later value is read shifted.
		dest.writeInt(exchangeCount);
	}

	/**
	 * A Parcelable must expose a public static CREATOR for Android to rebuild the object.
	 */
	public static final Creator<GoodsInfo> CREATOR = new Creator<GoodsInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public GoodsInfo createFromParcel(Parcel source) {
			// Assigns the fields directly, which also restores exchangeCount, a field with no
			// setter.
			GoodsInfo info = new GoodsInfo();
			info.goodsId = source.readInt();
			info.goodsClassId = source.readInt();
			info.tag = source.readInt();
			info.iconUrl = source.readString();
			info.name = source.readString();
			info.needScore = source.readInt();
			info.youbi = source.readInt();
			info.balance = source.readInt();
			info.totalNum = source.readInt();
			info.state = source.readInt();
			info.detail = source.readString();
			info.fromChannel = source.readString();
			info.ext1 = source.readString();
			// Uses AddressInfo's class loader so that the class can be found when the parcel is
			// unpacked in another component.
			info.ext2 = source.readParcelable(AddressInfo.class.getClassLoader());
			info.exchangeTime = source.readLong();
			info.newTag = source.readInt();
			info.exchangeCount = source.readInt();
			return info;
		}

		@Override
		public GoodsInfo[] newArray(int size) {
			return new GoodsInfo[size];
		}
	};
}
