/*
 * Holds the values of one page-duration statistics record and passes them across process or
 * component boundaries as a Parcelable. writeToParcel writes the fields and CREATOR reads them
 * back in the same fixed order. Adding or moving a field means changing both methods together, or
 * every later value is read into the wrong field.
 */
package com.zaltatro.game.statictics;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public class PageDurationStaticsParams implements Parcelable {
	private int pageId;
	private long duration;
	private int sourceType;
	private String pageName;
	private int positionId;
	private int itemId;
	private String extra;
	private int errorCode;
	
	/**
	 * Numbers default to 0 and the string fields to "0"; duration keeps Java's default of 0.
	 */
	public PageDurationStaticsParams() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		pageId = 0;
		sourceType = 0;
		pageName = "0";
		positionId = 0;
		itemId = 0;
		extra = "0";
		errorCode = 0;
	}

	public int getPageId() {
		return pageId;
	}

	public void setPageId(int pageId) {
		this.pageId = pageId;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public int getPositionId() {
		return positionId;
	}

	public void setPositionId(int positionId) {
		this.positionId = positionId;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * There is no setter for extra, so it stays "0" unless the object is rebuilt from a parcel.
	 */
	public String getExtra() {
		return extra;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pageId);
		dest.writeLong(duration);
		dest.writeInt(sourceType);
		dest.writeString(pageName);
		dest.writeInt(positionId);
		dest.writeInt(itemId);
		dest.writeString(extra);
		dest.writeInt(errorCode);
	}
	
	public static final Creator<PageDurationStaticsParams> CREATOR = new Creator<PageDurationStaticsParams>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public PageDurationStaticsParams[] newArray(int size) {
			return new PageDurationStaticsParams[size];
		}

		@Override
		public PageDurationStaticsParams createFromParcel(Parcel source) {
			// Starts from the no-argument defaults, then overwrites each field from the parcel in
			// the same order writeToParcel used.
			PageDurationStaticsParams params = new PageDurationStaticsParams();
			
			params.pageId = source.readInt();
			params.duration = source.readLong();
			params.sourceType = source.readInt();
			params.pageName = source.readString();
			params.positionId = source.readInt();
			params.itemId = source.readInt();
			params.extra = source.readString();
			params.errorCode = source.readInt();
			
			return params;
		}
	};
}
