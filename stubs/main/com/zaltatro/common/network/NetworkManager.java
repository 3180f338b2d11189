/*
 * Stand-in for the host app's HTTP client (the host is not part of this project).
 * request(...) is synchronous: it sends the request with HttpURLConnection and returns once the
 * handler has the answer, as the callers (always on worker threads) expect.
 */
package com.zaltatro.common.network;

import com.zaltatro.common.network.handler.StreamResponseHandler;
import com.zaltatro.common.network.protocol.RequestPackage;
import com.zaltatro.common.network.protocol.ResponsePackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

public class NetworkManager {
	private static final int TIMEOUT_MILLIS = 20000;
	private static NetworkManager instance;

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	/**
	 * Sends req; on a 2xx answer gives the whole body to resp.setContext, on another status
	 * reports it to resp.onHeaderException (headers) and resp.onContentException (body).
	 * A failed connection throws.
	 */
	public void request(RequestPackage req, ResponsePackage<?> resp) throws Exception {
		String url = buildUrl(req);
		HttpURLConnection conn = open(req, url);
		try {
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				resp.onHeaderException(status, url, status, headers(conn));
				resp.onContentException(status, url, status, readAll(conn.getErrorStream()));
				return;
			}
			resp.setContext(readAll(conn.getInputStream()));
		} finally {
			conn.disconnect();
		}
	}

	/** Sends req and hands the open body to handler (closed afterwards); a non-2xx status throws. */
	public void request(RequestPackage req, StreamResponseHandler handler) throws Exception {
		String url = buildUrl(req);
		HttpURLConnection conn = open(req, url);
		try {
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				handler.onResponse(in, conn.getContentLengthLong(), null);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** getUrl() joined to getGetRequestParams(), which may or may not start with '?' */
	static String buildUrl(RequestPackage req) {
		String url = req.getUrl();
		String query = req.getGetRequestParams();
		if (query != null && query.length() > 0) {
			if (query.startsWith("?")) {
				query = query.substring(1);
			}
			if (url.indexOf('?') < 0) {
				url = url + "?";
			} else if (!url.endsWith("?") && !url.endsWith("&")) {
				url = url + "&";
			}
			url = url + query;
		}
		return escape(url);
	}

	/** percent-encodes what may not stand in a request line (spaces, controls, non-ASCII) */
	private static String escape(String url) {
		StringBuilder out = new StringBuilder(url.length());
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>') {
				out.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
						.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			} else {
				out.append((char) c);
			}
		}
		return out.toString();
	}

	private static HttpURLConnection open(RequestPackage req, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		String method = req.getRequestType() == null ? "GET" : req.getRequestType().toUpperCase();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		Header[] headers = req.getHttpHeaders();
		if (headers != null) {
			for (Header header : headers) {
				if (header != null) {
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
		}
		HttpEntity entity = "POST".equals(method) ? req.getPostRequestEntity() : null;
		if (entity != null) {
			if (conn.getRequestProperty("Content-Type") == null && entity.getContentType() != null) {
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
		}
		return conn;
	}

	private static Header[] headers(HttpURLConnection conn) {
		List<Header> list = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			if (field.getKey() != null) {
				for (String value : field.getValue()) {
					list.add(new BasicHeader(field.getKey(), value));
				}
			}
		}
		return list.toArray(new Header[list.size()]);
	}

	/** the whole stream (closed afterwards); null stream gives null; the image loader reads with it too */
	public static byte[] readAll(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
