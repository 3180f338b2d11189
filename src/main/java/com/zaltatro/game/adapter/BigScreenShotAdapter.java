/*
 * Pages through full-size screenshots, inflating a fresh layout for every page instead of
 * recycling one. Each page's ReLoadImageView forwards clicks to the OnScreenshotClickListener and
 * gets its bitmap asynchronously from the application image loader. destroyItem drops the image's
 * drawing cache before removing the page.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader.ImageContainer;
import com.zaltatro.common.volley.toolbox.ImageLoader.ImageListener;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.ScreenshotInfo;
import com.zaltatro.game.widgets.ReLoadImageView;

import java.util.ArrayList;

public class BigScreenShotAdapter extends PagerAdapter {
	private ArrayList<ScreenshotInfo> screenshots;
	private Context context;
	private OnScreenshotClickListener listener;
	private View container;
	private LayoutInflater inflater;

	public BigScreenShotAdapter(Context context, ViewGroup container) {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		screenshots = new ArrayList<ScreenshotInfo>();
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnScreenshotClickListener(OnScreenshotClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Appends rather than replaces, and skips null or empty input. It does not notify the pager,
	 * so the caller must call notifyDataSetChanged for new pages to appear.
	 */
	public void addScreenshots(ArrayList<ScreenshotInfo> screenshots) {
		if (screenshots != null && screenshots.size() > 0) {
			this.screenshots.addAll(screenshots);
		}
	}

	@Override
	public int getCount() {
		return screenshots != null ? screenshots.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		// A page layout without the screenshot image id is removed without the cache cleanup.
		View focusView = view.findViewById(R.id.game_focus_image);
		if(focusView != null && focusView instanceof ImageView){
			((ImageView) focusView).destroyDrawingCache();
		}
		container.removeView(view);
	}

	/**
	 * Uses the View-typed overload and casts the container to ViewGroup to add the page; the
	 * container is remembered only the first time.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		if(this.container == null){
			this.container = container;
		}
		View convertView = inflater.inflate(R.layout.game_screenshot_imageview, null);
		((ViewGroup) container).addView(convertView);
		final ReLoadImageView imageView = (ReLoadImageView) convertView.findViewById(R.id.game_focus_image);
		imageView.setAdjustViewBounds(false);
		// position indexes the screenshot list directly, so it must be below getCount.
		String url = screenshots.get(position).getImageUrl();
		imageView.setOnClickWithoutReloadListener(new ReLoadImageView.ImageClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onImageClick(View v) {
				// Without a listener set, image clicks are ignored.
				if(listener != null){
					listener.onScreenshotClick(v);
				}
			}
		});
		KGCommonApplication.getImageLoader().get(url, new ImageListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			// On failure only the load-failed flag is set on the view; no placeholder is assigned
			// here.
			@Override
			public void onErrorResponse(VolleyError error) {
				imageView.setIsOhterLoadFailed(true);
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (null != response) {
					Bitmap bitmap = response.getBitmap();
					// A null or recycled bitmap leaves the view as it is, so a later response can
					// still fill it.
					if(bitmap != null && !bitmap.isRecycled()){
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object == view;
	}
	
	public interface OnScreenshotClickListener{
		public void onScreenshotClick(View imageView);
	}

}
