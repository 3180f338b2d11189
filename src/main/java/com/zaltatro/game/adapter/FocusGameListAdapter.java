/*
 * Lists AppInfo entries from the base adapter's untyped items list, casting each to AppInfo on
 * access. Each row shows icon, name, type, summary and a CareMagicButton. After refreshState, the
 * button's state picks how the download area is drawn, with progress, speed and remaining time
 * taken from DownloadCache and DownloadHelper under the app's file hash. The holder lives under a
 * keyed tag because the plain tag carries that file hash. New games show a focus count and a
 * days-or-hours countdown, other games show file size and download count.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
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
import com.zaltatro.game.widgets.CareMagicButton;
import com.zaltatro.game.widgets.ProgressTextView;
import com.zaltatro.game.widgets.gif.GifView;

public class FocusGameListAdapter extends BaseListAdapter {

    public FocusGameListAdapter(Context context, ViewGroup containerView) {
        super(context, containerView);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    /**
     * Removes only the first item with a matching id and returns at once; returning right after
     * the remove is what keeps the for-each loop from going on over a changed list. Returns false
     * when no item matches.
     */
    public boolean removeItemById(long appId) {
        for (Object obj : items) {
            AppInfo item = (AppInfo) obj;
            if (item.getAppId() == appId) {
                items.remove(item);
                return true;
            }
        }
        return false;
    }

    /**
     * An out-of-range index yields null instead of an exception.
     */
    public AppInfo getAppInfo(int index) {
        if ((index >= 0) && (index < this.items.size())) {
            return (AppInfo) this.items.get(index);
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
        if ((index >= 0) && (index < this.items.size())) {
            return getAppInfo(index).getAppId();
        }
        return -1L;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        FocusGameViewHolder holder = null;
        if (view == null) {
        	// Inflation goes through the protected inflateItemView, so a subclass can supply
        	// another layout, as long as it has the same view ids.
        	view = inflateItemView(inflater);
            holder = new FocusGameViewHolder();
            holder.itemLayout = view.findViewById(R.id.game_layout_item);
            holder.unpressableLayout = (RelativeLayout) view.findViewById(R.id.game_layout_unpressable);
            holder.downloadingLayout = view.findViewById(R.id.game_layout_downloading);
            holder.infoLayout = view.findViewById(R.id.game_layout_info);
            holder.dividerView = view.findViewById(R.id.game_view_divider);
            holder.appIcon = (GifView) view.findViewById(R.id.game_iv_app_icon);
            holder.tagTypeIcon = (ImageView) view.findViewById(R.id.game_tv_tag_type);

            holder.magicButton = (CareMagicButton) view.findViewById(R.id.game_btn_magic);
            holder.appNameText = (TextView) view.findViewById(R.id.game_tv_app_name);
            holder.fileSizeText = (TextView) view.findViewById(R.id.game_tv_app_filesize);
            holder.introText = (TextView) view.findViewById(R.id.game_tv_app_intro);
            holder.appTypeText = (TextView) view.findViewById(R.id.game_tv_app_type);
            holder.downloadNumText = (TextView) view.findViewById(R.id.game_tv_app_download_num);
            holder.downloadPercentText = (ProgressTextView) view.findViewById(R.id.game_tv_downloading_percent);
            holder.downloadProgressBar = (DownloadProgressBar) view.findViewById(R.id.game_pb_downloading);
            holder.divider1 = view.findViewById(R.id.game_iv_divider1);
            holder.fileSizeDivider = view.findViewById(R.id.game_iv_divider2);
            holder.newIcon = (ImageView) view.findViewById(R.id.game_tv_is_new);

            holder.lessTimeLayout = (LinearLayout) view.findViewById(R.id.game_layout_less_time);
            holder.publishDayText = (TextView) view.findViewById(R.id.game_tv_before_publish_day);
            holder.publishDayTagText = (TextView) view.findViewById(R.id.game_tv_before_publish_day_tag);
            holder.publishHourText = (TextView) view.findViewById(R.id.game_tv_before_publish_hour);
            holder.publishHourTagText = (TextView) view.findViewById(R.id.game_tv_before_publish_hour_tag);
            
            holder.remainTimeText = (TextView) view.findViewById(R.id.game_tv_downloading_remaintime);
            holder.speedDivider = view.findViewById(R.id.game_view_speed_divider);
            holder.speedText = (TextView) view.findViewById(R.id.game_tv_downloading_speed);
            // The holder goes under a keyed tag because the plain tag is overwritten with the file
            // hash on every bind.
            view.setTag(R.id.game_tag_item_cache, holder);
        } else {
        	holder = (FocusGameViewHolder) view.getTag(R.id.game_tag_item_cache);
        }
        AppInfo appInfo = getAppInfo(position);
        String fileHash = appInfo.getFileHash();
        // The file hash as plain tag lets a row be matched to its download through getTag().
        view.setTag(fileHash);

        holder.appNameText.setText(appInfo.getAppName());
        holder.appTypeText.setText(appInfo.getClassName());
        holder.introText.setText(appInfo.getSummary());
        String iconUrl = appInfo.getIconUrl();
        
        helper.show(holder.appIcon, iconUrl, R.drawable.game_img_default_icon);
        GameUtils.setTagImage(holder.tagTypeIcon, appInfo);
        
        holder.magicButton.setTag(appInfo);
        holder.magicButton.setShowUnionFreeImg(true);
        holder.magicButton.setShowGiftTips(false);
        holder.magicButton.refreshState();
        // The state is read only after refreshState, so the branches below follow the app just
        // bound to the button.
        int btnState = holder.magicButton.getState();
        // Padding and gravity are reset on every bind because the progress branch shifts the left
        // padding and state 35 sets right gravity; a recycled view would otherwise keep them.
        holder.downloadPercentText.setPadding(0, 0, 0, 0);
        holder.downloadPercentText.setGravity(Gravity.CENTER_VERTICAL);
        
        
        // States 33 and 34 share the progress display; 34 hides the downloading area and shows the
        // divider, 33 does the reverse.
        if ((btnState == 33) || (btnState == 34)) {
        	if(btnState == 34){
        		holder.downloadingLayout.setVisibility(View.GONE);
        		holder.dividerView.setVisibility(View.VISIBLE);
        	} else{
        		holder.downloadingLayout.setVisibility(View.VISIBLE);
        		holder.dividerView.setVisibility(View.GONE);
        	}
            GameDownloadingInfo item = DownloadCache.get(fileHash);
            int progress = DownloadHelper.getProgress(item);
            int secondaryProgress = DownloadHelper.calcTargetProgress(item);
            String text = DownloadHelper.getProgressText(item);
            // With no cache entry the bar is set to 0; otherwise both the primary and the
            // secondary progress come from DownloadHelper.
            if (item == null) {
                holder.downloadProgressBar.setProgress(0);
            } else {
                holder.downloadProgressBar.setProgress(progress);
                holder.downloadProgressBar.setSecondaryProgress(secondaryProgress);
            }

            holder.downloadPercentText.setTextColor(SkinManager.getInstance().getColor(SkinColors.PROGRESS_TEXT));
            holder.downloadPercentText.setAlpha(0.3f);
            holder.downloadProgressBar.updateLayerColors();
            // State 34 shows a fixed label instead of a percentage, so no padding shift is done
            // for it.
            if (btnState == 34) {
                holder.downloadPercentText.setText("连接中…");
            } else {
                holder.downloadPercentText.setText(text + "%");
                // shift the percent text so that it follows the progress position
                int textLength = (int) Layout.getDesiredWidth(holder.downloadPercentText.getText(),
                        holder.downloadPercentText.getPaint());
                int realWidth = holder.downloadPercentText.getWidth();
                // The padding centres the text on the progress point, capped so the text never
                // runs past the right edge. With width 200 and text 40: progress 50 gives -(100 -
                // 20) = -80, so a left padding of 80. Progress 100 gives -180, capped at -200 + 40
                // = -160. Progress 5 gives +10, so no padding. progress * realWidth / 100 is
                // integer division. Before the first layout getWidth is 0, which makes the padding
                // positive and leaves the text unshifted.
                int padding = (int) (-(progress * realWidth / 100 - textLength * 0.5D));
                int maxPadding = -realWidth + textLength;
                if (padding < maxPadding) {
                    padding = maxPadding;
                }
                if (padding < 0) {
                    holder.downloadPercentText.setPadding(-padding, 0, 0, 0);
                }
            }
            // The speed views are shown again here because state 35 hides them.
            holder.speedDivider.setVisibility(View.VISIBLE);
            holder.speedText.setVisibility(View.VISIBLE);
            holder.remainTimeText.setText(DownloadHelper.getRemainingTime(item));
            holder.speedText.setText(DownloadHelper.getSplitRanges(fileHash));
        } else if(btnState == 35){
        	holder.downloadingLayout.setVisibility(View.VISIBLE);
    		holder.dividerView.setVisibility(View.GONE);
    		GameDownloadingInfo item = DownloadCache.get(fileHash);
    		holder.downloadProgressBar.setProgress(DownloadHelper.getProgress(item));
    		holder.downloadProgressBar.setSecondaryProgress(DownloadHelper.calcTargetProgress(item));
    		holder.downloadPercentText.setText("已暂停");
    		holder.downloadPercentText.setTextColor(context.getResources().getColor(R.color.game_orange_ff5b5b));
    		holder.downloadPercentText.setAlpha(1f);
    		holder.downloadProgressBar.applySecondaryColor();
    		holder.downloadPercentText.resetPercent();
    		holder.downloadPercentText.setGravity(Gravity.RIGHT);
    		holder.speedDivider.setVisibility(View.GONE);
            holder.speedText.setVisibility(View.GONE);
            holder.remainTimeText.setText("继续吧，少年！");
        } else{
        	holder.downloadingLayout.setVisibility(View.GONE);
    		holder.dividerView.setVisibility(View.VISIBLE);
    	}

        // getIsNewGame() == 1 swaps the file size and download count for the focus count.
        if (appInfo.getIsNewGame() == 1) {
            holder.fileSizeDivider.setVisibility(View.GONE);
            holder.fileSizeText.setVisibility(View.GONE);
            holder.downloadNumText.setText(GameUtils.formatNumber(appInfo.getFocusNum())+"人收藏");
        } else {
        	holder.fileSizeDivider.setVisibility(View.VISIBLE);
        	holder.fileSizeText.setVisibility(View.VISIBLE);
        	holder.fileSizeText.setText(GameUtils.formatFileSize(appInfo.getFileSize()));
        	holder.downloadNumText.setText(GameUtils.formatNumber(appInfo.getDownloadNum())+"人下载");
        }
        
        long hour = appInfo.getHowLongToPublish();
        
        // The value is treated as hours: 50 shows "2" in the day field (integer division drops the
        // 2 extra hours), 5 shows "5" in the hour field, and 0 or less hides the countdown. Games
        // that are not new always hide it.
        if(appInfo.getIsNewGame()==1 && hour > 0){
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
        
        if(appInfo.getIsNewCare() == 1){
        	holder.newIcon.setVisibility(View.VISIBLE);
        }else{
        	holder.newIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The inflater parameter is not used; the adapter's own inflater field inflates the layout.
     */
    protected View inflateItemView(LayoutInflater inflater) {
        return this.inflater.inflate(R.layout.game_item_my_focus_game, null);
    }

    /**
     * Holds the views found at inflation; it is stored under the keyed tag and read back from
     * there when a view is recycled.
     */
    class FocusGameViewHolder {
    	View itemLayout;
        RelativeLayout unpressableLayout;
        View downloadingLayout;
        View infoLayout;
        View dividerView;

        GifView appIcon;
        ImageView tagTypeIcon;
        CareMagicButton magicButton;

        TextView appNameText;
        TextView fileSizeText;
        TextView introText;
        TextView appTypeText;
        TextView downloadNumText;
        ProgressTextView downloadPercentText;

        DownloadProgressBar downloadProgressBar;
        View divider1;
        View fileSizeDivider;
        ImageView newIcon;
        LinearLayout lessTimeLayout;
        TextView publishDayText;
        TextView publishDayTagText;
        TextView publishHourText;
        TextView publishHourTagText;
        TextView remainTimeText;
        View speedDivider;
        TextView speedText;

        FocusGameViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

}
