/*
 * Shows the user's own circle comments as a paged list, with an empty page whose button opens the
 * game center. loadData pulls each page through CommentListTask, feeds the comments into the
 * adapter's floor helper and returns the replies as list rows. When a floor asks to expand,
 * onExpandRequest packs its ids into a Bundle for the worker handler. The worker handler fetches
 * with CommentListRequest and hands the response to the UI handler, which merges it into that row.
 * createAdapter must run before loading or expanding, since it sets floorManager, which both paths
 * null-check.
 */
package com.zaltatro.game.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.CommentListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseTitleListFragment;
import com.zaltatro.game.request.CommentListRequest;
import com.zaltatro.game.request.CommentListTask;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.entity.CircleInfo;
import com.zaltatro.game.entity.ReplyPathInfo;
import com.zaltatro.game.widgets.FloorView;

import java.util.ArrayList;

public class MyCommentFragment extends BaseTitleListFragment<ReplyPathInfo> implements View.OnClickListener, FloorView.FloorViewCallback {
    private CommentListAdapter commentAdapter;
    private View emptyView;
    private TextView emptyText;
    /**
     * Floor helper owned by the adapter; it keeps the comments and answers the id lookups that
     * paging and expanding need.
     */
    private FloorView.FloorDataSource floorManager;
    private Button goCircleButton;

    public MyCommentFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
    }

    @Override
    protected void initContentViews() {
        setTitle((CharSequence) "我的评论");
    }

    @Override
    protected void onInitViews() {
        emptyView = inflateLayout(R.layout.game_empty_page_no_msg, null);
        emptyText = (TextView) emptyView.findViewById(R.id.game_tv_loading_wrong);
        // Both views come from the empty page layout; they are kept so the UI handler can show the
        // page and onInitData can bind the button.
        goCircleButton = (Button) emptyView.findViewById(R.id.game_btn_go_circle);
        emptyText.setText("您还没有评论过圈子");
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Relies on onInitViews having run first, since goCircleButton is only set there.
        goCircleButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.game_btn_go_circle) {
            Navigator.openGameCenter(1, 109);
            return;
        }
        if (view.getId() == R.id.game_layout_my_comment) {
            // The row's CircleInfo is read from the tag stored under this layout key; a row
            // without that tag opens nothing.
            CircleInfo circle = (CircleInfo) view.getTag(R.layout.game_item_my_comment_list);
            if (circle != null) {
                Navigator.openCircleDetail(this.context, circle.getShowType(), circle.getCircleId(), 109);
            }
        }
    }

    @Override
    protected View createFooterView() {
        return null;
    }

    @Override
    public void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
            case 1:
                // Message 1 is the reply posted by handleWorkerMessage; any other payload, or a
                // missing floor helper, is dropped.
                if (msg.obj != null && (msg.obj instanceof CommentListRequest.CommentListResponse) && this.floorManager != null) {
                    CommentListRequest.CommentListResponse response = (CommentListRequest.CommentListResponse) msg.obj;
                    this.floorManager.addComments(response.getComments());
                    // The response's page value picks the row that receives the expanded reply
                    // list.
                    this.floorManager.setItem(response.getPage(), response.getReplyList());
                    return;
                }
                return;
            // Message 4100 replaces the list state with the custom empty page, but only while
            // getLoadingCount() is 0.
            case 4100:
                if (getLoadingCount() == 0) {
                    this.tipsLayout.setCustomView(this.emptyView);
                    this.tipsLayout.showState(3);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void handleWorkerMessage(Message msg) {
        super.handleWorkerMessage(msg);
        switch (msg.what) {
            case 1:
                // The Bundle keys must match those written in onExpandRequest; a missing key reads
                // as 0.
                Bundle data = (Bundle) msg.obj;
                if (data != null) {
                    try {
                        CommentListRequest.CommentListResponse response = new CommentListRequest().fetchComments(data.getInt("position"), data.getLong("circleid"), data.getLong("replyid"), data.getLong("lastid"));
                        // A null or disabled response, or any thrown exception, ends the request
                        // with nothing sent to the UI side.
                        if (response != null && response.getEnabled()) {
                            Message message = obtainMessage();
                            message.obj = response;
                            message.what = 1;
                            sendMessage(message);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected BaseListAdapter<ReplyPathInfo> createAdapter() {
        this.commentAdapter = new CommentListAdapter(getActivity(), this.listView, this, this);
        // floorManager comes from this adapter, so it stays null until createAdapter runs.
        this.floorManager = this.commentAdapter.getFloorHelper();
        return this.commentAdapter;
    }

    @Override
    protected ArrayList<ReplyPathInfo> loadData() {
        // With no adapter or floor helper yet, 0 is sent as the lower id.
        long lowerId = 0L;
        try {
            if (!(this.commentAdapter == null || this.floorManager == null)) {
                // Pages on from the last comment id of the last row, so each load continues after
                // what is already shown.
                lowerId = this.floorManager.getLastCommentId(this.commentAdapter.getCount() - 1).longValue();
            }
            CommentListTask.CommentListResult result = new CommentListTask().fetchComments(lowerId, this.pageSize);
            // Returns null on a null or disabled result, a missing floor helper, or any exception.
            if (result != null && result.getEnabled() && this.floorManager != null) {
                this.floorManager.addComments(result.getComments());
                return result.getReplies();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onExpandRequest(int position, int startIndex) {
        // getItem(position) runs before the null checks, so position must name an existing row.
        CircleInfo circleInfo = this.commentAdapter.getItem(position).getCircleInfo();
        if (this.floorManager != null && circleInfo != null) {
            Bundle data = new Bundle();
            data.putInt("position", position);
            data.putLong("circleid", circleInfo.getCircleId());
            // replyid is the row's last comment id and lastid the comment at startIndex;
            // handleWorkerMessage passes both to fetchComments with the circle id and position.
            data.putLong("replyid", this.floorManager.getLastCommentId(position));
            data.putLong("lastid", this.floorManager.getCommentId(position, startIndex));
            Message message = obtainWorkerMessage();
            message.what = 1;
            message.obj = data;
            postWorkerMessage(message);
        }
    }

    @Override
    public void onReplyClick(int parentIndex, int commentIndex, boolean delete) {
    }
}
