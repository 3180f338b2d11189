/*
 * Shows GIFs in GifView widgets by looking each URL up in a soft-reference memory cache, then in a
 * file under the image cache directory, then on the network, with the slow steps on a background
 * pool. showWithListener returns a GIF from memory at once, or sets a placeholder and queues a
 * LoadTask on TaskExecutor. The task tries memory, disk and download in turn and posts the outcome
 * to the main thread. Three maps link these steps: memoryCache keyed by URL, pendingLoads keyed by
 * view hash plus URL, and currentUrls keyed by view hash. currentUrls lets a result reach a view
 * only while its URL is still that view's latest.
 */
package com.zaltatro.game.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.handler.ProgressListener;
import com.zaltatro.common.network.handler.StreamResponseHandler;
import com.zaltatro.common.network.request.HttpRequestPackage;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.core.GamePaths;
import com.zaltatro.game.widgets.gif.GifImage;
import com.zaltatro.game.widgets.gif.GifView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 异步加载gif
 * 
 */
public class AsyncGifLoader {
	/**
	 * Second argument to GifImage decoding, and -1 when negative. It is read from a dimension
	 * resource on each loadFromCacheOrQueue, so it is 0 until the first display request.
	 */
	private int iconSize;
	/**
	 * URL to a softly held GifImage, built as an access-ordered LinkedHashMap with no size cap. An
	 * entry is removed when a lookup finds its GIF collected, or by clearMemoryCache. Every access
	 * synchronizes on this map because worker and main threads both use it.
	 */
	private final HashMap<String, SoftReference<GifImage>> memoryCache;
	/**
	 * The file name from GameUtils.getFileName(url) is appended to this by plain string
	 * concatenation.
	 */
	private static String cacheDir = GamePaths.IMAGE_CACHE_DIR;
	private LinkedHashMap<String, AsyncGifLoader.LoadListener> pendingLoads;
	/**
	 * Maps a view's hashCode string to the URL most recently requested for that view.
	 * notifySuccess delivers a result only if its URL still matches, and then removes the entry.
	 */
	private final HashMap<String, String> currentUrls = new HashMap<String, String>();
	/**
	 * Posts success and failure callbacks to the main thread, where the views are updated and
	 * listeners are called.
	 */
	private Handler mainHandler;

	/**
	 * When a listener is given, it receives results on the main thread in place of the default
	 * behaviour of setting the GIF and fading it in.
	 */
	public interface LoadListener {
		void onLoaded(GifView view, GifImage gif, boolean animation);

		void onFailed();
	}

	/**
	 * Carries one load from the caller to the worker and back to the main thread. The worker fills
	 * in gif before it posts a success.
	 */
	public static class LoadRequest {
		GifView targetView;
		String url;
		String key;
		String filePath;
		GifImage gif;
		boolean animate;

		public LoadRequest() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public GifView getTargetView() {
			return this.targetView;
		}

		public void setTargetView(GifView targetView) {
			this.targetView = targetView;
		}

