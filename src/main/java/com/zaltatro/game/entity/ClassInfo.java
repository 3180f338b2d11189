/*
 * Holds one circle category (id, name, icon URL, level, position and description) and moves it
 * between Android components as a Parcelable. It has no JSON parser, so its fields are filled
 * through the setters.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

/**
 * 游戏圈分类
 *
 */
public class ClassInfo implements Parcelable {
	private long classId;
	private String name;
	private String iconUrl;
	private int level;
	private int position;
	private String description;

	/**
	 * Prints Hack.class only when DebugConfig.enabled is true.
	 */
	public ClassInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public long getClassId() {
		return classId;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeInt(level);
		parcel.writeInt(position);
		parcel.writeLong(classId);
		parcel.writeString(name);
		parcel.writeString(iconUrl);
		parcel.writeString(description);
	}

	public static final Parcelable.Creator<ClassInfo> CREATOR = new Parcelable.Creator() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public ClassInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		public ClassInfo[] newArray(int size) {
			return createArray(size);
		}

		// Reads the six values back into a new ClassInfo in the same order the writer used.
		public ClassInfo readFromParcel(Parcel parcel) {
			ClassInfo temp = new ClassInfo();
			temp.level = parcel.readInt();
			temp.position = parcel.readInt();
			temp.classId = parcel.readLong();
			temp.name = parcel.readString();
			temp.iconUrl = parcel.readString();
			temp.description = parcel.readString();
			return temp;
		}

		public ClassInfo[] createArray(int size) {
			return new ClassInfo[size];
		}
	};
}
