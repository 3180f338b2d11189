/*
 * Stand-in for the host app's file holder: the owner of a group of downloads in the host's file
 * service (the host is not part of this project). Paths, listener and thread count are set per holder.
 */
package com.zaltatro.common.filemanager.entity;

public class FileHolder {
	private final int id;
	private final String name;

	public FileHolder(int type, String name) {
		this.id = type;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
