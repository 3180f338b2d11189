/*
 * Stand-in for the host app's file-holder types (the host is not part of this project).
 */
package com.zaltatro.common.filemanager.entity;

public enum FileHolderTypes {
	GAME(6, "game");

	private final int id;
	private final String name;

	FileHolderTypes(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
