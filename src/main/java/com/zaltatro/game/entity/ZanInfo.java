/*
 * Records one zan entry with an id, timestamp, type, count, target id, sender id and extra value.
 * The class has no JSON parser, so values arrive through setters or through Parcel. writeToParcel
 * and readFromParcel handle the seven fields in one fixed sequence of longs and ints. id, fromId
 * and extra have no accessors, so in this class only readFromParcel sets them.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public class ZanInfo implements Parcelable {
	private long id;
	private long timestamp;
	private int type;
	private int count;
	private long targetId;
	private long fromId;
	private long extra;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTargetId() {
		return targetId;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each long or int write here must match the corresponding read call exactly; reading a
		// long as an int would shift every later field.
		dest.writeLong(id);
		dest.writeLong(timestamp);
		dest.writeInt(type);
		dest.writeInt(count);
		dest.writeLong(targetId);
		dest.writeLong(fromId);
		dest.writeLong(extra);
	}

	public ZanInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	private static ZanInfo readFromParcel(Parcel in) {
		ZanInfo zan = new ZanInfo();
		zan.id = in.readLong();
		zan.timestamp = in.readLong();
		zan.type = in.readInt();
		zan.count = in.readInt();
		zan.targetId = in.readLong();
		zan.fromId = in.readLong();
		zan.extra = in.readLong();
		return zan;
	}

	public static final Creator<ZanInfo> CREATOR = new Creator<ZanInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public ZanInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public ZanInfo[] newArray(int size) {
			return new ZanInfo[size];
		}
	};
}
