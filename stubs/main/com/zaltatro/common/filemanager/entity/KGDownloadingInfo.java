/*
 * Stand-in for the host app's file-service download record (the host is not part of this project).
 * FileServiceUtil fills one per file and hands it to the registered FileServiceListener.
 */
package com.zaltatro.common.filemanager.entity;

public class KGDownloadingInfo {
	/** download state; GameDownloadingInfo keeps its ordinal (DownloadState's values) */
	public enum State {
		INITIAL, WAITING, DOWNLOADING, PAUSED, FINISHED, FAILED
	}

	private State downloadState = State.INITIAL;
	private long fileId;
	private String fileKey;
	private String resourceUrl;
	private String downloadPath;
	private String title;
	private long totalBytes;
	private long readBytes;
	private long speedNow;
	private float speedAvg;
	private int classifyId;
	private int holderId;
	private int deleteMark;
	private int errorType;
	private boolean newTask;

	public State getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(State downloadState) {
		this.downloadState = downloadState;
	}

	/** the service's id of the download; FileServiceUtil.stopDownload takes it */
	public long getFileId() {
		return fileId;
	}

	public void setFileId(long fileId) {
		this.fileId = fileId;
	}

	/** the KGFile's file hash: the key of the file */
	public String getFileKey() {
		return fileKey;
	}

	public void setFileKey(String fileKey) {
		this.fileKey = fileKey;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	/** where the finished file is saved */
	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** the file's size in bytes, 0 while unknown */
	public long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public long getReadBytes() {
		return readBytes;
	}

	public void setReadBytes(long readBytes) {
		this.readBytes = readBytes;
	}

	/** bytes per second over the last progress step */
	public long getSpeedNow() {
		return speedNow;
	}

	public void setSpeedNow(long speedNow) {
		this.speedNow = speedNow;
	}

	/** bytes per second since the download (re)started */
	public float getSpeedAvg() {
		return speedAvg;
	}

	public void setSpeedAvg(float speedAvg) {
		this.speedAvg = speedAvg;
	}

	public int getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}

	/** the id of the FileHolder the file belongs to */
	public int getHolderId() {
		return holderId;
	}

	public void setHolderId(int holderId) {
		this.holderId = holderId;
	}

	/** 1 once the file was deleted from the service */
	public int getDeleteMark() {
		return deleteMark;
	}

	public void setDeleteMark(int deleteMark) {
		this.deleteMark = deleteMark;
	}

	/** FileServiceListener.ERROR_* of the last failure */
	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	/** true on the first report (WAITING) of a file new to the service */
	public boolean isNewTask() {
		return newTask;
	}

	public void setNewTask(boolean newTask) {
		this.newTask = newTask;
	}
}
