/*
 * Stand-in for the host app's user-centre request (the host and its user-centre server are not part
 * of this project). It really asks the server: GET <server>/user/<userId>.json, where <server> is the
 * system property usercenter.url, else game.server.url (the stand-in server), and reads
 * {"status":1,"userid":..,"nickname":..,"photourl":..,"iconurl":..,"signature":..,
 *  "infoversion":..,"followstatus":..}. Called on a worker thread; null when there is no answer.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.userCenter.UserInfo;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class UserInfoApi {

	/** infoType and source are passed on to the server as they are */
	public UserInfo fetchUserInfo(int userId, int infoType, int source) {
		String server = System.getProperty("usercenter.url", System.getProperty("game.server.url", "http://127.0.0.1:38080"));
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(server + "/user/" + userId + ".json?type=" + infoType
					+ "&source=" + source).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			JSONObject json = new JSONObject(new String(NetworkManager.readAll(connection.getInputStream()), "UTF-8"));
			return new UserInfo(json.optInt("userid", userId), json.optInt("status", 0),
					json.optString("nickname", null), json.optString("photourl", null),
					json.optString("iconurl", null), json.optString("signature", null),
					json.optInt("infoversion", 0), json.optInt("followstatus", 0));
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
