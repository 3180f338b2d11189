/*
 * Shows a horizontally scrolling row of tab titles with a sliding highlight bar, a more button
 * that opens a popup list of the same titles, and a message notice bar. addHeaderTitles inflates
 * one item per title, tagged with its index. A click on an item, a call to selectHeader or a pick
 * in the popup each recolour the items, scroll the row so the chosen item is centred, and move the
 * indicator. The indicator lives in a second, non-touch scroll view whose scroll position places
 * the bar under the item. leftOffset is shared by the centring scroll and this placement, so it is
 * recomputed before both.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.statictics.GcStatisManager;

import java.util.ArrayList;

public class HorizontalHeaderLinear extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private RelativeLayout noticeLayout;
	private View noticeShadow;
	private TextView noticeText;
	private LinearLayout moreButton;
	private HorizontalScrollView headerScroll;
	private HorizontalScrollView indicatorScroll;
	private LinearLayout headerList;
	private View blankLeft;
	private View blankRight;
	private View indicatorView;
	private int screenWidth;
	private int leftOffset;
	private int indicatorHeight;
	private CircleMorePopupWindow morePopup;
	/**
	 * Titles in item order; an item's tag is its index into this list, and the list only grows.
	 */
	private ArrayList<String> headerTitles = new ArrayList<String>();
	/**
	 * Last item chosen by a click or by selectHeader; the popup opens only once one exists.
	 */
	private View selectedView;
	private View currentItemView;
	private LinearLayout noticeContainer;
	private LinearLayout moreContainer;
	private ItemClickListener itemClickListener;

	public HorizontalHeaderLinear(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// With no item width yet, this falls back to the margin dimension.
		leftOffset = computeLeftOffset(0);
		indicatorHeight = getResources().getDimensionPixelOffset(
				R.dimen.game_circle_indicate_height);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View layoutView = LayoutInflater.from(context).inflate(
				R.layout.game_view_horizontal_header_linear, this, true);
		noticeLayout = (RelativeLayout) layoutView
				.findViewById(R.id.game_ll_circle_message);
		noticeShadow = layoutView.findViewById(R.id.game_shadow_view);
		noticeText = (TextView) layoutView
				.findViewById(R.id.game_tv_circle_message);
		HomeItemMoreView moreLayoutView=(HomeItemMoreView) layoutView.findViewById(R.id.game_layout_more);
		
		moreLayoutView.getTv_more().setText("更多");
		moreLayoutView.getIv_more().setImageResource(R.drawable.game_home_down);
		moreButton = (LinearLayout) layoutView
				.findViewById(R.id.game_ll_circle_more);
		moreButton.setOnClickListener(this);
		headerList = (LinearLayout) layoutView
				.findViewById(R.id.game_ll_circle_header_list);
		headerScroll = (HorizontalScrollView) layoutView
				.findViewById(R.id.game_sv_circle_header);
		// Manual scrolling of the row leaves the sliding bar behind, so on any touch the bar is
		// hidden and the selected item's own indicator is shown instead; returning false lets the
		// scroll view still handle the touch.
		headerScroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				indicatorView.setVisibility(View.INVISIBLE);
				if (selectedView != null) {
					selectedView.findViewById(R.id.game_banner_indicate).setVisibility(
							View.VISIBLE);
				}

				return false;
			}
		});
		indicatorScroll = (NonTouchHorizontalScrollView) layoutView
				.findViewById(R.id.game_sv_circle_indicate);
		blankLeft = layoutView.findViewById(R.id.game_v_circle_blank1);
		blankRight = layoutView.findViewById(R.id.game_v_circle_blank2);
		indicatorView = layoutView.findViewById(R.id.game_v_circle_indicate);

		int color = SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT);
		indicatorView.setBackgroundColor(color);
		moreContainer = (LinearLayout) layoutView
				.findViewById(R.id.game_layout_more);
		noticeContainer = (LinearLayout) layoutView
				.findViewById(R.id.game_layout_notice);
		noticeContainer.getBackground().setColorFilter(
				SkinManager.getInstance().getColorFilter(color));
		int moreColor = SkinManager.getInstance().getColor(SkinColors.MORE_BACKGROUND);
		moreContainer.getBackground().setColorFilter(
				SkinManager.getInstance().getColorFilter(moreColor));
		// Each blank view is one screen wide and as tall as the indicator, which gives the
		// indicator scroll room to place the bar anywhere across a screen width.
		updateBlankViews();
	}

	/**
	 * Returns the left offset that centres an item of the given width on the screen, e.g. a 1080
	 * screen and a 200 item give 440; a zero width (item not measured yet) or an unknown screen
	 * width gives the margin dimension.
	 */
	private int computeLeftOffset(int widthPixels) {
		if (screenWidth > 0 && widthPixels > 0) {
			return (screenWidth - widthPixels) / 2;
		} else {
			return getResources().getDimensionPixelOffset(
					R.dimen.game_circle_banner_margin_left);
		}

	}

	private void updateBlankViews() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,
				indicatorHeight);
		blankLeft.setLayoutParams(params);
		blankRight.setLayoutParams(params);
	}

	/**
	 * Positions that already have a tagged view are skipped, so appending titles inflates only the
	 * new ones.
	 */
	private void addHeaderItems() {
		if (headerTitles != null && headerTitles.size() > 0) {
			for (int i = 0; i < headerTitles.size(); i++) {
				if (headerList.findViewWithTag(i) != null) {
					continue;
				}
				currentItemView = LayoutInflater.from(context).inflate(
						R.layout.game_item_circle_header, null);
				ViewHolder holder = new ViewHolder();
				holder.titleView = (TextView) currentItemView
						.findViewById(R.id.game_tv_circle_header_title);
				holder.indicatorView = currentItemView
						.findViewById(R.id.game_banner_indicate);
				currentItemView.setTag(i);
				currentItemView.setOnClickListener(this);
				holder.titleView.setText(headerTitles.get(i));
				headerList.addView(currentItemView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Any other clicked view is a header item whose Integer tag is its position.
		if (v.getId() == R.id.game_ll_circle_more) {
			showMorePopup();
			GcStatisManager.sendStatistics(76, 0, 9);
		} else {
			// Recomputed from the clicked item's width before highlightHeader and updateIndicator,
			// which both read it.
			leftOffset = computeLeftOffset(v.getMeasuredWidth());
			selectedView = v;
			highlightHeader(v);
			updateIndicator(v);

			if (itemClickListener != null) {
				itemClickListener.onItemClick(v, (Integer) v.getTag());
			}
		}
	}

	private void showMorePopup() {
		if (selectedView != null) {
			// The popup is built once with the titles and the current index; later openings only
			// update its selected index. Its select listener is attached only if an item listener
			// was set before the first opening.
			if (morePopup == null) {
				morePopup = new CircleMorePopupWindow(context, headerTitles, (Integer) selectedView.getTag());

				if (itemClickListener != null) {
					morePopup
							.setOnTabSelectListener(new ItemClickListener() {

								@Override
								public void onItemClick(View v, int position) {
									View selectedView = headerList
											.findViewWithTag(position);
									// performClick routes the popup choice through onClick, so
									// highlight, scroll, indicator and the item listener all run
									// as for a tap.
									selectedView.performClick();
									morePopup.dismiss();
								}
							});
				}
			} else {
				morePopup.setSelectedIndex((Integer) selectedView.getTag());
			}

			// A vertical offset of minus the row's height makes the popup open over the row
			// instead of below it.
			morePopup.showAsDropDown(headerScroll, 0, -headerScroll
					.getMeasuredHeight());
		}
	}

	private class ViewHolder {
		public TextView titleView;
		public View indicatorView;
	}

	private void highlightHeader(View selectedView) {
		for (int i = 0; i < headerTitles.size(); i++) {
			View view = headerList.findViewWithTag(i);
			setHeaderHighlighted(view, false);
		}
		setHeaderHighlighted(selectedView, true);

		// Scrolls so the item's left edge lands leftOffset from the row's left, which centres it;
		// the target is capped at the item's right edge.
		int viewLeft = selectedView.getLeft() - leftOffset;
		int viewRight = selectedView.getRight();
		if (viewLeft > viewRight) {
			viewLeft = viewRight;
		}
		headerScroll.smoothScrollTo(viewLeft, headerScroll.getScrollY());
	}

	/**
	 * Unhighlighted items get the normal text colour and a fixed resource colour for their own
	 * indicator; a null view is skipped.
	 */
	private void setHeaderHighlighted(View view, boolean highlighted) {
		if (view == null) {
			return;
		}
		TextView tv = (TextView) view.findViewById(R.id.game_tv_circle_header_title);
		View indicatorView = view.findViewById(R.id.game_banner_indicate);
		if (tv != null) {
			tv.setTextColor(highlighted ? SkinManager.getInstance().getColor(SkinColors.SELECTED_TEXT)
					: SkinManager.getInstance().getColor(SkinColors.NORMAL_TEXT));
		}

		if (indicatorView != null) {
			indicatorView.setBackgroundColor(highlighted ? SkinManager.getInstance().getColor(
					SkinColors.HIGHLIGHT) : context.getResources().getColor(2131559199));
		}
	}

	/**
	 * Selects a position from code with the same highlight, scroll and indicator steps as a click,
	 * but the item listener is not called. Called before layout, the item's measured width is 0,
	 * so leftOffset falls back to the margin dimension.
	 */
	public void selectHeader(int position) {
		for (int i = 0; i < headerTitles.size(); i++) {
			View view = headerList.findViewWithTag(i);
			setHeaderHighlighted(view, false);
		}

		View headerView = headerList.findViewWithTag(position);
		leftOffset = computeLeftOffset(headerView.getMeasuredWidth());
		selectedView = headerView;

		if (headerView != null) {
			setHeaderHighlighted(headerView, true);
			int viewLeft = headerView.getLeft() - leftOffset;
			int viewRight = headerView.getRight();
			if (viewLeft > viewRight) {
				viewLeft = viewRight;
			}
			headerScroll.smoothScrollTo(viewLeft, headerScroll.getScrollY());
		}
		updateIndicator(headerView);
	}

	/**
	 * Shows the sliding bar at the item's width and hides the item's own indicator; if the item
	 * has no measured width yet, it hides the bar and keeps the item's own indicator.
	 */
	private void updateIndicator(View selectedView) {
		indicatorView.setVisibility(View.VISIBLE);
		selectedView.findViewById(R.id.game_banner_indicate).setVisibility(View.INVISIBLE);
		int selctWidth = selectedView.getMeasuredWidth();
		int viewWidth = headerList.getMeasuredWidth();
		int scrollWidth = headerScroll.getMeasuredWidth();
		int viewLeft = selectedView.getLeft();
		if (selctWidth <= 0) {
			indicatorView.setVisibility(View.INVISIBLE);
			selectedView.findViewById(R.id.game_banner_indicate).setVisibility(View.VISIBLE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(selctWidth,
				indicatorHeight);
		indicatorView.setLayoutParams(params);
		// The bar shows at screen x when the indicator scroll sits at screenWidth - x. Near the
		// start the row does not scroll, so x is the item's left edge; otherwise the item is
		// either centred at leftOffset or, near the end, pushed right by the row's end stop.
		int scrollLeft;
		if (viewLeft >= leftOffset && viewWidth > scrollWidth) {
			int viewRight = viewWidth - viewLeft;
			// Example: a row and screen 1080 wide, content 2000, item left 1700, leftOffset 440.
			// viewRight 300 is below 640, so restWidth is 780 and scrollLeft is 300, putting the
			// bar at x 780.
			int restWidth = scrollWidth - viewRight;

			if (viewRight < scrollWidth - leftOffset) {
				scrollLeft = screenWidth - restWidth;
			} else {
				scrollLeft = screenWidth - leftOffset;
			}
		} else {
			scrollLeft = screenWidth - viewLeft;
		}
		indicatorScroll.smoothScrollTo(scrollLeft, indicatorScroll.getScrollY());
	}

	/**
	 * Appends to the current titles, so passing the same list twice adds the titles again; null or
	 * empty input does nothing.
	 */
	public void addHeaderTitles(ArrayList<String> headerTitles) {
		if (headerTitles != null && headerTitles.size() > 0) {
			this.headerTitles.addAll(headerTitles);
			addHeaderItems();
		}

	}

	public void setOnItemClickListener(ItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Only a positive count shows the notice; zero or a negative count leaves the notice as it
	 * was.
	 */
	public void showNotice(int count) {
		if (noticeLayout != null && noticeText != null && count > 0) {
			noticeLayout.setVisibility(View.VISIBLE);
			noticeShadow.setVisibility(View.VISIBLE);
			String message = "您收到了" + count + "条新消息";
			noticeText.setText(message);
		}
	}

	public void hideNotice() {
		if (noticeLayout != null) {
			noticeLayout.setVisibility(View.GONE);
			noticeShadow.setVisibility(View.GONE);
		}

	}

	/**
	 * A null listener is ignored.
	 */
	public void setOnNoticeClickListener(OnClickListener listener) {
		if (noticeLayout != null && listener != null) {
			noticeLayout.setOnClickListener(listener);
		}
	}

	public interface ItemClickListener {
		void onItemClick(View v, int position);
	}

}
