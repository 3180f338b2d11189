/*
 * Stand-in for the host app's file-service download request (the host is not part of this project).
 */
package com.zaltatro.common.filemanager.entity;

public class KGFile {
	private String displayName;
	private String extName;
	private String fileHash;
	private String url;

	public KGFile() {
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/** extension of the saved file, with its dot (".apk") */
	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	/** the key of the file in the service; the saved file is named after it */
	public String getFileHash() {
		return fileHash;
	}

	public void setFileHash(String fileHash) {
		this.fileHash = fileHash;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
