/*
 * Shows ParticipationInfo rows with user name, join time and status text. getView inflates a row
 * and builds a holder whose constructor finds the child views, or reuses the holder of a recycled
 * row, then hands off to bindView. bindView stripes odd rows with a skin background and colours
 * the status text, fixed green for status 3, skin colour otherwise.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.ParticipationInfo;
import com.zaltatro.game.util.TextBinder;

public class ParticipationHistoryAdapter extends BaseListAdapter<ParticipationInfo> {

	public ParticipationHistoryAdapter(Context context, ViewGroup containerView) {
		super(context, containerView);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ParticipationViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.game_item_participation_history, null);
			holder = new ParticipationViewHolder(convertView);
			// The holder is stored and read back with the root view's id as tag key, so both calls
			// must use the same key.
			convertView.setTag(convertView.getId(), holder);
		} else {
			holder = (ParticipationViewHolder) convertView.getTag(convertView.getId());
		}
		bindView(position, holder);
		return convertView;
	}

	private void bindView(int position, ParticipationViewHolder holder) {
		// Even positions get a transparent background and odd ones the skin row colour; 0 is
		// clear, 1 is tinted. Both cases are set on every bind because views are recycled.
		if (position % 2 == 0) {
			holder.rowLayout.setBackgroundColor(Color.TRANSPARENT);
		} else {
			holder.rowLayout.setBackgroundColor(SkinManager.getInstance().getColor(SkinColors.ROW_BACKGROUND));
		}

		ParticipationInfo item = items.get(position);
		// A null item only gets its background; its texts and colour are left as they were.
		if (item != null) {
			// Status 3 gets a fixed green; every other status uses the skin's status colour, set
			// each time so a recycled row drops the green.
			if (item.getStatus() == 3) {
				holder.statusText.setTextColor(Color.parseColor("#4cd864"));
			} else {
				holder.statusText.setTextColor(SkinManager.getInstance().getColor(SkinColors.STATUS_TEXT));
			}
			TextBinder.setText(holder.userNameText, item.getUserName());
			TextBinder.setText(holder.joinTimeText, item.getJoinTimeText());
			TextBinder.setText(holder.statusText, item.getStatusText());
		}
	}

	/**
	 * Finds its child views once in the constructor, and only bindView reads them afterwards.
	 */
	final static class ParticipationViewHolder {
		private View rowLayout;
		private TextView userNameText;
		private TextView joinTimeText;
		private TextView statusText;

		public ParticipationViewHolder(View itemView) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			rowLayout = itemView.findViewById(R.id.game_ll_item);
			userNameText = (TextView) itemView.findViewById(R.id.game_tv_user_name);
			joinTimeText = (TextView) itemView.findViewById(R.id.game_tv_join_time);
			statusText = (TextView) itemView.findViewById(R.id.game_tv_status);
		}
	}
}
