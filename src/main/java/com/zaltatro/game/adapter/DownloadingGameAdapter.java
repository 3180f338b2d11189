/*
 * Backs a list of game downloads still in progress. getView binds each GameDownloadingInfo to a
 * row, lets the row's MagicButton refresh, and reads the button's state. Progress, speed and
 * remaining time are then drawn from DownloadHelper. States 33 and 34 get the active look and
 * every other state the paused look. Rows whose file name is in selectedKeys show an expand
 * section with a delete button. Its position tag is resolved by an inner click handler, which
 * hands the entry to the OnDeleteListener.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinCommonIconBtn;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.download.DownloadHelper;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.widgets.DownloadProgressBar;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.gif.GifView;

import java.util.ArrayList;
import java.util.List;

public class DownloadingGameAdapter extends BaseListAdapter<GameDownloadingInfo>{
	/**
	 * File names of rows with the expand section open; getView tests each row's file name against
	 * this list with exact equality.
	 */
	private ArrayList<String> selectedKeys;
	/**
	 * Created once in the constructor and attached to every visible delete button. It reads items
	 * and actionListener from the enclosing adapter.
	 */
	private DownloadingClickHandler clickHandler;
	private OnDeleteListener actionListener;
	
	public DownloadingGameAdapter(Context context, ViewGroup container) {
		super(context,container);
		// 保持对 Nuwa Hack 类的引用
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		selectedKeys = new ArrayList<String>();
		clickHandler = new DownloadingClickHandler();
	}
	/**
	 * Drops the first entry whose file name equals info's exactly. It returns false untouched when
	 * either name checked before a match is empty or when the list or info is null. It returns
	 * true otherwise, even if nothing was found.
	 */
	public boolean removeInfo(GameDownloadingInfo info) {
		if(items == null || info == null){
			return false;
		}
		// Removal is deferred until the loop ends, because changing items during the for-each
		// would throw ConcurrentModificationException.
		List<GameDownloadingInfo> temps = new ArrayList<GameDownloadingInfo>();
		for (GameDownloadingInfo gameDownloadingInfo : items) {
			if (TextUtils.isEmpty(gameDownloadingInfo.getFileName()) || TextUtils.isEmpty(info.getFileName())) {
				return false;
			}
			if (gameDownloadingInfo.getFileName().equals(info.getFileName())) {
				temps.add(gameDownloadingInfo);
				break;
			}

		}
		items.removeAll(temps);
		return true;
	}

	/**
	 * Out-of-range positions, such as -1 or items.size(), yield null rather than an exception.
	 */
	public GameDownloadingInfo getInfo(int position) {
		return position >= 0 && position < items.size() ? items.get(position)
				: null;
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change for later rows when an entry is removed.
		return position;
	}

	@Override
	public GameDownloadingInfo getItem(int position) {
		return getInfo(position);
	}

	public boolean isSelected(String key) {
		return selectedKeys.contains(key);
	}

	/**
	 * Duplicates are kept. After two adds of the same key, one removeSelected still leaves it
	 * selected.
	 */
	public void addSelected(String key) {
		selectedKeys.add(key);
	}

	public void removeSelected(String key) {
		if (isSelected(key)) {
			selectedKeys.remove(key);
		}
	}

	public void clearSelected() {
		selectedKeys.clear();
	}

	public void setActionListener(OnDeleteListener src) {
		actionListener = src;
	}
	
	/**
	 * Returns the first entry whose trimmed file name equals fileName ignoring case; fileName
	 * itself is not trimmed. Returns null when items is null, fileName is empty or nothing
	 * matches.
	 */
	public GameDownloadingInfo findInfo(String fileName) {
		if(items == null || TextUtils.isEmpty(fileName)){
			return null;
		}
		int len = items.size();
		if(len > 0 ){
			for (int i = 0;i<len;i++) {
				GameDownloadingInfo info = items.get(i);
				if(fileName.equalsIgnoreCase(info.getFileName().trim())){
					return info;
				}
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadingViewHolder holder;
		// Only a fresh row is inflated and looked up; a recycled row gets its holder back from the
		// game_tag_item_cache keyed tag.
		if (convertView == null) {
			holder = new DownloadingViewHolder();
			convertView = inflater.inflate(R.layout.game_fragment_downloading_item, null);
			holder.downloadingLayout = convertView.findViewById(R.id.game_layout_downloading);
			holder.appIcon = (GifView) convertView.findViewById(R.id.game_app_icon);
			holder.appName = (TextView) convertView.findViewById(R.id.game_app_name);
			holder.downloadProgress = (TextView) convertView.findViewById(R.id.game_download_progress);
			holder.downloadSpeed = (TextView) convertView.findViewById(R.id.game_download_speed);
			holder.downloadBtn = (MagicButton) convertView.findViewById(R.id.game_download_btn);
			holder.progressBar = (DownloadProgressBar) convertView.findViewById(R.id.game_downloading_progressbar);
			holder.expandHintImg = (SkinCommonIconBtn) convertView.findViewById(R.id.game_expand_hint_img);
			holder.expandLayout = (RelativeLayout) convertView.findViewById(R.id.game_layout_expand);
			holder.deleteBtn = (SkinInverseBtn)convertView.findViewById(R.id.game_delete_btn);
			holder.remainTime = (TextView) convertView.findViewById(R.id.game_download_remain_time);
			convertView.setTag(R.id.game_tag_item_cache,holder);
		} else {
			holder = (DownloadingViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}
		// This needs a non-null items list that holds position.
		GameDownloadingInfo info = items.get(position);
		if(info != null){
			holder.downloadBtn.setTag(info);
			// The state is read only after the entry has been set as the tag and refreshState has
			// run, and the branch below depends on that state.
			holder.downloadBtn.refreshState();
			int state = holder.downloadBtn.getState();
			holder.appName.setText(info.getExt7());
            String iconUrl = info.getExt1();
            helper.show(holder.appIcon, iconUrl, R.drawable.game_img_default_icon);
			String fileName = info.getFileName();
			// Primary progress comes from getProgress and secondary from calcTargetProgress; both
			// reach the bar in either branch.
			int progress = DownloadHelper.getProgress(info);
			int pickProgress = DownloadHelper.calcTargetProgress(info);
			String text = DownloadHelper.getProgressText(info);
			// A percent sign is appended, so a progress text of "42" shows as "42%".
			holder.downloadProgress.setText(text + "%");
			// State 34 blanks the speed text. State 33 shows getSplitRanges' text in the skin's
			// secondary text color, which also undoes the red left by the paused branch on a
			// recycled view.
			if (state == 33 || state == 34) {
				if(state == 34){
					holder.downloadSpeed.setText("");
				}else{
					//显示下载速度					
					String speed = DownloadHelper.getSplitRanges(fileName);
					holder.downloadSpeed.setText(speed);
					holder.downloadSpeed.setTextColor(SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT));
				}
				// Layer colors are updated after both progress values are set.
				holder.progressBar.setProgress(progress);
				holder.progressBar.setSecondaryProgress(pickProgress);
				holder.progressBar.updateLayerColors();
				
				//获取剩余下载时间
				holder.remainTime.setVisibility(View.VISIBLE);
				String remainingTime=DownloadHelper.getRemainingTime(info);
				holder.remainTime.setText(remainingTime);
			} else {
				// Paused rows show red text and hide the remaining time. The bar is given this
				// row's values and recolored.
				holder.downloadSpeed.setText("已暂停");
				holder.downloadSpeed.setTextColor(context.getResources().getColor(R.color.game_red_ff5b5b));
				holder.progressBar.setProgress(progress);
				holder.progressBar.setSecondaryProgress(pickProgress);
				holder.progressBar.applySecondaryColor();
				holder.remainTime.setVisibility(View.GONE);
			}
			
			// Visibility is set in both branches so a recycled view does not keep another row's
			// open section. The delete listener and Integer position tag are attached only when
			// the section shows.
			if (isSelected(fileName)) {
				holder.expandHintImg.setImageResource(R.drawable.game_icon_expand_up);
				holder.expandLayout.setVisibility(View.VISIBLE);
				holder.deleteBtn.setOnClickListener(clickHandler);
				holder.deleteBtn.setTag(position);
			} else {
				holder.expandLayout.setVisibility(View.GONE);
				holder.expandHintImg.setImageResource(R.drawable.game_icon_expand_down);
			}
			// The plain tag holds the file name, while the holder sits under the keyed tag
			// game_tag_item_cache, so this does not overwrite it.
			convertView.setTag(fileName);
		}
		return convertView;
	}
	
	/**
	 * Child views of one row, looked up once when the row is inflated.
	 */
	class DownloadingViewHolder {
		View downloadingLayout;
		GifView appIcon;
		TextView appName;
		TextView downloadProgress;
		TextView downloadSpeed;
		DownloadProgressBar progressBar;
		MagicButton downloadBtn;
		SkinCommonIconBtn expandHintImg;
		RelativeLayout expandLayout;
		SkinInverseBtn deleteBtn;
		TextView remainTime;

		DownloadingViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}

class DownloadingClickHandler implements OnClickListener{

		DownloadingClickHandler() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
		
		@Override
		public void onClick(View v) {
			// Reads back the Integer position from getView. The bounds check ignores a click whose
			// position fell outside the list after items shrank.
			int position = (Integer)v.getTag();
			if(items != null && position>=0 && position < items.size()){
				GameDownloadingInfo mInfo = (GameDownloadingInfo) items.get(position);
				if(actionListener != null){
					// Only the entry is handed over; the clicked view is not.
					actionListener.onDelete(mInfo);
				}
			}
		}
	}

/**
 * Called with the entry whose delete button was clicked.
 */
public interface OnDeleteListener{
	public void onDelete(GameDownloadingInfo info);
}
}
