/*
 * Stand-in for the host app's client/device descriptor (the host is not part of this project),
 * filled by ActivityHelper.getClientInfo from the device.
 */
package com.zaltatro.common.entity;

public class ClientInfo {
	private final String clientVersion;
	private final String mid;
	private final String model;
	private final String networkType;
	private final String resolution;
	private final int systemVersion;

	public ClientInfo(String clientVersion, String mid, String model, String networkType, String resolution,
			int systemVersion) {
		this.clientVersion = clientVersion;
		this.mid = mid;
		this.model = model;
		this.networkType = networkType;
		this.resolution = resolution;
		this.systemVersion = systemVersion;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getMid() {
		return mid;
	}

	public String getModel() {
		return model;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getResolution() {
		return resolution;
	}

	public int getSystemVersion() {
		return systemVersion;
	}
}
