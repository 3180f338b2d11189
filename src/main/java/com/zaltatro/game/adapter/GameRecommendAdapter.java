/*
 * Binds recommended apps into grid rows with an icon, a name, a hot-value percentage and a
 * MagicButton that shows download state, and opens the game detail screen when a row is tapped.
 * The constructor registers a HandlerDownloadListener around this adapter. Download state changes
 * then arrive through onStateChanged and go to refreshButtonState, which finds the affected row
 * inside container and asks its button to re-read its state. Call release() when the adapter is
 * discarded so that listener is unregistered. Rows are recycled: a ViewHolder is kept under a
 * keyed tag, and per-row data is rebound on every getView call.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.download.DownloadListener;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.download.HandlerDownloadListener;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.widgets.MagicButton;
import com.zaltatro.game.widgets.gif.GifView;

import java.util.ArrayList;

public class GameRecommendAdapter extends BaseListAdapter implements DownloadListener {
	
	/**
	 * Created and registered in the constructor with this adapter as the callback target, and
	 * unregistered in release().
	 */
	private HandlerDownloadListener downloadManager;
	private ArrayList<AppInfo> shownApps;
	private ArrayList<AppInfo> allApps;
	
	public GameRecommendAdapter(Context context, ViewGroup container) {
		super(context, container);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		downloadManager = new HandlerDownloadListener(this);
		downloadManager.register();
	}
	
	/**
	 * Bounds-checked access to the raw item list that returns null instead of throwing for a
	 * negative index or one at or past size; for example, index 5 on a 5-item list gives null.
	 */
	public AppInfo getAppAt(int location){
		return location >= 0 && location < items.size() ? (AppInfo) items.get(location) : null;
	}
	
	@Override
	public Object getItem(int position) {
		return getAppAt(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the app's own id as the row id, and -1 marks an out-of-range position.
		return position >= 0 && position < items.size() ? ((AppInfo) items.get(position)).getAppId() : -1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemCache = null;
		
		// On first use of a row, inflate it and cache the child lookups in a ViewHolder under a
		// keyed tag, so the plain tag stays free for the file hash set below.
		if (convertView == null) {
			convertView = createItemView(inflater);
			itemCache = new ViewHolder();
			itemCache.itemLayout = convertView.findViewById(R.id.game_layout_recommoned_item);
			itemCache.iconView = (GifView) convertView.findViewById(R.id.game_iv_recommoned_app_icon);
			itemCache.actionButton = (MagicButton) convertView.findViewById(R.id.game_btn_magic_recommoned);
			itemCache.nameView = (TextView) convertView.findViewById(R.id.game_tv_recommoned_app_name);
			itemCache.hotValueView = (TextView) convertView.findViewById(R.id.game_tv_hot_value);
			convertView.setTag(R.id.game_tag_item_cache, itemCache);
		} else {
			itemCache = (ViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}
		
		AppInfo app = getAppAt(position);
		// The row's plain tag holds the app's file hash and is rewritten on every bind, so a
		// recycled row never keeps the previous app's hash.
		convertView.setTag(app.getFileHash());
		itemCache.nameView.setText(app.getAppName());
		String iconUrl = app.getIconUrl();
		helper.show(itemCache.iconView, iconUrl, R.drawable.game_img_default_icon);
		
		// The listener reads the app back from this keyed tag at click time instead of capturing
		// it, so a recycled row always opens the app it currently shows.
		itemCache.itemLayout.setTag(R.id.game_layout_recommoned_item, app);
		itemCache.itemLayout.setOnClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}
			
			@Override
			public void onClick(View v) {
				AppInfo appInfo = (AppInfo) v.getTag(R.id.game_layout_recommoned_item);
				// The detail screen opens only when the app has a non-empty name.
				if (appInfo != null && !TextUtils.isEmpty(appInfo.getAppName())){
					FragmentLauncher.startFragment(GameDetailFragment.class,
							GameDetailFragment
									.createDefaultArguments(
											appInfo,
											84,
											0,0L));
				}
			}
		});
		
		// The button is tagged with its AppInfo, which refreshVisibleButtons later uses to find it
		// again.
		itemCache.actionButton.setTag(app);
		itemCache.actionButton.setShowUnionFreeImg(true);
		itemCache.actionButton.setUseSmallFree(true);
		itemCache.actionButton.setShowProgress(true);
		itemCache.actionButton.refreshState();
		
		// The hot value is shown as a percentage; for example, 85 becomes "85%".
		itemCache.hotValueView.setText(app.getHotValue()+"%");
		
		return convertView;
	}
	
	/**
	 * Ignores its argument, inflates the grid item layout with the adapter's own inflater field
	 * and passes no parent.
	 */
	protected View createItemView(LayoutInflater inflater) {
		return this.inflater.inflate(R.layout.game_item_home_gridview, null);
	}
	
	@Override
	public void onStateChanged(GameDownloadingInfo info) {
		refreshButtonState(info);
	}
	
	/**
	 * The state codes are not used; the button reads its own state in refreshState().
	 */
	@Override
	public void onStateChanged(GameDownloadingInfo info, int fileState, int errorType) {
		refreshButtonState(info);
	}
	
	/**
	 * Call this once the adapter is no longer shown; until then, the registration made in the
	 * constructor keeps download callbacks coming.
	 */
	public void release(){
		super.release();
		if (downloadManager != null) {
			downloadManager.unregister();
		}
	}
	
	
	/**
	 * Looks up the row whose plain tag equals the download's file name, then the MagicButton
	 * inside it; if no such row is currently in container, nothing happens.
	 */
	private void refreshButtonState(GameDownloadingInfo info) {
		String fileName = info.getFileName();
		View v = container.findViewWithTag(fileName);
		if (v != null) {
			View b = v.findViewById(R.id.game_btn_magic_recommoned);
			if (b != null && b instanceof MagicButton) {
				final MagicButton button = (MagicButton) b;
				button.refreshState();
			}
		}
	}
	
	/**
	 * Asks each MagicButton whose tag equals one of the given apps to queue a status check, since
	 * findViewWithTag compares with equals; a null list, a null container or a match that is not a
	 * MagicButton is skipped.
	 */
	public void refreshVisibleButtons(ArrayList<AppInfo> appInfos) {
		if(appInfos != null){
			for (AppInfo info : appInfos) {
				View v = null;
				if (container != null) {
					v = container.findViewWithTag(info);
					if (v != null && v instanceof MagicButton) {
						((MagicButton) v).queueStatusCheck();
					}
				}
			}
		}
	}
	
	public ArrayList<AppInfo> getShownApps() {
		return shownApps;
	}
	
	public void setShownApps(ArrayList<AppInfo> shownApps) {
		this.shownApps = shownApps;
	}
	
	public ArrayList<AppInfo> getAllApps() {
		return allApps;
	}
	
	public void setAllApps(ArrayList<AppInfo> allApps) {
		this.allApps = allApps;
	}
	
	/**
	 * Holds the cached child views of one row and is stored on the row under the
	 * game_tag_item_cache key.
	 */
	class ViewHolder {
		View itemLayout;
		GifView iconView;
		MagicButton actionButton;
		TextView nameView;
		TextView hotValueView;

		ViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}
}
