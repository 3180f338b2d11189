/*
 * Stand-in for the host app's network image view (the host's volley fork is not part of this
 * project): an ImageView that shows the picture at a URL, fetched by an ImageLoader, with a
 * default image while it loads and an error image if it fails.
 */
package com.zaltatro.common.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.volley.VolleyError;

public class NetworkImageView extends ImageView {
	private String url;
	private int defaultImageId;
	private int errorImageId;
	private ImageLoader.ImageContainer container;
	private boolean loaded;

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDefaultImageResId(int id) {
		defaultImageId = id;
		if (container != null && !loaded) {
			showDefault();
		}
	}

	public void setErrorImageResId(int id) {
		errorImageId = id;
	}

	/** loads url through loader (an ImageFetcher) and shows it; an empty url shows the default image */
	public void setImageUrl(final String url, ImageLoader loader) {
		if (container != null && url != null && url.equals(this.url)) {
			return;
		}
		if (container != null) {
			container.cancel();
			container = null;
		}
		this.url = url;
		loaded = false;
		showDefault();
		if (TextUtils.isEmpty(url) || loader == null) {
			return;
		}
		container = loader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (url.equals(NetworkImageView.this.url) && response.getBitmap() != null) {
					loaded = true;
					setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (url.equals(NetworkImageView.this.url) && errorImageId != 0) {
					setImageResource(errorImageId);
				}
			}
		});
	}

	private void showDefault() {
		if (defaultImageId != 0) {
			setImageResource(defaultImageId);
		} else {
			setImageBitmap(null);
		}
	}
}
