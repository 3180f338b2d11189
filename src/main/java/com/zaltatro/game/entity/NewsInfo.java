/*
 * Holds one news or guide entry and moves it between processes and in from server data. Values
 * arrive in one of two ways: fromJson reads a JSONObject into an existing instance, and CREATOR
 * rebuilds an instance from a Parcel written by writeToParcel. The Parcel path needs writeToParcel
 * and parseFromParcel to handle the six fields in the same order: newsId, content, isNew,
 * insertTime, title, classId.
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
 * 实体：新闻，攻略
 * </pre>
 */
public class NewsInfo implements Parcelable {

    /**
     * When DebugConfig.enabled is set, printing Hack.class gives this class a run-time reference to
     * the hotfix Hack class. The same guard recurs in every entity below.
     */
    public NewsInfo() {
        // 引用热修复的 Hack 类
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    private long newsId;            //新闻Id
    private String content;            //内容
    private int isNew;                //是否为新新闻
    private long insertTime;        //时间
    private String title;            //标题
    private int classId;            //新闻分类ID

    public long getNewsId() {
        return newsId;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    /**
     * 0 tells Android that the flattened data holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * This field order is the wire format. Any change here needs the same change in
     * parseFromParcel, or every later field is read from the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.newsId);
        dest.writeString(this.content);
        dest.writeInt(isNew);
        dest.writeLong(insertTime);
        dest.writeString(title);
        dest.writeInt(classId);
    }

    /**
     * Android finds this static field by name when it unparcels the class. Its initializer block
     * runs the same debug-only Hack reference as the constructor, once, when the Creator is built.
     */
    public static final Creator<NewsInfo> CREATOR = new Creator() {
        {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }

        @Override
        public NewsInfo createFromParcel(Parcel source) {
            return parseFromParcel(source);
        }

        @Override
        public NewsInfo[] newArray(int size) {
            return createArray(size);
        }

        // Reads the values back through the setters into a fresh instance, in the order
        // writeToParcel wrote them.
        public NewsInfo parseFromParcel(Parcel source) {
            NewsInfo info = new NewsInfo();
            info.setNewsId(source.readLong());
            info.setContent(source.readString());
            info.setIsNew(source.readInt());
            info.setInsertTime(source.readLong());
            info.setTitle(source.readString());
            info.setClassId(source.readInt());
            return info;
        }

        public NewsInfo[] createArray(int i) {

            return new NewsInfo[i];
        }
    };



    /**
     * Fills the given info in place instead of returning a new one, so info must not be null.
     * getString, getInt and getLong throw JSONException when "content", "isNew", "newsid",
     * "inserttime" or "title" is missing or can't be converted, and fields set before the throw
     * stay set.
     */
    public static void fromJson(NewsInfo info, JSONObject jsonObject)
            throws JSONException {
        info.setTitle(jsonObject.getString("content"));
        info.setIsNew(jsonObject.getInt("isNew"));
        info.setNewsId(jsonObject.getLong("newsid"));
        info.setInsertTime(jsonObject.getLong("inserttime"));
        info.setContent(jsonObject.getString("title"));
        // Only classid is optional here. When it is missing, classId keeps its previous value,
        // which is 0 on a new instance.
        if (jsonObject.has("classid")) {
            info.setClassId(jsonObject.getInt("classid"));
        }
    }
}