		public String getUrl() {
			return this.url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getKey() {
			return this.key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getFilePath() {
			return this.filePath;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public GifImage getGif() {
			return this.gif;
		}

		public void setGif(GifImage gif) {
			this.gif = gif;
		}

		public boolean isAnimate() {
			return this.animate;
		}

		public void setAnimate(boolean animate) {
			this.animate = animate;
		}
	}

	/**
	 * Resolves one request on a pool thread and holds it softly. If the request is collected
	 * before the task runs, nothing is posted, so its pendingLoads key stays until discard or
	 * clearAll.
	 */
	private class LoadTask extends TaskExecutor.Task {
		private SoftReference<LoadRequest> requestRef;

		public LoadTask(LoadRequest req) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			this.requestRef = new SoftReference(req);
		}

		public void run() {
			if ((this.requestRef == null) || (this.requestRef.get() == null)) {
				return;
			}

			LoadRequest request = (LoadRequest) this.requestRef.get();
			// When downloads are not allowed, preload requests the URL through GifStreamCallback,
			// which decodes into memory, so the memory lookup that follows may hit. On a miss the
			// disk and network steps still run.
			boolean downloadAllowed = DownloadPolicy.isAllowed();
			if (!downloadAllowed) {
				AsyncGifLoader.this.preload(request.getUrl());
				GifImage gif = AsyncGifLoader.this.getFromMemory(request
						.getUrl());
				if (gif != null) {
					request.setGif(gif);
					AsyncGifLoader.this.notifySuccess(request);
					return;
				}
			}

			File file = new File(request.getFilePath());
			// A cached file counts only if it is non-empty. If decoding a present file returns
			// null, the code also goes on to download it again.
			if ((file.exists()) && (file.length() > 0L)) {
				int options = AsyncGifLoader.this.iconSize < 0 ? -1
						: AsyncGifLoader.this.iconSize;
				GifImage localGif = GifImage.decodeFile(file, options);
				if (localGif != null) {
					AsyncGifLoader.this.putToMemory(request.getUrl(), localGif);
					request.setGif(localGif);
					AsyncGifLoader.this.notifySuccess(request);
					return;
				}
			} else {
				// With no cached file, isAutoAllowed(1048576) decides whether the stream preload
				// is tried first. If that leaves memory empty, fetchGif below is still tried.
				int limitThreshold = 1048576;
				downloadAllowed = DownloadPolicy.isAutoAllowed(limitThreshold);
				if (!downloadAllowed) {
					AsyncGifLoader.this.preload(request.getUrl());
					GifImage gif = AsyncGifLoader.this.getFromMemory(request
							.getUrl());
					if (gif != null) {
						request.setGif(gif);
						AsyncGifLoader.this.notifySuccess(request);
						return;
					}
				}
			}

			// Last step: download to the cache file and decode it. A null from any part of this is
			// reported through notifyFailure.
			GifImage gif = AsyncGifLoader.this.fetchGif(request.getUrl(),
					request.getFilePath());
			if (gif != null) {
				AsyncGifLoader.this.putToMemory(request.getUrl(), gif);
				request.setGif(gif);
				AsyncGifLoader.this.notifySuccess(request);
			} else {
				AsyncGifLoader.this.notifyFailure(request);
			}
		}

		/**
		 * TaskExecutor calls this when it drops the task from a full queue. Removing the pending
		 * key lets the same view and URL be queued again on a later show.
		 */
		public void discard() {
			if ((AsyncGifLoader.this.pendingLoads == null)
					|| (this.requestRef == null)) {
				return;
			}

			LoadRequest req = (LoadRequest) this.requestRef.get();
			if ((req != null) && (req.getKey() != null)) {
				AsyncGifLoader.this.pendingLoads.remove(req.getKey());
			}
		}
	}

	public AsyncGifLoader() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		// Passing true as the third argument orders iteration by access, from least to most
		// recently used.
		this.memoryCache = new LinkedHashMap(20, 0.75F, true);

		// Keyed by the target view's hashCode and url; the value is the caller's listener and may be null.
		// While a key is present, no second load is queued for that view and url. The main-thread
		// callbacks or discard remove it.
		this.pendingLoads = new LinkedHashMap(0);
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	public void show(GifView view, String url, int defaultResId) {
		showWithListener(view, url, defaultResId, true, null);
	}

	/**
	 * When nothing is in memory, the placeholder is set synchronously. The later main-thread
	 * callback replaces it unless the view has asked for another URL in the meantime. An empty URL
	 * leaves only the placeholder.
	 */
	public void showWithListener(GifView view, String url, int defaultResId,
			boolean animate, LoadListener listener) {
		GifImage gif = loadFromCacheOrQueue(view, url, animate, listener);
		if (gif == null)
			view.setImageResource(defaultResId);
		else
			view.setGifImage(gif);
	}

	private GifImage loadFromCacheOrQueue(GifView view, String url,
			boolean animate, LoadListener listener) {
		this.iconSize = KGCommonApplication.getContext().getResources()
				.getDimensionPixelOffset(R.dimen.game_common_icon_width_and_height);
		GifImage gif = null;
		// Empty URLs and the literal text "null", in any case, skip both the cache and the queue.
		if ((view != null) && (!TextUtils.isEmpty(url))
				&& (!"null".equalsIgnoreCase(url))) {
			// This is recorded before the cache lookup, so even a memory hit makes this URL the
			// view's latest, and any result still in flight for an older URL is dropped.
			this.currentUrls.put(String.valueOf(view.hashCode()), url);
			gif = getFromMemory(url);

			if (gif == null) {
				LoadRequest request = new LoadRequest();
				request.setTargetView(view);
				request.setUrl(url);
				// One pending load per view and url: a newer url for the view supersedes an earlier
				// pending load, whose result is then not shown.
				request.setKey(String.valueOf(view.hashCode()) + url);
				request.setFilePath(cacheDir + GameUtils.getFileName(url));
				request.setAnimate(animate);
				// A repeat request for the same view and URL is not queued while one is pending.
				// Its listener is not stored either, so the first listener receives the result.
				if (!this.pendingLoads.containsKey(request.getKey()))
					enqueueLoad(request, listener);
			}
		}

		return gif;
	}

	/**
	 * Stores the listener under the key before submitting, so the key is already present when any
	 * callback for this task runs.
	 */
	private synchronized void enqueueLoad(LoadRequest request,
			LoadListener listener) {
		if (request == null)
			return;

		this.pendingLoads.put(request.getKey(), listener);
		LoadTask task = new LoadTask(request);
		TaskExecutor.getInstance().execute(task);
	}

	/**
	 * Fades the view in over 600 ms after the given delay, with deceleration. setDuration
	 * overrides the duration from the animation resource.
	 */
	protected void fadeIn(View view, long offset) {
		Animation fadeIn = AnimationUtils.loadAnimation(
				KGCommonApplication.getContext(), R.anim.kg_game_img_fade_in);
		fadeIn.setDuration(600L);
		fadeIn.setStartOffset(offset);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		view.startAnimation(fadeIn);
	}

	/**
	 * Empties the pending keys without cancelling queued tasks. Their later callbacks find no
	 * listener, and on success they fall back to setting the GIF on the view directly.
	 */
	public void clearAll() {
		clearMemoryCache();
		this.pendingLoads.clear();
	}

	/**
	 * Calls recycle on every GIF that is still softly reachable, then clears the map and asks for
	 * a garbage collection.
	 */
	public void clearMemoryCache() {
		synchronized (this.memoryCache) {
			for (Map.Entry entry : this.memoryCache.entrySet()) {
				SoftReference ref = (SoftReference) entry.getValue();
				if (ref != null) {
					GifImage gif = (GifImage) ref.get();
					if (gif != null)
						gif.recycle();
				}
			}

			this.memoryCache.clear();
		}

		System.gc();
	}

	private void notifySuccess(final LoadRequest request) {
		this.mainHandler.post(new Runnable() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			// The pending key is removed first, so even a stale result frees the view and URL for
			// a new load. The result is then delivered only if its URL is still the view's latest.
			public void run() {
				AsyncGifLoader.LoadListener listener = (AsyncGifLoader.LoadListener) AsyncGifLoader.this.pendingLoads
						.remove(request.getKey());
				String viewKey = String.valueOf(request.getTargetView().hashCode());
				if (!request.getUrl().equals(AsyncGifLoader.this.currentUrls.get(viewKey)))
					return;
				// Once a result is delivered, later results for this view are dropped until the
				// view requests a URL again.
				AsyncGifLoader.this.currentUrls.remove(viewKey);
				if (listener != null) {
					listener.onLoaded(request.getTargetView(),
							request.getGif(), request.isAnimate());
				} else {
					// Without a listener, the loader sets the GIF itself and, when animate is
					// true, fades it in after 300 ms.
					if ((request.getTargetView() == null)
							|| (request.getGif() == null))
						return;
					request.getTargetView().setGifImage(request.getGif());
					if (request.isAnimate())
						AsyncGifLoader.this.fadeIn(request.getTargetView(),
								300L);
				}
			}
		});
	}

