/*
 * Stand-in for the host app's EventBus event: the logged-in user's follow status of a user changed
 * (the host is not part of this project).
 */
package com.zaltatro.common.userCenter;

public class FollowStatusEvent {
	private final int userId;
	private final int followStatus;

	public FollowStatusEvent(int userId, int followStatus) {
		this.userId = userId;
		this.followStatus = followStatus;
	}

	public int getUserId() {
		return userId;
	}

	public int getFollowStatus() {
		return followStatus;
	}
}
