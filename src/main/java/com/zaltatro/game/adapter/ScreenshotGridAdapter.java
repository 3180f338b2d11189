/*
 * Fills a grid with screenshot thumbnails, each cell built from the screenshot image layout.
 * Entries whose height field is 1 show a cover that starts the full-screen game video on touch-up.
 * Other entries open BigScreenShotDialog at the tapped position when clicked. Every bind requests
 * the image from the application image loader and wraps the result in a RecyclingBitmapDrawable.
 */
package com.zaltatro.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.volley.VolleyError;
import com.zaltatro.common.volley.toolbox.ImageLoader.ImageContainer;
import com.zaltatro.common.volley.toolbox.ImageLoader.ImageListener;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.dialog.BigScreenShotDialog;
import com.zaltatro.game.entity.ScreenshotInfo;
import com.zaltatro.game.player.GameVideoActivity;
import com.zaltatro.game.widgets.ReLoadImageView;

public class ScreenshotGridAdapter extends BaseListAdapter<ScreenshotInfo> {
	/**
	 * Both stay 0 until setItemSize is called; a zero in either keeps the layout's own size.
	 */
	private int itemWidth, itemHeight;
	@Override
	public ScreenshotInfo getItem(int position) {
		return getScreenshot(position);
	}

	public ScreenshotGridAdapter(Context context, ViewGroup container, com.zaltatro.common.volley.toolbox.ImageFetcher helper) {
		super(context, container);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cells are recycled, so the cover visibility, the touch or click listener and the image
		// request below are set again on every call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.game_screenshot_imageview, null);
		}
		final ScreenshotInfo screenshot = items.get(position);
		
		final ReLoadImageView imageView = (ReLoadImageView) convertView.findViewById(R.id.game_focus_image);
		final LinearLayout coverLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_cover);
		if(itemWidth != 0 && itemHeight != 0){
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
		}
		imageView.setAdjustViewBounds(false);
		
		String url = items.get(position).getImageUrl();
		imageView.setOnTouch(true);
		imageView.setData(url);
		// Keeps the screenshot on the image view under a dedicated tag key, separate from the
		// plain tag.
		imageView.setTag(R.id.game_tag_game_detail_banner_imageview, screenshot);
		if(screenshot.getHeight() == 1){
			coverLayout.setVisibility(View.VISIBLE);
			// The context is cast to Activity here and in the dialog branch, so the adapter must
			// be built with an Activity or a tap will throw.
			coverLayout.setOnTouchListener(new View.OnTouchListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						// 进入全屏视频
                        GameVideoActivity.start((Activity) context, screenshot.getThumbUrl(), "游戏视频");
					}
					// Returning true consumes every touch on the cover, so the image beneath never
					// sees it; only ACTION_UP starts the video.
					return true;
				}
			});
		}else{
			coverLayout.setVisibility(View.GONE);
			imageView.setOnClickWithoutReloadListener(new ReLoadImageView.ImageClickListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void onImageClick(View v) {
					// 点击放大截图
					new BigScreenShotDialog((Activity) context, items, position).show();
				}
			});
		}

		// The default image is set as the background and serves as a placeholder behind the loaded
		// bitmap.
		imageView.setBackgroundResource(R.drawable.game_default_image);
		KGCommonApplication.getImageLoader().get(url, new ImageListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				imageView.setIsOhterLoadFailed(true);
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				if (null != response) {
					Bitmap bitmap = response.getBitmap();
					// A null or recycled bitmap is skipped and leaves the placeholder showing.
					if(bitmap != null && !bitmap.isRecycled()){
						imageView.setImageDrawable(new com.zaltatro.common.volley.toolbox.RecyclingBitmapDrawable(context.getResources(), bitmap));
					}
				}
			}
		});

		return convertView;
	}
	
	/**
	 * 控制图片展示宽高
	 */
	public void setItemSize(int w, int h){
		itemWidth = w;
		itemHeight = h;
	}

	public ScreenshotInfo getScreenshot(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the position, not the screenshot, when the list
		// changes.
		return position;
	}

}
