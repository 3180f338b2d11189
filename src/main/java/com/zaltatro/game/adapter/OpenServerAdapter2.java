/*
 * Shows app rows in the game_item_open_server layout, with the first server's extra text as an
 * open time and its name in place of the summary. The extra widget is cached under a second keyed
 * tag, game_tag_item_ext_cache, beside the base holder, and is built on the first bind of each
 * view.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.entity.AppInfo;
import com.zaltatro.game.entity.ServerInfo;

import java.util.ArrayList;

public class OpenServerAdapter2 extends AppListAdapter {

	public OpenServerAdapter2(Context context, ViewGroup viewGroup) {
		super(context, viewGroup);
	}

	@Override
	protected void bindItemExtras(int position, View convertView,AppViewHolder holder, AppInfo appInfo) {
		// Returns before any extra binding, leaving the row exactly as the base bound it.
		if (convertView == null || holder == null || appInfo == null) {
			return;
		}
		OpenServerViewHolder openServerViewHolder = (OpenServerViewHolder)convertView.getTag(R.id.game_tag_item_ext_cache);
		if (openServerViewHolder == null) {
			openServerViewHolder = new OpenServerViewHolder();
			openServerViewHolder.openTimeText = (TextView) convertView.findViewById(R.id.game_tv_open_time);
			convertView.setTag(R.id.game_tag_item_ext_cache, openServerViewHolder);
		}
		ArrayList<ServerInfo> serverInfos = appInfo.getServerInfos();
		// Only the first server entry is used. With none, the intro keeps the summary the base
		// set.
		if (serverInfos != null && serverInfos.size() > 0) {
			openServerViewHolder.openTimeText.setText(serverInfos.get(0).getServerExtra());
			openServerViewHolder.openTimeText.setTextColor(context.getResources().getColor(R.color.game_common_red));
			holder.introText.setText(serverInfos.get(0).getServerName());
		}
		// The last row hides its divider and every other row re-shows it, since a recycled view
		// may have been bound at the last position.
		if (position == getCount() - 1) {
			convertView.findViewById(R.id.game_view_divider).setVisibility(View.GONE);
		}else {
			convertView.findViewById(R.id.game_view_divider).setVisibility(View.VISIBLE);
		}
		TextView appTypeText = (TextView)convertView.findViewById(R.id.game_tv_app_type);
		if (appTypeText != null && appTypeText.getText() != null &&
				appTypeText.getText().toString().length() > 0) {
			appTypeText.setVisibility(View.VISIBLE);
			
			convertView.findViewById(R.id.game_iv_divider1).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected View createItemView(LayoutInflater inflater){
		// This layout must also contain every id the base getView binds.
		return this.inflater.inflate(R.layout.game_item_open_server, null);
	}

	public static class OpenServerViewHolder {
		TextView openTimeText;
	}
}
