/*
 * Extends GoodsClassInfo2 with rush-buy data: status, progress time, pin and follow flags, prompt
 * texts, a banner and an optional linked AppInfo. fromJson first has GoodsClassInfo2.fillFromJson
 * fill the inherited fields, then reads this class's own keys. The Parcel path is layered the same
 * way: writeToParcel calls writeFields before its own fields, and parseFromParcel calls
 * readFromParcel before reading them. So the parent block must come first on both sides, and the
 * subclass fields must follow in the same order.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 实体：秒杀礼包
 * </pre>
 */
public class RushBuyGoodsClassInfo extends GoodsClassInfo2 implements Parcelable {

    public RushBuyGoodsClassInfo() {
        // 引用热修复的 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * 秒杀状态
     */
    private int status;
    /**
     * 秒杀礼包的进度时间
     */
    private int leftTime;
    /**
     * 是否置顶秒杀
     */
    private int isTop;
    /**
     * 是否关注了该礼包0:未关注；1：已关注
     */
    private int hasCare;
    /**
     * 是否为新订阅的礼包
     */
    private int isNewCare;
    /**
     * 在秒杀活动推荐页运行显示秒杀进度的提示文案
     */
    private String topBuyMsg;
    /**
     * 秒杀失败的原因
     */
    private String topCannotBuyTip;
    /**
     * 置顶秒杀图
     */
    private String topBanner;

    private AppInfo gameInfo;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getHasCare() {
        return hasCare;
    }

    public void setHasCare(int hasCare) {
        this.hasCare = hasCare;
    }

    public int getIsNewCare() {
        return isNewCare;
    }

    public void setIsNewCare(int isNewCare) {
        this.isNewCare = isNewCare;
    }

    public String getTopBuyMsg() {
        return topBuyMsg;
    }

    public void setTopBuyMsg(String topBuyMsg) {
        this.topBuyMsg = topBuyMsg;
    }

    public String getTopCannotBuyTip() {
        return topCannotBuyTip;
    }

    public void setTopCannotBuyTip(String topCannotBuyTip) {
        this.topCannotBuyTip = topCannotBuyTip;
    }

    public String getTopBanner() {
        return topBanner;
    }

    public void setTopBanner(String topBanner) {
        this.topBanner = topBanner;
    }

    public AppInfo getGameInfo() {
        return gameInfo;
    }

    public void setGameInfo(AppInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    /**
     * Only the value 1 counts as pinned; 0, 2 or any other value gives false.
     */
    public boolean isTop() {
        return isTop == 1;
    }

    /**
     * Likewise, only 1 means followed, which matches the 0/1 values described on hasCare.
     */
    public boolean isHasCare() {
        return hasCare == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The parent's fields go first through writeFields, then this class's fields. gameInfo goes
     * last through writeParcelable, which also records null, so a missing game comes back as null
     * after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest, flags);
        dest.writeInt(status);
        dest.writeInt(leftTime);
        dest.writeInt(isTop);
        dest.writeInt(hasCare);
        dest.writeInt(isNewCare);
        dest.writeString(topBuyMsg);
        dest.writeString(topCannotBuyTip);
        dest.writeString(topBanner);
        dest.writeParcelable(gameInfo, flags);
    }


    /**
     * Android finds this Creator by name. Its instance block repeats the debug-only Hack reference
     * once.
     */
    public static final Creator<RushBuyGoodsClassInfo> CREATOR = new Creator() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public RushBuyGoodsClassInfo createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public RushBuyGoodsClassInfo[] newArray(int size) {
            return createArray(size);
        }

        // Mirrors writeToParcel step by step, and readFromParcel consumes the parent block before
        // any subclass field. AppInfo's class loader is passed so readParcelable can resolve the
        // AppInfo class when unmarshalling.
        public RushBuyGoodsClassInfo parseFromParcel(Parcel source) {
            RushBuyGoodsClassInfo info = new RushBuyGoodsClassInfo();
            RushBuyGoodsClassInfo.readFromParcel(info, source);
            info.setStatus(source.readInt());
            info.setLeftTime(source.readInt());
            info.setIsTop(source.readInt());
            info.setHasCare(source.readInt());
            info.setIsNewCare(source.readInt());
            info.setTopBuyMsg(source.readString());
            info.setTopCannotBuyTip(source.readString());
            info.setTopBanner(source.readString());
            info.setGameInfo((AppInfo) source.readParcelable(AppInfo.class.getClassLoader()));
            return info;
        }

        public RushBuyGoodsClassInfo[] createArray(int i) {

            return new RushBuyGoodsClassInfo[i];
        }
    };


    /**
     * Returns null for a null object. Every subclass key is read with an opt getter, so a missing
     * key gives 0 or an empty string instead of an exception. The JSON names differ from the field
     * names: "isfavor" feeds hasCare, "isnewfavor" feeds isNewCare, "failbuyrule" feeds
     * topCannotBuyTip, and "topimage" feeds topBanner.
     */
    public static RushBuyGoodsClassInfo fromJson(JSONObject jsonObject) throws JSONException {
        RushBuyGoodsClassInfo info = null;
        if (jsonObject != null) {
            info = new RushBuyGoodsClassInfo();
            GoodsClassInfo2.fillFromJson(info, jsonObject);
            info.setLeftTime(jsonObject.optInt("lefttime"));
            info.setIsTop(jsonObject.optInt("istop"));
            info.setHasCare(jsonObject.optInt("isfavor"));
            info.setStatus(jsonObject.optInt("status"));
            info.setIsNewCare(jsonObject.optInt("isnewfavor"));
            info.setTopBuyMsg(jsonObject.optString("topbuymsg"));
            info.setTopCannotBuyTip(jsonObject.optString("failbuyrule"));
            info.setTopBanner(jsonObject.optString("topimage"));
            // gameInfo is set only when "gameinfo" is a JSON object; otherwise it stays null. The
            // AppInfo is created with the argument 110 and then filled by AppInfo.fillFromJson.
            JSONObject gameinfoJSONObject = jsonObject.optJSONObject("gameinfo");
            if (gameinfoJSONObject != null) {
                AppInfo applicationInfo = new AppInfo(110);
                AppInfo.fillFromJson(applicationInfo, gameinfoJSONObject);
                info.setGameInfo(applicationInfo);
            }

        }
        return info;
    }

    /**
     * Appends the subclass fields after the parent's toString output, with the string fields in
     * single quotes.
     */
    @Override
    public String toString() {
        return super.toString()+"RushBuyGoodsClassInfo{" +
                "leftTime=" + leftTime +
                ", isTop=" + isTop +
                ", hasCare=" + hasCare +
                ", isNewCare=" + isNewCare +
                ", topBuyMsg='" + topBuyMsg + '\'' +
                ", topCannotBuyTip='" + topCannotBuyTip + '\'' +
                ", topBanner='" + topBanner + '\'' +
                ", gameInfo=" + gameInfo +
                '}';
    }
}
