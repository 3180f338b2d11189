/*
 * Describes one game server: id, name, opening time in seconds, new-server flag, state, game id
 * and an extra text. fillFromJson reads a JSONObject into an existing instance and derives
 * serverExtra from the opening time through formatTime. The Parcel path writes and reads the seven
 * fields in the order serverId, serverName, serverTime, isNew, state, gameId, serverExtra.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 实体：服务器
 * </pre>
 */
public class ServerInfo implements Parcelable {

    public ServerInfo() {
        // 引用热修复的 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * 服务器Id
     */
    private long serverId;
    /**
     * 服务器名称
     */
    private String serverName;
    /**
     * 服务器开服时间
     */
    private long serverTime;
    /**
     * 是否是新服
     */
    private int isNew;
    /**
     * 开服状态
     */
    private int state;
    /**
     * 游戏Id
     */
    private long gameId;
    /**
     * 服务器附加信息
     */
    private String serverExtra;

    /**
     * @param serverId the serverId to set
     */
    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    /**
     * @return the serverName
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * @param serverName the serverName to set
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * @return the serverTime
     */
    public long getServerTime() {
        return serverTime;
    }

    /**
     * @param serverTime the serverTime to set
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * @param isNew the isNew to set
     */
    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * @param gameId the gameId to set
     */
    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    /**
     * @return the serverExtra
     */
    public String getServerExtra() {
        return serverExtra;
    }

    /**
     * @param serverExtra the serverExtra to set
     */
    public void setServerExtra(String serverExtra) {
        this.serverExtra = serverExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * parseFromParcel must read the same sequence of types: long, string, long, int, int, long,
     * string. Changing one side alone shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.serverId);
        dest.writeString(this.serverName);
        dest.writeLong(this.serverTime);
        dest.writeInt(this.isNew);
        dest.writeInt(this.state);
        dest.writeLong(this.gameId);
        dest.writeString(this.serverExtra);
    }

    /**
     * Android looks this Creator up by name when unparcelling. Its instance block runs the
     * debug-only Hack reference once.
     */
    public static final Creator<ServerInfo> CREATOR = new Creator() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public ServerInfo createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public ServerInfo[] newArray(int size) {
            return createArray(size);
        }

        public ServerInfo parseFromParcel(Parcel source) {
            ServerInfo info = new ServerInfo();
            info.setServerId(source.readLong());
            info.setServerName(source.readString());
            info.setServerTime(source.readLong());
            info.setIsNew(source.readInt());
            info.setState(source.readInt());
            info.setGameId(source.readLong());
            info.setServerExtra(source.readString());
            return info;
        }

        public ServerInfo[] createArray(int i) {

            return new ServerInfo[i];
        }
    };


    /**
     * 从JSONObject中读取服务器信息
     *
     * @param info
     * @param jsonObject
     * @throws org.json.JSONException
     */
    public static void fillFromJson(ServerInfo info, JSONObject jsonObject)
            throws JSONException {
        // info must not be null. Every key is read with an opt getter, so a missing key gives 0 or
        // an empty string instead of an exception.
        info.setIsNew(jsonObject.optInt("isnew"));
        long time = jsonObject.optLong("servertime");
        info.setServerTime(time);
        info.setServerId(jsonObject.optLong("serverid"));
        info.setServerName(jsonObject.optString("servername"));
        info.setState(jsonObject.optInt("state"));
        // serverExtra is filled only when the time is positive. If servertime is 0 or missing,
        // serverExtra keeps its previous value, which is null on a new instance. A positive time
        // goes through formatTime with a null pattern, so the default "MM-dd HH:mm" is used.
        if (time > 0) {
            info.setServerExtra(formatTime(time, null));
        }
        info.setGameId(jsonObject.optLong("gameid"));
    }
    /**
     * 把Long格式的时间转换为字符串格式
     * @param date 长整型格式时间，单位为秒
     * @param pattern 时间格式模式，如"hh:mm:ss"
     * @return 转换后的时间字符串
     */
    public static String formatTime(long date, String pattern){
        // A null or empty pattern falls back to "MM-dd HH:mm": month and day with 24-hour time,
        // and no year.
        if (pattern == null || pattern.isEmpty()){
            pattern = "MM-dd HH:mm";
        }
        SimpleDateFormat sdf  = new SimpleDateFormat(pattern);
        // The long literal turns seconds into milliseconds without int overflow: 60 becomes 60000
        // ms. The output follows the device's default time zone and locale. A new formatter is
        // made on each call.
        return sdf.format(new Date(date*1000L));
    }
}