	/**
	 * Only callers that passed a listener learn of a failure; otherwise the placeholder stays.
	 */
	private void notifyFailure(final LoadRequest request) {
		this.mainHandler.post(new Runnable() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			public void run() {
				AsyncGifLoader.LoadListener listener = (AsyncGifLoader.LoadListener) AsyncGifLoader.this.pendingLoads
						.remove(request.getKey());
				if (listener != null)
					listener.onFailed();
			}
		});
	}

	/**
	 * Returns the live GIF and moves its entry to the most recent position. A collected reference
	 * is removed and counts as a miss.
	 */
	private GifImage getFromMemory(String url) {
		synchronized (this.memoryCache) {
			SoftReference sf = (SoftReference) this.memoryCache.get(url);
			if (sf != null) {
				GifImage gif = (GifImage) sf.get();
				if (gif != null) {
					LogUtils.debug("AsyncImageLoader", "getBitmapFromCache.");

					this.memoryCache.remove(url);
					this.memoryCache.put(url, sf);

					return gif;
				}

				this.memoryCache.remove(url);
			}

			return null;
		}
	}

	private void putToMemory(String url, GifImage gif) {
		synchronized (this.memoryCache) {
			this.memoryCache.put(url, new SoftReference(gif));
		}
	}

	/**
	 * Downloads to filePath plus ".tmp" and renames the file into place only after success, so a
	 * download marked failed is deleted instead. It checks isFailed right after request returns.
	 */
	public GifImage fetchGif(String url, String filePath) {
		String tmpFilePath = filePath + ".tmp";
		GifRequest request = new GifRequest(url);
		FileDownloadCallback callback = new FileDownloadCallback(tmpFilePath);
		try {
			NetworkManager.getInstance().request(request, callback);
		} catch (Exception e) {
			FileUtils.deleteFile(tmpFilePath);
			return null;
		}
		if (callback.isFailed()) {
			FileUtils.deleteFile(tmpFilePath);
			return null;
		}
		FileUtils.renameFile(tmpFilePath, filePath);
		File gifFile = new File(filePath);
		int options = this.iconSize < 0 ? -1 : this.iconSize;
		return GifImage.decodeFile(gifFile, options);
	}

