/*
 * Binds AppInfo rows into recycled list item views. Each row shows the name, summary, size,
 * download count and icon, then a download area chosen from the state the MagicButton reports
 * after refreshState. A new view comes from createItemView, and its holder is cached under the
 * game_tag_item_cache key so later binds reuse it. Subclasses change the layout by overriding
 * createItemView and add row binding in bindItemExtras, which runs last so it can override what
 * the base set.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.download.DownloadCache;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.DownloadProgressBar;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.ProgressTextView;
import com.zaltatro.game.widgets.gif.GifView;

public class AppListAdapter extends BaseListAdapter<AppInfo>{

	public AppListAdapter(Context context, ViewGroup viewGroup) {
		super(context, viewGroup);
	}

	@Override
	public AppInfo getItem(int position) {
		return getAppInfo(position);
	}

	/**
	 * Returns null for an out-of-range position instead of throwing; getItem delegates here.
	 */
	public AppInfo getAppInfo(int position) {
		if (position >= 0 && position < items.size()) {
			return (AppInfo) items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the app's own id, and -1 for any position outside the list.
		if (position >= 0 && position < items.size()) {
			return items.get(position).getAppId();
		}else {
			return -1;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		AppViewHolder holder;
		// Only a freshly inflated view gets a new holder; a recycled view already carries one
		// under the keyed tag, so later binds skip the findViewById lookups. The layout from
		// createItemView must contain each id looked up here, with the matching widget type, or
		// the casts and later bindings fail.
		if (convertView == null) {
			convertView = createItemView(inflater);
			holder = new AppViewHolder();
			holder.itemLayout = convertView.findViewById(R.id.game_layout_item);
			holder.unpressableLayout = (RelativeLayout)convertView.findViewById(R.id.game_layout_unpressable);
			holder.downloadingLayout = convertView.findViewById(R.id.game_layout_downloading);
			holder.infoLayout = convertView.findViewById(R.id.game_layout_info);
			holder.dividerView = convertView.findViewById(R.id.game_view_divider);
			holder.iconView = (GifView)convertView.findViewById(R.id.game_iv_app_icon);
			holder.divider1View = convertView.findViewById(R.id.game_iv_divider1);
			holder.tagTypeIcon = (ImageView)convertView.findViewById(R.id.game_tv_tag_type);
			holder.magicButton = (MagicButton)convertView.findViewById(R.id.game_btn_magic);
			holder.appNameText = (TextView)convertView.findViewById(R.id.game_tv_app_name);
			holder.appTypeText = (TextView)convertView.findViewById(R.id.game_tv_app_type);
			holder.fileSizeText = (TextView)convertView.findViewById(R.id.game_tv_app_filesize);
			holder.introText = (TextView)convertView.findViewById(R.id.game_tv_app_intro);			
			holder.downloadNumText = (TextView)convertView.findViewById(R.id.game_tv_app_download_num);
			holder.percentText = (ProgressTextView) convertView.findViewById(R.id.game_tv_downloading_percent);
			holder.downloadProgressBar = (DownloadProgressBar) convertView.findViewById(R.id.game_pb_downloading);
			holder.remainTimeText = (TextView) convertView.findViewById(R.id.game_tv_downloading_remaintime);
			holder.speedDivider = convertView.findViewById(R.id.game_view_speed_divider);
			holder.speedText = (TextView) convertView.findViewById(R.id.game_tv_downloading_speed);
			convertView.setTag(R.id.game_tag_item_cache, holder);
		}else {
			holder = (AppViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}
		AppInfo appInfo = getAppInfo(position);
		String id = appInfo.getFileHash();
		// The plain tag is separate from the keyed holder tag, so the view carries both the holder
		// and the row's file hash. The same hash is the key for DownloadCache below.
		convertView.setTag(id);

		holder.appNameText.setText(appInfo.getAppName());
		holder.introText.setText(appInfo.getSummary());
		holder.appTypeText.setText(appInfo.getClassName());
		// Type text and its divider are hidden on every bind; subclasses re-show them in
		// bindItemExtras when the type text is non-empty.
		holder.appTypeText.setVisibility(View.GONE);
		holder.divider1View.setVisibility(View.GONE);
		holder.fileSizeText.setText(GameUtils.formatFileSize(appInfo.getFileSize()));
		// setFlags replaces the whole paint flag set. The else branch clears it to 0 so a recycled
		// row drops a strike-through left from an earlier bind.
		if (GameUtils.isUnicomUser()) {
			holder.fileSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}else {
			holder.fileSizeText.getPaint().setFlags(0);
		}
		holder.downloadNumText.setText(GameUtils.formatNumber(appInfo.getDownloadNum()) + "人下载");
		String iconUrl = appInfo.getIconUrl();
		helper.show(holder.iconView, iconUrl, R.drawable.game_img_default_icon);
		GameUtils.setTagImage(holder.tagTypeIcon, appInfo);

		// The button is given its app through this tag before refreshState, and the state it then
		// reports selects which download branch below runs.
		holder.magicButton.setTag(appInfo);
		holder.magicButton.setShowUnionFreeImg(true);
		holder.magicButton.refreshState();
		int state = holder.magicButton.getState();
		// Padding and gravity are reset on every bind. The state 33 branch shifts the label with
		// left padding and state 35 sets right gravity, so without the reset a recycled row would
		// keep the old offset or alignment.
		holder.percentText.setPadding(0, 0, 0, 0);
		holder.percentText.setGravity(Gravity.CENTER_VERTICAL);
		// States 33 and 34 share the progress and speed binding. State 34 keeps the downloading
		// layout hidden and the divider shown, and puts a fixed connecting text where the percent
		// would be.
		if (state == 33 || state == 34) {
			if (state == 34) {
				holder.downloadingLayout.setVisibility(View.GONE);
				holder.dividerView.setVisibility(View.VISIBLE);
			}else {
				holder.downloadingLayout.setVisibility(View.VISIBLE);
				holder.dividerView.setVisibility(View.GONE);
			}
			GameDownloadingInfo downloadingInfo = DownloadCache.get(id);
			int progress = DownloadHelper.getProgress(downloadingInfo);
			int secondaryProgress = DownloadHelper.calcTargetProgress(downloadingInfo);
			String progressText = DownloadHelper.getProgressText(downloadingInfo);
			// With no cache entry the bar is set to 0 and its secondary progress is left as it
			// was.
			if (downloadingInfo == null) {
				holder.downloadProgressBar.setProgress(0);	
			}else{
				holder.downloadProgressBar.setProgress(progress);
				holder.downloadProgressBar.setSecondaryProgress(secondaryProgress);
			}
			holder.percentText.setTextColor(SkinManager.getInstance().getColor(SkinColors.downloadingTextColor));
			holder.percentText.setAlpha(0.3f);
			holder.downloadProgressBar.updateLayerColors();
			if (state == 34) {
				holder.percentText.setText("连接中…");
			}else {
				holder.percentText.setText(progressText + "%");
                int contentW = (int) Layout.getDesiredWidth(holder.percentText.getText(), holder.percentText.getPaint());
                int hintW = holder.percentText.getWidth();
                // shift the percent label so it follows the progress position
                int paddingL = (int) (-(progress*hintW/100-contentW*0.5));
                // paddingL centres the label on the progress point. With progress 50, width 200
                // and text width 40: 50*200/100 - 20 = 80, so paddingL is -80 and the label gets
                // 80 px of left padding, centred at 100. At progress 100 the value -180 is clamped
                // to -160 so the text ends at the right edge. At progress 0 it is +20, which is
                // not negative, so padding stays 0; a width of 0 before layout also leaves padding
                // at 0.
                if (paddingL < -hintW + contentW) {
                    paddingL = -hintW + contentW;
                }
                if (paddingL < 0) {
                    holder.percentText.setPadding(-paddingL,0,0,0);
                }
			}
			holder.speedDivider.setVisibility(View.VISIBLE);
			holder.speedText.setVisibility(View.VISIBLE);
			holder.remainTimeText.setText(DownloadHelper.getRemainingTime(downloadingInfo));
			holder.speedText.setText(DownloadHelper.getSplitRanges(id));

		}else if (state == 35) {
			// State 35 shows the layout with a fixed paused label in game_orange_ff5b5b at full
			// alpha, right-aligned, and hides the speed views; only primary progress is read from
			// the cache.
			holder.downloadingLayout.setVisibility(View.VISIBLE);
			holder.dividerView.setVisibility(View.GONE);
			holder.percentText.setText("已暂停");
			holder.percentText.setTextColor(context.getResources().getColor(R.color.game_orange_ff5b5b));
			holder.percentText.setAlpha(1.0f);
			holder.downloadProgressBar.setProgress(DownloadHelper.getProgress(DownloadCache.get(id)));
            holder.downloadProgressBar.applySecondaryColor();
            holder.percentText.resetPercent();
            holder.percentText.setGravity(Gravity.RIGHT);
			holder.speedDivider.setVisibility(View.GONE);
			holder.speedText.setVisibility(View.GONE);
			holder.remainTimeText.setText("继续吧，少年！");
		}else {
			// Any other state hides the download area. For state 38 the left padding was reset to
			// 0 above, so setPercent receives 0 on this bind.
			holder.downloadingLayout.setVisibility(View.GONE);
			holder.dividerView.setVisibility(View.VISIBLE);
            if (state == 38) {
				int paddingL = holder.percentText.getPaddingLeft();
                holder.percentText.setPercent(-paddingL);
            }
		}

		// Runs after all base binding, so overrides see the values set above and may change them.
		bindItemExtras(position, convertView, holder, appInfo);

		return convertView;
	}

	/**
	 * The inflater argument is not used; the base class's inflater field inflates the row with no
	 * parent.
	 */
	protected View createItemView(LayoutInflater inflater){
		return this.inflater.inflate(R.layout.game_common_item_app_info, null);
	}

	/**
	 * Empty hook for subclasses, called once per getView after the holder is fully bound.
	 */
	protected void bindItemExtras(int position, View convertView, AppViewHolder holder, AppInfo appInfo){
	}

	/**
	 * Caches row widgets. The fields are package-private, so subclasses in this package read them
	 * through the holder.
	 */
	public static class AppViewHolder {
		View itemLayout;
		RelativeLayout unpressableLayout;
		View downloadingLayout;
		View infoLayout;
		View dividerView;

		GifView iconView;
		ImageView tagTypeIcon;
		MagicButton magicButton;
		TextView appNameText;
		TextView appTypeText;
		TextView fileSizeText;
		TextView introText;
		TextView downloadNumText;

		View divider1View;

		// 下载状态
		ProgressTextView percentText;
		DownloadProgressBar downloadProgressBar;
		TextView remainTimeText;
		View speedDivider;
		TextView speedText;
	}
}
