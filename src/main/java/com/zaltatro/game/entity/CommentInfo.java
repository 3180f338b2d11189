/*
 * Represents one comment built from a reply JSON object and carried as a Parcelable. parse fills
 * the fields with has checks and opt getters, so missing keys give zero or default values instead
 * of errors. writeToParcel and readFromParcel copy all eleven fields in the same order.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentInfo implements Parcelable {
	private long commentId;
	private String content;
	private long createTime;
	private int dingNum; //评论被顶的数量
	private long userId;
	private String headUrl; // 头像
	private String nickname;
	/**
	 * Starts at -1. parse does not read a reply count, so only setReplyNum or unparcelling changes
	 * it.
	 */
	private int replyNum = -1; //评论回复数
	private int floorNum; // 楼层数
	private int sex;
	private int flowerNum;

	public CommentInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public int getFlowerNum() {
		return flowerNum;
	}

	public void setFlowerNum(int flowerNum) {
		this.flowerNum = flowerNum;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getDingNum() {
		return dingNum;
	}

	public void setDingNum(int dingNum) {
		this.dingNum = dingNum;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(int replyNum) {
		this.replyNum = replyNum;
	}

	public int getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(int floorNum) {
		this.floorNum = floorNum;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeLong(commentId);
		parcel.writeString(content);
		parcel.writeLong(createTime);
		parcel.writeInt(dingNum);
		parcel.writeLong(userId);
		parcel.writeString(headUrl);
		parcel.writeString(nickname);
		parcel.writeInt(replyNum);
		parcel.writeInt(floorNum);
		parcel.writeInt(sex);
		parcel.writeInt(flowerNum);
	}

	public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public CommentInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		public CommentInfo[] newArray(int size) {
			return createArray(size);
		}

		public CommentInfo readFromParcel(Parcel parcel) {
			CommentInfo temp = new CommentInfo();
			temp.commentId = parcel.readLong();
			temp.content = parcel.readString();
			temp.createTime = parcel.readLong();
			temp.dingNum = parcel.readInt();
			temp.userId = parcel.readLong();
			temp.headUrl = parcel.readString();
			temp.nickname = parcel.readString();
			temp.replyNum = parcel.readInt();
			temp.floorNum = parcel.readInt();
			temp.sex = parcel.readInt();
			temp.flowerNum = parcel.readInt();
			return temp;
		}

		public CommentInfo[] createArray(int size) {
			return new CommentInfo[size];
		}
	};

	/**
	 * Returns null for null input. It raises no JSONException of its own because every read uses
	 * has or an opt getter; an absent key leaves a numeric field at 0 and a string at optString's
	 * default.
	 */
	public static CommentInfo parse(JSONObject replyJson) throws JSONException {
		if (replyJson == null)
			return null;
		CommentInfo cInfo = new CommentInfo();
		if (replyJson.has("replyid")) { //replyid 与 commentid 都作为评论id
			cInfo.setCommentId(replyJson.optInt("replyid"));
		}
		// Runs after the replyid check, so when both keys exist commentid wins:
		// {"replyid":5,"commentid":9} gives commentId 9.
		if (replyJson.has("commentid")) {
			cInfo.setCommentId(replyJson.optInt("commentid"));
		}
		cInfo.setContent(replyJson.optString("content"));
		// The time is read from the key creattime with optInt and widened to long.
		cInfo.setCreateTime(replyJson.optInt("creattime"));
		cInfo.setDingNum(replyJson.optInt("dingnum"));
		// userid is read as an int and widened into the long field.
		cInfo.setUserId(replyJson.optInt("userid"));
		cInfo.setHeadUrl(replyJson.optString("headurl"));
		cInfo.setNickname(replyJson.optString("nickname"));
		cInfo.setFloorNum(replyJson.optInt("floornum"));
		cInfo.setSex(replyJson.optInt("sex"));
		cInfo.setFlowerNum(replyJson.optInt("flower_num"));
		return cInfo;
	}
}
