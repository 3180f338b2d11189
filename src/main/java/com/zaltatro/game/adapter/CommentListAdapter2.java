/*
 * Binds a comment list whose items are reply paths: the leading hotCount rows form a hot section
 * and the rows after them a newest section, and each row shows the comment whose id ends its path.
 * getView resolves that id through the FloorDataSource built in the constructor, fills header,
 * body, like state and reply button, then hands the path to the row's FloorView for nested
 * replies. Taps on the author area and the like area go to one caller-supplied listener, which
 * finds the comment in each view's tag. The section labels depend on hotCount and newestCount, so
 * those counts should match the loaded items before rows are drawn.
 */
package com.zaltatro.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.widget.KGArcNetWorkImageview;
import com.zaltatro.game.R;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.db.dao.ZanOperator;
import com.zaltatro.game.entity.CommentInfo;
import com.zaltatro.game.entity.ReplyPathInfo;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.widgets.FloorView;
import com.zaltatro.game.widgets.emotion_input.EmotionParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 评论列表适配器Adapter
 */
public class CommentListAdapter2 extends BaseListAdapter<ReplyPathInfo> {

    private View.OnClickListener onClickListener;
    private FloorView.FloorViewCallback floorCallback;
    /**
     * Created from this adapter and shared with every row's FloorView; getView uses it to look up
     * a CommentInfo by id.
     */
    private FloorView.FloorDataSource floorHelper;
    /**
     * Sizes of the two sections: items from index 0 up to hotCount are hot, and the newest section
     * starts at index hotCount. Both only grow here and are never reset.
     */
    private int hotCount, newestCount;

    public FloorView.FloorDataSource getFloorHelper() {
        return floorHelper;
    }

    public CommentListAdapter2(Context context, ViewGroup parent, View.OnClickListener clickListener,
                               FloorView.FloorViewCallback floorCallback) {
        super(context, parent);
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.onClickListener = clickListener;
        this.floorCallback = floorCallback;
        floorHelper = new FloorView.FloorDataSource(this);
    }

    public void addHotCount(int count) {
        this.hotCount += count;
    }

    public void addNewestCount(int count) {
        this.newestCount += count;
    }

    /**
     * Inserts the new comment at index hotCount, the top of the newest section, and returns that
     * index. For example, with hotCount 3 and 10 items it lands at index 3 and returns 3. When
     * items is null, the path is null or hotCount exceeds the list size, nothing is inserted and 0
     * is returned, which is the same value a successful insert returns when hotCount is 0.
     */
    public int addComment(ReplyPathInfo pathInfo) {
        int pos = 0;
        if (items != null && hotCount <= items.size() && pathInfo != null) {
            items.add(hotCount, pathInfo);
            newestCount++;
            notifyDataSetChanged();
            pos = hotCount;
        }

        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;

        // Views are looked up and tinted only when a row is first inflated; a recycled row reuses
        // the holder stored as its plain tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.game_item_circle_comment_list, null);
            holder = new CommentViewHolder();
            holder.tagIconView = (ImageView) convertView.findViewById(R.id.game_iv_type_icon);
            holder.topLeftLayout = convertView.findViewById(R.id.game_ll_top_left);
            holder.tagTextView = (TextView) convertView.findViewById(R.id.game_tv_type_tag);
            holder.headView = (KGArcNetWorkImageview) convertView.findViewById(R.id.game_iv_head);
            holder.nickNameView = (TextView) convertView.findViewById(R.id.game_tv_nick_name);
            holder.flowersView = (TextView) convertView.findViewById(R.id.game_tv_flowers_num);
            holder.contentView = (TextView) convertView.findViewById(R.id.game_tv_comment);
            holder.timeView = (TextView) convertView.findViewById(R.id.game_tv_comment_time);
            holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.game_layout_zan);
            holder.zanCountView = (TextView) convertView.findViewById(R.id.game_tv_zan_num);
            holder.zanIconView = (ImageView) convertView.findViewById(R.id.game_tv_ding_icon);
            // 美化图标
            holder.zanIconView.setImageResource(R.drawable.game_icon_zan_empty);
            // Idle icons get the disabled skin color at alpha 76 of 255, so they read as dimmed; a
            // liked comment later raises the like icon to 255.
            int mainColor = SkinManager.getInstance().getColor(SkinColors.iconDisabled);
            holder.zanIconView.getDrawable().setColorFilter(
                    SkinManager.getInstance().getColorFilter(mainColor));
            holder.zanIconView.getDrawable().setAlpha(76);

            holder.floorView = (FloorView) convertView.findViewById(R.id.game_floor_view);
            holder.replyIconView = (ImageView) convertView.findViewById(R.id.game_iv_reply);
            holder.replyIconView.setImageResource(R.drawable.game_ic_comment);
            holder.replyIconView.getDrawable().setColorFilter(
                    SkinManager.getInstance().getColorFilter(mainColor));
            holder.replyIconView.getDrawable().setAlpha(76);

