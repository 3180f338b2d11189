/*
 * Pages through the likes the user has received. The flow is the same as in the flower list:
 * loadData uses the last item's praise id as a cursor. A batch whose first id beats the last-seen
 * like id in GameConfig is kept in latestId and triggers message 4353. That message asks the
 * parent GameMessageFragment to switch to tab 1, where the parent stores the id. Unlike the flower
 * list, the request also sends getLoadingCount. The 4353 handler also checks the parent's type
 * before casting.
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
import com.zaltatro.game.adapter.ZanListAdapter;
import com.zaltatro.game.base.BaseListAdapter;
import com.zaltatro.game.base.BaseListFragment;
import com.zaltatro.game.entity.ZanListInfo;
import com.zaltatro.game.prefs.GameConfig;
import com.zaltatro.game.request.ZanListTask;
import com.zaltatro.game.util.Navigator;
import com.zaltatro.game.widgets.emotion_input.EmotionInputPan;

import java.util.ArrayList;

/**
 * 收到的赞列表
 * 
 *
 */
public class GameZanListFragment extends BaseListFragment<ZanListInfo> implements View.OnClickListener {

	/**
	 * This button is part of emptyView, so it exists only once initEmptyTipsView has run.
	 */
	private Button goCircleButton;
	private EmotionInputPan inputPan;
	private View transitionView;
	private ScrollView tipsScrollView;
	/**
	 * Newest like id from a load that beat the stored last-seen id; stays -1 until that happens.
	 * GameMessageFragment reads it through getLatestId and stores it as last seen.
	 */
	private int latestId = -1;
	private TextView emptyTextView;
	private View emptyView;

	public GameZanListFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews has to run before setupTouchListener, which uses goCircleButton.
		bindViews(view);
		setupTouchListener();
	}

	private void bindViews(View view){
		inputPan = (EmotionInputPan) view.findViewById(R.id.game_layout_input_pan);
		transitionView = view.findViewById(R.id.game_view_transition);
		// The input pan and the transition view from the shared layout are hidden at start.
		tipsScrollView = (ScrollView) view.findViewById(R.id.game_sv_tipslayout);
		//键盘和表情的处理
		inputPan.setVisibility(View.GONE);
		transitionView.setVisibility(View.GONE);
		initEmptyTipsView();
	}

	private void initEmptyTipsView(){
		LayoutInflater factory = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent. The view is attached later, through tipsLayout.setCustomView.
		emptyView = factory.inflate(R.layout.game_empty_page_no_msg, null);
		emptyTextView = (TextView)emptyView.findViewById(R.id.game_tv_loading_wrong);
		goCircleButton = (Button) emptyView.findViewById(R.id.game_btn_go_circle);
		emptyTextView.setText("还没有人赞你");
	}

	private void setupTouchListener(){
		goCircleButton.setOnClickListener(this);
		// Touching the list collapses the input pan. Returning false lets the list still scroll
		// and click. Nothing is done while the activity is finishing.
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
		return null;
	}
	
	@Override
	protected BaseListAdapter<ZanListInfo> createAdapter() {
		return new ZanListAdapter(getActivity(), listView);
	}

	@Override
	protected ArrayList<ZanListInfo> loadData() {
		ZanListTask zanListTask = new ZanListTask();
		// This local cursor shadows the latestId field, which is set only through this.latestId
		// below.
		int latestId;

		// An empty adapter gives cursor 0. Otherwise the cursor is the last item's praise id, for
		// example 812.
		if(adapter != null && adapter.getItems().size() == 0){
			latestId = 0;
		}else{
			ZanListInfo lastZan = (ZanListInfo) adapter.getItems().get(adapter.getCount()-1);
			latestId = lastZan.getPraiseId();
		}

		// Besides the cursor and pageSize, the current getLoadingCount is sent.
		ZanListTask.ZanListResult result = zanListTask.fetchZanList(latestId, getLoadingCount(), this.pageSize);
		ArrayList<ZanListInfo> data = null;
		if(result != null && result.getEnabled()){
			data = result.getZanList();
			if(data != null && data.size() > 0){
				// The first item counts as newest. A stored last-seen id of 300 with a first item
				// of 320 sets latestId to 320 and sends 4353. A first item of 300 or lower sends
				// nothing.
				ZanListInfo zanListInfo = data.get(0);
				int newestNewId = 0;//本次请求中最新的一条记录的id
				if(zanListInfo != null){
					newestNewId = zanListInfo.getPraiseId();
					if(newestNewId > GameConfig.getInstance().getLastZanId()){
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
		super.handleUiMessage(msg);
		switch (msg.what){

			case 4100:
				//没有加载到数据时显示自定义的空页面
				int loadingCount = getLoadingCount();
				// The custom empty page is shown only when getLoadingCount is 0.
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
				// When the parent is not a GameMessageFragment, the message is dropped. Position 1
				// is this fragment's tab in the parent.
				if(getParentFragment() instanceof GameMessageFragment){
					GameMessageFragment messageFragment = (GameMessageFragment) getParentFragment();
					messageFragment.switchTab(1, true);
				}
				break;
		}
	}

	/**
	 * Returns -1 until some load found a newer like id. The field is never reset afterwards.
	 */
	public int getLatestId(){
		return latestId;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the button on the empty page is registered for clicks.
		if(id == R.id.game_btn_go_circle){
			Navigator.openGameCenter(1, 108);
		}

	}
}
