/*
 * Stand-in for the host app's message-centre session (the host is not part of this project).
 */
package com.zaltatro.common.msgcenter.session;

public class MsgCenterSession {
	public void stop() {
	}
}
