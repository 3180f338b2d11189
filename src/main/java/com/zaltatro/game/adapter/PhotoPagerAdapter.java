/*
 * Shows photo URLs as zoomable pages, each a new ZoomImageView that loads its URL through the
 * application image loader. preloadNeighbors posts delayed messages to a Handler owned by this
 * adapter. handleMessage then finds the neighbouring page in the pager container by tag and resets
 * its zoom.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.game.R;
import com.zaltatro.game.widgets.zoom_image_view.ZoomImageView;

public class PhotoPagerAdapter extends BaseImageLoaderViewPagerAdapter<String> implements Handler.Callback {
	private Handler handler;
	private com.zaltatro.game.widgets.zoom_image_view.ZoomAttacher.OnViewTapListener onViewTapListener;
	private View.OnLongClickListener longClickListener;

	public PhotoPagerAdapter(Context context) {
		super(context);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		// Handler(Callback) binds to the Looper of the thread that runs this constructor, so the
		// adapter must be built on a thread that has one.
		handler = new Handler(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 重置相邻图片的缩放
		case 1:
			String tag = (String) msg.obj;
			// Pages are looked up by a url/position tag; if no view carries it, the message does
			// nothing.
			View view = getContainer().findViewWithTag(tag);
			if (view != null) {
				ZoomImageView zoomView = (ZoomImageView) view;
				zoomView.setScale(1.0f);
			}
			break;
		}
		return true;
	}

	public void setOnViewTapListener(com.zaltatro.game.widgets.zoom_image_view.ZoomAttacher.OnViewTapListener onViewTapListener) {
		this.onViewTapListener = onViewTapListener;
	}

	public void setOnPhotoLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	@Override
	protected View createItemView(int position) {
		// The listeners are read only here, so they must be set before pages are created; later
		// setters do not reach existing pages.
		ZoomImageView view = new ZoomImageView(getContext());
		view.setScale(1.0f);
		view.setOnViewTapListener(this.onViewTapListener);
		view.setOnLongClickListener(this.longClickListener);
		String url = items.get(position);
		// 默认图片
		view.setDefaultImageResId(R.drawable.game_default_image);
		view.setImageUrl(url, KGCommonApplication.getImageLoader());
		return view;
	}

	/**
	 * 延迟重置相邻图片的缩放
	 * 
	 * @param position
	 *            当前显示的图片位置
	 */
	public void preloadNeighbors(int position) {
		// Nothing is scheduled before the first page exists. For position 3 of 5, pages 2 and 4
		// are reset after 500 ms; the first and last pages have only one neighbour.
		if (getContainer() != null) {
			if(position > 0){
				String tag = items.get(position - 1) + "/" + (position - 1);
				handler.sendMessageDelayed(handler.obtainMessage(1,tag), 500);
			}
			if(position < getCount() - 1){
				String tag = items.get(position + 1) + "/" + (position + 1);
				handler.sendMessageDelayed(handler.obtainMessage(1,tag), 500);
			}
		}
	}

}
