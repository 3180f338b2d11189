/*
 * Lists downloaded games, with each row showing a name, icon, version, file size and a start
 * button. getView reads raw GameDownloadingInfo items and rebinds the per-row click listeners on
 * every call. The start button launches the game by its ext2 value and records ext7 as the last
 * played game. Tapping the row builds a minimal AppInfo from ext5 and ext7 and opens the game
 * detail screen with tabId. tabId is read when a row is tapped, so the latest setTabId value
 * applies.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.download.GameDownloadingInfo;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.fragment.GameDetailFragment;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.gif.GifView;

public class MyGameListAdapter extends BaseListAdapter {
	
	/**
	 * Forwarded to the detail screen on row taps; it stays 0 until setTabId is called.
	 */
	private int tabId;
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}
	
	public void setTabId(int tabId) {
		this.tabId = tabId;
	}
	
	public MyGameListAdapter(Context context, ViewGroup container) {
		super(context, container);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	/**
	 * Bounds-checked cast access that returns null for an out-of-range index.
	 */
	public GameDownloadingInfo getItemAt(int location){
		return location >= 0 && location < items.size() ? (GameDownloadingInfo) items.get(location) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list order changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemCache = null;
		
		if (convertView == null) {
			itemCache = new ViewHolder();
			convertView = inflater.inflate(R.layout.game_my_game_list_item, null);
			itemCache.itemLayout = convertView.findViewById(R.id.game_layout_item);
			itemCache.iconView = (GifView) convertView.findViewById(R.id.game_app_icon);
			itemCache.nameView = (TextView) convertView.findViewById(R.id.game_app_name);
			itemCache.startButton = (Button) convertView.findViewById(R.id.game_app_start);
			itemCache.versionView = (TextView) convertView.findViewById(R.id.game_tv_game_version);
			itemCache.sizeView = (TextView) convertView.findViewById(R.id.game_tv_game_size);
			itemCache.dividerView = convertView.findViewById(R.id.game_iv_divider1);
			//设置分隔线颜色
			itemCache.dividerView.getBackground().setColorFilter(SkinManager.getInstance().getColorFilter(SkinManager.getInstance().getColor(SkinColors.divider)));
			// The divider is tinted with the skin's divider colour and set to alpha 77 of 255,
			// roughly 30% opacity; this happens once per inflated row.
			itemCache.dividerView.getBackground().setAlpha(77);
			convertView.setTag(R.id.game_tag_item_cache,itemCache);
		} else {
			itemCache = (ViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}
		
		final GameDownloadingInfo gameInfo = (GameDownloadingInfo) items.get(position);
		// The version text is prefixed with 版本v; for example, an ext4 of "1.2" shows as 版本v1.2.
		String versionStr = "版本v" + gameInfo.getExt4();
		itemCache.versionView.setText(versionStr);
		itemCache.sizeView.setText(GameUtils.formatFileSize(gameInfo.getFileSize()));
		if(gameInfo != null){
			//优先显示安装名，其次是下载名
			if(!TextUtils.isEmpty(gameInfo.getExt2())){
				// When ext2 is set, the label found for it is preferred; an empty label falls back
				// to ext7, as does an empty ext2.
				String appLabel = GameUtils.getAppLabel(context, gameInfo.getExt2());
				if(TextUtils.isEmpty(appLabel)){
					itemCache.nameView.setText(gameInfo.getExt7());
				}else {
					itemCache.nameView.setText(appLabel);
				}
			}else {
				itemCache.nameView.setText(gameInfo.getExt7());
			}
			String iconUrl = gameInfo.getExt1();
			// A drawable already held on the item takes priority; otherwise, the icon is loaded
			// from the URL in ext1 with a default placeholder.
			if (gameInfo.getIcon() == null) {
				helper.show(itemCache.iconView, iconUrl, R.drawable.game_img_default_icon);
			} else {
				itemCache.iconView.setImageDrawable(gameInfo.getIcon());
			}

			itemCache.startButton.setTag(gameInfo);
			
			// The listeners are recreated on each bind and capture the final gameInfo, so a
			// recycled row acts on the item it currently shows.
			itemCache.startButton.setOnClickListener(new View.OnClickListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}
				
				@Override
				public void onClick(View v) {
					GameUtils.launchApp(gameInfo.getExt2());
					GameConfig.getInstance().setLastPlayGame(gameInfo.getExt7());
				}
			});
			
			itemCache.itemLayout.setOnClickListener(new View.OnClickListener() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}
				
				@Override
				public void onClick(View v) {
					String appIdStr = gameInfo.getExt5();
					// appId stays 0 when ext5 is empty or not a number. The parse failure is
					// printed, and the detail screen still opens.
					long appId = 0;
					if (!TextUtils.isEmpty(appIdStr)) {
						try {
							appId = Long.parseLong(appIdStr);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// Only the id and name are filled into the AppInfo handed to the detail
					// screen.
					AppInfo appInfo = new AppInfo(2);
					appInfo.setAppId(appId);
					appInfo.setAppName(gameInfo.getExt7());
					FragmentLauncher.startFragment(GameDetailFragment.class, GameDetailFragment
							.createDefaultArguments(appInfo, tabId, 0, 0L));
				}
			});
		}
		
	
		
		return convertView;
	}
	
	class ViewHolder {
		View itemLayout;
		GifView iconView;
		TextView versionView;
		TextView sizeView;
		TextView nameView;
		Button startButton;
		View dividerView;

		ViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}
}
