/*
 * Describes one ad entry: id, type, title, image URL, favor flags, link, game id, a list of
 * sub-ads, a category and a status. An AdInfo gets filled in one of two ways: populateFromJson
 * copies the server JSON into an existing object, while CREATOR rebuilds it from a Parcel written
 * by writeToParcel in the same field order. category is set only by the constructor and by the
 * parcel, and status only by its setter and the parcel. populateFromJson touches neither of them.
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

public class AdInfo implements Parcelable {

    /**
     * 广告位编号
     **/
    private long adId; // 广告编号
    private int type; // 广告类型，2:游戏类型广告
    private String title;
    private String imageUrl;
    private int isFavor;
    private int isNewFavor;
    private String link;
    private long gameId; // 游戏ID type=2 时才有值
    private ArrayList<SubAdInfo> subAdList;
    /**
     * Has no getter or setter; the constructor or the parcel round trip is the only way to set it.
     */
    private int category;
    private int status;
    
    /**
     * Sets only category; every other field keeps its default of 0 or null until the setters or
     * populateFromJson fill it.
     */
    public AdInfo(int category){
        // 调试开关打开时输出 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    	this.category = category;
    }

    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public int getIsNewFavor() {
        return isNewFavor;
    }

    public void setIsNewFavor(int isNewFavor) {
        this.isNewFavor = isNewFavor;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public ArrayList<SubAdInfo> getSubAdList() {
        return subAdList;
    }

    public void setSubAdList(ArrayList<SubAdInfo> subAdList) {
        this.subAdList = subAdList;
    }

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(adId);
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeInt(isFavor);
        dest.writeInt(isNewFavor);
        dest.writeString(link);
        dest.writeLong(gameId);
        // Writes the sub-ads in the middle of the sequence, so the reader must consume them right
        // after gameId and before category.
        dest.writeTypedList(subAdList);
        dest.writeInt(category);
        dest.writeInt(status);
	}

	public static final Parcelable.Creator<AdInfo> CREATOR = new Parcelable.Creator<AdInfo>() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }

        @Override
        public AdInfo createFromParcel(Parcel source) {
        	// The 0 only satisfies the constructor; the real category is read from the parcel
        	// after the sub-ad list.
        	AdInfo data = new AdInfo(0);
            data.adId = source.readLong();
            data.type = source.readInt();
            data.title = source.readString();
            data.imageUrl = source.readString();
            data.isFavor = source.readInt();
            data.isNewFavor = source.readInt();
            data.link = source.readString();
            data.gameId = source.readLong();
            // The restored object always gets a fresh ArrayList, even if subAdList was null when
            // it was written.
            data.subAdList = new ArrayList<SubAdInfo>();
            // Fills the list using SubAdInfo.CREATOR, so SubAdInfo must read its fields back in
            // the order it wrote them.
            source.readTypedList(data.subAdList, SubAdInfo.CREATOR);
            data.category = source.readInt();
            data.status = source.readInt();
            return data;
        }
    };
    
    /**
     * Uses the opt methods, which return 0 or an empty string for absent keys instead of throwing.
     * Missing fields therefore become defaults rather than errors. category and status are left as
     * they were.
     */
    public static void populateFromJson(AdInfo adInfo, JSONObject jsonObject) throws JSONException {
        adInfo.setType(jsonObject.optInt("type"));
        adInfo.setAdId(jsonObject.optLong("adid"));
        adInfo.setTitle(jsonObject.optString("title"));
        adInfo.setImageUrl(jsonObject.optString("imageurl"));
        adInfo.setLink(jsonObject.optString("link"));
        adInfo.setIsFavor(jsonObject.optInt("isFavor"));
        adInfo.setIsNewFavor(jsonObject.optInt("isNewFavor"));
        // gameid is read only for type 2 (game ads). For other types gameId keeps its previous
        // value, which is 0 on a new object.
        if (adInfo.getType() == 2) {
            adInfo.setGameId(jsonObject.optLong("gameid"));
        }
        // The sub-ad list is always replaced. It stays empty when the key is missing or holds JSON
        // null.
        ArrayList<SubAdInfo> subAdList = new ArrayList<SubAdInfo>();
        if (!jsonObject.isNull("subAdList")) {
            JSONArray subAdJsonArray = jsonObject.optJSONArray("subAdList");
            for (int i = 0; i < subAdJsonArray.length(); i++) {
                // Entries that are not objects are skipped. For example, [{...}, 5, {...}] yields
                // two sub-ads.
                JSONObject jo = subAdJsonArray.optJSONObject(i);
                if (jo != null) {
                    SubAdInfo subAdInfo = new SubAdInfo();
                    // Passes the parent's adId, which was set earlier from "adid"; that earlier
                    // step is why each sub-ad gets the real id rather than 0.
                    SubAdInfo.fillFromJson(subAdInfo, jo, adInfo.getAdId());
                    subAdList.add(subAdInfo);
                }
            }
        }
        adInfo.setSubAdList(subAdList);
    }
}
