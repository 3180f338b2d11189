/*
 * Wraps a ListView of user rankings, backed by a RankingAdapter, with a fixed centred note added
 * as a footer below the rows. Callers push rows in through setData and empty the list with
 * clearRankings.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.RankingAdapter;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.entity.UserRankingInfo;

import java.util.ArrayList;

/**
 * 积分排行榜列表
 * 
 */
public class ScoreRankingListView extends LinearLayout{
	
	private ListView listView;
	private RankingAdapter rankingAdapter;
	
	public ScoreRankingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.game_view_score_ranking_list, this);
        listView = (ListView) findViewById(R.id.game_lv_ranked_list);
        // The ListView is handed to the adapter as well as receiving it as its adapter, along with
        // the value 78.
        rankingAdapter = new RankingAdapter(context, listView, 78);
        // The footer is added before setAdapter because older Android versions reject
        // addFooterView once an adapter is set.
        listView.addFooterView(createFooterView(context));
		listView.setAdapter(rankingAdapter);
    }
	/**
	 * 创建ListView的底部文本提示
	 * @param context
	 * @return
	 */
	private View createFooterView(Context context) {
		TextView textView = new TextView(context);
		textView.setText("榜单只显示前50名");
		textView.setSingleLine(true);
		// The colour is read from the current skin once, when the footer is built, and is not
		// updated afterwards in this class.
		textView.setTextColor(SkinManager.getInstance().getColor(SkinColors.SECONDARY_TEXT));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		// Vertical padding is converted from dp, so the footer keeps the same spacing across
		// screen densities.
		textView.setPadding(0, GameUtils.dpToPx(context, 10), 0,
				GameUtils.dpToPx(context, 15));
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER);
		return textView;
	}
    
    public void setData(ArrayList<UserRankingInfo> userRankingInfos) {
    	// A null or empty list is ignored and the current rows stay on screen, so clearRankings is
    	// the only way to empty the list here.
    	if(userRankingInfos!=null && userRankingInfos.size()>0){
    		rankingAdapter.setData(userRankingInfos);
    		rankingAdapter.notifyDataSetChanged();
    		// Scrolls back to the first row after new data is shown.
    		listView.setSelection(0);
    	}
	}
    
    public void clearRankings(){
    	// The null check guards against a missing adapter, which the constructor always creates.
    	if(rankingAdapter!=null)rankingAdapter.clearItems();
    }
	
}
