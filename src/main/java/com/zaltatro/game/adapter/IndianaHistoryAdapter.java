/*
 * Binds past goods rounds into rows with an icon, a name, a draw time and a short list of winner
 * names. bindView fills a cached ViewHolder for each row, and joinPrizeNames builds the winner
 * text from at most three names, each shortened by truncateName.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.IndianaGoodsClassInfo;
import com.zaltatro.game.util.TextBinder;

import java.util.ArrayList;

public class IndianaHistoryAdapter extends BaseListAdapter<IndianaGoodsClassInfo> {

	public IndianaHistoryAdapter(Context context, ViewGroup container) {
		super(context, container);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.game_item_indiana_history, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView.getId(), holder);
		} else {
			holder = (ViewHolder) convertView.getTag(convertView.getId());
		}
		bindView(position, holder);
		return convertView;
	}

	private void bindView(int position, ViewHolder holder) {
		IndianaGoodsClassInfo info = items.get(position);
		if (info != null) {
			holder.iconView.setDefaultImageResId(R.drawable.game_default_image);
			holder.iconView.setImageUrl(info.getIconUrl(), requestQueue);

			TextBinder.setText(holder.nameView, info.getName());
			TextBinder.setText(holder.prizeTimeView,
					"开奖时间：" + info.getEndDate());
			// The winner text is null when there are no names, and it is passed to TextBinder as
			// is.
			TextBinder.setText(holder.prizeNamesView,
					joinPrizeNames(info.getPrizeInfo()));

		}
	}

	/**
	 * Joins up to the first three names with a full-width comma and a line break, and adds "，..."
	 * after the third when more exist. For example, ["a","b","c","d"] gives "a，\nb，\nc，...". A
	 * single name yields just that name, and a null or empty list returns null.
	 */
	private String joinPrizeNames(ArrayList<String> prizeNames) {
		if (prizeNames != null && prizeNames.size() > 0) {
			StringBuilder sb = new StringBuilder();
			int nameSize = prizeNames.size();
			if (nameSize < 3) {
				switch (nameSize) {
				case 1:
					sb.append(truncateName(prizeNames.get(0)));
					break;
				case 2:
					sb.append(truncateName(prizeNames.get(0)));
					sb.append("，\n");
					sb.append(truncateName(prizeNames.get(1)));
					break;
				default:
					break;
				}
			} else {
				if (nameSize == 3) {
					sb.append(truncateName(prizeNames.get(0)));
					sb.append("，\n");
					sb.append(truncateName(prizeNames.get(1)));
					sb.append("，\n");
					sb.append(truncateName(prizeNames.get(2)));
				} else {/** nameSize > 3 */
					sb.append(truncateName(prizeNames.get(0)));
					sb.append("，\n");
					sb.append(truncateName(prizeNames.get(1)));
					sb.append("，\n");
					sb.append(truncateName(prizeNames.get(2)));
					sb.append("，...");
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Names longer than 8 characters keep their first 8 followed by "... "; for example,
	 * "abcdefghij" becomes "abcdefgh... ". Shorter names are returned unchanged.
	 */
	private String truncateName(String nickname) {
		if (nickname.length() > 8) {
			return nickname.substring(0, 8) + "... ";
		} else {
			return nickname;
		}
	}

	/**
	 * Holds the cached child views of a history row, looked up once in the constructor.
	 */
	static final class ViewHolder {
		private NetworkImageView iconView;
		private TextView nameView;
		private TextView prizeNamesView;
		private TextView prizeTimeView;

		public ViewHolder(View view) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			iconView = (NetworkImageView) view.findViewById(R.id.game_iv_icon);
			nameView = (TextView) view.findViewById(R.id.game_tv_name);
			prizeNamesView = (TextView) view
					.findViewById(R.id.game_tv_prize_names);
			prizeTimeView = (TextView) view
					.findViewById(R.id.game_tv_prize_time);
		}
	}

}
