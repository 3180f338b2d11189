/*
 * Lists apps that have updates. Each row switches between a download-progress area and an
 * update-info area (old and new version, size) based on the state its MagicButton reports. Each
 * row also has a summary that collapses to one ellipsized line or expands fully, and
 * expandedPackages keeps the file hash of the expanded row across rebinds so recycled views
 * restore the right mode. deleteAppByName removes an entry by file hash from the items list but
 * does not refresh the list, so callers must call notifyDataSetChanged.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinCommonIconBtn;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.DownloadProgressBar;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.gif.GifView;

import java.util.ArrayList;

public class UpdateDownloadAdapter extends BaseListAdapter<AppInfo>{
	/**
	 * Holds file hashes of expanded rows; the click handler clears it before adding, so it holds
	 * at most one.
	 */
	private final ArrayList<String> expandedPackages;

	public UpdateDownloadAdapter(Context context, ViewGroup viewGroup) {
		super(context, viewGroup);
		expandedPackages= new ArrayList<String>();
	}

	@Override
	public AppInfo getItem(int position) {
		return getAppInfo(position);
	}
	
	/**
	 * Returns null for any position outside the list; getItem delegates here.
	 */
	public AppInfo getAppInfo(int position) {
		if (position >= 0 && position < items.size()) {
			return (AppInfo) items.get(position);
		}
		return null;
	}
	

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift when deleteAppByName removes an entry.
		return position;
	}

	public void deleteAppByName(String fileHash){
		// A null or empty list, or an empty hash, returns without change.
		if (items == null || TextUtils.isEmpty(fileHash) || items.size() <=0) {
			return;
		}
		// Matches go into a temporary list and are removed after the loop, because removing from
		// items during the for-each would throw ConcurrentModificationException. The break stops
		// at the first hash match, compared ignoring case.
		ArrayList<AppInfo> temp = new ArrayList<AppInfo>();
		for (AppInfo appInfo : items) {
			if (fileHash.equalsIgnoreCase(appInfo.getFileHash())) {
				temp.add(appInfo);
				LogUtils.debug("gamelog","update-deleteData-appname-->"+appInfo.getAppName());
				break;
			}
		}
		LogUtils.debug("gamelog","update-deleteData--size-->"+temp.size());
		// removeAll drops every element of items that equals the collected entry.
		items.removeAll(temp);
		
	}
	
	/**
	 * Caches row widgets for both the download area and the update-info area.
	 */
	class UpdateViewHolder {
		GifView appIconView;
		TextView nameText;
		LinearLayout downloadingLayout;
		TextView progressText;
		TextView speedText;
		MagicButton actionButton;
		DownloadProgressBar progressBar;
		TextView remainTimeText;
		
		RelativeLayout downloadingContainer;
		RelativeLayout updateInfoLayout;
		TextView oldVersionText;
		TextView newVersionText;
		TextView updateSizeText;
		TextView freeFlowText;

		LinearLayout expandLayout;
		SkinCommonIconBtn expandIcon;
		TextView descriptionText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UpdateViewHolder holder;
		// The holder is built once per inflated view and stored under the keyed tag; the plain tag
		// later holds the file hash.
		if (convertView == null) {
			holder = new UpdateViewHolder();
			convertView = inflater.inflate(R.layout.game_fragment_download_update_item, null);
			holder.downloadingLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_downloading);
			holder.appIconView = (GifView) convertView.findViewById(R.id.game_app_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.game_app_name);
			holder.downloadingContainer = (RelativeLayout) convertView.findViewById(R.id.game_layout_update_progress);
			holder.progressText = (TextView) convertView.findViewById(R.id.game_download_progress);
			holder.speedText = (TextView) convertView.findViewById(R.id.game_download_speed);
			holder.actionButton = (MagicButton) convertView.findViewById(R.id.game_download_btn);
			holder.progressBar = (DownloadProgressBar) convertView.findViewById(R.id.game_downloading_progressbar);
			holder.remainTimeText = (TextView) convertView.findViewById(R.id.game_download_remain_time);
			
			holder.updateInfoLayout = (RelativeLayout) convertView.findViewById(R.id.game_layout_update_info);
			holder.oldVersionText = (TextView) convertView.findViewById(R.id.game_app_old_versionname);
			holder.newVersionText = (TextView) convertView.findViewById(R.id.game_app_new_versionname);
			holder.updateSizeText = (TextView) convertView.findViewById(R.id.game_app_update_size);
			holder.freeFlowText = (TextView) convertView.findViewById(R.id.game_update_free_flow);

			holder.expandLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_expand);
			holder.expandIcon = (SkinCommonIconBtn) convertView.findViewById(R.id.game_expand_hint_img);
			holder.descriptionText = (TextView) convertView.findViewById(R.id.game_update_description);
			convertView.setTag(R.id.game_tag_item_cache,holder);
		}else {
			holder = (UpdateViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}
		/*
		 * 显示区域，显示游戏列表
		 */
		AppInfo appInfo = items.get(position);
		// Reads items directly rather than through getAppInfo, so the position must be in range.
		if (appInfo != null) {
			// The button is given its app through the tag before refreshState, and the state it
			// reports picks the branch below.
			holder.actionButton.setTag(appInfo);
			holder.actionButton.refreshState();
			int state = holder.actionButton.getState();

			holder.nameText.setText(appInfo.getAppName());

			String iconUrl = appInfo.getIconUrl();
			helper.show(holder.appIconView, iconUrl, R.drawable.game_img_default_icon);

			String fileHash = appInfo.getFileHash();
			GameDownloadingInfo downloadingInfo = DownloadCache.get(fileHash);
			int progress = DownloadHelper.getProgress(downloadingInfo);
			int secondaryProgress = DownloadHelper.calcTargetProgress(downloadingInfo);
			String progressText = DownloadHelper.getProgressText(downloadingInfo);
			// The percent text is set whatever the state.
			holder.progressText.setText(progressText + "%");
			// States 33 and 34 show the progress container. State 34 clears the speed text, and
			// state 33 shows DownloadHelper.getSizeKbByKey for the hash.
			if (state == 33 || state == 34) {
				holder.updateInfoLayout.setVisibility(View.GONE);
				holder.downloadingContainer.setVisibility(View.VISIBLE);
				if (state == 34) {
					holder.speedText.setText("");
				}else {
					holder.speedText.setText(DownloadHelper.getSizeKbByKey(fileHash));
				}
				holder.speedText.setTextColor(SkinManager.getInstance().getColor(SkinColors.speedTextColor));
				holder.progressBar.setProgress(progress);	
				holder.progressBar.setSecondaryProgress(secondaryProgress);
				holder.progressBar.updateLayerColors();
				holder.remainTimeText.setVisibility(View.VISIBLE);
				holder.remainTimeText.setText(DownloadHelper.getRemainingTime(downloadingInfo));
			}else if (state == 35) {
				// State 35 shows progress with a fixed paused text in the speed slot, coloured
				// game_red_ff5b5b, and hides the remaining time.
				holder.updateInfoLayout.setVisibility(View.GONE);
				holder.downloadingContainer.setVisibility(View.VISIBLE);
				holder.speedText.setTextColor(context.getResources().getColor(R.color.game_red_ff5b5b));
				holder.speedText.setText("已暂停");
				holder.progressBar.setProgress(progress);
				holder.progressBar.setSecondaryProgress(secondaryProgress);
				holder.progressBar.applySecondaryColor();
				holder.remainTimeText.setVisibility(View.GONE);
			}else {
				// Other states show version and size info, with each version prefixed by v, so 1.2
				// becomes v1.2.
				holder.downloadingContainer.setVisibility(View.GONE);
				holder.updateInfoLayout.setVisibility(View.VISIBLE);

				holder.oldVersionText.setText("v" + appInfo.getOldVersionName());
				holder.newVersionText.setText("v"+ appInfo.getVersionName());
				holder.updateSizeText.setText(GameUtils.formatFileSize(appInfo.getFileSize()));

				// The strike-through and the free-flow label follow GameUtils.isUnicomUser().
				if (GameUtils.isUnicomUser()) {
					holder.updateSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					holder.freeFlowText.setVisibility(View.VISIBLE);
				}else {
					holder.freeFlowText.setVisibility(View.GONE);
				}
			}
			holder.descriptionText.setText(appInfo.getSummary());
			// Expansion is restored from the set on every bind, because views are recycled between
			// rows.
			if(expandedPackages.contains(fileHash)){
				//already expanded packages
				holder.descriptionText.setMaxLines(Integer.MAX_VALUE);
				holder.descriptionText.setEllipsize(null);
				holder.expandIcon.setImageResource(R.drawable.game_icon_expand_up);
			}else{
				holder.descriptionText.setMaxLines(1);
				holder.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
				holder.expandIcon.setImageResource(R.drawable.game_icon_expand_down);
			}
			// A new listener is set on each bind so it captures this row's holder and hash.
			holder.expandLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current ellipsize decides the toggle: END means the row is collapsed, so
					// a click expands it.
					if(holder.descriptionText.getEllipsize() == TextUtils.TruncateAt.END){
						holder.descriptionText.setEllipsize(null);
						holder.descriptionText.setMaxLines(Integer.MAX_VALUE);
						holder.expandIcon.setImageResource(R.drawable.game_icon_expand_up);
						expandedPackages.clear(); // expand only one item at a time
						expandedPackages.add(fileHash);
					}else{
						holder.descriptionText.setMaxLines(1);
						holder.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
						holder.expandIcon.setImageResource(R.drawable.game_icon_expand_down);
						expandedPackages.remove(fileHash);
					}
					// Rebinding all rows collapses any previously expanded row, whose hash was
					// just cleared from the set.
					notifyDataSetChanged();
				}
			});
			// The plain tag holds the file hash; the holder stays under the keyed tag.
			convertView.setTag(fileHash);
		}
		return convertView;
	}
}
