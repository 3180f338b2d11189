/*
 * Stand-in for the host app's account data (the host is not part of this project); the module
 * parcels it inside its UserDataEx.
 */
package com.zaltatro.common.useraccount.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable {
	private final int userId;
	private final String userName;
	private final String headUrl;

	public UserData(Parcel in) {
		userId = in.readInt();
		userName = in.readString();
		headUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userId);
		dest.writeString(userName);
		dest.writeString(headUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
