/*
 * Shows a full-screen popup with six selectable tabs and a collapse button. initView inflates the
 * layout and binds the tabs by their string tags "0" to "5": four in the first row and two in the
 * second. It labels the tabs from items and highlights the starting index. Tapping a tab restyles
 * the tabs through setSelectedIndex, dismisses the popup and then reports the tab's index to the
 * listener. Tapping the collapse button or touching the cover only dismisses.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;

import java.util.ArrayList;

public class CircleMorePopupWindow extends PopupWindow implements
		View.OnClickListener {

	private ArrayList<String> items;
	private Context context;
	private View moreButton;
	private LinearLayout list1;
	private LinearLayout list2;
	// 覆盖层
	private View coverView;
	/**
	 * Indexed by tab position, and each entry's tag text parses back to that same index;
	 * setSelectedIndex and onClick rely on this.
	 */
	private TextView[] tabViews;
	/**
	 * May stay null, in which case onClick only restyles and dismisses.
	 */
	private HorizontalHeaderLinear.ItemClickListener listener;

	public void setOnTabSelectListener(HorizontalHeaderLinear.ItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * items needs at least six entries, because initView reads items.get(0) through items.get(5);
	 * fewer entries make it throw IndexOutOfBoundsException.
	 */
	public CircleMorePopupWindow(Context context, ArrayList<String> items,
			int selectedIndex) {
		super(context);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.items = items;
		initView(context, selectedIndex);
	}

	private void initView(Context curcontext, int selectedIndex) {
		context = curcontext;
		tabViews = new TextView[6];
		LayoutInflater inflater = LayoutInflater.from(context);
		View pickView = inflater.inflate(
				R.layout.game_view_circle_list_popwindow, null);
		int skinColor = SkinManager.getInstance()
				.getColor(SkinColors.PANEL_BACKGROUND);
		pickView.findViewById(R.id.game_layout_more)
				.getBackground()
				.setColorFilter(SkinManager.getInstance().getColorFilter(skinColor));
		list1 = (LinearLayout) pickView
				.findViewById(R.id.game_ll_circle_more_list1);
		for (int i = 0; i < 4; i++) {
			tabViews[i] = (TextView) list1.findViewWithTag(i + "");
		}
		list2 = (LinearLayout) pickView
				.findViewById(R.id.game_ll_circle_more_list2);
		tabViews[4] = (TextView) list2.findViewWithTag(4 + "");
		tabViews[5] = (TextView) list2.findViewWithTag(5 + "");

		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setOnClickListener(this);
			tabViews[i].setText(items.get(i));
		}
		setSelectedIndex(selectedIndex);

		coverView = pickView.findViewById(R.id.game_v_circle_cover);
		coverView.setOnTouchListener(new View.OnTouchListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed after the dismiss.
				dismiss();
				return false;
			}
		});
		moreButton = pickView.findViewById(R.id.game_ll_more);
		HomeItemMoreView linearLayout = (HomeItemMoreView) pickView
				.findViewById(R.id.game_layout_more);
		linearLayout.getTv_more().setText("更多");
		linearLayout.getIv_more().setImageResource(R.drawable.game_home_up);
		moreButton.setOnClickListener(this);

		// window的属性
		setBackgroundDrawable(new ColorDrawable(curcontext.getResources()
				.getColor(2131559199))); // 背景图片
		setAnimationStyle(2131427549); // 动画
		setFocusable(true); // 设置可以获取焦点
		setOutsideTouchable(true); // 设置非popupWindow区域可触摸
		setTouchable(true);
		// Spans the full display width and the full height of its parent.
		setWidth(curcontext.getResources().getDisplayMetrics().widthPixels);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(pickView);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.game_ll_more) {
			this.dismiss();

		} else {
			// The tag is parsed again for the callback. For example, tapping the tab tagged "3"
			// highlights tab 3, closes the popup, then calls onItemClick(v, 3).
			setSelectedIndex(Integer.parseInt((String) v.getTag()));
			this.dismiss();
			if (listener != null)
				listener.onItemClick(v,
						Integer.parseInt((String) v.getTag()));
		}
	}

	/**
	 * Compares pos with each tab's parsed tag rather than with its array slot; a pos outside 0 to
	 * 5 leaves every tab unselected.
	 */
	public void setSelectedIndex(int pos) {
		if (tabViews != null && tabViews.length > 0) {
			for (int i = 0; i < tabViews.length; i++) {
				int position = Integer
						.parseInt((String) (tabViews[i].getTag()));
				if (position == pos)
					updateTabStyle(tabViews[i], true);
				else
					updateTabStyle(tabViews[i], false);
			}
		}
	}

	/**
	 * A selected tab gets a fixed resource text color and a rounded background tinted with the
	 * skin's selected-background color. An unselected tab gets the skin's normal text color and a
	 * transparent rounded background. A null tab is skipped.
	 */
	private void updateTabStyle(TextView tabView, boolean selected) {
		if (tabView != null) {
			tabView.setTextColor(selected ? context.getResources().getColor(
					2131559236) : SkinManager.getInstance()
					.getColor(SkinColors.NORMAL_TEXT));
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.game_bg_white_radius5);
			int skincolor = SkinManager.getInstance().getColor(
					SkinColors.SELECTED_BACKGROUND);
			drawable.setColorFilter(SkinManager.getInstance().getColorFilter(skincolor));
			drawable = selected ? drawable : context.getResources()
					.getDrawable(R.drawable.game_bg_transparent_radius5);
			tabView.setBackgroundDrawable(drawable);
		}
	}
}
