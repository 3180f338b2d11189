/*
 * Stand-in for the host app's user-centre profile of a user (the host is not part of this project).
 */
package com.zaltatro.common.userCenter;

public class UserInfo {
	private final int userId;
	private final int status;
	private final String nickName;
	private final String photoUrl;
	private final String iconUrl;
	private final String signature;
	private final int infoVersion;
	private int followStatus;

	public UserInfo(int userId, int status, String nickName, String photoUrl, String iconUrl,
			String signature, int infoVersion, int followStatus) {
		this.userId = userId;
		this.status = status;
		this.nickName = nickName;
		this.photoUrl = photoUrl;
		this.iconUrl = iconUrl;
		this.signature = signature;
		this.infoVersion = infoVersion;
		this.followStatus = followStatus;
	}

	public int getUserId() {
		return userId;
	}

	/** 1: the profile was found */
	public int getStatus() {
		return status;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getSignature() {
		return signature;
	}

	public int getInfoVersion() {
		return infoVersion;
	}

	/** 1: the logged-in user follows this user */
	public int getFollowStatus() {
		return followStatus;
	}

	public void setFollowStatus(int followStatus) {
		this.followStatus = followStatus;
	}
}
