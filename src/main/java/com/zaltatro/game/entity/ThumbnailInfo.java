/*
 * Carries an image URL and an image title between Android components through Parcel, writing and
 * reading the two strings in the same order. The class has no accessors or JSON parser, so the
 * fields are set only by readFromParcel.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

public class ThumbnailInfo implements Parcelable {
	private String imageUrl;
	private String imageTitle;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.imageUrl);
		dest.writeString(this.imageTitle);
	}

	public ThumbnailInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	private static ThumbnailInfo readFromParcel(Parcel in) {
		ThumbnailInfo ti = new ThumbnailInfo();
		ti.imageUrl = in.readString();
		ti.imageTitle = in.readString();
		return ti;
	}

	public static final Creator<ThumbnailInfo> CREATOR = new Creator<ThumbnailInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public ThumbnailInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public ThumbnailInfo[] newArray(int size) {
			return new ThumbnailInfo[size];
		}
	};
}
