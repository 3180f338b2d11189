/*
 * Stand-in for the host app's EventBus event: the logged-in user stopped following a user (the host
 * is not part of this project).
 */
package com.zaltatro.common.userCenter;

public class FollowChangeEvent {
	private final int userId;

	public FollowChangeEvent(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}
}
