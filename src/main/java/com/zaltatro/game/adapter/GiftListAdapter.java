/*
 * Shows gift packs as an expandable list in which each group is one app's AppInfo and its children
 * are that app's GiftInfo entries. When section sizes are given through setGroupCounts, group rows
 * get section titles, dividers and an expand arrow placed from running sums of those sizes.
 * Without them, every group is forced open and drawn flat. Child rows pick the button label and
 * extra panel from the gift's state and attach a Bundle describing the row to the button, which
 * the shared click listener receives. updateGift patches one gift in the data without redrawing.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseExpandableDataAdapter;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.GiftInfo;
import com.zaltatro.game.widgets.AnimatedExpandableListView;
import com.zaltatro.game.widgets.gif.GifView;

import java.util.ArrayList;

/**
 * 礼包列表适配器
 */
public class GiftListAdapter extends BaseExpandableDataAdapter<AppInfo>{
	/**
	 * One listener is shared by every child row's button; it tells rows apart only by the Bundle
	 * set as the button's tag.
	 */
	private View.OnClickListener buttonClickListener;
	// 记录三组礼包的数目:已安装的，热门推荐的，H5的
	private int []groupCounts;
	public GiftListAdapter(Context context, AnimatedExpandableListView expandableListView, 
			View.OnClickListener buttonClickListener){
		super(context, expandableListView);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.buttonClickListener = buttonClickListener;
	}

	/**
	 * 记录三组礼包的个数
	 */
	public void setGroupCounts(int []counts) 
	{
		// The array is kept as given and takes effect the next time group rows are drawn.
		groupCounts = counts;
	}
	
	/**
	 * 更新单个礼包信息
	 */
	public void updateGift(int groupPosition, int position, AppInfo appInfo, GiftInfo updateGift){
		if(appInfo == null || updateGift == null){
			return;
		}
		// The given groupPosition is used only when it is in range and holds the same app id;
		// otherwise every group is scanned by app id and the last match wins.
		boolean needSearch = false;
		if(groupPosition < 0 || groupPosition >= items.size()){
			needSearch = true;
		}else{
			AppInfo oldAppInfo = items.get(groupPosition);
			if(appInfo.getAppId() != oldAppInfo.getAppId()){
				needSearch = true;
			}
		}
		AppInfo targetInfo = null;
		if(needSearch){
			for(AppInfo info:items){
				if(info.getAppId() == appInfo.getAppId()){
					targetInfo = info;
				}
			}
		}else{
			targetInfo = items.get(groupPosition);
		}
		// An app that is no longer listed is ignored. position must still be a valid index into
		// that app's gift list, or set throws; nothing is redrawn here.
		if(targetInfo != null){
			targetInfo.getGiftInfos().set(position, updateGift);
		}
	}

