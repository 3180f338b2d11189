/*
 * Reuses the base app row and re-shows the app type text and its divider, which the base hides on
 * every bind, whenever that text is non-empty.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.entity.AppInfo;

public class AppTypeAdapter extends AppListAdapter  {

	public AppTypeAdapter(Context context, ViewGroup viewGroup) {
		super(context, viewGroup);
	}

	@Override
	protected void bindItemExtras(int position, View convertView, AppViewHolder holder, AppInfo appInfo) {
		super.bindItemExtras(position, convertView, holder, appInfo);
		// Looks the view up by id rather than through the holder; base getView has already set its
		// text from getClassName.
		TextView appTypeText = (TextView)convertView.findViewById(R.id.game_tv_app_type);
		if (appTypeText != null && appTypeText.getText() != null &&
				appTypeText.getText().toString().length() > 0) {
			appTypeText.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.game_iv_divider1).setVisibility(View.VISIBLE);
		}
	}
}
