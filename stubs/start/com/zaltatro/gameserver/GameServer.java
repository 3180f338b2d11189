/*
 * A stand-in for the game's server (the real one can't be had here): a small HTTP server on 127.0.0.1
 * that answers the module's two wire protocols from the data files of a folder, and serves that
 * folder's files (images, APKs, the plug-in zip, web pages). It ignores csign/sign/Sign.
 *
 * Data folder (sample: stubs/server-data; with several folders, a file of an earlier one wins):
 *   v2/<i>.json            the "data" of V2 interface id i (any JSON value); or {"res":{...}} to give the
 *                          whole res (code, data, detail, message, message_en; missing ones default to
 *                          code 1, data null, "" strings)
 *   v2/<i>_<key>=<value>.json   used instead of v2/<i>.json when the sub-request has key=value
 *   sdk/<Route>.json       the "result" of SDK route Route ('/' written '_', e.g. sdk/Game_GcExchange.json);
 *                          or {"response":{...},"result":...} to give the whole answer
 *   sdk/<Route>_<key>=<value>.json   used instead when the request has key=value (e.g. type=1)
 *   web/<Route>.html       a page answered for ?r=Route (e.g. web/Play_index.html)
 *   anything else          served as it is at its path (e.g. /img/game1.png)
 * "${server}" in a JSON file stands for this server's base URL (http://127.0.0.1:PORT).
 * Without a data file, a V2 sub-request gets code 1 with data null, an SDK route response code 0 with
 * result null, and Recharge/GcRecharge and Recharge/RechargeStatus answer unpaid.
 *
 * Every request is recorded: getRequests(), getCalls(i) (the V2 sub-requests with that i), awaitCall().
 * A test: server = GameServer.serve(new File("my-data"), new File(GameServer.SAMPLE_DATA)); ... server.stop();
 */