	@Override
	public int getActualChildrenCount(int groupPosition) {
		// Groups past the end, and apps with no gift list, report zero children.
		if(items != null && groupPosition < items.size()){
			ArrayList<GiftInfo> giftInfos = items.get(groupPosition).getGiftInfos();
			if(giftInfos != null){
				return giftInfos.size();
			}
		}
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null in the same cases where getActualChildrenCount reports zero.
		if(items != null && groupPosition < items.size()){
			ArrayList<GiftInfo> giftInfos = items.get(groupPosition).getGiftInfos();
			if(giftInfos != null){
				return giftInfos.get(childPosition);
			}
		}
		return null;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GiftGroupHolder holder = null;
		// View lookups run once per inflated row and are reused through the holder when the list
		// recycles the row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_item_gift_list_all_group, null);
			holder = new GiftGroupHolder();
			holder.clickItem = (RelativeLayout)convertView.findViewById(R.id.game_layout_click_item);
			holder.dividerHead = convertView.findViewById(R.id.game_view_divider_head);
			holder.dividerBottom = convertView.findViewById(R.id.game_view_divider_bottom);
			holder.groupTitleLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_group_title);
			holder.groupTitle = (TextView)convertView.findViewById(R.id.game_tv_group_title_name);
			holder.appIcon = (GifView)convertView.findViewById(R.id.game_iv_app_icon);
			holder.appName = (TextView)convertView.findViewById(R.id.game_tv_app_name);
			holder.giftNumLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_gift_num);
			holder.giftNum = (TextView)convertView.findViewById(R.id.game_tv_gift_num);
			holder.expandIcon = (ImageView)convertView.findViewById(R.id.game_iv_expand_icon);
			holder.dividerLine = convertView.findViewById(R.id.game_divider_line);
			holder.dividerLineMargin = convertView.findViewById(R.id.game_divider_line_margin10);
			convertView.setTag(holder);
		} else {
			holder = (GiftGroupHolder) convertView.getTag();
		}
		if(groupCounts != null){
			if (isExpanded) {
				holder.expandIcon.setImageResource(R.drawable.game_icon_expand_up);
			} else {
				holder.expandIcon.setImageResource(R.drawable.game_icon_expand_down);
			}
			// The arrow drawable is tinted with the skin's icon colour on every bind.
			int mColor = SkinManager.getInstance().getColor(SkinColors.ICON);
			holder.expandIcon.getDrawable().setColorFilter(SkinManager.getInstance().getColorFilter(mColor));
		}else{
			holder.expandIcon.setVisibility(View.GONE);
		}
		final AppInfo appInfo = (AppInfo) getGroup(groupPosition);
		// A recycled row keeps the previous row's visibility, so the title, the divider line, the
		// margin divider and the head divider are reset here. The section rules below then switch
		// them back on where needed.
		holder.groupTitleLayout.setVisibility(View.GONE);
		holder.dividerLine.setVisibility(View.GONE);
		if(isExpanded){
			holder.dividerLineMargin.setVisibility(View.GONE);
		}else{
			holder.dividerLineMargin.setVisibility(View.VISIBLE);
		}
		holder.dividerHead.setVisibility(View.GONE);
		if(groupCounts != null && groupCounts.length > 2){
			// Section starts are running sums. Counts {2, 3, 1} give firstCount 2, hotCount 5 and
			// h5Count 6, so titles appear on groups 0, 2, 5 and 6, and the last one starts the
			// open-ended hot section.
			int firstCount = groupCounts[0];
			int hotCount = groupCounts[1] + firstCount;
			int h5Count = groupCounts[2] + hotCount;
			if(groupPosition == 0 || groupPosition == firstCount || groupPosition == hotCount || groupPosition == h5Count){
				holder.groupTitleLayout.setVisibility(View.VISIBLE);
				holder.dividerLine.setVisibility(View.VISIBLE);
				// Every title except the very first gets a head divider to separate it from the
				// section above.
				if(groupPosition > 0){
					holder.dividerHead.setVisibility(View.VISIBLE);
				}else{
					holder.dividerHead.setVisibility(View.GONE);
				}
				// When sections are empty their start positions coincide and the later checks
				// overwrite the title. With counts {0, 2, 1}, group 0 is titled as recommended;
				// with {0, 0, 0}, it is titled hot.
				if(groupCounts[0] > 0 && groupPosition == 0){
					holder.groupTitle.setText("已安装游戏的礼包");
				}
				if(groupCounts[1] > 0 && groupPosition == firstCount){
					holder.groupTitle.setText("推荐");
				}
				if(groupCounts[2] > 0 && groupPosition == hotCount){
					holder.groupTitle.setText("在玩H5游戏的礼包");
				}
				if(groupPosition == h5Count){
					holder.groupTitle.setText("热门");
				}
			}
			// The last group of each section drops its margin divider; with counts {2, 3, 1} these
			// are groups 1, 4 and 5.
			if(groupPosition == firstCount - 1 || groupPosition == hotCount - 1 || groupPosition == h5Count - 1){
				holder.dividerLineMargin.setVisibility(View.GONE);
			}
		}else{
			holder.giftNumLayout.setVisibility(View.GONE);
			holder.clickItem.setBackgroundColor(context2.getResources().getColor(R.color.c_ffffff));
			// In the flat layout each group is expanded while it is being bound, so its children
			// always show and the gift count is hidden.
			listView.expandGroup(groupPosition);
			holder.dividerLineMargin.setVisibility(View.GONE);
			if(groupPosition == 0){
				holder.dividerHead.setVisibility(View.GONE);
			}else{
				holder.dividerHead.setVisibility(View.VISIBLE);
			}
		}
		// Only the very last group, and only when collapsed, shows the bottom divider in place of
		// its margin divider.
		if(groupPosition == getGroupCount() - 1 && isExpanded == false){
			holder.dividerBottom.setVisibility(View.VISIBLE);
			holder.dividerLineMargin.setVisibility(View.GONE);
		}
		else{
			holder.dividerBottom.setVisibility(View.GONE);
		}

		String url = appInfo.getIconUrl();
		// The icon loads through the inherited gifLoader, with the default icon resource passed
		// along.
		gifLoader.show(holder.appIcon, url, R.drawable.game_img_default_icon);
		holder.appName.setText(appInfo.getAppName());
		ArrayList<GiftInfo> giftsList = appInfo.getGiftInfos();
		// A missing gift list is shown as a count of 0.
		String giftNumno = giftsList == null?"0":String.valueOf(giftsList.size());
		holder.giftNum.setText(giftNumno);
		return convertView;
	}

	@Override
	public View getActualChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		GiftChildHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_item_gift_list_all_child, null);
			holder = new GiftChildHolder();
			holder.contentBg = (LinearLayout)convertView.findViewById(R.id.game_layout_content_bg);
			holder.giftName = (TextView)convertView.findViewById(R.id.game_tv_gift_name);
			holder.newIcon = (ImageView)convertView.findViewById(R.id.game_iv_is_new);
			holder.getButton = (Button)convertView.findViewById(R.id.game_btn_gift_get);
			holder.giftContent = (TextView)convertView.findViewById(R.id.game_tv_gift_content);
			holder.surplusLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_surplus);
			holder.surplusProgress = (ProgressBar)convertView.findViewById(R.id.game_pb_gift_surplus);
			holder.surplusNum = (TextView)convertView.findViewById(R.id.game_tv_gift_num_surplus);
			holder.carNumLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_car_num);
			holder.carNum = (TextView)convertView.findViewById(R.id.game_tv_gift_car_num);
			holder.tipsLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_tips);
			holder.taoNumLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_tao_num);
			holder.taoNum = (TextView)convertView.findViewById(R.id.game_tv_gift_tao_num);
			holder.taoReadyLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_tao_ready);
			holder.commonLayout = (LinearLayout)convertView.findViewById(R.id.game_layout_common);
			convertView.setTag(holder);
		} else {
			holder = (GiftChildHolder) convertView.getTag();
		}
		AppInfo appInfo = (AppInfo) getGroup(groupPosition);
		final GiftInfo giftInfo = (GiftInfo) getChild(groupPosition, childPosition);
		holder.giftName.setText(giftInfo.getGiftName());
		// All state panels start hidden because the row may be recycled; the switch then shows the
		// one that matches the gift's state.
		holder.surplusLayout.setVisibility(View.GONE);
		holder.carNumLayout.setVisibility(View.GONE);
		holder.tipsLayout.setVisibility(View.GONE);
		holder.taoNumLayout.setVisibility(View.GONE);
		holder.taoReadyLayout.setVisibility(View.GONE);
		// State 1 offers claiming with a remaining-share bar, and state 2 shows the card code with
		// a copy button and tips. State 3 disables the button as all taken, and state 4 shows the
		// taohao count. Any other state leaves every panel hidden and the button as the recycled
		// row had it.
		switch (giftInfo.getState()) {
		case 1:
			holder.getButton.setEnabled(true);
			holder.getButton.setText("领取");
			holder.getButton.setEnabled(true);
			// 进度条
			holder.surplusLayout.setVisibility(View.VISIBLE);
			// The remaining share is a whole percent, truncated: 37 of 120 gives 3700/120 = 30. A
			// total of 0 gives 0.
			int giftNo = giftInfo.getTotalNumber() != 0 ? giftInfo.getLeftNumber()*100/giftInfo.getTotalNumber() : 0;
			holder.surplusProgress.setProgress(giftNo);
			holder.surplusNum.setText(String.valueOf(giftNo));
			
			break;
		case 2:
			// 卡密
			holder.getButton.setEnabled(true);
			holder.getButton.setText("复制");
			holder.getButton.setEnabled(true);
			// 卡号
			holder.carNumLayout.setVisibility(View.VISIBLE);
			holder.carNum.setText(giftInfo.getCardNo());
			holder.tipsLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			// 已领完
			holder.getButton.setEnabled(false);
			holder.getButton.setText("已领完");
			holder.getButton.setEnabled(false);
			holder.taoReadyLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.getButton.setEnabled(true);
			holder.getButton.setText("淘号");
			holder.getButton.setEnabled(true);
			holder.taoNumLayout.setVisibility(View.VISIBLE);
			holder.taoNum.setText(String.valueOf(giftInfo.getTaohaoNumber()));
			break;
		default:
			break;
		}
		
		// The Bundle is rebuilt on every bind, so a recycled button always carries the current
		// row's app, gift and both positions under the keys appInfo, giftInfo, groupPosition and
		// childPosition.
		Bundle data = new Bundle();
		data.putParcelable("appInfo", appInfo);
		data.putParcelable("giftInfo", giftInfo);
		data.putInt("groupPosition", groupPosition);
		data.putInt("childPosition", childPosition);
		holder.getButton.setTag(data);
		holder.getButton.setOnClickListener(buttonClickListener);
		
		// Only tag value 1 shows the new badge.
		if(giftInfo.getTag() == 1){
			holder.newIcon.setVisibility(View.VISIBLE);
		}else{
			holder.newIcon.setVisibility(View.GONE);
		}
		String giftContentNo = giftInfo.getGiftContent();
		holder.giftContent.setText(giftContentNo);
		return convertView;
	}
	
	/**
	 * Holds a group row's child views so getGroupView can skip findViewById when the row is
	 * recycled.
	 */
	class GiftGroupHolder{
		RelativeLayout clickItem;
		View dividerHead;
		View dividerLine;
		View dividerLineMargin;
		View dividerBottom;
		LinearLayout groupTitleLayout;
		TextView groupTitle;
		GifView appIcon;
		TextView appName;
		LinearLayout giftNumLayout;
		TextView giftNum;
		ImageView expandIcon;

		GiftGroupHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}

	/**
	 * Holds a child row's views for getActualChildView.
	 */
	class GiftChildHolder{
		LinearLayout contentBg;
		TextView giftName;
		ImageView newIcon;
		Button getButton;
		TextView giftContent;
		LinearLayout surplusLayout;
		ProgressBar surplusProgress;
		TextView surplusNum;
		LinearLayout carNumLayout;
		TextView carNum;
		LinearLayout tipsLayout;
		LinearLayout taoNumLayout;
		TextView taoNum;
		LinearLayout taoReadyLayout;
		LinearLayout commonLayout;

		GiftChildHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}

}
