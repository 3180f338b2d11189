/*
 * Binds comment-reply rows: the replier's avatar, name with sex icon, reply text and the quoted
 * content with emotions parsed, and a timestamp. Taps on the avatar or name open the user center
 * when the id matches the signed-in user, and a friend info page otherwise. Taps on the row or its
 * reply button go through onClick to the OnReplyActionListener given by setReplyListener, carrying
 * the position and entity stored as view tags in getView.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.base.CommonHelper;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.volley.toolbox.NetworkImageView;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.entity.CommentReplyInfo;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.emotion_input.EmotionParser;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentReplyAdapter extends BaseListAdapter<CommentReplyInfo> implements View.OnClickListener {
    /**
     * Stays null until setReplyListener is called; row and button clicks are dropped while it is
     * null.
     */
    private OnReplyActionListener replyListener;

    public CommentReplyAdapter(Context context, ViewGroup v) {
        super(context, v);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentReplyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_item_fragment_comment_reply, null);
            holder = new CommentReplyViewHolder();
            holder.replyLayout = convertView.findViewById(R.id.game_ll_replay);
            holder.headIcon = (NetworkImageView) convertView.findViewById(R.id.game_user_head_icon);
            holder.nickname = (TextView) convertView.findViewById(R.id.game_user_nickname);
            holder.contentText = (TextView) convertView.findViewById(R.id.game_comment_content);
            holder.contentText.setTextColor(SkinManager.getInstance().getColor(SkinColors.COLOR_PRIMARY));
            int color = SkinManager.getInstance().getColor(SkinColors.COLOR_BACKGROUND);
            // The layout has to give this view a background, since the skin background color
            // filter is applied to it here, once per created row.
            holder.contentText.getBackground().setColorFilter(SkinManager.getInstance().getColorFilter(color));
            holder.timeText = (TextView) convertView.findViewById(R.id.game_comment_time);
            holder.replyText = (TextView) convertView.findViewById(R.id.game_comment_reply);
            holder.divider = convertView.findViewById(R.id.game_comment_divider);
            holder.replyButton = (Button) convertView.findViewById(R.id.game_btn_comment_reply);
            // These listeners are made once per row and read the entity from a tag keyed by the
            // view's id, so they always see the item bound most recently.
            holder.headIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentReplyInfo replyInfo = (CommentReplyInfo) v.getTag(R.id.game_user_head_icon);
                    openUserProfile(replyInfo);
                }
            });
            holder.nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentReplyInfo replyInfo = (CommentReplyInfo) v.getTag(R.id.game_user_nickname);
                    openUserProfile(replyInfo);
                }
            });
            convertView.setTag(R.id.game_tag_item_cache, holder);
        } else {
            holder = (CommentReplyViewHolder) convertView.getTag(R.id.game_tag_item_cache);
        }

        CommentReplyInfo commentInfo = getItem(position);
        if (commentInfo != null) {
            // The plain tag holds the entity and the keyed tag holds the position; onClick reads
            // both back.
            holder.replyButton.setOnClickListener(this);
            holder.replyButton.setTag(commentInfo);
            holder.replyButton.setTag(R.id.game_tag_item_position, position);
            holder.replyLayout.setTag(commentInfo);
            holder.replyLayout.setTag(R.id.game_tag_item_position, position);
            holder.replyLayout.setOnClickListener(this);
            String headIconString = commentInfo.getHeadUrl();
            holder.headIcon.setDefaultImageResId(R.drawable.game_img_header_comment_replay);
            holder.headIcon.setImageUrl(headIconString, requestQueue);
            holder.headIcon.setTag(R.id.game_user_head_icon, commentInfo);
            holder.nickname.setTag(R.id.game_user_nickname, commentInfo);
            bindImageView(holder.headIcon);
            String replyString  = commentInfo.getContent();
            // Concatenation hands the parser a non-null string; a null content becomes the text
            // "null".
            CharSequence contentStr = EmotionParser.parse(context, holder.contentText, "" + replyString);
            holder.contentText.setText(contentStr);

            String contentString = commentInfo.getToContent();
            CharSequence commentStr = EmotionParser.parse(context, holder.replyText, contentString);
            holder.replyText.setText(commentStr);


            String nicknameStr = commentInfo.getNickname();
            holder.nickname.setText(nicknameStr);
            holder.nickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, SignInManager.getIconRes(commentInfo.getSex()), 0);

            // createTime is in seconds; multiplying by 1000L in long gives milliseconds without
            // int overflow, for example 1,700,000,000 becomes 1,700,000,000,000.
            holder.timeText.setText(new SimpleDateFormat("").format(new Date(commentInfo.getCreateTime() * 1000L)));
        }
        return convertView;
    }

    private void openUserProfile(CommentReplyInfo commentInfo) {
        if (commentInfo != null) {
            // Equal ids open the user center; any other id opens the friend page.
            if (commentInfo.getUserId() == Environment.getUserId()){
            	CommonHelper.openUserCenter(4, true,true,false);
            }else {
                // The cast keeps only the low 32 bits of the user id.
                Navigator.openFriendInfoList((int)commentInfo.getUserId(), commentInfo.getNickname(), 101);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only views with a plain tag go on; rows set the plain tag and the keyed position
        // together, so the position unboxing finds a value.
        if (view.getTag() != null) {
            CommentReplyInfo replyInfo = (CommentReplyInfo) view.getTag();
            int position = (int) view.getTag(R.id.game_tag_item_position);
            // The view id picks the callback: the row layout maps to an item click and the reply
            // button to a button click; other ids are ignored.
            if (view.getId() == R.id.game_ll_replay) {
                if (replyListener != null) {
                    replyListener.onReplyItemClick(position, replyInfo);
                }
            } else if (view.getId() == R.id.game_btn_comment_reply) {
                if (replyListener != null) {
                    replyListener.onReplyButtonClick(position, replyInfo);
                }
            }
        }
    }

    public void setReplyListener(OnReplyActionListener listener) {
        replyListener = listener;
    }

    class CommentReplyViewHolder {
        View replyLayout;
        NetworkImageView headIcon;
        TextView nickname;
        TextView contentText;
        TextView timeText;
        TextView replyText;
        View divider;
        Button replyButton;
    }

    /**
     * Implemented by the owner to handle the reply button and row taps, each with the row position
     * and its reply entity.
     */
    public interface OnReplyActionListener {
        void onReplyButtonClick(int position, CommentReplyInfo replyInfo);
        void onReplyItemClick(int position, CommentReplyInfo replyInfo);
    }
}
