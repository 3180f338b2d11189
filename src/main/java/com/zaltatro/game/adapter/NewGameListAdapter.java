/*
 * Lists AppInfo entries where each item is either a banner, when its banner URL is non-empty, or a
 * game row. A game row shows name, summary, type, focus count, a publish countdown and a collect
 * button whose label follows the item's focus flag. The button carries the AppInfo inside a Bundle
 * tag and passes clicks to the listener given at construction. updateCollectState changes the
 * focus flag and count on the stored items in place, and getAppInfoById finds only items without a
 * banner URL.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.utils.StringUtil;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.gif.GifView;

public class NewGameListAdapter extends BaseListAdapter {
	private View.OnClickListener clickListener;
	
	public NewGameListAdapter(Context context, ViewGroup containerView, View.OnClickListener listener) {
		super(context, containerView);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.clickListener = listener;
	}
	
	/**
	 * Items with a non-null banner URL are skipped, so only game rows match. Returns null when
	 * items is null or no id matches.
	 */
	public AppInfo getAppInfoById(long appId){
		if(items != null){
			for(Object obj: items){
				AppInfo appInfo = (AppInfo)obj;
				if(appInfo.getBannerUrl() != null)
					continue;
				if(appInfo.getAppId() == appId){
					return appInfo;
				}
			}
		}
		return null;
	}
	
	/**
	 * Updates every item with the id, not only the first. The count moves +1 when isFocus is 1 and
	 * -1 for any other value, so a count of 10 becomes 11 or 9. Returns true if at least one item
	 * matched.
	 */
	public boolean updateCollectState(long appId, int isFocus){
		boolean hasUpdated = false;
		if(items != null){
			for(Object obj: items){
				AppInfo appInfo = (AppInfo)obj;
				if(appInfo.getAppId() == appId){
					appInfo.setIsFocus(isFocus);
					if(isFocus==1){
						appInfo.setFocusNum(appInfo.getFocusNum()+1);
					}else{
						appInfo.setFocusNum(appInfo.getFocusNum()-1);
					}
					hasUpdated = true;
				}
			}
		}
		return hasUpdated;
	}

	public AppInfo getAppInfo(int index) {
		if ((index >= 0) && (index < items.size())) {
			return (AppInfo) items.get(index);
		}
		return null;
	}

	@Override
	public Object getItem(int index) {
		return getAppInfo(index);
	}

	@Override
	public long getItemId(int index) {
		// An out-of-range index yields -1 as the id.
		if ((index >= 0) && (index < items.size())) {
			return getAppInfo(index).getAppId();
		}
		return -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewGameViewHolder holder = null;
		if (convertView == null) {
			convertView = inflateItemView(inflater);
			holder = new NewGameViewHolder();

			holder.itemLayout = (View) convertView.findViewById(R.id.game_layout_item);
			holder.unpressableLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_layout_unpressable);
			holder.infoLayout = (View) convertView.findViewById(R.id.game_layout_info);

			holder.appIcon = (GifView) convertView.findViewById(R.id.game_iv_app_icon);
			
			holder.magicButton = (Button) convertView.findViewById(R.id.game_btn_magic);
			holder.appNameText = (TextView) convertView.findViewById(R.id.game_tv_app_name);
			holder.introText = (TextView) convertView.findViewById(R.id.game_tv_app_intro);
			holder.appTypeText = (TextView) convertView.findViewById(R.id.game_tv_app_type);
			holder.downloadNumText = (TextView) convertView
					.findViewById(R.id.game_tv_app_download_num);
			holder.publishDayText = (TextView) convertView
					.findViewById(R.id.game_tv_before_publish_day);
			holder.publishDayTagText = (TextView) convertView
					.findViewById(R.id.game_tv_before_publish_day_tag);
			holder.publishHourText = (TextView) convertView
					.findViewById(R.id.game_tv_before_publish_hour);
			holder.publishHourTagText = (TextView) convertView
					.findViewById(R.id.game_tv_before_publish_hour_tag);
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.game_layout_content);
			holder.bannerImage = (NetworkImageView) convertView
					.findViewById(R.id.game_iv_banner);
			holder.bannerLayout = (RelativeLayout) convertView
					.findViewById(R.id.game_layout_banner);
			holder.lessTimeLayout = (LinearLayout) convertView
					.findViewById(R.id.game_layout_less_time);
			
			
			// The holder goes under a keyed tag because the plain tag is replaced by the file hash
			// below.
			convertView.setTag(R.id.game_tag_item_cache, holder);
		}else {
			holder = (NewGameViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}

		AppInfo appInfo = getAppInfo(position);

		String fileHash = appInfo.getFileHash();
		convertView.setTag(fileHash);
		
		String bannerUrl = appInfo.getBannerUrl();
		// A null or empty banner URL (per StringUtil.isEmpty) selects the game layout; anything
		// else selects the banner layout.
		if ((bannerUrl == null) || (StringUtil.isEmpty(bannerUrl))) {
			holder.bannerLayout.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.appNameText.setText(appInfo.getAppName());
			holder.introText.setText(appInfo.getSummary());
			holder.appTypeText.setText(appInfo.getClassName());
			holder.downloadNumText.setText(GameUtils.formatNumber(appInfo.getFocusNum())+"人收藏");

			String iconUrl = appInfo.getIconUrl();
			helper.show(holder.appIcon, iconUrl, R.drawable.game_img_default_icon);
			
			long hour = appInfo.getHowLongToPublish();
	          
            // The value is treated as hours: 30 shows "1" in the day field, 8 shows "8" in the
            // hour field, and 0 or less hides the countdown.
            if(hour > 0){
            	holder.lessTimeLayout.setVisibility(View.VISIBLE);
            	if(hour >= 24){
            		int hourInt = (int) (hour/24);
            		holder.publishDayText.setVisibility(View.VISIBLE);
            		holder.publishDayTagText.setVisibility(View.VISIBLE);
            		holder.publishHourText.setVisibility(View.GONE);
            		holder.publishHourTagText.setVisibility(View.GONE);
            		holder.publishDayText.setText(String.valueOf(hourInt));
            	}else{
            		holder.publishHourText.setVisibility(View.VISIBLE);
            		holder.publishHourTagText.setVisibility(View.VISIBLE);
            		holder.publishDayText.setVisibility(View.GONE);
            		holder.publishDayTagText.setVisibility(View.GONE);
            		holder.publishHourText.setText(String.valueOf(hour));
            	}
            }else{
            	holder.lessTimeLayout.setVisibility(View.GONE);
            }
            
            // Focus values 0, 1 and 2 each pick a fixed label; any other value leaves the text
            // from the last item bound to this view.
            if(appInfo.getIsFocus() == 0){
            	holder.magicButton.setText("收藏");
            }else if(appInfo.getIsFocus() == 1){
            	holder.magicButton.setText("已收藏");
            }else if(appInfo.getIsFocus() == 2){
            	holder.magicButton.setText("收藏中");
            }
            
            // A new Bundle is made on each bind with the AppInfo under the key "appInfo", so the
            // click listener can read the item from the button's tag; putParcelable needs AppInfo
            // to be Parcelable.
            Bundle data = new Bundle();
            data.putParcelable("appInfo", appInfo);
            holder.magicButton.setTag(data);
            
            // A new listener is set on every bind; it checks clickListener when clicked, so with a
            // null listener the button does nothing.
            holder.magicButton.setOnClickListener(new View.OnClickListener() {
            	{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						clickListener.onClick(v);
					}
				}
			});
		} else {
			// The banner branch only switches visibility and loads the banner; the hidden game
			// views keep their old contents.
			holder.bannerLayout.setVisibility(View.VISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			holder.bannerImage.setDefaultImageResId(R.drawable.game_default_image);
			holder.bannerImage.setImageUrl(bannerUrl, requestQueue);
		}
		return convertView;
	}
	
	/**
	 * The inflater parameter is not used; the adapter's own inflater field inflates the layout.
	 */
	protected View inflateItemView(LayoutInflater inflater) {
        return this.inflater.inflate(R.layout.game_item_new_game, null);
	}

	class NewGameViewHolder {
		View itemLayout;
		RelativeLayout unpressableLayout;
		View infoLayout;

		GifView appIcon;
		
		Button magicButton;

		TextView appNameText;
		TextView introText;
		TextView appTypeText;
		TextView downloadNumText;
		TextView publishDayText;
		TextView publishDayTagText;
		TextView publishHourText;
		TextView publishHourTagText;
		LinearLayout contentLayout;
		NetworkImageView bannerImage;
		RelativeLayout bannerLayout;
		LinearLayout lessTimeLayout;

		NewGameViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}
	
}
