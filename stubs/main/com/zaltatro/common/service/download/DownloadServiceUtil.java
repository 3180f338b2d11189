/*
 * Stand-in for the host app's download-service connection helper (the host is not part of this
 * project). The stand-in's file service (FileServiceUtil) runs in this process and is always up, so a
 * listener added here is told at once that the service is connected.
 */
package com.zaltatro.common.service.download;

public class DownloadServiceUtil {

	public interface ConnectionListener {
		void onDownloadServiceConnected(boolean connected);

		void onDownloadServiceDisconnected();
	}

	public static void addConnectionListener(ConnectionListener listener) {
		listener.onDownloadServiceConnected(true);
	}
}
