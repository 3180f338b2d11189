/*
 * Hands out the server addresses for API, SDK, help and host lookups; every getter first calls
 * readSetting, so a changed system property takes effect on the next call without a restart.
 */
package com.zaltatro.game.core;

import java.net.URI;

/**
 * 游戏中心的服务器地址
 * <p>
 * The server is named by the system property game.server.url (e.g. http://127.0.0.1:38080, no
 * trailing slash), by default http://127.0.0.1:38080, and read again whenever an address is asked
 * for. The three address fields have the form the debug screen (GameDebugActivity) writes into
 * them: baseUrl is the bare server, apiUrl and sdkUrl its /index.php. Every address given out is
 * built on them; a new value of the property, or the debug screen's online choice, sets them anew.
 */
public class GameUrlProvider {

	private static final String SERVER_PROPERTY = "game.server.url";

	private static String server = System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:38080");

	public static boolean online = true;

	public static String baseUrl = server;

	public static String apiUrl = server + "/index.php";

	public static String sdkUrl = server + "/index.php";

	/** takes up a changed game.server.url */
	private static synchronized void readSetting() {
		// Comparing with the last value read means an address that the debug screen wrote into the
		// public fields survives until the property itself changes.
		if (!System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:38080").equals(server)) {
			useSetting();
		}
	}

	/** the online server: the addresses of the setting game.server.url */
	public static synchronized void useSetting() {
		server = System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:38080");
		baseUrl = server;
		apiUrl = server + "/index.php";
		sdkUrl = server + "/index.php";
	}

	/** V2 requests (?r=GameCenter/apiV2) and game pages (?r=Play/index) */
	public static String getBaseUrl() {
		readSetting();
		return baseUrl + "/index.php";
	}

	/** V2 requests */
	public static String getApiUrl() {
		readSetting();
		return apiUrl;
	}

	/** SDK requests: the parameters (r=...) follow directly */
	public static String getRechargeUrl() {
		readSetting();
		return sdkUrl + "?";
	}

	/** 帮助页面 */
	public static String getHelpUrl() {
		readSetting();
		return baseUrl + "/help.html";
	}

	/** the server's host name, "" if baseUrl has none */
	public static String getHost() {
		readSetting();
		String host = URI.create(baseUrl).getHost();
		return host == null ? "" : host;
	}
}
