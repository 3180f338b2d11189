/*
 * Represents one reply record and is carried as a Parcelable. Unlike the other entities it has no
 * factory; parseInto copies JSON values into an instance the caller supplies. writeToParcel and
 * readFromParcel move all twelve fields in one shared order.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentReplyInfo implements Parcelable {
	private long toReplyId;
	private long replyId;
	private String toContent;
	private String content;
	private long createTime;
	private long userId;
	private String headUrl;
	private String nickname;
	private long commentId;
	private int classId;
	private int praise;
	private int sex;

	public CommentReplyInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
    public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setToReplyId(long toReplyId) {
		this.toReplyId = toReplyId;
	}

	public long getReplyId() {
		return replyId;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public String getToContent() {
		return toContent;
	}

	public void setToContent(String toContent) {
		this.toContent = toContent;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}
	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}
	public void setPraise(int praise){
		this.praise = praise ;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeLong(toReplyId);
		parcel.writeLong(replyId);
		parcel.writeString(toContent);
		parcel.writeString(content);
		parcel.writeLong(createTime);
		parcel.writeLong(userId);
		parcel.writeString(headUrl);
		parcel.writeString(nickname);
		parcel.writeLong(commentId);
		parcel.writeInt(classId);
		parcel.writeInt(praise);
		parcel.writeInt(sex);
	}

	public static final Parcelable.Creator<CommentReplyInfo> CREATOR = new Parcelable.Creator() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public CommentReplyInfo createFromParcel(Parcel parcel) {
			return readFromParcel(parcel);
		}

		public CommentReplyInfo[] newArray(int size) {
			return createArray(size);
		}

		// Reads the twelve values back into a new instance in writer order.
		public CommentReplyInfo readFromParcel(Parcel parcel) {
			CommentReplyInfo temp = new CommentReplyInfo();
			temp.toReplyId = parcel.readLong();
			temp.replyId = parcel.readLong();
			temp.toContent = parcel.readString();
			temp.content = parcel.readString();
			temp.createTime = parcel.readLong();
			temp.userId = parcel.readLong();
			temp.headUrl = parcel.readString();
			temp.nickname = parcel.readString();
			temp.commentId = parcel.readLong();
			temp.classId = parcel.readInt();
			temp.praise = parcel.readInt();
			temp.sex = parcel.readInt();
			return temp;
		}

		public CommentReplyInfo[] createArray(int size) {
			return new CommentReplyInfo[size];
		}
	};

	/**
	 * cInfo must be non-null and is changed in place. Each key is applied only when isNull is
	 * false, so an absent or null key leaves that field as it was, and a reused instance keeps old
	 * values for keys the new JSON lacks. A present value that cannot be converted, such as a
	 * non-numeric userid, throws JSONException, and fields set before it stay changed.
	 */
	public static void parseInto(CommentReplyInfo cInfo, JSONObject jsonObject) throws JSONException {
		if (!jsonObject.isNull("toreplyid")) {
			cInfo.setToReplyId((long) jsonObject.getLong("toreplyid"));
		}
		if (!jsonObject.isNull("replyid")) {
			cInfo.setReplyId((long) jsonObject.getLong("replyid"));
		}
		if (!jsonObject.isNull("tocontent")) {
			cInfo.setToContent(jsonObject.getString("tocontent"));
		}
		if (!jsonObject.isNull("content")) {
			cInfo.setContent(jsonObject.getString("content"));
		}

		if (!jsonObject.isNull("creattime")) {
			// creattime is read with getInt and widened to long.
			cInfo.setCreateTime((long) jsonObject.getInt("creattime"));
		}
		if (!jsonObject.isNull("userid")) {
			cInfo.setUserId((long) jsonObject.getLong("userid"));
		}
		if (!jsonObject.isNull("headurl")) {
			cInfo.setHeadUrl(jsonObject.getString("headurl"));
		}
		if (!jsonObject.isNull("nickname")) {
			cInfo.setNickname(jsonObject.getString("nickname"));
		}
		// The key id fills commentId.
		if (!jsonObject.isNull("id")) {
			cInfo.setCommentId((long) jsonObject.getLong("id"));
		}
		if (!jsonObject.isNull("classid")) {
			cInfo.setClassId(jsonObject.getInt("classid"));
		}
		if (!jsonObject.isNull("praise")) {
			cInfo.setPraise(jsonObject.getInt("praise"));
		}
		if (!jsonObject.isNull("sex")) {
			cInfo.setSex(jsonObject.getInt("sex"));
		}
	}

}
