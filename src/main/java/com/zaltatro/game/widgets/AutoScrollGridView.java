/*
 * Hosts one GridView in a horizontal scroll view, sizes its cells from the screen, and after each
 * lift of the finger snaps the scroll position to the nearest column while updating a row of
 * indicator dots. Lifting posts a delayed message to a handler that holds the view weakly, and
 * that message calls scrollToNearestPage. Callers set the column count, columns per page, adapter
 * and dot container, then call refresh, which sizes the grid and rebuilds the dots. While a finger
 * is down, the delegate fragment's sliding is turned off so the parent does not take horizontal
 * swipes.
 */
package com.zaltatro.game.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.ScreenshotGridAdapter;
import com.zaltatro.game.util.GameUtils;

import java.lang.ref.WeakReference;

/**
 * 自动滚动的GridView
 * 
 */
public class AutoScrollGridView extends HorizontalScrollView {
	private GridView gridView;
	/**
	 * These defaults are replaced by updateLayoutSizes, which computes spacing, width and height
	 * in pixels from the screen size on each refresh.
	 */
	private int itemHeight = 200; // 每个格子的高度
	private int itemWidth = 330; // 每个格子的宽度
	private int spacing = 8; // 格子之间的距离

	private int numColumns; // 总共页数（共有几列）
	private int currentPage = 0; // 当前页数
	private int numColumnsInOnePage = 1; // 一页显示几列
	private Context context;

	private ScreenshotGridAdapter adapter;
	private AbsFrameworkFragment delegateFragment;

	private LinearLayout pointLayout;
	private ImageView[] pointImages;

	public AutoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
		// Parent sliding is blocked from the first touch; only a rightward drag at the left edge,
		// or the end of the gesture, turns it back on.
		case MotionEvent.ACTION_DOWN:
			// touch down code
			setPageSlidingEnabled(false);
			touchDownX = (int) ev.getX();
			touchDownY = (int) ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			// touch move code
			int moveX = (int) ev.getX();

			// Example: down at x=100 and move to x=115 gives 15 > 10; if scrollX is 0 the parent
			// may slide, otherwise it stays blocked.
			if ((moveX - touchDownX) > 10) {
				// 向右边滑动（距离超过阀值）【即广告到达第一页尝试向右滑动】，如果这个时候广告容器已经不可滑动，即：滑动到了最左边
				// 则允许父容器滑动
				if (isAtStart())
					setPageSlidingEnabled(true);
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// touch up code
			setPageSlidingEnabled(true);
			break;
		}

		// Any Exception or OutOfMemoryError from normal dispatch is dropped, and the event is then
		// reported as not handled.
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

