/*
 * Groups a titled ad section with an introduction and a list of AppInfo games. fillFromJson fills
 * an existing instance from server JSON and builds each game as a fresh AppInfo tied to the given
 * uid. Parceling writes title, then introduce, then the game list as a typed list, which
 * readFromParcel restores with AppInfo.CREATOR.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubAdInfo implements Parcelable {
	private String title;
	private String introduce;
	private ArrayList<AppInfo> gameList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public ArrayList<AppInfo> getGameList() {
		return gameList;
	}

	public void setGameList(ArrayList<AppInfo> gameList) {
		this.gameList = gameList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.introduce);
		dest.writeTypedList(gameList);
	}

	public SubAdInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	private static SubAdInfo readFromParcel(Parcel in) {
		SubAdInfo ad = new SubAdInfo();
		ad.title = in.readString();
		ad.introduce = in.readString();
		// A fresh list is assigned before reading, so gameList is never null after unparceling.
		ad.gameList = new ArrayList<AppInfo>();
		in.readTypedList(ad.gameList, AppInfo.CREATOR);
		return ad;
	}

	public static final Creator<SubAdInfo> CREATOR = new Creator<SubAdInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public SubAdInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public SubAdInfo[] newArray(int size) {
			return new SubAdInfo[size];
		}
	};

	/**
	 * info and json must be non-null. The game list is always replaced. It is empty when
	 * "gameList" is missing or JSON null. Otherwise it holds one AppInfo per array index, each
	 * made with 0 and uid and then filled by AppInfo.fillFromJson. For example, a three-element
	 * array leaves gameList with three entries in array order.
	 */
	public static void fillFromJson(SubAdInfo info, JSONObject json, long uid) throws JSONException {
		info.setTitle(json.optString("title"));
		info.setIntroduce(json.optString("introduce"));
		ArrayList<AppInfo> gameList = new ArrayList<AppInfo>();
		if (!json.isNull("gameList")) {
			JSONArray array = json.optJSONArray("gameList");
			for (int i = 0; i < array.length(); i++) {
				AppInfo app = new AppInfo(0, uid);
				AppInfo.fillFromJson(app, array.optJSONObject(i));
				gameList.add(app);
			}
		}
		info.setGameList(gameList);
	}
}
