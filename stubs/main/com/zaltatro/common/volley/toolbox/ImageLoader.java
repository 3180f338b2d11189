/*
 * Stand-in for the host app's image loader (the host's volley fork is not part of this project).
 * get(url, listener) fetches the picture over HTTP on a worker thread (or takes it from the memory
 * cache, or from the disk cache of an ImageFetcher), decodes it and calls the listener on the UI
 * thread: onResponse once with the bitmap, or onErrorResponse.
 */
package com.zaltatro.common.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {
	private static final int TIMEOUT_MILLIS = 20000;
	private static final ExecutorService WORKERS = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "image-loader");
			thread.setDaemon(true);
			return thread;
		}
	});

	public interface ImageListener {
		void onResponse(ImageContainer response, boolean isImmediate);

		void onErrorResponse(VolleyError error);
	}

	/** one load: once loaded, its bitmap */
	public static class ImageContainer {
		private volatile Bitmap bitmap;
		private volatile boolean cancelled;

		ImageContainer(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		void cancel() {
			cancelled = true;
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache;
	private final Set<ImageContainer> pending = new HashSet<ImageContainer>();
	/** where pictures are kept on disk, or null */
	private final File diskCacheDir;
	private volatile boolean diskCacheEnabled = true;

	protected ImageLoader(File diskCacheDir) {
		this.diskCacheDir = diskCacheDir;
		int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getByteCount() / 1024);
			}
		};
	}

	public ImageContainer get(final String url, final ImageListener listener) {
		Bitmap cached = TextUtils.isEmpty(url) ? null : memoryCache.get(url);
		if (cached != null && !cached.isRecycled()) {
			ImageContainer container = new ImageContainer(cached);
			listener.onResponse(container, true);
			return container;
		}
		final ImageContainer container = new ImageContainer(null);
		synchronized (pending) {
			pending.add(container);
		}
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				Exception failure = null;
				if (!container.cancelled) {
					try {
						bitmap = load(url);
					} catch (Exception e) {
						failure = e;
					}
				}
				final Bitmap result = bitmap;
				final VolleyError error = bitmap != null ? null
						: new VolleyError("could not load image " + url, failure);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							pending.remove(container);
						}
						if (container.cancelled) {
							return;
						}
						if (result != null) {
							container.bitmap = result;
							listener.onResponse(container, false);
						} else {
							listener.onErrorResponse(error);
						}
					}
				});
			}
		});
		return container;
	}

	/** drops the callbacks of every load still running */
	public void cancelAll() {
		synchronized (pending) {
			for (ImageContainer container : pending) {
				container.cancel();
			}
			pending.clear();
		}
	}

	/** cancels the loads still running and empties the memory cache */
	public void release() {
		cancelAll();
		memoryCache.evictAll();
	}

	public void setCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	/** on a worker thread: the picture from the disk cache or the network, decoded; null if it does not decode */
	private Bitmap load(String url) throws IOException {
		if (TextUtils.isEmpty(url)) {
			throw new IOException("no image url");
		}
		File cacheFile = diskCacheEnabled && diskCacheDir != null ? new File(diskCacheDir, cacheName(url)) : null;
		byte[] data = null;
		if (cacheFile != null && cacheFile.isFile()) {
			data = NetworkManager.readAll(new java.io.FileInputStream(cacheFile));
		}
		if (data == null || data.length == 0) {
			data = download(url);
			if (cacheFile != null && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
				FileOutputStream out = new FileOutputStream(cacheFile);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		try {
			int status = conn.getResponseCode();
			if (status < 200 || status > 299) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			return NetworkManager.readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private static String cacheName(String url) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b & 0xff));
			}
			return name.toString();
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
