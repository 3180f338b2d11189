/*
 * Uses AppListAdapter's rows and hides the divider on the last row, showing it on every other row.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;

public class DividerHidingListAdapter extends AppListAdapter{
	public DividerHidingListAdapter(Context context, ViewGroup containerView) {
		super(context, containerView);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Both branches set visibility because a recycled view may carry either state; with 5
		// items only position 4 hides the divider.
		if(position == getCount()-1){
			view.findViewById(R.id.game_view_divider).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.game_view_divider).setVisibility(View.VISIBLE);
		}
		return view;
	}
}