		return result;
	}

	/**
	 * Does nothing when no delegate fragment was set, so touches then never affect the parent.
	 */
	private void setPageSlidingEnabled(boolean enabled) {
		// 通过设定组件父容器的可滑动状态来牵制父容器的滑动行为
		if (delegateFragment != null)
			delegateFragment.getDelegate().setSlidingEnabled(enabled);
	}

	private int touchDownX = 0;
	private int touchDownY = 0;

	public AutoScrollGridView(Context context, AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Message code posted by the touch listener in initView and handled by onScrollMessage.
	 */
	private final int mode = 1;

	/**
	 * 自动滚动消息处理
	 * @param msg
	 */
	public void onScrollMessage(Message msg) {
		// Called on the main thread by ScrollHandler; other codes are ignored.
		switch (msg.what) {
		case mode:
			scrollToNearestPage();
			break;
		default:
			break;
		}
	}

	/**
	 * 滚动到最近的页面
	 */
	private void scrollToNearestPage() {
		int currentX = getScrollX();
		int offset = currentX - gridView.getLeft();
		int width = itemWidth + spacing;
		// Adding half a column before integer division rounds to the nearest column: with
		// itemWidth 330 and spacing 8, width is 338, and an offset of 500 gives (500 + 169) / 338
		// = 1, so newX is 338; an offset of 100 gives page 0.
		int page = (offset + width / 2) / width;
		currentPage = page;
		int newX = currentPage * width;// 跳到最近的那页去
		setSmoothScrollingEnabled(true);
		smoothScrollTo(newX, 0);// 自动滑动到指定的某页
		setPointImageBackground(currentPage);
	}

	/**
	 * 设置原点图标背景
	 * @param selectPage
	 */
	private void setPointImageBackground(int selectPage) {

		// Dots exist only after refresh ran with a dot container set and numColumns above zero.
		if (pointImages == null || pointLayout == null) {
			return;
		}

		// One column per page lights only the dot at selectPage; two per page light selectPage and
		// the next one, e.g. page 2 lights dots 2 and 3; any other setting leaves the dots
		// unchanged.
		if (numColumnsInOnePage == 1) {
			for (int i = 0; i < pointImages.length; i++) {
				if (i == selectPage) {
					pointImages[i].setBackgroundResource(R.drawable.game_img_page_indicator_selected);
				} else {
					pointImages[i].setBackgroundResource(R.drawable.game_img_page_indicator_normal);
				}
			}
		} else if (numColumnsInOnePage == 2) {
			for (int i = 0; i < pointImages.length; i++) {
				if (i == selectPage || i == selectPage + 1) {
					pointImages[i].setBackgroundResource(R.drawable.game_img_page_indicator_selected);
				} else {
					pointImages[i].setBackgroundResource(R.drawable.game_img_page_indicator_normal);
				}
			}
		}
	}

	/**
	 * 设置适配器
	 * @param adapter
	 */
	public void setGridViewAdapter(ScreenshotGridAdapter adapter) {
		// The adapter is also kept because updateLayoutSizes pushes cell sizes into it and
		// releaseAdapter releases it.
		gridView.setAdapter(adapter);
		this.adapter = adapter;
	}

	/**
	 * 设置gridView的列数
	 * @param numColumns 列数
	 */
	public void setGridViewNumColumns(int numColumns) {
		this.numColumns = numColumns;
		gridView.setNumColumns(numColumns);

	}

	/**
	 * 初始化child
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.game_view_autoscrollgridview, null);
		gridView = (GridView) view.findViewById(R.id.game_grid);
		addView(view);
		// On lift or cancel any pending snap is dropped and a new one is posted 250 ms later, so
		// repeated lifts restart the delay; returning false leaves normal scrolling to the scroll
		// view.
		this.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					handler.removeMessages(mode);
					handler.sendEmptyMessageDelayed(mode, 250);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 刷新容器尺寸
	 */
	public void refresh() {
		// Sizing runs first: updateLayoutSizes resets currentPage to 0, matching the first dots
		// that createPointIndicators draws as selected. The adapter must already be set, since its
		// item size is updated here.
		updateLayoutSizes();
		createPointIndicators();
	}

	/**
	 * 绘制点指示器，numColumns需大于0
	 */
	private void createPointIndicators() {
		if (pointLayout == null || numColumns <= 0) {
			return;
		}
		pointImages = new ImageView[numColumns];
		pointLayout.removeAllViews();
		for (int i = 0; i < pointImages.length; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(GameUtils.dpToPx(getContext(), 4),
					GameUtils.dpToPx(getContext(), 5));
			params.setMargins(10, 0, 0, 0);
			imageView.setLayoutParams(params);
			pointImages[i] = imageView;
			if (numColumnsInOnePage == 1) {
				if (i == 0) {
					imageView.setBackgroundResource(R.drawable.game_img_page_indicator_selected);
				} else {
					imageView.setBackgroundResource(R.drawable.game_img_page_indicator_normal);
				}

			}
			if (numColumnsInOnePage == 2) {
				if (i == 0 || i == 1) {
					imageView.setBackgroundResource(R.drawable.game_img_page_indicator_selected);
				} else {
					imageView.setBackgroundResource(R.drawable.game_img_page_indicator_normal);

				}
			}

			pointLayout.addView(imageView);
		}
	}

	/**
	 * 更新布局尺寸
	 */
	private void updateLayoutSizes() {
		Point size = GameUtils.getScreenSize(context);

		int totalWidth = 0;
		// In landscape the screen height, the shorter side, is used as the available width.
		if (size.x > size.y) {
			totalWidth = size.y;
		} else {
			// 减去左右padding宽度
			totalWidth = size.x - dpToPx(context, 10);
		}
		currentPage = 0;
		spacing = dpToPx(context, 5);

		if (numColumnsInOnePage == 1) {
			// Each column gets the page width minus one gap more than the columns per page,
			// divided by the columns per page, then minus a dp margin: e.g. total 1080 and spacing
			// 15 with one per page give (1080 - 30) / 1 = 1050 before the 30 dp cut.
			itemWidth = (totalWidth - (numColumnsInOnePage + 1) * spacing) / (numColumnsInOnePage);
			itemWidth = itemWidth - GameUtils.dpToPx(getContext(), 30);
		} else {
			itemWidth = (totalWidth - (numColumnsInOnePage + 1) * spacing) / (numColumnsInOnePage);
			itemWidth = itemWidth - GameUtils.dpToPx(getContext(), 15);
		}

		// One column per page gives a wide cell at 0.65 of the width; two per page give a tall
		// cell, width divided by 0.65, e.g. 472 becomes 726; other values keep the previous
		// height.
		if (numColumnsInOnePage == 1) {
			itemHeight = (int) (itemWidth * 0.65f);
		} else if (numColumnsInOnePage == 2) {
			itemHeight = (int) (itemWidth / 0.65f);

		}

		// 设置单元格间的间距
		gridView.setHorizontalSpacing(spacing);
		// The grid is given room for every column side by side: e.g. 3 columns, spacing 15 and
		// width 960 give 15 * 4 + 960 * 3 = 2940 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(spacing * (numColumns + 1) + itemWidth * numColumns,
				itemHeight + gridView.getPaddingBottom() + gridView.getPaddingTop());
		gridView.setLayoutParams(layoutParams);
		adapter.setItemSize(itemWidth, itemHeight);
	}

	/**
	 * dp转换为px
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public int dpToPx(Context context, float dipValue) {
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
		// density 2.75 gives 28.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 设置一页展示的列数
	 * @param numColumnsInOnePage
	 */
	public void setNumcolumnsInOnePage(int numColumnsInOnePage) {
		// Cell height and dot highlighting handle only 1 and 2; the value takes effect on the next
		// refresh.
		this.numColumnsInOnePage = numColumnsInOnePage;
	}

	/**
	 * 设置展示点指示器的父容器
	 * @param pointLinearLayout LinearLayout
	 */
	public void setPointLinearLayout(LinearLayout pointLinearLayout) {
		this.pointLayout = pointLinearLayout;
	}

	public void releaseAdapter() {
		if (adapter != null) {
			adapter.release();
		}
	}

	public boolean isAtStart() {
		return getScrollX() == 0;
	}

	private static class ScrollHandler extends Handler {
		/**
		 * Only a weak reference is held, so a pending message does not keep the view alive; once
		 * the view is collected, messages are dropped.
		 */
		private final WeakReference<AutoScrollGridView> owner;

		public ScrollHandler(AutoScrollGridView view) {
			owner = new WeakReference<AutoScrollGridView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (owner.get() != null) {
				owner.get().onScrollMessage(msg);
			}
		}
	}

	protected ScrollHandler handler = new ScrollHandler(this);

	public void setDelegateFragment(AbsFrameworkFragment delegateFragment) {
		this.delegateFragment = delegateFragment;
	}
}
