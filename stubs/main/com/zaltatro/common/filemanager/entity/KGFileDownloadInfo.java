/*
 * Stand-in for the host app's file-service status of one file (the host is not part of this project).
 */
package com.zaltatro.common.filemanager.entity;

public class KGFileDownloadInfo {
	private final int downloadState;

	public KGFileDownloadInfo(KGDownloadingInfo.State state) {
		this.downloadState = state.ordinal();
	}

	/** the ordinal of the file's KGDownloadingInfo.State */
	public int getDownloadState() {
		return downloadState;
	}
}
