/*
 * Holds one carousel banner as parsed from server JSON and passes it between components as a
 * Parcelable. fromJson builds it with lenient opt reads. writeToParcel and CREATOR must keep one
 * field order for the object to survive a parcel round trip.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播图实体
 */

public class BannerInfo implements Parcelable {

	private long bannerId;
	private String title;
	private int type;
	private String imageUrl;
	private String imageIcon;
	private String data;
	private String ext;
	private int extType;

	/**
	 * Only the DebugConfig.enabled branch does anything, printing the Hack class reference.
	 */
	public BannerInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public long getBannerId() {
		return bannerId;
	}

	public void setBannerId(long bannerId) {
		this.bannerId = bannerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public int getExtType() {
		return extType;
	}

	public void setExtType(int type) {
		this.extType = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes extType before ext, unlike the declaration order. createFromParcel reads them in this
	 * same order, so both sides must change together.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeLong( bannerId );
		dest.writeString(title );
		dest.writeInt( type );
		dest.writeString( imageUrl );
		dest.writeString( imageIcon );
		dest.writeString( data );
		dest.writeInt( extType );
		dest.writeString( ext );
	}


	public static final Creator<BannerInfo> CREATOR = new Creator<BannerInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		@Override
		public BannerInfo[] newArray( int size ) {
			return new BannerInfo[ size ];
		}
		// Mirrors writeToParcel read for read, ending with extType then ext.
		@Override
		public BannerInfo createFromParcel( Parcel source ) {
			BannerInfo info = new BannerInfo();
			info.bannerId = source.readLong();
			info.title = source.readString();
			info.type = source.readInt();
			info.imageUrl = source.readString();
			info.imageIcon = source.readString();
			info.data = source.readString();
			info.extType = source.readInt();
			info.ext =  source.readString();
			return info;
		}
	};


	/**
	 * Returns null for a null argument. Every key is read with an opt method, so a missing key
	 * gives 0 for numbers and an empty string for text instead of an exception. For example,
	 * {"bannerid":7} yields id 7, type 0 and title "".
	 */
	public static BannerInfo fromJson(JSONObject json) throws JSONException {
		BannerInfo bannerInfo = null;
		if (json != null) {
			bannerInfo = new BannerInfo();
			bannerInfo.setBannerId( json.optLong( "bannerid" ) );
			bannerInfo.setTitle(json.optString("title"));
			bannerInfo.setType( json.optInt( "type" ));
			bannerInfo.setImageUrl(json.optString("image_url"));
			bannerInfo.setImageIcon(json.optString("image_icon"));
			bannerInfo.setData(json.optString("data"));
			bannerInfo.setExtType(json.optInt("exttype"));
			bannerInfo.setExt(json.optString("ext"));
		}
		return bannerInfo;
	}
}
