/*
 * Switches a full-size overlay between a loading view, a load-failed view and an optional custom
 * view, stacked as children in that index order. The constructor inflates the first two,
 * addCustomView puts the third at index 2 hidden, and showState picks the visible child by index.
 * hide() hides the whole layout.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.game.R;

/**
 * 
 * 非皮肤化的提示布局,包括：loading 加载失败
 * 
 */
public class TipsLayout extends RelativeLayout {
	private View loadingView;// 加载View
	private View loadFailView;// 加载失败View

	public TipsLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TipsLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout ids come from overridable methods called during construction, so a subclass
		// override runs before that subclass's own fields are initialised. Inflating with a null
		// parent drops the XML root's layout params, which the params below replace.
		loadingView = inflater.inflate(getLoadingLayoutId(), null);
		loadFailView = inflater.inflate(getLoadFailLayoutId(), null);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		param.addRule(CENTER_IN_PARENT);
		addView(loadingView, param);
		addView(loadFailView, param);

	}

	/**
	 * 获取加载失败的页面布局Id
	 * 
	 * @return
	 */
	protected int getLoadFailLayoutId() {
		return R.layout.game_view_loading_faile;
	}

	/**
	 * 获取加载中的布局Id
	 * 
	 * @return
	 */
	protected int getLoadingLayoutId() {
		return R.layout.game_view_loading;
	}

	/**
	 * 设置加载失败页面点击重新刷新的按钮点击事件
	 * 
	 * @param listener
	 */
	public void setOnRefreshButtonClickListener(OnClickListener listener) {
		// The click target is a view inside the failure layout, so the listener fires only while
		// state 2 is showing.
		loadFailView.findViewById(R.id.game_layout_load_faile)
				.setOnClickListener(listener);
	}

	/**
	 * 显示隐藏
	 */
	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * 显示所传参数对应的布局：1 加载中，2 加载失败，3 自定义View
	 * 
	 * @param state
	 */
	public void showState(int state) {

		setVisibility(View.VISIBLE);
		// Every child is hidden first, so an unknown state leaves the layout visible but empty,
		// and state 3 shows nothing if no custom view was added.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.GONE);
		}

		if (state == 1) {
			getChildAt(0).setVisibility(View.VISIBLE);
		} else if (state == 2) {
			getChildAt(1).setVisibility(View.VISIBLE);
		}else if(state == 3){
			if(getChildCount()==3){
				getChildAt(2).setVisibility(View.VISIBLE);
			}
		}
		// The loading image inside loadingView follows the loading view's own visibility, so it
		// shows only for state 1.
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			loadingView.findViewById(R.id.game_iv_loading).setVisibility(
					View.VISIBLE);
		} else {
			loadingView.findViewById(R.id.game_iv_loading).setVisibility(
					View.GONE);
		}

	}

	/**
	 * 设置自定义的View
	 * @param view
	 */
	public void setCustomView(View view){
		addCustomView(view, CENTER_IN_PARENT);
	}
	
	/**
	 * 添加自定义的View
	 * @param view 自定义的View
	 * @param rule 放置位置
	 */
	public void addCustomView(View view, int rule){
		// Children past index 1 are removed from the end, so at most one custom view is kept, and
		// the new view stays hidden until showState(3).
		if(getChildCount()>2){
			for(int i=getChildCount()-1;i>1;i--){
				removeViewAt(i);
			}
		}
		if(getChildCount()==2){
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			param.addRule(rule);
			addView(view, param);
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置Loading背景颜色
	 * @param color
	 */
	public void setLoadingViewBackgroundColor(int color){
		loadingView.setBackgroundColor(color);
	}
	
	/**
	 * 设置加载失败的界面背景颜色
	 * @param color
	 */
	public void setLoadFaileViewBackgroundColor(int color){
		loadFailView.setBackgroundColor(color);
	}
}
