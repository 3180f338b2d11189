/*
 * Stand-in for the host app's message-centre user descriptor (the host is not part of this project).
 */
package com.zaltatro.common.msgcenter.commonui;

public class MsgUserInfo {
	public final String name;
	public final String headUrl;
	public final int userId;
	public final int source;

	public MsgUserInfo(String name, String headUrl, int userId, int source) {
		this.name = name;
		this.headUrl = headUrl;
		this.userId = userId;
		this.source = source;
	}
}
