/*
 * Wraps one item of a circle list: a type code, a prompt string, and optional nested CircleInfo,
 * AppInfo and user details, each built from the matching sub-object of a JSON item. The static
 * parse at the bottom drives the decoding and delegates to CircleInfo.parse, AppInfo.fillFromJson
 * and the nested CircleListCommonInfo.parse. Both classes here are Parcelables whose write and
 * read methods must keep the same field order.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleListInfo implements Parcelable {
	private int type;
	private CircleInfo circleInfo;
	private AppInfo appInfo;
	private String prompt; //	提示语
	private CircleListCommonInfo userInfo;

	public CircleListInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public CircleInfo getCircleInfo() {
		return circleInfo;
	}

	public void setCircleInfo(CircleInfo circleInfo) {
		this.circleInfo = circleInfo;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public CircleListCommonInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(CircleListCommonInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeInt(type);
		arg0.writeParcelable(circleInfo, arg1);
		arg0.writeParcelable(appInfo, arg1);
		arg0.writeString(prompt);
		arg0.writeParcelable(userInfo, arg1);
	}

	public static final Parcelable.Creator<CircleListInfo> CREATOR = new Parcelable.Creator() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public CircleListInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		public CircleListInfo[] newArray(int size) {
			return createArray(size);
		}

		// Reads values in writer order. Each nested object is read with its own class's loader so
		// the stored class name can be resolved.
		public CircleListInfo readFromParcel(Parcel parcel) {
			CircleListInfo temp = new CircleListInfo();
			temp.type = parcel.readInt();
			temp.circleInfo = parcel.readParcelable(CircleInfo.class.getClassLoader());
			temp.appInfo = parcel.readParcelable(AppInfo.class.getClassLoader());
			temp.prompt = parcel.readString();
			temp.userInfo = parcel.readParcelable(CircleListCommonInfo.class.getClassLoader());
			return temp;
		}

		public CircleListInfo[] createArray(int size) {
			return new CircleListInfo[size];
		}
	};

	/**
	 * User details attached to a list item, decoded from the userinfo object.
	 */
	public static class CircleListCommonInfo implements Parcelable {
		private String userName;
		private String userId;
		private String headUrl;
		private int sex;
		private String insertTime;

		public CircleListCommonInfo() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getHeadUrl() {
			return headUrl;
		}

		public void setHeadUrl(String headUrl) {
			this.headUrl = headUrl;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public String getInsertTime() {
			return insertTime;
		}

		public void setInsertTime(String insertTime) {
			this.insertTime = insertTime;
		}

		@Override
		public void writeToParcel(Parcel arg0, int arg1) {
			arg0.writeString(userName);
			arg0.writeString(userId);
			arg0.writeString(headUrl);
			arg0.writeInt(sex);
			arg0.writeString(insertTime);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<CircleListCommonInfo> CREATOR = new Parcelable.Creator() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			public CircleListCommonInfo createFromParcel(Parcel parcel) {
				return readFromParcel(parcel);
			}

			public CircleListCommonInfo[] newArray(int size) {
				return createArray(size);
			}

			public CircleListCommonInfo readFromParcel(Parcel parcel) {
				CircleListCommonInfo temp = new CircleListCommonInfo();
				temp.userName = parcel.readString();
				temp.userId = parcel.readString();
				temp.headUrl = parcel.readString();
				temp.sex = parcel.readInt();
				temp.insertTime = parcel.readString();
				return temp;
			}

			public CircleListCommonInfo[] createArray(int size) {
				return new CircleListCommonInfo[size];
			}
		};

		/**
		 * Expects a non-null object. Every key is read with an opt getter, so absent keys never
		 * throw: strings fall back to optString's default and sex falls back to 0.
		 */
		public static CircleListCommonInfo parse(JSONObject json) {
			CircleListCommonInfo info = new CircleListCommonInfo();
			info.setUserName(json.optString("username"));
			info.setUserId(json.optString("userid"));
			info.setHeadUrl(json.optString("headurl"));
			info.setSex(json.optInt("sex"));
			info.setInsertTime(json.optString("inserttime"));
			return info;
		}
	}

	/**
	 * Never throws. type and prompt are read first with opt getters, then the nested objects are
	 * decoded inside the try block. If CircleInfo.parse or AppInfo.fillFromJson throws, the stack
	 * trace is printed and the item is still returned with whatever was set before the failure, so
	 * later parts such as userInfo stay null.
	 */
	public static CircleListInfo parse(JSONObject jsonObject, int source) {
		CircleListInfo info = new CircleListInfo();
		info.setType(jsonObject.optInt("type"));
		info.setPrompt(jsonObject.optString("prompt"));
		
		try {
			// optJSONObject yields null when circleinfo is missing or is not an object, and
			// CircleInfo.parse then returns null, so circleInfo can be null.
			info.setCircleInfo(CircleInfo.parse(jsonObject.optJSONObject("circleinfo"), source));
			// Unlike CircleInfo.parse, this checks with optJSONObject, so a gameinfo value that is
			// not an object is skipped instead of throwing.
			if(jsonObject.optJSONObject("gameinfo")!=null){
				AppInfo den = new AppInfo(source);
				AppInfo.fillFromJson(den, jsonObject.optJSONObject("gameinfo"));
				info.setAppInfo(den);
			}
			if(jsonObject.optJSONObject("userinfo")!=null){
				info.setUserInfo(CircleListCommonInfo.parse(jsonObject.optJSONObject("userinfo")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	};

}