package com.zaltatro.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameServer {

	/** The sample data, relative to the project folder. */
	public static final String SAMPLE_DATA = "stubs/server-data";
	/** The system property the app takes the server's base URL from. */
	public static final String URL_PROPERTY = "game.server.url";

	/** no order made: the recharge is refused */
	private static final String UNPAID_RECHARGE = "{\"response\":{\"code\":1,\"message\":\"Unpaid\","
			+ "\"message_cn\":\"未支付\",\"prompt\":\"未支付\"}}";
	/** the order is not paid */
	private static final String UNPAID_STATUS = "{\"response\":{\"code\":0,\"message\":\"Success\","
			+ "\"message_cn\":\"成功\",\"prompt\":\"\"},"
			+ "\"result\":{\"code\":\"0\",\"message_cn\":\"未支付\",\"prompt\":\"订单未支付\"}}";

	/** One HTTP request the server received. */
	public static class Request {
		public final String method;
		public final String path;
		/** query parameters, then the form parameters of the body, decoded where they decode */
		public final Map<String, String> params;
		/** the r= route (e.g. "GameCenter/apiV2", "Recharge/GcRecharge"), null for a file */
		public final String route;
		/** the V2 sub-requests (the objects of jsonparam), empty for other requests */
		public final List<JSONObject> calls;
		/** the HTTP status answered */
		public int status;

		Request(String method, String path, Map<String, String> params, String route, List<JSONObject> calls) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.route = route;
			this.calls = calls;
		}

		@Override
		public String toString() {
			StringBuilder text = new StringBuilder(method).append(' ').append(path);
			if (route != null) {
				text.append(" r=").append(route);
			}
			if (!calls.isEmpty()) {
				text.append(" i=");
				for (int k = 0; k < calls.size(); k++) {
					text.append(k == 0 ? "" : ",").append(calls.get(k).opt("i"));
				}
			}
			return text.append(" -> ").append(status).toString();
		}
	}

	private final List<File> dataDirs = new ArrayList<File>();
	private final HttpServer server;
	private final ExecutorService executor;
	private final String url;
	private final List<Request> requests = new ArrayList<Request>();

	/** Starts a server on 127.0.0.1:port (0 = any free port) that answers from dataDirs (earlier ones first). */
	public GameServer(int port, File... dataDirs) throws IOException {
		for (File dir : dataDirs) {
			this.dataDirs.add(dir.getCanonicalFile());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "game-server");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Starts a server on these data folders and points the app at it (game.server.url). It takes the port
	 * of the game.server.url already set (a former server of this JVM), so that an address the app read
	 * once stays right; any free port when that one is taken or none is set.
	 */
	public static GameServer serve(File... dataDirs) throws IOException {
		int port = 0;
		String former = System.getProperty(URL_PROPERTY, "");
		if (former.matches("http://127\\.0\\.0\\.1:\\d+")) {
			port = Integer.parseInt(former.substring(former.lastIndexOf(':') + 1));
		}
		GameServer server;
		try {
			server = new GameServer(port, dataDirs);
		} catch (BindException e) {
			server = new GameServer(0, dataDirs);
		}
		System.setProperty(URL_PROPERTY, server.getUrl());
		return server;
	}

	/** The base URL, e.g. http://127.0.0.1:38080 (no trailing slash): the value of game.server.url. */
	public String getUrl() {
		return url;
	}

	public List<File> getDataDirs() {
		return Collections.unmodifiableList(dataDirs);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** All requests received so far, in order. */
	public List<Request> getRequests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The requests received so far with this r= route (e.g. "Recharge/GcRecharge"). */
	public List<Request> getRequests(String route) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : getRequests()) {
			if (route.equalsIgnoreCase(request.route)) {
				found.add(request);
			}
		}
		return found;
	}

	/** The V2 sub-requests received so far with this interface id, in order. */
	public List<JSONObject> getCalls(int i) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Request request : getRequests()) {
			for (JSONObject call : request.calls) {
				if (call.optInt("i", -1) == i) {
					found.add(call);
				}
			}
		}
		return found;
	}

	/** The first V2 sub-request with this interface id, waiting for it up to timeoutMillis; else null. */
	public JSONObject awaitCall(int i, long timeoutMillis) throws InterruptedException {
		long end = System.nanoTime() + timeoutMillis * 1000000L;
		synchronized (requests) {
			while (true) {
				List<JSONObject> found = getCalls(i);
				if (!found.isEmpty()) {
					return found.get(0);
				}
				long left = (end - System.nanoTime()) / 1000000L;
				if (left <= 0) {
					return null;
				}
				requests.wait(left);
			}
		}
	}

	public void clearRequests() {
		synchronized (requests) {
			requests.clear();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
			String path = exchange.getRequestURI().getRawPath();
			String query = exchange.getRequestURI().getRawQuery();
			query = query == null ? "" : query;
			String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
			Map<String, String> params = parseForm(query);
			for (Map.Entry<String, String> entry : parseForm(body.startsWith("?") ? body.substring(1) : body).entrySet()) {
				if (!params.containsKey(entry.getKey())) {
					params.put(entry.getKey(), entry.getValue());
				}
			}
			String route = params.get("r");
			List<JSONObject> calls = new ArrayList<JSONObject>();
			boolean v2 = "GameCenter/apiV2".equalsIgnoreCase(route) || "GameCenter/index".equalsIgnoreCase(route);
			if (v2 && params.get("jsonparam") != null) {
				try {
					JSONArray array = new JSONArray(params.get("jsonparam"));
					for (int k = 0; k < array.length(); k++) {
						JSONObject call = array.optJSONObject(k);
						calls.add(call != null ? call : new JSONObject());
					}
				} catch (JSONException e) {
					System.out.println("== game server: bad jsonparam " + params.get("jsonparam"));
				}
			}
			Request request = new Request(method, path, params, route, Collections.unmodifiableList(calls));
			byte[] answer;
			String type;
			if (route == null) {
				File file = dataFile(decode(path.startsWith("/") ? path.substring(1) : path));
				answer = file != null ? Files.readAllBytes(file.toPath()) : null;
				type = contentType(path);
			} else if (v2) {
				answer = answerV2(calls).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			} else {
				String name = route.replace('/', '_');
				File page = dataFile("web/" + name + ".html");
				String json = readJson("sdk", name, params);
				if (json == null && page != null) {
					answer = Files.readAllBytes(page.toPath());
					type = "text/html; charset=utf-8";
				} else {
					answer = answerSdk(route, json).getBytes(StandardCharsets.UTF_8);
					type = "application/json; charset=utf-8";
				}
			}
			request.status = answer == null ? 404 : 200;
			synchronized (requests) {
				requests.add(request);
				requests.notifyAll();
			}
			if (answer == null) {
				answer = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=utf-8";
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			if ("HEAD".equals(method)) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(answer.length));
				exchange.sendResponseHeaders(request.status, -1);
			} else {
				exchange.sendResponseHeaders(request.status, answer.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(answer);
				}
			}
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** One {"i":..,"res":{..}} per sub-request, in order. */
	private String answerV2(List<JSONObject> calls) throws IOException {
		JSONArray answer = new JSONArray();
		for (JSONObject call : calls) {
			Object i = call.opt("i");
			Map<String, String> params = new LinkedHashMap<String, String>();
			Iterator<String> keys = call.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = call.opt(key);
				if (!"i".equals(key) && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
					params.put(key, String.valueOf(value));
				}
			}
			try {
				JSONObject res = new JSONObject();
				res.put("code", 1);
				res.put("data", JSONObject.NULL);
				res.put("detail", "");
				res.put("message", "");
				res.put("message_en", "");
				String json = readJson("v2", String.valueOf(i), params);
				Object data = json == null ? null : new JSONTokener(json).nextValue();
				if (data instanceof JSONObject && ((JSONObject) data).has("res")) {
					JSONObject given = ((JSONObject) data).getJSONObject("res");
					Iterator<String> names = given.keys();
					while (names.hasNext()) {
						String name = names.next();
						res.put(name, given.get(name));
					}
				} else if (data != null) {
					res.put("data", data);
				}
				JSONObject entry = new JSONObject();
				entry.put("i", i == null ? JSONObject.NULL : i);
				entry.put("res", res);
				answer.put(entry);
			} catch (JSONException e) {
				throw new IllegalStateException("bad data for i=" + i + " in " + dataDirs, e);
			}
		}
		return answer.toString();
	}

	/** {"response":{..},"result":..} for an SDK route. */
	private String answerSdk(String route, String json) {
		if (json == null && "Recharge/GcRecharge".equalsIgnoreCase(route)) {
			return UNPAID_RECHARGE;
		}
		if (json == null && "Recharge/RechargeStatus".equalsIgnoreCase(route)) {
			return UNPAID_STATUS;
		}
		try {
			Object data = json == null ? null : new JSONTokener(json).nextValue();
			if (data instanceof JSONObject && ((JSONObject) data).has("response")) {
				return data.toString();
			}
			JSONObject response = new JSONObject();
			response.put("code", 0);
			response.put("message", "Success");
			response.put("message_cn", "成功");
			response.put("prompt", "");
			JSONObject answer = new JSONObject();
			answer.put("response", response);
			answer.put("result", data == null ? JSONObject.NULL : data);
			return answer.toString();
		} catch (JSONException e) {
			throw new IllegalStateException("bad data for r=" + route + " in " + dataDirs, e);
		}
	}

	/**
	 * The text of dir/name_key=value.json for the first matching parameter (by key order), else of
	 * dir/name.json, in the first data folder that has either; null when none has.
	 */
	private String readJson(String dir, String name, Map<String, String> params) throws IOException {
		for (File root : dataDirs) {
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				String file = name + "_" + entry.getKey() + "=" + entry.getValue() + ".json";
				if (file.length() < 120 && file.indexOf('/') < 0 && file.indexOf('\\') < 0) {
					File found = fileIn(root, dir + "/" + file);
					if (found != null && found.isFile()) {
						return read(found);
					}
				}
			}
			File found = fileIn(root, dir + "/" + name + ".json");
			if (found != null && found.isFile()) {
				return read(found);
			}
		}
		return null;
	}

	private String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${server}", url);
	}

	/** The file at this path in the first data folder that has it, or null. */
	private File dataFile(String path) throws IOException {
		for (File root : dataDirs) {
			File file = fileIn(root, path);
			if (file != null && file.isFile()) {
				return file;
			}
		}
		return null;
	}

	/** The file at this path under root, or null when the path leaves root. */
	private static File fileIn(File root, String path) throws IOException {
		File file = new File(root, path).getCanonicalFile();
		return file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!params.containsKey(key)) {
				params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	/** URL-decoded, or the text as it is where it does not decode (the SDK GET sends raw values). */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return text;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String contentType(String path) {
		String name = path.toLowerCase(Locale.ROOT);
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (name.endsWith(".gif")) {
			return "image/gif";
		} else if (name.endsWith(".html") || name.endsWith(".htm")) {
			return "text/html; charset=utf-8";
		} else if (name.endsWith(".json")) {
			return "application/json; charset=utf-8";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".zip")) {
			return "application/zip";
		} else if (name.endsWith(".mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}
}
