/*
 * Binds a list of reply paths into comment rows, each showing the comment whose id is the last
 * entry of its path. Comments are read only from one FloorView.FloorDataSource, which the adapter
 * builds with itself as argument and exposes through getFloorHelper. Each row also gets a
 * FloorView bound to the whole path and, when the item has circle info, a circle title. The row
 * holder lives in the plain view tag and the circle info under a tag keyed by the layout id. Rows
 * whose path is empty, or whose comment the data source doesn't return, come back without being
 * rebound.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.CommentInfo;
import com.zaltatro.game.entity.ReplyPathInfo;
import com.zaltatro.game.widgets.FloorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentListAdapter extends BaseListAdapter<ReplyPathInfo> {
	private FloorView.FloorViewCallback floorCallback;
	private FloorView.FloorDataSource floorHelper;
	private View.OnClickListener itemClickListener;

	public CommentListAdapter(Context context, ViewGroup containerView, FloorView.FloorViewCallback floorViewCallback,
			View.OnClickListener itemClickListener) {
		super(context, containerView);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.floorCallback = floorViewCallback;
		// Built once per adapter and handed to every row's FloorView, so all rows and floors read
		// comments from the same source.
		floorHelper = new FloorView.FloorDataSource(this);
		this.itemClickListener = itemClickListener;
	}

	public FloorView.FloorDataSource getFloorHelper() {
		return floorHelper;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CommentViewHolder holder = null;
		if (view == null) {
			view = inflater.inflate(R.layout.game_item_my_comment_list, null);
			holder = new CommentViewHolder();
			view.setTag(holder);
			holder.topLeftLayout = view.findViewById(R.id.game_ll_top_left);
			holder.headImage = (KGArcNetWorkImageview) view.findViewById(R.id.game_iv_head);
			holder.nickNameText = (TextView) view.findViewById(R.id.game_tv_nick_name);
			holder.commentText = (TextView) view.findViewById(R.id.game_tv_comment);
			holder.commentTimeText = (TextView) view.findViewById(R.id.game_tv_comment_time);
			holder.floorView = (FloorView) view.findViewById(R.id.game_floor_view);
			holder.circleTitleText = (TextView) view.findViewById(R.id.game_tv_circle_title);
			// The row click listener is attached only at inflation; recycled views keep the one
			// set then.
			view.setOnClickListener(itemClickListener);
		} else {
			holder = (CommentViewHolder) view.getTag();
		}

		ReplyPathInfo replyPathInfo = getItem(position);
		ArrayList<Long> replyPath = replyPathInfo.getReplyPath();
		// A null or empty path returns the view as it is, still showing whatever it was last bound
		// to.
		if (replyPath == null || replyPath.size() == 0) {
			return view;
		}
		// The last id in the path picks the comment for this row: for a path [10, 42, 97] the row
		// shows comment 97, while the floor view below receives all three ids.
		long commentId = replyPath.get(replyPath.size() - 1);
		CommentInfo comment = floorHelper.getComment(commentId);
		if (comment == null) {
			return view;
		}
		String headIconUrl = comment.getHeadUrl();
		// The comment object is stored on the top-left area so a click handler on that area can
		// read it back from the tag.
		holder.topLeftLayout.setTag(comment);
		holder.headImage.setDefaultImageResId(R.drawable.game_icon_user_head_default);
		holder.headImage.setImageUrl(headIconUrl, requestQueue);
		bindImageView(holder.headImage);
		holder.nickNameText.setText(comment.getNickname());
		holder.commentText.setText(com.zaltatro.game.widgets.emotion_input.EmotionParser.parse(context, holder.commentText, comment.getContent()));
		// create time is in seconds
		holder.commentTimeText.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(comment.getCreateTime() * 1000L)));

		holder.floorView.setFloorViewCallback(floorCallback);
		// The floor view gets the callback first, then the shared data source, the full path and
		// the row position.
		holder.floorView.bind(null, floorHelper, replyPath, position);

		CircleInfo circleInfo = replyPathInfo.getCircleInfo();
		// The title and the keyed tag are set when circle info exists, and cleared otherwise.
		if (circleInfo != null) {
			holder.circleTitleText.setText(circleInfo.getTitle());
			// The tag is keyed by the layout resource id so it sits beside the holder stored with
			// plain setTag instead of replacing it.
			view.setTag(R.layout.game_item_my_comment_list, circleInfo);
		} else {
			holder.circleTitleText.setText("");
			view.setTag(R.layout.game_item_my_comment_list, null);
		}
		return view;
	}

	/**
	 * Holds the child views looked up at inflation so a recycled row is rebound without repeating
	 * findViewById.
	 */
	public static class CommentViewHolder {
		public View topLeftLayout;
		public KGArcNetWorkImageview headImage;
		public TextView nickNameText;
		public TextView commentText;
		public TextView commentTimeText;
		public FloorView floorView;
		public TextView circleTitleText;

		public CommentViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}

}
