/*
 * Represents a comment or reply with ids, a class id, a show type, a creation time and two text
 * bodies. fillFromJson copies JSON values onto an instance the caller supplies. The Parcelable
 * pair writes and reads the seven fields in one shared order: two ints, then three longs, then two
 * strings.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONObject;

public class FriendCommentInfo implements Parcelable {
	/**
	 * classId has a setter but no getter, yet it is still carried through the Parcel.
	 */
	private int classId;
	private long replyId;
	private long commentId;
	private long createTime;
	private String content;
	private String toContent;
	private int showType;

	public FriendCommentInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public long getReplyId() {
		return replyId;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getToContent() {
		return toContent;
	}

	public void setToContent(String toContent) {
		this.toContent = toContent;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * createFromParcel follows this order: ints first, then longs, then strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(classId);
		dest.writeInt(showType);
		dest.writeLong(replyId);
		dest.writeLong(commentId);
		dest.writeLong(createTime);
		dest.writeString(content);
		dest.writeString(toContent);

	}

	public static final Creator<FriendCommentInfo> CREATOR = new Creator<FriendCommentInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		public FriendCommentInfo[] newArray(int size) {
			return new FriendCommentInfo[size];
		}

		@Override
		public FriendCommentInfo createFromParcel(Parcel in) {
			FriendCommentInfo info = new FriendCommentInfo();
			info.classId = in.readInt();
			info.showType = in.readInt();
			info.replyId = in.readLong();
			info.commentId = in.readLong();
			info.createTime = in.readLong();
			info.content = in.readString();
			info.toContent = in.readString();

			return info;
		}
	};

	/**
	 * Returns null when either argument is null; otherwise it updates info in place and returns
	 * that same object. Each key is checked with isNull, which is true both for an absent key and
	 * for a JSON null. In either case the current field value stays untouched rather than being
	 * reset. For example, a JSON object holding only "content" changes content alone. "id" fills
	 * commentId and "creattime" fills createTime.
	 */
	public static FriendCommentInfo fillFromJson(FriendCommentInfo info, JSONObject json) {

		if (info == null || json == null) {
			info = null;
		} else {
			if (!json.isNull("replyid")) {
				info.setReplyId(json.optLong("replyid"));
			}
			if (!json.isNull("content")) {
				info.setContent(json.optString("content"));
			}
			if (!json.isNull("tocontent")) {
				info.setToContent(json.optString("tocontent"));
			}
			if (!json.isNull("classid")) {
				info.setClassId(json.optInt("classid"));
			}
			if (!json.isNull("creattime")) {
				info.setCreateTime(json.optLong("creattime"));
			}
			if (!json.isNull("id")) {
				info.setCommentId(json.optLong("id"));
			}
			if (!json.isNull("showtype")) {
				info.setShowType(json.optInt("showtype"));
			}
		}
		return info;
	}
}
