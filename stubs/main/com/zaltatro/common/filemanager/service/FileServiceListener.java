/*
 * Stand-in for the host app's file-service listener (the host is not part of this project).
 * FileServiceUtil.registerListener(holderId, listener, ...) takes it; the service calls it on its
 * download threads for every file of that holder.
 */
package com.zaltatro.common.filemanager.service;

import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;

public interface FileServiceListener {
	/** errorType of onStateChanged: no error */
	int ERROR_NONE = 0;
	/** errorType of onStateChanged: the server could not be reached or answered with an error */
	int ERROR_NETWORK = 1;
	/** errorType of onStateChanged: the file could not be written */
	int ERROR_STORAGE = 2;

	/**
	 * Bytes arrived: info.getReadBytes() of info.getTotalBytes(), speeds in bytes per second.
	 * info.getFileKey() is the KGFile's file hash the download was started with.
	 */
	void onProgressChanged(KGDownloadingInfo info);

	/**
	 * info.getDownloadState() changed (WAITING when queued, DOWNLOADING, PAUSED after stopDownload,
	 * FINISHED with the file at info.getDownloadPath(), FAILED with errorType set).
	 * info.isNewTask() is true on the first report (WAITING) of a file new to the service.
	 */
	void onStateChanged(KGDownloadingInfo info, int errorType);
}
