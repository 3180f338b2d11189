/*
 * Pages through the flowers the user has received, using the BaseListFragment load and message
 * cycle. loadData uses the praise id of the last loaded item as a paging cursor. When the first
 * item of a batch is newer than the last-seen flower id in GameConfig, it keeps that id in
 * latestId and sends message 4353. handleUiMessage answers 4353 by asking the parent
 * GameMessageFragment to switch to tab 2. On that page change the parent reads getLatestId and
 * stores the id as last seen, so the same batch does not trigger the switch again.
 */
package com.zaltatro.game.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.FlowerListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.entity.FlowerListInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.FlowerListTask;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.emotion_input.EmotionInputPan;

import java.util.ArrayList;

/**
 * 收到的花朵
 *
 */
public class GameFlowerListFragment extends BaseListFragment<FlowerListInfo> implements View.OnClickListener {

    /**
     * This button belongs to emptyView, not to the fragment layout, so it exists only after
     * initEmptyTipsView has run.
     */
    private Button goCircleButton;
    private EmotionInputPan inputPan;
    private View transitionView;
    private ScrollView tipsScrollView;
    /**
     * Newest flower id from a load that beat the stored last-seen id; stays -1 until that happens.
     * GameMessageFragment reads it through getLatestId and stores it as last seen.
     */
    private int latestId = -1;
    private TextView emptyTextView;
    private View emptyView;

    public GameFlowerListFragment() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first: setupTouchListener uses goCircleButton, which is created
        // inside bindViews through initEmptyTipsView.
        bindViews(view);
        setupTouchListener();
    }

    private void bindViews(View view){
        inputPan = (EmotionInputPan) view.findViewById(R.id.game_layout_input_pan);
        transitionView = view.findViewById(R.id.game_view_transition);
        // The layout comes from getLayoutId and includes an input pan and a transition view. This
        // list has no input of its own, so both start hidden.
        tipsScrollView = (ScrollView) view.findViewById(R.id.game_sv_tipslayout);
        //键盘和表情的处理
        inputPan.setVisibility(View.GONE);
        transitionView.setVisibility(View.GONE);
        initEmptyTipsView();
    }

    private void initEmptyTipsView(){
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent. The view is attached only later, when handleUiMessage passes it
        // to tipsLayout.setCustomView.
        emptyView = factory.inflate(R.layout.game_empty_page_no_msg, null);
        emptyTextView = (TextView)emptyView.findViewById(R.id.game_tv_loading_wrong);
        goCircleButton = (Button) emptyView.findViewById(R.id.game_btn_go_circle);
        emptyTextView.setText("还没有人给你送花");
    }

    private void setupTouchListener(){
        goCircleButton.setOnClickListener(this);
        // Any touch on the list collapses the input pan. Returning false leaves the event to the
        // list, so scrolling and item clicks still work. The activity check skips the view work
        // while the page is closing.
        listView.setOnTouchListener(new View.OnTouchListener() {
            {
                if (DebugConfig.enabled) {
                    System.out.println(Hack.class);
                }
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //listView触屏时收起输入面板
                if(getActivity() != null && !getActivity().isFinishing()) {
                    inputPan.hideInputPanel();
                    inputPan.setVisibility(View.GONE);
                    transitionView.setVisibility(View.GONE);
                }

                return false;
            }
        });


    }


    @Override
    protected int getLayoutId() {
        return R.layout.game_fragment_comment_reply;
    }

    @Override
    protected View createFooterView() {
        // No footer view is added to this list.
        return null;
    }

    @Override
    protected BaseListAdapter<FlowerListInfo> createAdapter() {
        return new FlowerListAdapter(getActivity(), listView);
    }

    @Override
    protected ArrayList<FlowerListInfo> loadData() {
        FlowerListTask task = new FlowerListTask();
        // This local cursor shadows the latestId field. The field is assigned only further down,
        // with this.latestId.
        int latestId;

        // An empty adapter sends cursor 0. Otherwise the cursor is the praise id of the last item
        // shown. For example, items ending with id 530 send 530 together with pageSize.
        if(adapter != null && adapter.getItems().size() == 0){
            latestId = 0;
        }else{
            FlowerListInfo lastFlower = (FlowerListInfo) adapter.getItems().get(adapter.getCount()-1);
            latestId = lastFlower.getPraiseId();
        }

        FlowerListTask.FlowerListResult result = task.fetchFlowerList(latestId, pageSize);
        ArrayList<FlowerListInfo> data = null;
        // A null or not-enabled result returns null data without touching latestId.
        if(result != null && result.getEnabled()){
            data = result.getFlowers();
            if(data != null && data.size() > 0){
                // The first item of the batch counts as its newest. If GameConfig holds 40 and
                // this item has id 55, latestId becomes 55 and 4353 is sent. An id of 40 or lower
                // sends nothing.
                FlowerListInfo zanListInfo = data.get(0);
                int newestNewId = 0;//本次请求中最新的一条记录的id
                if(zanListInfo != null){
                    newestNewId = zanListInfo.getPraiseId();
                    if(newestNewId > GameConfig.getInstance().getLastFlowerId()){
                        this.latestId = newestNewId;
                        sendEmptyMessage(4353);
                    }
                }
            }
        }

        return data;
    }

    @Override
    public void handleUiMessage(Message msg) {
        // The base class handles each message first. The cases below only add to that handling.
        super.handleUiMessage(msg);
        switch (msg.what){

            case 4100:
                //没有加载到数据时显示自定义的空页面
                int loadingCount = getLoadingCount();
                // The custom empty page replaces the tips layout only when getLoadingCount is 0.
                if(loadingCount == 0){
                    tipsLayout.setCustomView(emptyView);
                    tipsLayout.showState(3);
                }
                break;
            case 4097:
                // For 4097 the tips scroll view and the input pan are hidden and the transition
                // view is shown.
                tipsScrollView.setVisibility(View.GONE);
                inputPan.setVisibility(View.GONE);
                transitionView.setVisibility(View.VISIBLE);

                break;
            case 4353:
                // Index 2 is this fragment's position in the parent's pager, and the switch is
                // smooth. The parent's onPageSelected then stores latestId as last seen.
                GameMessageFragment messageFragment = (GameMessageFragment) getParentFragment();
                messageFragment.switchTab(2, true);
                break;
        }
    }

    /**
     * Returns -1 until some load found a newer id. The field is never reset, so it keeps the last
     * such id after the parent has stored it.
     */
    public int getLatestId(){
        return latestId;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the button on the empty page is handled here.
        if(id == R.id.game_btn_go_circle){
            Navigator.openGameCenter(1, 108);
        }

    }
}