            holder.tagDivider = convertView.findViewById(R.id.game_tag_divider);
            holder.tagLayout = convertView.findViewById(R.id.game_ll_type_tag);
            holder.bottomLine = convertView.findViewById(R.id.game_view_bottom_line);
            // Only the author area's listener is set at inflation; the like area's tag and
            // listener are set on every bind.
            holder.topLeftLayout.setOnClickListener(onClickListener);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        // Row 0 gets the hot label when hot comments exist, and the row at index hotCount gets the
        // newest label with its divider shown. With hotCount 0 the first branch is skipped, so row
        // 0 gets the newest label and divider.
        if (hotCount > 0 && position == 0) {
            holder.tagTextView.setText("最火评论");
            holder.tagIconView.setImageResource(R.drawable.game_comment_most_hot);
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tagDivider.setVisibility(View.GONE);
        } else if (newestCount > 0 && position == hotCount) {
            holder.tagTextView.setText("最新评论");
            holder.tagIconView.setImageResource(R.drawable.game_comment_newest);
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.tagDivider.setVisibility(View.VISIBLE);
        } else {
            holder.tagLayout.setVisibility(View.GONE);
            holder.tagDivider.setVisibility(View.GONE);
        }

        // 最后一条, 显示一条线
        if (position == getCount() - 1) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
        }

        // The last id in the reply path is this row's own comment, and the whole path later goes
        // to the FloorView. An empty path or an id the data source cannot resolve ends the bind
        // here, after only the labels and bottom line were set, so the rest of the row is not
        // rebound.
        ReplyPathInfo path = getItem(position);
        ArrayList<Long> replyPath = path.getReplyPath();
        if (replyPath == null || replyPath.size() == 0) {
            return convertView;
        }
        long fId = replyPath.get(replyPath.size() - 1);

        CommentInfo comment = floorHelper.getComment(fId);
        if (comment == null) {
            return convertView;
        }

        // This keyed tag sits beside the holder tag, so the comment can be read from the row view
        // itself without disturbing the holder.
        convertView.setTag(R.id.game_tag_item_position, comment);

        String headUrl = comment.getHeadUrl();
        // 使用view tag传评论对象点击事件
        holder.topLeftLayout.setTag(comment);
        holder.headView.setDefaultImageResId(R.drawable.game_icon_user_head_default);
        holder.headView.setImageUrl(headUrl, requestQueue);
        bindImageView(holder.headView);
        holder.nickNameView.setText(comment.getNickname());
        holder.nickNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                SignInManager.getIconRes(comment.getSex()), 0);
        holder.flowersView.setText("收到" + GameUtils.formatCount(comment.getFlowerNum()) + "朵花");
        holder.contentView.setText(EmotionParser.parse(context, holder.contentView,
                comment.getContent()));
        // createTime is in seconds and Date takes milliseconds, so 60 becomes 60000; multiplying
        // by 1000L makes the product a long.
        holder.timeView.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(
                comment.getCreateTime() * 1000L)));
        holder.zanLayout.setTag(comment);
        holder.zanLayout.setOnClickListener(onClickListener);
        holder.zanCountView.setText(String.valueOf(comment.getDingNum()));
        // 初始化是否点赞
        if (comment.getReplyNum() == -1) {
            comment.setReplyNum(ZanOperator.getInstance().isStarred(
                    Environment.getUserId(), comment.getCommentId()));
        }
        // 点赞图标
        if (comment.getReplyNum() == 1) {
            holder.zanIconView.setImageResource(R.drawable.game_icon_zan_full);
            int mainColor = SkinManager.getInstance().getColor(SkinColors.arrow);
            holder.zanIconView.getDrawable().setColorFilter(
                    SkinManager.getInstance().getColorFilter(mainColor));
            holder.zanIconView.getDrawable().setAlpha(255);
        } else if (comment.getReplyNum() == 0) {
            holder.zanIconView.setImageResource(R.drawable.game_icon_zan_empty);
            int mainColor = SkinManager.getInstance().getColor(SkinColors.iconDisabled);
            holder.zanIconView.getDrawable().setColorFilter(
                    SkinManager.getInstance().getColorFilter(mainColor));
            holder.zanIconView.getDrawable().setAlpha(76);
        }

        // set floor view
        holder.floorView.setFloorViewCallback(floorCallback);
        holder.floorView.bind(convertView, floorHelper, replyPath, position);

        // 如果是自己,隐藏引用按钮
        if (Environment.getUserId() == comment.getUserId()) {
            holder.replyIconView.setVisibility(View.GONE);
        } else {
            holder.replyIconView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds one row's views; it is created once per inflated row and stored as that row's plain
     * tag.
     */
    public static class CommentViewHolder {
        public TextView tagTextView;
        public ImageView tagIconView;
        public KGArcNetWorkImageview headView;
        public TextView nickNameView;
        public TextView flowersView;
        public TextView contentView;
        public TextView timeView;
        public LinearLayout zanLayout;
        public TextView zanCountView;
        public ImageView zanIconView;
        public FloorView floorView;
        public ImageView replyIconView;
        public View tagDivider;
        public View tagLayout;
        public View bottomLine;
        public View topLeftLayout;

        public CommentViewHolder() {
            if (DebugConfig.enabled) {
                System.out.println(Hack.class);
            }
        }
    }

}
