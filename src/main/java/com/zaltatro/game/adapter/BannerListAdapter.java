/*
 * Feeds a ViewPager with banner images from a small cache of ImageViews that are reused rather
 * than removed. getCount turns two or more banners into a practically endless page range.
 * instantiateItem maps each page position onto a cached view by modulo and loads its image.
 * onClick reads the banner index back from the view's tag and passes it to the registered
 * OnBannerClickListener.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BasePagerAdapter;
import com.zaltatro.game.core.GameCenterController;
import com.zaltatro.game.entity.BannerInfo;

import java.util.ArrayList;

/**
 * Pager for the rotating banner. Each item has one cached ImageView, two when there are exactly two
 * items. With two or more items, pages
 * wrap around by position modulo the item count.
 */
public class BannerListAdapter extends BasePagerAdapter<BannerInfo> implements View.OnClickListener{
	/**
	 * Stays null until setOnBannerClickListener is called; clicks before then are dropped.
	 */
	private OnBannerClickListener listener;
	private ArrayList<ImageView> imageViews;

	public BannerListAdapter(Context context, ViewGroup container) {
		super(context, container);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		imageViews = new ArrayList<ImageView>();
	}

	@Override
	public int getCount() {
		// Zero banners give zero pages and one banner gives a single fixed page. More than one
		// gives Integer.MAX_VALUE pages, so the user can keep swiping without reaching an end.
		int count = 0;
		if (items.size() > 1){
			count = Integer.MAX_VALUE;
		}else if (items.size() == 1){
			count = 1;
		}
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Two banners get four views; with only two views, pages two apart, such as a page's left
		// and right neighbours, would need the same view at once.
		int viewCount = items.size() == 2 ? 4 : items.size();
		// The cache is filled on first use with viewCount freshly inflated views and is not
		// refilled while it holds at least that many.
		if(imageViews.size() < viewCount){
			for(int i = 0; i<viewCount; i++){
				ImageView imageView = (ImageView)inflater.inflate(R.layout.game_item_imageview, null);
				imageViews.add(imageView);
			}
		}
		ImageView imageView = null;
		try {
			// Only the first viewCount positions load an image and get a tag of the form
			// url-index; with three banners, position 2 is tagged with the third URL plus "-2".
			if(position >= 0 && position < viewCount){
				imageView = imageViews.get(position);
				String url = items.get(position % items.size()).getImageUrl();
				imageView.setTag(url + "-" + (position % items.size()));
				// 装载图片
				GameCenterController.getInstance().getRequestQueue().loadImage(url, imageView, R.drawable.game_default_image);
			}else{
				imageView = null;
			}
			// Every position then takes the view at position % viewCount as already loaded, so
			// with three banners position 5 shows view 2 and its click still reports index 2.
			imageView = imageViews.get(position % viewCount);
			ViewParent parent = imageView.getParent();
			// A View may have only one parent, so it is detached from wherever it was last added
			// before container.addView below.
			if(parent != null){
				ViewGroup viewGroup = (ViewGroup)parent;
				viewGroup.removeView(imageView);
			}
			imageView.setOnClickListener(this);
		} catch (Exception e) {
			LogUtils.debug("BannerListAdapter", "instantiateItem:position:" + position + ";" + e.getMessage());
		}
		// If nothing above produced a view, a blank ImageView is added so the pager still gets a
		// page.
		if(imageView == null){
			imageView = new ImageView(context);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 视图缓存在 imageViews 中重复使用，这里不移除
	}
	
	/**
	 * Empties the cache so the next instantiateItem inflates a new set of views.
	 */
	public void clearImageViews(){
		if(imageViews != null){
			imageViews.clear();;
		}
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		if (tag != null) {
			// Takes the text after the last dash, so dashes inside the URL do not matter; a tag
			// that does not end in digits makes parseInt throw.
			String sIndex = tag.substring(tag.lastIndexOf("-") + 1);
			if(sIndex != null){
				int index = Integer.parseInt(sIndex); 
				if (listener != null) {
					listener.onBannerClick(index, v);
				}
			}
			
		}

	}
	
	public void setOnBannerClickListener(OnBannerClickListener listener){
		this.listener = listener;
	}
	
	/**
	 * 轮播广告条，点击回调接口
	 */
	public interface OnBannerClickListener{
		public void onBannerClick(int index, View view);
	}
}
