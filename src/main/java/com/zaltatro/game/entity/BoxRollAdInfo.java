/*
 * Carries one rolling notice entry made of a nickname, an award name and a message, parsed from
 * JSON and passed as a Parcelable with the three strings in a fixed order.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盒子滚动公告实体
 */

public class BoxRollAdInfo implements Parcelable {
	
	private String nickname;  //昵称
	private String awardName; //奖品名称
	private String message;   //公告内容

    public BoxRollAdInfo() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAwardName() {
		return awardName;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	
	/**
	 * The strings go out as nickname, awardName, message, and createFromParcel reads them back in
	 * that order.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags ) {
		dest.writeString(nickname);
		dest.writeString(awardName);
		dest.writeString(message);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<BoxRollAdInfo> CREATOR = new Creator<BoxRollAdInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		@Override
		public BoxRollAdInfo[] newArray( int size ) {
			return new BoxRollAdInfo[ size ];
		}
		@Override
		public BoxRollAdInfo createFromParcel( Parcel source ) {
			BoxRollAdInfo info = new BoxRollAdInfo();
			info.nickname = source.readString();
			info.awardName = source.readString();
			info.message = source.readString();
			return info;
		}
	};
	
	
	/**
	 * Returns null for null input. optString gives an empty string for a missing key such as
	 * awardname, so these reads produce no exception.
	 */
	public static BoxRollAdInfo fromJson(JSONObject json) throws JSONException {
		BoxRollAdInfo rollAd = null;
		if (json != null) {
			rollAd = new BoxRollAdInfo();
			rollAd.setNickname( json.optString( "nickname" ) );
			rollAd.setAwardName( json.optString( "awardname" ) );
			rollAd.setMessage( json.optString( "message" ) );
		}
		return rollAd;
	}
}
