/*
 * Lists a user's comments, each showing its time, its text with emotion markup parsed, and the
 * content it replied to, or else a single "no comment" row. A reply id of -1 marks that
 * placeholder row: clearComment inserts it, bindItem swaps the data layout for the empty message,
 * and the click listener ignores it. Each row view keeps its holder under a keyed tag and its
 * current comment under the plain tag, which the listener reads to open the comment's circle
 * detail.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.FriendCommentInfo;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.emotion_input.EmotionParser;

/**
 * @ClassName: FriendCommentAdapter
 * @Description: 评论 适配器
 */
public class FriendCommentAdapter extends BaseListAdapter<FriendCommentInfo> {

    public FriendCommentAdapter(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendCommentHolder holder = null;
        if (convertView == null) {
            holder = new FriendCommentHolder();
            convertView = inflater.inflate(R.layout.game_item_friend_comment, null);

            holder.dataLayout = convertView.findViewById(R.id.game_ll_have_data);
            holder.timeView = (TextView) convertView.findViewById(R.id.game_tv_time);
            holder.commentView = (TextView) convertView.findViewById(R.id.game_tv_comment);
            holder.noCommentView = (TextView) convertView.findViewById(R.id.game_tv_no_comment);
            holder.circleTitleView = (TextView) convertView.findViewById(R.id.game_tv_circle_title);

            // Created once per inflated view; it reads whichever comment the latest bind stored in
            // the plain tag.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    FriendCommentInfo comment = (FriendCommentInfo) v.getTag();
                    // A null tag or the -1 placeholder makes the tap do nothing.
                    if (comment != null && comment.getReplyId() != -1) {
                        // Opens the circle detail for the comment's show type and id, then sends a
                        // statistics event carrying the comment id.
                        Navigator.openCircleDetail(context, comment.getShowType(), comment.getCommentId(), 89);
                        GcStatisManager.sendStatistics(89, 0, 9, comment.getCommentId() + "", "0", "0", "0", 0);
                    }
                }
            });

            // The rounded skin background is built once per inflated view, not on each bind.
            holder.circleTitleView.setBackgroundDrawable(com.zaltatro.game.util.SkinDrawables.getSkinRoundedDrawableDefaultAlpha(
                    com.zaltatro.common.skinpro.color.SkinColors.LABEL_BACKGROUND, com.zaltatro.game.util.GameUtils.dpToPxAppContext(30), true));

            // The holder uses a keyed tag because the plain tag is reserved for the current
            // comment.
            convertView.setTag(R.layout.game_item_friend_comment, holder);
        } else {
            holder = (FriendCommentHolder) convertView.getTag(R.layout.game_item_friend_comment);
        }

        // Set on every bind, so a recycled row's clicks reach the comment it now shows.
        convertView.setTag(getItem(position));
        bindItem(holder, getItem(position));
        return convertView;
    }

    /**
     * @Title: clearComment
     * @Description: 重置为无评论
     */
    public void clearComment() {
        // Replaces all items with one placeholder whose reply id is -1 and refreshes the list, so
        // only the empty message is shown.
        FriendCommentInfo noFriendCommentInfo = new FriendCommentInfo();
        noFriendCommentInfo.setReplyId(-1L);
        clearItems();
        addItem(noFriendCommentInfo);
        notifyDataSetChanged();
    }

    private void bindItem(final FriendCommentHolder holder, FriendCommentInfo comment) {
        if (holder == null || comment == null) {
            return;
        }

        if (comment.getReplyId() != -1) {
            holder.dataLayout.setVisibility(View.VISIBLE);
            holder.noCommentView.setVisibility(View.GONE);

            // An empty formatted time leaves the time view's text as it was.
            String timeStr = GameUtils.formatTimestamp(comment.getCreateTime());
            setTextIfNotEmpty(holder.timeView, timeStr);
            // The parser is given the target view as well as the text for both the comment and the
            // replied-to content.
            holder.commentView.setText(EmotionParser.parse(context, holder.commentView, comment.getContent()));
            holder.circleTitleView.setText(EmotionParser.parse(context, holder.circleTitleView, comment.getToContent()));

        } else {
            holder.dataLayout.setVisibility(View.GONE);
            holder.noCommentView.setVisibility(View.VISIBLE);
        }
    }

    private void setTextIfNotEmpty(TextView view, String text) {
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
    }

    final class FriendCommentHolder {
        View dataLayout;
        TextView timeView;
        TextView commentView;
        TextView noCommentView;
        TextView circleTitleView;
    }
}
