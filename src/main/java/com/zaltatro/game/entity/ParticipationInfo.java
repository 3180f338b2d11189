/*
 * Holds the result of one sign-up: who joined, when they joined, and a status code with its text.
 * fromJson builds an instance from a JSONObject. writeToParcel and CREATOR carry it through a
 * Parcel in the order userName, joinTime, statusText, status. getJoinTimeText turns the stored
 * seconds into a readable timestamp.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * <pre>
 * 报名结果
 * </pre>
 */
public class ParticipationInfo implements Parcelable {

    public ParticipationInfo() {
        // 引用热修复的 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * 参加活动的用户名
     */
    private String userName;
    /**
     * 报名时间,秒
     */
    private long joinTime;
    /**
     * 状态描述
     */
    private String statusText;
    /**
     * 状态信息
     */
    private int status;

    /**
     * @return the statusText
     */
    public String getStatusText() {
        return statusText;
    }

    /**
     * @param statusText the statusText to set
     */
    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    /**
     * 参加活动的用户报名时间
     *
     * @param joinTime 报名时间,秒
     */
    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * joinTime is stored in seconds but Date expects milliseconds, so the value is multiplied: a
     * joinTime of 90 becomes 90000 ms. A long times an int stays a long. A new formatter is made
     * on each call, so calls share no formatter state. The text follows the device's default time
     * zone.
     */
    public String getJoinTimeText() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(this.joinTime * 1000));
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * parseFromParcel must read these four values in this order (string, long, string, int). A
     * mismatch shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeLong(joinTime);
        dest.writeString(statusText);
        dest.writeInt(status);
    }

    /**
     * Android looks this Creator up by name. Its instance block runs the debug-only Hack reference
     * once, when the Creator is created.
     */
    public static final Creator<ParticipationInfo> CREATOR = new Creator() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public ParticipationInfo createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public ParticipationInfo[] newArray(int size) {
            return createArray(size);
        }

        // Mirrors writeToParcel step by step, filling a fresh instance through its setters.
        public ParticipationInfo parseFromParcel(Parcel source) {
            ParticipationInfo info = new ParticipationInfo();
            info.setUserName(source.readString());
            info.setJoinTime(source.readLong());
            info.setStatusText(source.readString());
            info.setStatus(source.readInt());
            return info;
        }

        public ParticipationInfo[] createArray(int i) {

            return new ParticipationInfo[i];
        }
    };

    /**
     * Returns null for a null object instead of throwing. The opt getters never throw on a missing
     * key: an absent "username" or "statustxt" gives an empty string, and an absent "jointime" or
     * "status" gives 0.
     */
    public static ParticipationInfo fromJson(JSONObject jsonObject)  {
        ParticipationInfo info = null;
        if (jsonObject != null) {
            info = new ParticipationInfo();
            info.setUserName(jsonObject.optString("username"));
            info.setJoinTime(jsonObject.optLong("jointime"));
            info.setStatusText(jsonObject.optString("statustxt"));
            info.setStatus(jsonObject.optInt("status"));
        }
        return info;
    }
}
