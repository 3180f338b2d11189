/*
 * Represents one section of the points-store home page: a section title and its list of
 * exchangeable goods. fromJson builds it from a JSONObject and hands each list entry to
 * ExchangeGoodsClassInfo.fromJson. The Parcel path writes the title, then the list as a typed
 * list, which parseFromParcel restores with ExchangeGoodsClassInfo.CREATOR.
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

/**
 * <pre>
 * 实体：积分商城首页商品列表专场信息
 * </pre>
 */
public class ScoreStoreItemInfo implements Parcelable {

    public ScoreStoreItemInfo() {
        // 引用热修复的 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * 专场标题
     */
    private String posTitle;
    /**
     * 商品信息列表
     */
    private ArrayList<ExchangeGoodsClassInfo> items;

    public String getPosTitle() {
        return posTitle;
    }

    public void setPosTitle(String posTitle) {
        this.posTitle = posTitle;
    }

    public ArrayList<ExchangeGoodsClassInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<ExchangeGoodsClassInfo> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeTypedList also accepts a null list, and createTypedArrayList reads that back as null.
     * So a section without goods still has items null after a round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(posTitle);
        dest.writeTypedList(items);
    }

    public static final Creator<ScoreStoreItemInfo> CREATOR = new Creator<ScoreStoreItemInfo>() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public ScoreStoreItemInfo createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public ScoreStoreItemInfo[] newArray(int size) {
            return createArray(size);
        }

        // Reads the title, then the typed list, in the order writeToParcel wrote them.
        public ScoreStoreItemInfo parseFromParcel(Parcel source) {
            ScoreStoreItemInfo info = new ScoreStoreItemInfo();
            info.setPosTitle(source.readString());
            info.setItems(source.createTypedArrayList(ExchangeGoodsClassInfo.CREATOR));
            return info;
        }


        public ScoreStoreItemInfo[] createArray(int i) {

            return new ScoreStoreItemInfo[i];
        }
    };


    /**
     * Returns null for a null object. items is set only when "itemlist" exists, is non-empty, and
     * at least one entry converts to a non-null object. Otherwise items stays null, never an empty
     * list. For example, three entries where one conversion gives null produce a list of two.
     */
    public static ScoreStoreItemInfo fromJson(JSONObject jsonObject) throws JSONException {
        ScoreStoreItemInfo info = null;
        if (jsonObject != null) {
            info = new ScoreStoreItemInfo();
            info.setPosTitle(jsonObject.optString("pos_title"));
            JSONArray itemArray = jsonObject.optJSONArray("itemlist");
            if (itemArray != null && itemArray.length() > 0) {
                int length = itemArray.length();
                ArrayList<ExchangeGoodsClassInfo> tempArrayList = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    // optJSONObject returns null for an entry that is not an object. That null is
                    // still passed to ExchangeGoodsClassInfo.fromJson, and any null it returns is
                    // dropped below.
                    ExchangeGoodsClassInfo giftInfoBase = ExchangeGoodsClassInfo.fromJson(itemArray.optJSONObject(i));
                    if (giftInfoBase != null) {
                        tempArrayList.add(giftInfoBase);
                    }
                }
                if (tempArrayList.size() > 0)
                    info.setItems(tempArrayList);
            }
        }
        return info;
    }
}
