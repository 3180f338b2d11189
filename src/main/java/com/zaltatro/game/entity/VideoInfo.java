/*
 * Pairs an image string with a video string, filled from server JSON by fromJson and copied
 * between Android components through Parcel. The protected constructor reads the two strings in
 * the order writeToParcel writes them, and CREATOR uses that constructor.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONObject;

public class VideoInfo implements Parcelable {
	private String image;
	private String video;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(image);
		dest.writeString(video);
	}

	public VideoInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	/**
	 * Does not run the DebugConfig check that the public constructor runs.
	 */
	protected VideoInfo(Parcel in) {
		this.image = in.readString();
		this.video = in.readString();
	}

	public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public VideoInfo createFromParcel(Parcel source) {
			return new VideoInfo(source);
		}

		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};

	/**
	 * Returns null for a null json. A missing "image" or "video" key leaves an empty string rather
	 * than null.
	 */
	public static VideoInfo fromJson(final JSONObject json) {
		VideoInfo info = null;
		if (json != null) {
			info = new VideoInfo();
			info.setImage(json.optString("image"));
			info.setVideo(json.optString("video"));
		}
		return info;
	}

}
