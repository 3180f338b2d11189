/*
 * Binds goods entries into rows with a network image, a progress bar of joined versus required
 * participations, the remaining count in red and the required total. getView reuses a ViewHolder
 * kept in a keyed tag on the row, and bindView fills it from items. findGoodsById lets callers
 * locate an entry already in the list by its activity id.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.Html;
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
import com.zaltatro.game.widgets.DownloadProgressBar;

public class IndianaGoodsAdapter extends BaseListAdapter<IndianaGoodsClassInfo> {

	public IndianaGoodsAdapter(Context context, ViewGroup container) {
		super(context, container);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.game_item_indiana,
					null);
			holder = new ViewHolder(convertView);
			// The holder is stored with the row root's own id as the tag key and read back with
			// the same key when a row is recycled.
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
			// Sets a default image first, then loads the icon URL through the adapter's
			// requestQueue.
			holder.iconView.setDefaultImageResId(R.drawable.game_default_image);
			holder.iconView.setImageUrl(info.getIconUrl(), requestQueue);

			// The progress max is the required total and the progress is the joined count; the
			// remaining count is their difference. For example, a total of 100 with 37 joined
			// fills 37% of the bar and shows 63 in red.
			holder.progressBar.setMax(info.getJoinTotalNum());
			holder.progressBar.setProgress(info.getJoinNum());
			int needJoinNum = info.getJoinTotalNum() - info.getJoinNum();
			holder.joinNumView.setText(Html.fromHtml("剩余<font color='#ff5b5b'>" + needJoinNum
					+ "</font>"));
			TextBinder.setText(holder.totalJoinView, "总需" + info.getJoinTotalNum()
					+ "人次");
		}
	}

	/**
	 * Scans the list in order and returns the first entry whose activity id matches. Null entries
	 * are skipped, and null is returned when items is null or nothing matches.
	 */
	public IndianaGoodsClassInfo findGoodsById(long activityId) {
		if (items == null) {
			return null;
		}
		for (IndianaGoodsClassInfo goodsClassInfo : items) {
			if (goodsClassInfo != null) {
				if (goodsClassInfo.getActId() == activityId) {
					return goodsClassInfo;
				}
			}
		}
		return null;
	}

	static final class ViewHolder {
		private NetworkImageView iconView;
		private TextView totalJoinView;
		private TextView joinNumView;
		private DownloadProgressBar progressBar;

		public ViewHolder(View view) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			iconView = (NetworkImageView) view.findViewById(R.id.game_iv_icon);
			totalJoinView = (TextView) view
					.findViewById(R.id.game_tv_join_total_num);
			joinNumView = (TextView) view.findViewById(R.id.game_tv_join_num);
			progressBar = (DownloadProgressBar) view.findViewById(R.id.game_pb);
		}
	}
}
