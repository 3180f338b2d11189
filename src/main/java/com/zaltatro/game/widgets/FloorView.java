/*
 * Builds the stacked reply boxes for one top-level comment, reading reply ids from a list and
 * comment data from a FloorDataSource. bind stores the data source, id list and floor index, wires
 * the enclosing parent row to the shared click listener, and then calls populate. populate clears
 * the children, re-adds sub-views (reused by position from a cache) and an optional collapse bar,
 * and lays them out with growing indents. dispatchDraw paints a tinted bound drawable behind every
 * child to form nested boxes. Row, reply-icon and collapse-bar clicks reach FloorViewCallback as
 * the floor index plus a position in the id list.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.environment.Environment;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinCommonIconBtn;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommentListAdapter2;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.entity.CommentInfo;
import com.zaltatro.game.entity.ReplyPathInfo;
import com.zaltatro.game.widgets.emotion_input.EmotionParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FloorView extends LinearLayout
{
    /**
     * Inflated sub-floor rows indexed by their position in commentIds, kept across populate calls
     * so that rebinding reuses views instead of inflating again.
     */
    private ArrayList<View> subViewCache;

    /**
     * The single collapse bar, inflated on first need and reused afterwards; its tag holds a
     * HideViewHolder.
     */
    private View hideView;

    private Drawable boundDrawable;

    /**
     * Indent unit in pixels, three dp converted in init.
     */
    private int spacing;

    private int floorIndex;

    /**
     * Reply ids for this floor. A row's view id is its index here, and the last index is given to
     * the parent row rather than drawn as a sub-floor.
     */
    private ArrayList<Long> commentIds;

    private FloorViewCallback callback;

    private FloorDataSource dataSource;

    /**
     * Shared by sub-floor rows, their reply icons and the parent row; the clicked view's id
     * carries the index into commentIds set in createSubFloorView or setParentCallback.
     */
    OnClickListener subFloorClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (callback != null)
            {
                // Reply icons are ImageViews, so they ask for a reply (true); clicks on a whole
                // row pass false.
                if (v instanceof ImageView)
                {
                    callback.onReplyClick(floorIndex, v.getId(), true);
                } else
                {
                    callback.onReplyClick(floorIndex, v.getId(), false);
                }
            }
        }
    };

    /**
     * Asks the callback to expand, switches the bar to its loading look at once, and records state
     * 2 so that a later populate rebuilds the bar as loading rather than collapsed.
     */
    OnClickListener hideClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (callback != null)
            {
                // The start value is the id count minus three, floored at zero: five ids ask from
                // 2, two ids from 0.
                callback.onExpandRequest(floorIndex, Math.max(commentIds.size() - 3, 0));
                // The tag is the HideViewHolder set when createHideView inflated the bar.
                HideViewHolder holder = (HideViewHolder)v.getTag();
                if (holder != null)
                {
                    holder.arrow.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.hintText.setText("正在展开隐藏楼层");
                }
                // 2: hidden floors are being expanded
                dataSource.setItemState(floorIndex, 2);
            }
        }
    };

    /**
     * True when bind got no parent view or no ids. In that case sub-floor rows get no click
     * listeners when inflated, and reply icons stay hidden.
     */
    private boolean interactive;

    public FloorView(Context context, AttributeSet attr)
    {
        super(context, attr);
        init(context);
    }

    private void init(Context context)
    {
        setOrientation(VERTICAL);
        // Density scales dp to pixels, truncated by the cast: at density 2.0 spacing is 6 px, at
        // 1.5 it is 4 px.
        spacing = (int)(3 * context.getResources().getDisplayMetrics().density);

        boundDrawable = getResources().getDrawable(R.drawable.game_bg_comment_bound);
        setLineFilter(boundDrawable);
        subViewCache = new ArrayList<View>();
    }

    public void setFloorViewCallback(FloorViewCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Rebuilds the children from the current binding; with no data source or ids it only clears
     * them. The floor type chooses between the collapsed layout (types 1 and 2) and the plain
     * list.
     */
    public void populate()
    {
        // Detaches children only; cached rows and the collapse bar stay in subViewCache and
        // hideView for reuse.
        removeAllViews();
        if (dataSource != null && commentIds != null)
        {
            setVisibility(VISIBLE);

            int type = dataSource.getFloorType(floorIndex);

            int count = commentIds.size();
            // 1: hidden floors collapsed, 2: hidden floors expanding
            if (type == 1 || type == 2)
            {
                // Collapsed layout: rows for indices 0 to count-3, then the bar, then index
                // count-2. With five ids that gives rows 0, 1 and 2, the bar, and row 3, while
                // index 4 is left to the parent row. Ids with no CommentInfo in the map are
                // skipped.
                for (int i = 0; i < count - 2; i++)
                {
                    long id = commentIds.get(i);
                    CommentInfo info = dataSource.getComment(id);
                    if (info != null)
                    {
                        addView(createSubFloorView(info, subFloorClickListener, i));
                    }
                }

                // Added even when count is 0 or 1, so a collapsed floor always shows the bar.
                addView(createHideView(hideClickListener, type));

                // Keeps count-2 from going negative when there is a single id.
                if (count > 1)
                {
                    long id = commentIds.get(count - 2);
                    CommentInfo info = dataSource.getComment(id);
                    if (info != null)
                    {
                        addView(createSubFloorView(info, subFloorClickListener, count - 2));

                    }
                }
            } else
            {
                // Plain layout: every id but the last becomes a row, so a single id leaves nothing
                // to show and the floor is hidden.
                if (commentIds.size() > 1)
                {
                    for (int i = 0; i < count - 1; i++)
                    {
                        long id = commentIds.get(i);
                        CommentInfo info = dataSource.getComment(id);
                        if (info != null)
                        {
                            addView(createSubFloorView(info, subFloorClickListener, i));
                        }
                    }
                } else
                {
                    setVisibility(GONE);
                }
            }
            // Margins depend on the final child count, so this must run after all addView calls.
            layoutChildren();
        }
    }

    /**
     * State is stored before setParentCallback and populate because both read commentIds, and
     * populate also reads floorIndex and dataSource.
     */
    public void bind(View parent, FloorDataSource source, ArrayList<Long> commentIds, int floorIndex)
    {
        this.dataSource = source;
        this.commentIds = commentIds;
        this.floorIndex = floorIndex;
        setParentCallback(parent);
        populate();
    }

    /**
     * With a parent row, makes that row and its reply icon report the last index of commentIds
     * through subFloorClickListener and marks the floor non-interactive; without one, marks it
     * interactive.
     */
    private void setParentCallback(View parent)
    {
        if (parent != null && commentIds != null)
        {
            interactive = false;
            // Index size-1 is the id the parent row stands for, so with three ids the parent
            // reports position 2.
            parent.setId(commentIds.size() - 1);
            parent.setOnClickListener(subFloorClickListener);
            Object holder = parent.getTag();
            if (holder != null)
            {
                // The parent's tag must be a CommentListAdapter2.CommentViewHolder; any other
                // non-null tag throws ClassCastException.
                CommentListAdapter2.CommentViewHolder parentHolder = (CommentListAdapter2.CommentViewHolder)holder;
                parentHolder.replyIconView.setId(commentIds.size() - 1);
                parentHolder.replyIconView.setOnClickListener(subFloorClickListener);
            }
        } else
        {
            interactive = true;
        }
    }

    /**
     * The indent is spacing times the number of children after this one, capped at four, applied
     * to both sides. With three children and 6 px spacing, the margins are 12, 6 and 0 px, so
     * earlier rows sit deeper inside the boxes. Fresh LayoutParams replace whatever the child had.
     */
    public void layoutChildren()
    {
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View v = getChildAt(i);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            int leftcount = count - i - 1;

            // nested floors are indented, at most four steps deep
            params.leftMargin = spacing * Math.min(leftcount, 4);
            params.rightMargin = params.leftMargin;
            if (i == 0)
            {
                // Only the first child gets a top margin, spacing times the child count capped at
                // four: three children at 6 px give 18 px.
                params.topMargin = spacing * Math.min((count - i), 4);
            }
            v.setLayoutParams(params);
        }
    }

    /**
     * Draws the shared bound drawable once per child, from last to first, resetting its bounds
     * each time, before the children paint.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        int count = getChildCount();
        if (boundDrawable != null && count > 0)
        {
            for (int i = count - 1; i >= 0; i--)
            {
                View v = getChildAt(i);
                boundDrawable.setBounds(v.getLeft(), v.getLeft(), v.getRight(), v.getBottom());
                boundDrawable.draw(canvas);
            }
        }

        // Called last so that row content paints on top of the boxes.
        super.dispatchDraw(canvas);
    }

    /**
     * With no children the floor reports zero size, so a visible but empty floor takes no space.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int count = getChildCount();
        if (count <= 0)
        {
            setMeasuredDimension(0, 0);
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Returns the row for the given position, reused from subViewCache when that slot exists,
     * otherwise inflated, wired and appended. Content is refilled from info on every call, so a
     * reused row shows the new comment.
     */
    private View createSubFloorView(CommentInfo info, OnClickListener clickListener, int count)
    {

        View v;
        SubFloorViewHolder holder = null;
        if ((subViewCache != null && count < subViewCache.size()))
        {
            v = subViewCache.get(count);
            holder = (SubFloorViewHolder)v.getTag();
        } else
        {
            holder = new SubFloorViewHolder();
            v = inflate(getContext(), R.layout.game_comment_sub_floor, null);

            holder.floorNumText = (TextView)v.findViewById(R.id.game_tv_sub_floor_num);

            holder.userNameText = (TextView)v.findViewById(R.id.game_tv_sub_floor_username);

            holder.timeText = (TextView)v.findViewById(R.id.game_tv_comment_time);
            holder.contentText = (ExpandTextView)v.findViewById(R.id.game_tv_sub_floor_content);

            holder.expandLayout = (LinearLayout)v.findViewById(R.id.game_layout_expand);

            holder.replyIcon = (ImageView)v.findViewById(R.id.game_iv_reply_floor);
            int skinColor = SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT);

            holder.replyIcon.setImageResource(R.drawable.game_ic_comment);

            holder.replyIcon.getDrawable().setColorFilter(SkinManager.getInstance().getColorFilter(skinColor));
            // Alpha 76 of 255 draws the tinted reply icon at about 30 percent opacity.
            holder.replyIcon.getDrawable().setAlpha(76);

            v.setTag(holder);

            // Ids and listeners are set only at inflation, so a reused row keeps what was set when
            // it was created.
            if (!interactive)
            {
                v.setId(count);
                v.setOnClickListener(clickListener);
                holder.replyIcon.setId(count);
                holder.replyIcon.setOnClickListener(clickListener);
            }

            subViewCache.add(v);
        }

        if (info != null)
        {
            holder.floorNumText.setText(String.valueOf(info.getFloorNum()));
            holder.userNameText.setText(info.getNickname());
            // Multiplied by 1000 because Date takes milliseconds: a value of 60 becomes 60,000 ms.
            // The long literal makes the product a long.
            holder.timeText.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(info.getCreateTime() * 1000L)));
            holder.contentText.setText(EmotionParser.parse(getContext(), holder.contentText, info.getContent()));
            holder.contentText.setupCollapse(5, holder.expandLayout);

            // The reply icon shows only in non-interactive floors, and only for comments whose
            // author id differs from the current user's.
            if (!interactive && Environment.getUserId() != info.getUserId())
            {
                holder.replyIcon.setVisibility(View.VISIBLE);
            } else
            {
                holder.replyIcon.setVisibility(View.GONE);
            }
        }

        return v;
    }

    class SubFloorViewHolder
    {
        TextView floorNumText;

        TextView userNameText;

        TextView timeText;

        ExpandTextView contentText;

        LinearLayout expandLayout;

        ImageView replyIcon;
    }

    /**
     * Returns the one collapse bar, inflating it and attaching the click listener on first use,
     * then sets its look from type.
     */
    private View createHideView(OnClickListener clickListener, int type)
    {
        View v = null;
        HideViewHolder holder = null;
        if (hideView != null)
        {
            v = hideView;
            holder = (HideViewHolder)hideView.getTag();
        } else
        {
            holder = new HideViewHolder();
            v = inflate(getContext(), R.layout.game_comment_sub_floor_hide, null);
            holder.arrow = (SkinCommonIconBtn)v.findViewById(R.id.game_iv_arrowdown);
            holder.progress = (ProgressBar)v.findViewById(R.id.game_pb_hide);
            holder.hintText = (TextView)v.findViewById(R.id.game_tv_hide_text);
            v.setTag(holder);
            v.setOnClickListener(clickListener);
            hideView = v;
        }
        // Type 1 shows the arrow and the expand hint; any other type, such as 2, shows the spinner
        // and the expanding hint.
        if (type == 1)
        {
            holder.progress.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.hintText.setText("展开隐藏楼层");
        } else
        {
            holder.progress.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
            holder.hintText.setText("正在展开隐藏楼层");
        }
        return v;
    }

    class HideViewHolder
    {
        SkinCommonIconBtn arrow;

        ProgressBar progress;

        TextView hintText;
    }

    /**
     * Tints the drawable with the skin's line color and copies that color's alpha onto it.
     */
    private void setLineFilter(Drawable drawable)
    {
        if (drawable != null)
        {
            int color = SkinManager.getInstance().getColor(SkinColors.LINE);
            drawable.setColorFilter(SkinManager.getInstance().getColorFilter(color));
            drawable.setAlpha(Color.alpha(color));
        }
    }

    /**
     * Shared lookup behind floors: the adapter's ReplyPathInfo list is indexed by floor index, and
     * commentMap resolves reply ids to CommentInfo.
     */
    public static class FloorDataSource
    {
        BaseListAdapter<ReplyPathInfo> source;

        private HashMap<Long, CommentInfo> commentMap;

        public FloorDataSource(BaseListAdapter<ReplyPathInfo> source)
        {
            this.source = source;
            commentMap = new HashMap<Long, CommentInfo>();
        }

        /**
         * Keyed by comment id, so adding an id already present replaces the stored comment; null
         * input is ignored.
         */
        public void addComment(CommentInfo info)
        {
            if (info != null)
            {
                if (commentMap == null)
                {
                    commentMap = new HashMap<Long, CommentInfo>();
                }

                commentMap.put(info.getCommentId(), info);
            }
        }

        public void addComments(ArrayList<CommentInfo> array)
        {

            if (array != null && array.size() > 0)
            {
                if (commentMap == null)
                {
                    commentMap = new HashMap<Long, CommentInfo>();
                }

                for (CommentInfo info : array)
                {
                    commentMap.put(info.getCommentId(), info);
                }
            }
        }

        /**
         * Returns the floor's hidden state from its ReplyPathInfo, or 0 when the adapter has no
         * items or the index fails the check below.
         */
        public int getFloorType(int count)
        {
            if (source.getItems() == null || count < 0 || count >= commentMap.size())
            {
                return 0;
            }
            ReplyPathInfo replyPathInfo = source.getItems().get(count);
            return replyPathInfo.getHidden();
        }

        /**
         * Writes the state onto the floor's ReplyPathInfo when the index passes the check; the
         * adapter is not notified here.
         */
        public void setItemState(int pos, int state)
        {
            if (source.getItems() != null && pos > 0 && pos < commentMap.size())
            {
                ReplyPathInfo replyPathInfo = source.getItems().get(pos);
                replyPathInfo.setHidden(state);
            }
        }

        public CommentInfo getComment(long id)
        {
            if (commentMap != null)
            {
                return commentMap.get(id);
            }
            return null;
        }

        /**
         * Returns the id at sonCount in the reply path of floor parentCount. It returns 0 when
         * items are missing, the floor index is too large, the path is null, or sonCount is past
         * the path's end.
         */
        public Long getCommentId(int parentCount, int sonCount)
        {
            if (source.getItems() == null || parentCount >= source.getItems().size())
            {
                return 0l;
            } else
            {
                ReplyPathInfo info = source.getItem(parentCount);
                if (info.getReplyPath() == null || sonCount >= info.getReplyPath().size())
                {
                    return 0l;
                }

                return info.getReplyPath().get(sonCount);
            }
        }

        /**
         * Replaces the floor's ReplyPathInfo and notifies the adapter so the list rebinds; a
         * missing item list or an out-of-range position is ignored.
         */
        public void setItem(int pos, ReplyPathInfo info)
        {
            if (source.getItems() == null || pos >= source.getItems().size() || pos < 0)
                return;

            source.getItems().set(pos, info);
            source.notifyDataSetChanged();
        }

        /**
         * Returns the last id in the floor's reply path, or 0 when items are missing, the position
         * is out of range, or the path is null.
         */
        public Long getLastCommentId(int parentPosition)
        {
            if (source.getItems() == null || parentPosition < 0 || parentPosition >= source.getItems().size())
            {
                return 0l;
            } else
            {
                ReplyPathInfo info = source.getItem(parentPosition);
                if (info.getReplyPath() != null)
                    return info.getReplyPath().get(info.getReplyPath().size() - 1);
            }
            return 0l;
        }
    }

    /**
     * count and distance both receive the floor index, start gets the value computed in
     * hideClickListener, pos is the index in commentIds, and needreply tells whether a reply icon
     * was tapped.
     */
    public static interface FloorViewCallback
    {
        void onExpandRequest(int count, int start);

        void onReplyClick(int distance, int pos, boolean needreply);
    }
}
