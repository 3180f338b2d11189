/*
 * Holds one entry's settings (mode, level, title, description, enabled flag and URL) as a plain
 * bean that Android can pass through a Parcel. writeToParcel and CREATOR.createFromParcel must
 * handle the six fields in the same order, because a Parcel carries no field names.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public class EnterConfigInfo implements Parcelable {
	private int enterMode;
	private int enterLevel;
	private String entryTitle;
	private String entryDesc;
	private boolean enabled;
	private String entryUrl;
	
	/**
	 * References Hack.class only when DebugConfig.enabled is true. Every field keeps its Java
	 * default (0, null or false) until a setter or createFromParcel fills it.
	 */
	public EnterConfigInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	public String getEntryUrl() {
		return entryUrl;
	}
	public void setEntryUrl(String entryUrl) {
		this.entryUrl = entryUrl;
	}
	public int getEnterMode() {
		return enterMode;
	}
	public void setEnterMode(int enterMode) {
		this.enterMode = enterMode;
	}
	public int getEnterLevel() {
		return enterLevel;
	}
	public void setEnterLevel(int enterLevel) {
		this.enterLevel = enterLevel;
	}
	public String getEntryTitle() {
		return entryTitle;
	}
	public void setEntryTitle(String entryTitle) {
		this.entryTitle = entryTitle;
	}
	public String getEntryDesc() {
		return entryDesc;
	}
	public void setEntryDesc(String entryDesc) {
		this.entryDesc = entryDesc;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(enterMode);
		dest.writeInt(enterLevel);
		dest.writeString(entryTitle);
		dest.writeString(entryDesc);
		// The boolean is sent as an int, 1 for true and 0 for false, because createFromParcel
		// reads it back as an int.
		dest.writeInt(enabled?1:0);
		dest.writeString(entryUrl);
	}
	
	public static final Creator<EnterConfigInfo> CREATOR = new Creator<EnterConfigInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public EnterConfigInfo[] newArray(int size) {
			return new EnterConfigInfo[size];
		}
		
		@Override
		public EnterConfigInfo createFromParcel(Parcel in) {
			// Sets fields directly, in the order writeToParcel wrote them. Reordering either side
			// would shift every later value.
			EnterConfigInfo object = new EnterConfigInfo();
			object.enterMode = in.readInt();
			object.enterLevel = in.readInt();
			object.entryTitle = in.readString();
			object.entryDesc = in.readString();
			// Only 1 maps back to true, so any other int, such as 2, reads as false.
			object.enabled = in.readInt()==1;
			object.entryUrl = in.readString();
			
			return object;
		}
	}; 
	
}
