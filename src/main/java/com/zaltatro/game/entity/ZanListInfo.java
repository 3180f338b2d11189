/*
 * Represents one received like: who gave it (id, nickname, avatar, sex), the liked content, the
 * related CircleInfo post and when it was created. parseFromJson builds it from a server object,
 * and the Parcelable methods let it travel in a Bundle or Intent. writeToParcel and
 * CREATOR.createFromParcel must keep the same eight-field order.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 点赞列表的实体
 */
public class ZanListInfo implements Parcelable {

    //赞ID
    protected int praiseId;
    //用户ID
    protected int userId;
    //发赞人的昵称
    protected String nickname;
    //发赞人的头像地址
    protected String headUrl;
    //性别
    protected int sex;
    //评论内容
    protected String toContent;
    //帖子相关信息
    protected CircleInfo circleInfo;
    //赞创建的时间
    protected long createTime;

    public ZanListInfo() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getPraiseId() {
        return praiseId;
    }

    public void setPraiseId(int praiseId) {
        this.praiseId = praiseId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public String getToContent() {
        return toContent;
    }

    public void setToContent(String toContent) {
        this.toContent = toContent;
    }

    public CircleInfo getCircleInfo() {
        return circleInfo;
    }

    public void setCircleInfo(CircleInfo circleInfo) {
        this.circleInfo = circleInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.praiseId);
        dest.writeInt(this.userId);
        dest.writeString(this.nickname);
        dest.writeString(this.headUrl);
        dest.writeInt(this.sex);
        dest.writeString(this.toContent);
        // The nested CircleInfo is written through its own Parcelable, so the reading side must
        // call readParcelable at the same position.
        dest.writeParcelable(this.circleInfo, flags);
        dest.writeLong(this.createTime);
    }

    /**
     * Android finds this public static field by name to rebuild instances from a parcel. The
     * instance initializer only prints the Hack class when DebugConfig.enabled is true.
     */
    public static final Creator<ZanListInfo> CREATOR = new Creator<ZanListInfo>() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public ZanListInfo createFromParcel(Parcel source) {
            ZanListInfo info = new ZanListInfo();
            info.praiseId = source.readInt();
            info.userId = source.readInt();
            info.nickname = source.readString();
            info.headUrl = source.readString();
            info.sex = source.readInt();
            info.toContent = source.readString();
            // Uses CircleInfo's class loader so the nested class can be resolved while the parcel
            // is unmarshalled.
            info.circleInfo = source.readParcelable(CircleInfo.class.getClassLoader());
            info.createTime = source.readLong();
            return info;
        }

        @Override
        public ZanListInfo[] newArray(int size) {
            return new ZanListInfo[size];
        }
    };

    /**
     * Returns null for a null object. Missing keys give 0 for the ints and createtime through
     * optInt and optLong, and an empty string for the texts through optString, so a blank object
     * still yields a like with praiseId 0. When "coterieinfo" is absent, null is passed to
     * CircleInfo.parse.
     */
    public static ZanListInfo parseFromJson(JSONObject json) throws JSONException {
        ZanListInfo info = null;
        if (json != null) {
            info = new ZanListInfo();
            info.setPraiseId(json.optInt("praiseid"));
            info.setUserId(json.optInt("userid"));
            info.setNickname(json.optString("nickname"));
            info.setHeadUrl(json.optString("headurl"));
            info.setSex(json.optInt("sex"));
            info.setToContent(json.optString("tocontent"));
            info.setCircleInfo(CircleInfo.parse(json.optJSONObject("coterieinfo")));
            info.setCreateTime(json.optLong("createtime"));
        }
        return info;
    }

}
