/*
 * Stand-in for the host app's image fetcher (the host's volley fork is not part of this project):
 * an ImageLoader that keeps the pictures it fetches on disk in the folder it is given. The host's
 * other name for it (toolbox.f) is this one type.
 */
package com.zaltatro.common.volley.toolbox;

import android.content.Context;
import android.widget.ImageView;

import com.zaltatro.common.volley.VolleyError;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageFetcher extends ImageLoader {
	/** the URL each view was last asked to show, so a late answer for an older URL is dropped */
	private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	/** cacheDir: an absolute folder, or one relative to the app's cache folder */
	public ImageFetcher(Context context, String cacheDir) {
		super(cacheDir == null ? null
				: new File(cacheDir).isAbsolute() ? new File(cacheDir) : new File(context.getCacheDir(), cacheDir));
	}

	/** shows defaultResId in view, then the picture once it is loaded */
	public void loadImage(final String url, final ImageView view, int defaultResId) {
		view.setImageResource(defaultResId);
		synchronized (viewUrls) {
			viewUrls.put(view, url);
		}
		get(url, new ImageListener() {
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				String current;
				synchronized (viewUrls) {
					current = viewUrls.get(view);
				}
				if (url.equals(current) && response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// the default image stays
			}
		});
	}
}
