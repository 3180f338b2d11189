/*
 * Backs a list of finished game downloads. Each GameDownloadingInfo in the inherited items list
 * becomes a row showing name, icon, version and formatted size. A row can also open an expand
 * section with a delete button, and the last row alone shows a clear-history button. A row is open
 * when its file name is in selectedKeys, which callers change through addSelected, removeSelected
 * and clearSelected before the list redraws. Both buttons carry their row position as a tag and
 * share one inner click handler. That handler looks the entry up again in items and passes it,
 * with the clicked view, to the OnItemActionListener given to setActionListener.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.widget.SkinCommonIconBtn;
import com.zaltatro.common.skinpro.widget.SkinInverseBtn;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.gif.GifView;

import java.util.ArrayList;
import java.util.List;

public class DownloadedGameAdapter extends BaseListAdapter<GameDownloadingInfo>{
	/**
	 * File names of rows whose expand section is open, compared in getView by exact,
	 * case-sensitive equality with info.getFileName().
	 */
	private final ArrayList<String> selectedKeys;
	/**
	 * One handler shared by every row's delete and clear-history buttons. As an inner class it
	 * reads this adapter's items and actionListener when the click happens.
	 */
	private final DownloadedClickHandler clickHandler;
	private OnItemActionListener actionListener;
	public DownloadedGameAdapter(Context context, ViewGroup container) {
		super(context,container);
		// 保持对 Nuwa Hack 类的引用
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.selectedKeys = new ArrayList<String>();
		this.clickHandler = new DownloadedClickHandler();
	}
	/**
	 * Removes the first entry whose file name equals info's file name exactly. Returns false,
	 * removing nothing, if the list or info is null, if info's name is empty, or if an entry
	 * scanned before a match has an empty name. Otherwise it returns true, also when no entry
	 * matched.
	 */
	public boolean removeInfo(GameDownloadingInfo info) {
		if(items == null || info == null){
			return false;
		}
		// The match is collected and removed after the loop, because removing from a list inside a
		// for-each over it throws ConcurrentModificationException.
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
	 * Gives null for a position outside 0..size-1, such as -1 or size, instead of throwing;
	 * getItem goes through this.
	 */
	public GameDownloadingInfo getInfo(int position) {
		return position >= 0 && position < items.size() ? items.get(position)
				: null;
	}
	
	/**
	 * Returns the first entry whose trimmed file name matches, ignoring case. Only the stored name
	 * is trimmed, so an argument with a leading space, like " a.apk", never matches. Returns null
	 * for a null list, an empty name or no match.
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
	public long getItemId(int position) {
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
	 * Adds without a duplicate check. A key added twice stays selected after one removeSelected,
	 * since ArrayList.remove drops only the first occurrence.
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

	public void setActionListener(OnItemActionListener src) {
		actionListener = src;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadedViewHolder holder;
		// A new row is inflated and its views looked up once. A recycled row reuses the holder
		// stored under the keyed tag game_tag_item_cache.
		if (convertView == null) {
			holder = new DownloadedViewHolder();
			convertView = inflater.inflate(R.layout.game_fragment_downloaded_item, null);
			holder.downloadingLayout = convertView.findViewById(R.id.game_layout_downloading);
			holder.appIcon = (GifView) convertView.findViewById(R.id.game_app_icon);
			holder.appName = (TextView) convertView.findViewById(R.id.game_app_name);
			holder.updateProgressLayout = (RelativeLayout) convertView.findViewById(R.id.game_layout_update_progress);
			holder.downloadProgress = (TextView) convertView.findViewById(R.id.game_download_progress);
			holder.downloadSpeed = (TextView) convertView.findViewById(R.id.game_download_speed);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.game_downloading_progressbar);
			holder.updateInfoLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_update_info);
			holder.appVersion = (TextView) convertView.findViewById(R.id.game_app_version);
			holder.appSize = (TextView) convertView.findViewById(R.id.game_app_size);
			holder.downloadBtn = (MagicButton) convertView.findViewById(R.id.game_download_btn);
			holder.expandHintImg = (SkinCommonIconBtn) convertView.findViewById(R.id.game_expand_hint_img);
			holder.expandLayout = (RelativeLayout) convertView.findViewById(R.id.game_layout_expand);
			holder.deleteBtn = (SkinInverseBtn)convertView.findViewById(R.id.game_delete_btn);
			holder.clearHistoryLayout = (RelativeLayout) convertView.findViewById(R.id.game_layout_clear_download_history);
			holder.clearHistoryBtn = (Button) convertView.findViewById(R.id.game_clear_history_btn);
			convertView.setTag(R.id.game_tag_item_cache,holder);
		} else {
			holder = (DownloadedViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}
		if(items != null){
			GameDownloadingInfo info = items.get(position);
			if(info != null){
				String fileName = info.getFileName();
				// The download button gets this row's entry as its tag and is configured before
				// refreshState runs.
				holder.downloadBtn.setTag(info);
				holder.downloadBtn.setCheckType(17);
				holder.downloadBtn.setCheckUpdate(false);
				holder.downloadBtn.refreshState();
				holder.appName.setText(info.getExt7());
				String iconUrl = info.getExt1();
				helper.show(holder.appIcon, iconUrl, R.drawable.game_img_default_icon);
				// Finished rows always hide the progress block and show the version and size
				// block.
				holder.updateProgressLayout.setVisibility(View.GONE);
				holder.updateInfoLayout.setVisibility(View.VISIBLE);
				String version = info.getExt4();
				holder.appVersion.setText("版本"+version);
				holder.appSize.setText(GameUtils.formatFileSize(info.getFileSize()));
				// Both branches set visibility because convertView is recycled; without the else a
				// row could keep another row's open section. The delete listener and position tag
				// are set only while the section is shown.
				if (isSelected(fileName)) {
					holder.expandHintImg.setImageResource(R.drawable.game_icon_expand_up);
					holder.expandLayout.setVisibility(View.VISIBLE);
					holder.deleteBtn.setOnClickListener(clickHandler);
					// The click handler unboxes this Integer tag to find the entry.
					holder.deleteBtn.setTag(position);
				} else {
					holder.expandLayout.setVisibility(View.GONE);
					holder.expandHintImg.setImageResource(R.drawable.game_icon_expand_down);
				}
				// With 3 entries only position 2 shows the clear-history block. Positions 0 and 1
				// hide it, which also clears it from a view recycled from a former last row.
				int size = items.size();
				if(size>0 && position==size - 1){ //显示最后一个item，展示清空记录按钮
					holder.clearHistoryLayout.setVisibility(View.VISIBLE);
					holder.clearHistoryBtn.setOnClickListener(clickHandler);
					holder.clearHistoryBtn.setTag(position);
				}else{
					holder.clearHistoryLayout.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	
/**
 * Keeps the row's child views so findViewById runs once per inflated row.
 */
class DownloadedViewHolder {
		
		View downloadingLayout;
		GifView appIcon;
		TextView appName;
		RelativeLayout updateProgressLayout;
		TextView downloadProgress;
		TextView downloadSpeed;
		ProgressBar progressBar;
		LinearLayout updateInfoLayout;
		TextView appVersion;
		TextView appSize;
		MagicButton downloadBtn;
		SkinCommonIconBtn expandHintImg;
		RelativeLayout expandLayout;
		SkinInverseBtn deleteBtn;
		RelativeLayout clearHistoryLayout;
		Button clearHistoryBtn;

		DownloadedViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}

class DownloadedClickHandler implements OnClickListener{

	DownloadedClickHandler() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag must be the Integer position set in getView. The bounds check drops clicks whose
		// position no longer fits the list, for example after removeInfo shrank it before a
		// redraw.
		int position = (Integer)v.getTag();
		if(items != null && position>=0 && position < items.size()){
			GameDownloadingInfo mInfo = (GameDownloadingInfo) items.get(position);
			if(actionListener != null){
				// The clicked view is passed on so the listener can tell the delete button from
				// the clear-history button, which share this handler.
				actionListener.onItemAction(mInfo, v);				
			}
		}
	}
}

/**
 * Receives the entry of the clicked row and the button that was clicked.
 */
public interface OnItemActionListener{
	public void onItemAction(GameDownloadingInfo info,View clickView);
}
}
