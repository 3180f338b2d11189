/*
 * Holds one task row: its type, title, credit and done flag. fillFromJson copies server JSON into
 * an existing instance. The parcel methods write and read taskType, title, credit and isDone in
 * that order, and toString prints the same four values.
 */
package com.zaltatro.game.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskInfo implements Parcelable {
	private int taskType;
	private String title;
	private int credit;
	private int isDone;

	public int getTaskType() {
		return taskType;
	}

	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getIsDone() {
		return isDone;
	}

	public void setIsDone(int isDone) {
		this.isDone = isDone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.taskType);
		dest.writeString(this.title);
		dest.writeInt(this.credit);
		dest.writeInt(this.isDone);
	}

	public TaskInfo() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	private static TaskInfo readFromParcel(Parcel in) {
		TaskInfo taskInfo = new TaskInfo();
		taskInfo.taskType = in.readInt();
		taskInfo.title = in.readString();
		taskInfo.credit = in.readInt();
		taskInfo.isDone = in.readInt();
		return taskInfo;
	}

	public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
		{
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public TaskInfo createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public TaskInfo[] newArray(int size) {
			return new TaskInfo[size];
		}
	};

	@Override
	public String toString() {
		// Prints the credit field under the label score.
		return "TaskInfo [type=" + taskType + ", title=" + title + ", score=" + credit + ", isdone="
				+ isDone + "]";
	}

	/**
	 * Only keys that are present and not JSON null overwrite fields; the other fields keep their
	 * current values. Calling this on a reused instance can therefore mix old and new data. getInt
	 * and getString throw JSONException when a present value cannot be converted, for example
	 * "credit":"abc".
	 */
	public static void fillFromJson(TaskInfo taskinfo, JSONObject json) throws JSONException {
		if (!json.isNull("tasktype"))
			taskinfo.setTaskType(json.getInt("tasktype"));
		if (!json.isNull("title"))
			taskinfo.setTitle(json.getString("title"));
		if (!json.isNull("credit"))
			taskinfo.setCredit(json.getInt("credit"));
		if (!json.isNull("isdone"))
			taskinfo.setIsDone(json.getInt("isdone"));
	}
}
