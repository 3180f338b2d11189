/*
 * Lists messages with a formatted time and link text, plus a "view detail" link shown only when
 * the message carries data. The adapter itself is the click listener for those links. Each link is
 * tagged with its MessageInfo, and onClick either toasts the message content or, when there is
 * none, navigates using the message data.
 */
package com.zaltatro.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.MessageInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.util.ToastUtil;

public class MessageListAdapter extends BaseListAdapter<MessageInfo> implements View.OnClickListener {

	public MessageListAdapter(Context context, ViewGroup container) {
		super(context, container);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder itemCache = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.game_item_message_list, null);
			itemCache = new ViewHolder();
			itemCache.timeView = (TextView) convertView.findViewById(R.id.game_tv_msg_time);
			itemCache.contentView = (TextView) convertView.findViewById(R.id.game_tv_msg_content);
			itemCache.detailView = (TextView) convertView.findViewById(R.id.game_tv_msg_view_detail);
			itemCache.dividerView = convertView.findViewById(R.id.game_message_divider);
			itemCache.itemLayout = convertView.findViewById(R.id.game_rl_msg_item);
			convertView.setTag(R.id.game_tag_item_cache, itemCache);
		} else {
			itemCache = (ViewHolder) convertView.getTag(R.id.game_tag_item_cache);
		}

		MessageInfo info = getItem(position);
		// A message with non-empty data shows the divider and the detail link and tags the link
		// with the message. Otherwise both are hidden with GONE, so the old link of a recycled row
		// cannot be tapped.
		if (info.getData() != null && info.getData().length() > 0) {
			itemCache.dividerView.setVisibility(View.VISIBLE);
			itemCache.detailView.setVisibility(View.VISIBLE);
			itemCache.detailView.setTag(info);
			itemCache.detailView.setOnClickListener(this);
		} else {
			itemCache.dividerView.setVisibility(View.GONE);
			itemCache.detailView.setVisibility(View.GONE);
		}

		// Clears any selected state that a recycled detail link may carry.
		itemCache.detailView.setSelected(false);
		itemCache.timeView.setText(GameUtils.formatDate(info.getTime()));
		// The text line shows getLinkRule(), while getContent() is used only in onClick.
		itemCache.contentView.setText(info.getLinkRule());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		MessageInfo message = (MessageInfo) v.getTag();
		// Non-empty content takes priority and is only toasted. Navigation happens only when the
		// content is empty, and the cast requires context to be an Activity.
		if (context != null && message != null) {
			String toastMessage = message.getContent();
			if(toastMessage !=null && !TextUtils.isEmpty(toastMessage)){
				ToastUtil.postToast(toastMessage);
			}else {
				Navigator.openByJsonStrict((Activity) context, message.getData(), 4);
			}
			
		}
	}

	class ViewHolder {
		TextView timeView;
		TextView contentView;
		TextView detailView;
		View dividerView;
		View itemLayout;

		ViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}

}
