package com.zaltatro.game.core;

import java.net.URI;

/**
 * 游戏中心的服务器地址
 * <p>
 * The server is named by the system property game.server.url (e.g. http://127.0.0.1:38080, no
 * trailing slash), by default http://127.0.0.1:38080. The three address fields have the form the
 * debug screen (GameDebugActivity) writes into them: baseUrl is the bare server, apiUrl and sdkUrl
 * its /index.php. Every address given out is built on them.
 */
public class GameUrlProvider {

	private static final String SERVER = System.getProperty("game.server.url", "http://127.0.0.1:38080");

	public static boolean online = false;

	public static String baseUrl = SERVER;

	public static String apiUrl = SERVER + "/index.php";

	public static String sdkUrl = SERVER + "/index.php";

	/** V2 requests (?r=GameCenter/apiV2) and game pages (?r=Play/index) */
	public static String getBaseUrl() {
		return baseUrl + "/index.php";
	}

	/** V2 requests */
	public static String getApiUrl() {
		return apiUrl;
	}

	/** V2 requests */
	public static String getGameUrl() {
		return baseUrl + "/index.php";
	}

	/** V2 requests */
	public static String getUrl() {
		return baseUrl + "/index.php";
	}

	/** V2 requests */
	public static String getServiceUrl() {
		return baseUrl + "/index.php";
	}

	/** statistics (V2 requests) */
	public static String getStatisticsUrl() {
		return baseUrl + "/index.php";
	}

	/** SDK requests: the parameters (r=...) follow directly */
	public static String getRechargeUrl() {
		return sdkUrl + "?";
	}

	/** 帮助页面 */
	public static String getHelpUrl() {
		return baseUrl + "/help.html";
	}

	/** the server's host name, "" if baseUrl has none */
	public static String getHost() {
		String host = URI.create(baseUrl).getHost();
		return host == null ? "" : host;
	}
}
