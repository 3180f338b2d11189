/*
 * Shows AppInfo entries as compact rows with an icon, a name and a MagicButton set to show the
 * small free image and download progress. The plain view tag holds the app's file hash while the
 * holder sits under a keyed tag, so both can live on the same view.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.gif.GifView;

public class TodayOnlineListAdapter extends BaseListAdapter<AppInfo> {
	public TodayOnlineListAdapter(Context context, ViewGroup containerView) {
		super(context, containerView);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TodayOnlineViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_item_today_online, null);
			holder = new TodayOnlineViewHolder();
			holder.appIcon = (GifView) convertView.findViewById(R.id.game_iv_app_icon);
			holder.appNameText = (TextView) convertView.findViewById(R.id.game_tv_app_name);
			holder.magicButton = (MagicButton) convertView.findViewById(R.id.game_btn_magic);
			// The holder goes under a keyed tag because the plain tag is replaced by the file hash
			// on each bind.
			convertView.setTag(R.id.game_tag_item_cache, holder);
		} else {
			holder = (TodayOnlineViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}
		AppInfo appInfo = getItem(position);

		// Tagging the row with its file hash lets it be found by download through getTag().
		convertView.setTag(appInfo.getFileHash());
		
		String iconUrl = appInfo.getIconUrl();
		helper.show(holder.appIcon, iconUrl, R.drawable.game_img_default_icon);

		holder.appNameText.setText(appInfo.getAppName());
		// The tag and display options are set on every bind, before refreshState, because a
		// recycled button still holds the previous row's app.
		holder.magicButton.setTag(appInfo);
		holder.magicButton.setShowUnionFreeImg(true);
		holder.magicButton.setUseSmallFree(true);
		holder.magicButton.setShowProgress(true);
		holder.magicButton.refreshState();
		return convertView;
	}

	/**
	 * Holds the three views found at inflation; it is read back from the keyed tag when a view is
	 * recycled.
	 */
	class TodayOnlineViewHolder {
		GifView appIcon;
		TextView appNameText;
		MagicButton magicButton;

		TodayOnlineViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}

}
