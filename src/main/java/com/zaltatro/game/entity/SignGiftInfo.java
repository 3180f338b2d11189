/*
 * Holds the preview of a prize won in a sign-in draw: ids, class, title, cost, count, image,
 * description, card number and password, expiry, two extra strings and the add time. fromJson
 * builds an instance from a JSONObject. writeToParcel and parseFromParcel carry all fourteen
 * fields through a Parcel in declaration order. Most fields have only setters, so the class offers
 * getters only for classId, title, desc and ext1.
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
 *     描述:签到礼包详情   获取抽奖抽中后返回预览数据实体
 * </pre>
 */
public class SignGiftInfo implements Parcelable {

    public SignGiftInfo() {
        // 引用热修复的 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them directly as well as through the accessors.
     */
    String prizeId;
    String configId;
    int classId;
    String title;
    int cost;
    int num;
    String image;
    String desc;
    String cardNo;
    String cardPwd;
    String expireTime;
    String ext1;
    String ext2;
    String addTime;


    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in declaration order: string, string, int, string, int, int, then eight strings.
     * parseFromParcel must keep exactly this sequence, or the ints and strings shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.prizeId);
        dest.writeString(this.configId);
        dest.writeInt(this.classId);
        dest.writeString(this.title);
        dest.writeInt(this.cost);
        dest.writeInt(this.num);
        dest.writeString(this.image);
        dest.writeString(this.desc);
        dest.writeString(this.cardNo);
        dest.writeString(this.cardPwd);
        dest.writeString(this.expireTime);
        dest.writeString(this.ext1);
        dest.writeString(this.ext2);
        dest.writeString(this.addTime);
    }


    /**
     * Android finds this Creator by name. Its instance block runs the debug-only Hack reference
     * once.
     */
    public static final Creator<SignGiftInfo> CREATOR = new Creator() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public SignGiftInfo createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public SignGiftInfo[] newArray(int size) {
            return createArray(size);
        }

        // Reads the fourteen values back through the setters in the order writeToParcel wrote
        // them.
        public SignGiftInfo parseFromParcel(Parcel source) {
            SignGiftInfo info = new SignGiftInfo();
            info.setPrizeId(source.readString());
            info.setConfigId(source.readString());
            info.setClassId(source.readInt());
            info.setTitle(source.readString());
            info.setCost(source.readInt());
            info.setNum(source.readInt());
            info.setImage(source.readString());
            info.setDesc(source.readString());
            info.setCardNo(source.readString());
            info.setCardPwd(source.readString());
            info.setExpireTime(source.readString());
            info.setExt1(source.readString());
            info.setExt2(source.readString());
            info.setAddTime(source.readString());
            return info;
        }

        public SignGiftInfo[] createArray(int i) {

            return new SignGiftInfo[i];
        }
    };

    /**
     * Returns null for a null object. The opt getters make every key optional: missing strings
     * become empty and missing ints become 0. expire_time and add_time are kept as the raw strings
     * from the data and are not parsed into times.
     */
    public static SignGiftInfo fromJson(JSONObject jsonObject) throws JSONException {
        SignGiftInfo info = null;
        if (jsonObject != null) {
            info = new SignGiftInfo();
            info.setPrizeId(jsonObject.optString("prize_id"));
            info.setConfigId(jsonObject.optString("config_id"));
            info.setClassId(jsonObject.optInt("classid"));
            info.setTitle(jsonObject.optString("title"));
            info.setCost(jsonObject.optInt("cost"));
            info.setNum(jsonObject.optInt("num"));
            info.setImage(jsonObject.optString("image"));
            info.setDesc(jsonObject.optString("desc"));
            info.setCardNo(jsonObject.optString("card_no"));
            info.setCardPwd(jsonObject.optString("card_pwd"));
            info.setExpireTime(jsonObject.optString("expire_time"));
            info.setExt1(jsonObject.optString("ext1"));
            info.setExt2(jsonObject.optString("ext2"));
            info.setAddTime(jsonObject.optString("add_time"));
        }
        return info;
    }
}