	/**
	 * Requests the URL and decodes it into memory only when isAllowed or isAutoAllowed(1048576) is
	 * false; otherwise it does nothing.
	 */
	public void preload(String url) {
		GifRequest request = new GifRequest(url);
		boolean downloadAllowed = DownloadPolicy.isAllowed();
		boolean isAutoAllowed = downloadAllowed
				&& DownloadPolicy.isAutoAllowed(1048576L);
		if (!isAutoAllowed) {
			GifStreamCallback callback = new GifStreamCallback(url);
			try {
				NetworkManager.getInstance().request(request, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads a whole response into memory and stores the decoded GIF under path, which preload sets
	 * to the URL.
	 */
	public class GifStreamCallback implements StreamResponseHandler {
		private String path;
		private boolean failed;

		GifStreamCallback(String path) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			this.path = path;
		}

		public void onResponse(InputStream instream, long contentLength,
				ProgressListener onGetPartListener) throws Exception {
			try {
				boolean downloadAllowed = DownloadPolicy.isAllowed();
				boolean isAutoAllowed = downloadAllowed && DownloadPolicy.isAutoAllowed(1048576L);
				// The policy is checked again when the response arrives, so if automatic download
				// has become allowed the body is neither read nor cached.
				if (!isAutoAllowed) {
					byte[] data = readAllBytes(instream);
					int options = AsyncGifLoader.this.iconSize < 0 ? -1
							: AsyncGifLoader.this.iconSize;
					GifImage gif = GifImage.decode(data, options);
					AsyncGifLoader.this.putToMemory(this.path, gif);
				}
			} catch (Exception e) {
				this.failed = true;
				e.printStackTrace();
			}
		}

		/**
		 * Reads in 1024-byte chunks until end of stream, then closes the input. An exception from
		 * read skips the close and reaches the catch in onResponse.
		 */
		public byte[] readAllBytes(InputStream inputStream) throws Exception {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) != -1) {
				bo.write(buffer, 0, len);
			}
			inputStream.close();
			byte[] dataBytes = bo.toByteArray();
			bo.close();
			return dataBytes;
		}
	}

	/**
	 * Streams a response body into filePath, creating any missing parent directories and the file.
	 * An exception marks the download failed instead of propagating it, which is why fetchGif
	 * checks isFailed.
	 */
	public static class FileDownloadCallback implements StreamResponseHandler {
		private String filePath;
		private FileOutputStream output;
		private boolean failed;

		FileDownloadCallback(String filePath) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			this.filePath = filePath;
		}

		boolean isFailed() {
			return this.failed;
		}

		public void onResponse(InputStream instream, long contentLength,
				ProgressListener listener) throws Exception {
			try {
				if (this.output == null) {
					File file = new File(this.filePath);
					if (!file.exists()) {
						File parentDir = file.getParentFile();
						if (!parentDir.exists()) {
							parentDir.mkdirs();
						}
						file.createNewFile();
					}
					this.output = new FileOutputStream(file);
				}

				BufferedInputStream input = new BufferedInputStream(instream);
				byte[] buffer = new byte[8192];
				int len;
				// Writes and flushes each chunk of up to 8192 bytes and reports that chunk's
				// length to the progress listener.
				while ((len = input.read(buffer)) != -1) {
					this.output.write(buffer, 0, len);
					this.output.flush();
					if (listener != null) {
						listener.onProgress(len);
					}
				}
				input.close();
				if (instream != null) {
					instream.close();
					instream = null;
				}
			} catch (Exception e) {
				this.failed = true;
				e.printStackTrace();
			} finally {
				// Closing in finally releases the file even on failure. Resetting output to null
				// makes a later onResponse reopen the file, which FileOutputStream truncates.
				if (this.output != null) {
					this.output.close();
					this.output = null;
				}
			}
		}
	}

	/**
	 * A plain GET for the URL with no query parameters and no body, tagged with a fixed module
	 * name.
	 */
	public static class GifRequest extends HttpRequestPackage {
		private String url;

		public GifRequest(String url) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			this.url = url;
		}

		public String getGetRequestParams() {
			return "";
		}

		public HttpEntity getPostRequestEntity() {
			return null;
		}

		public String getUrl() {
			return this.url;
		}

		public String getRequestType() {
			return "GET";
		}

		public String getRequestModuleName() {
			return "moduleGame";
		}
	}
}
