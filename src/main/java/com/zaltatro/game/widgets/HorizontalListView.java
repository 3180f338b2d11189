/*
 * Lays out adapter views side by side and scrolls them horizontally, recycling views that leave
 * the screen. Scroll and fling gestures only update scrollX or the Scroller and request layout.
 * Each onLayout pass then turns the change since the last pass into dx, drops children that left
 * the screen into the recycler, fills either edge from the adapter, and shifts every child by dx.
 * Taps and long presses are hit-tested against the visible children and mapped to adapter
 * positions through leftIndex. Touch dispatch also toggles a delegate fragment's sliding, so a
 * drag goes to the list except a rightward drag at its start.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.zaltatro.common.base.AbsFrameworkFragment;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {

	protected ListAdapter adapter;
	/**
	 * Adapter position just left of the first child, so child i shows position leftIndex + 1 + i;
	 * -1 when the first child is position 0.
	 */
	private int leftIndex = -1;
	/**
	 * Next adapter position to add on the right, one past the last child.
	 */
	private int rightIndex = 0;
	/**
	 * x of the first child; it moves by each dx and by the width of every child added or removed
	 * on the left.
	 */
	private int displayOffset = 0;
	protected int previousScrollX = 0;
	protected int scrollX = 0;
	/**
	 * Unbounded until the last item is laid out, when fillRight sets it.
	 */
	private int maxScrollX = Integer.MAX_VALUE;
	protected Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * Views removed off either edge, handed back to adapter.getView as the convert view; poll
	 * returns null when the queue is empty, so getView must then create a view.
	 */
	private Queue<View> recycler = new LinkedList<View>();
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	private AdapterView.OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	private boolean dataChanged = false;
	private int columnWidth = 0;
	/**
	 * A content change keeps the scroll offset by flagging the next layout, while an invalidation
	 * resets position and children entirely.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				dataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			resetAndRelayout();
			invalidate();
			requestLayout();
		}

	};
	private float lastTouchX;
	private boolean firstTouch = true;
	public boolean touchEnabled = true;
	private AbsFrameworkFragment delegateFragment;
	
	
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDownInternal(e);
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return HorizontalListView.this.onFlingInternal(e1, e2, velocityX, velocityY);
		}
		
		

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, which advances the list.
			synchronized(HorizontalListView.this){
				scrollX += (int) distanceX;
			}
			requestLayout();

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Only the first child under the tap is reported, with its adapter position.
				if (isTouchOnView(e, child)) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(HorizontalListView.this,
								child, leftIndex + 1 + i, adapter
										.getItemId(leftIndex + 1 + i));
					}
					if (itemSelectedListener != null) {
						itemSelectedListener.onItemSelected(
								HorizontalListView.this, child, leftIndex + 1
										+ i, adapter.getItemId(leftIndex + 1
										+ i));
					}
					break;
				}

			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int childCount = getChildCount();
			for (int i = 0; i < childCount; i ++) {
				View child = getChildAt(i);
				if (isTouchOnView(e, child)) {
					if (itemLongClickListener != null) {
						itemLongClickListener.onItemLongClick(
								HorizontalListView.this, child, leftIndex + 1
										+ i, adapter.getItemId(leftIndex + 1
										+ (i)));
					}
					break;
				}
			}
		}

		// Compares raw screen coordinates with the child's on-screen box, so the list's own scroll
		// offset does not affect the test.
		private boolean isTouchOnView(MotionEvent e ,View view){
        	Rect rect = new Rect();  
            int[] location = new int[2];  
            int x,y;
            view.getLocationOnScreen(location);  
            x = location[0];  
            y = location[1];  
            rect.set(x, y, x + view.getWidth(), y + view.getHeight());  
            if(rect.contains((int)e.getRawX(),(int)e.getRawY())){  
                return true;  
            }
			return false;
        }
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetState();
	}

	/**
	 * Builds a fresh Scroller and GestureDetector each time, which also drops any running fling.
	 */
	synchronized private void resetState(){
		leftIndex = -1;
		rightIndex = 0;
		displayOffset = 0;
		previousScrollX = 0;
		scrollX = 0;
		maxScrollX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	@Override
	public void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		this.itemLongClickListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		// Scroll and children are reset for the new adapter; the old adapter's observer is removed
		// first so its changes no longer reach this view.
		this.adapter.registerDataSetObserver(dataObserver);
		resetAndRelayout();
	}
	
	synchronized private void resetAndRelayout() {
		resetState();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * A child without params fills the list, and is measured at most the list's own size, or at
	 * exactly the column width once setColumnWidth gave one.
	 */
	private void addChildInLayout(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

		addViewInLayout(child, viewPos, params, true);
		// Measured height is at most the list's height; the child is later laid out at its
		// measured size from the top.
		child.measure(columnWidth > 0 ? MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(),
				MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(),
				MeasureSpec.AT_MOST));
	}

	/**
	 * Gives every child this width in pixels; 0 measures children at most the list's width.
	 */
	public void setColumnWidth(int width) {
		columnWidth = width;
		requestLayout();
	}

	@Override
	synchronized protected void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}

		// After a data change, everything is rebuilt from position 0 with previousScrollX at 0 but
		// scrollX at the old offset, so this pass's dx refills up to the old position and shifts
		// the children back there.
		if (dataChanged) {
			int oldCurrentX = previousScrollX;
			resetState();
			removeAllViewsInLayout();
			scrollX = oldCurrentX;
			dataChanged = false;
		}

		// While a fling runs, its current position replaces scrollX.
		if (scroller.computeScrollOffset()) {
			int newX = scroller.getCurrX();
			scrollX = newX;
		}

		// Clamping at either end also stops a running fling.
		if (scrollX <= 0) {
			scrollX = 0;
			scroller.forceFinished(true);
		}
		if (scrollX >= maxScrollX) {
			scrollX = maxScrollX;
			scroller.forceFinished(true);
		}

		// Example: previousScrollX 100 and scrollX 130 give dx -30, moving every child 30 pixels
		// left.
		int dx = previousScrollX - scrollX;

		removeOffscreenChildren(dx);
		fillEdges(dx);
		positionChildren(dx);

		previousScrollX = scrollX;

		// An unfinished fling keeps requesting layout on the next frame until the Scroller ends.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillEdges(int dx) {
		View lastChild = getChildAt(getChildCount() - 1);
		int startEdge = (lastChild != null ? lastChild.getRight() : 0);
		fillRight(startEdge, dx);
		View firstChild = getChildAt(0);
		int endEdge = (firstChild != null ? firstChild.getLeft() : 0);
		fillLeft(endEdge, dx);
	}

	private void fillRight(int rightEdge, int dx) {
		// Adds children while the right edge, after this pass's shift, is still inside the list.
		while (rightEdge + dx < getWidth() && rightIndex < adapter.getCount()) {
			View child = adapter.getView(rightIndex,
					(View) recycler.poll(), this);
			addChildInLayout(child, -1);
			rightEdge += child.getMeasuredWidth();

			// When the last item is added, the maximum scroll is where its right edge meets the
			// list's right edge: previousScrollX 0, width 1000 and edge 1500 give 500; content
			// narrower than the list gives 0.
			if (rightIndex == adapter.getCount() - 1) {
				maxScrollX = previousScrollX + rightEdge - getWidth();
			}

			if (maxScrollX < 0) {
				maxScrollX = 0;
			}
			rightIndex++;
		}
	}

	private void fillLeft(int leftEdge, int dx) {
		while (leftEdge + dx > 0 && leftIndex >= 0) {
			View child = adapter.getView(leftIndex,
					(View) recycler.poll(), this);
			addChildInLayout(child, 0);

			// Inserted children go in front, so the first child's x moves left by each new width.
			leftEdge -= child.getMeasuredWidth();
			leftIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeOffscreenChildren(int dx) {
		View child = getChildAt(0);

		// Removal uses each child's position after the shift, so a child is dropped once it would
		// end at or left of 0, or start at or beyond the width.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			recycler.offer(child);
			removeViewInLayout(child);
			leftIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);

		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycler.offer(child);
			removeViewInLayout(child);
			rightIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionChildren(int dx) {

		int childCount = getChildCount();

		if (childCount > 0) {

			displayOffset += dx;
			int left = displayOffset;

			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth,
						child.getMeasuredHeight());
				// Each next child starts after the previous one's width plus that child's right
				// padding.
				left += childWidth + child.getPaddingRight();
			}
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean hasChild = false;
		float currentX = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// From the first touch, the parent may not intercept and the fragment's sliding is
			// off, so the drag belongs to the list.
			getParent().requestDisallowInterceptTouchEvent(true);
			firstTouch = true;
			lastTouchX = currentX;
			setPageSlidingEnabled(false);
			break;
		case MotionEvent.ACTION_MOVE:
			if(firstTouch ){
				float diffX = currentX - lastTouchX;
				// A rightward move of more than 5 pixels while the list is at its start hands
				// sliding back to the fragment.
				if(diffX > 5 && isScrolledToStart()){
					setPageSlidingEnabled(true);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setPageSlidingEnabled(true);
			break;
		}
		
		try {
			hasChild = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
		}
		// The gesture detector only sees events that no child consumed.
		if(!hasChild){
			hasChild = gestureDetector.onTouchEvent(ev);
		}
		return hasChild ? true : hasChild;
	}

	public void setDelegateFragment(AbsFrameworkFragment fragment){
		delegateFragment = fragment;
	}
	
	private void setPageSlidingEnabled(boolean enable){
		if(delegateFragment != null){
			delegateFragment.getDelegate().setSlidingEnabled(enable);
		}
	}
	
	public boolean isScrolledToStart(){
		return scrollX == 0;
	}
	
	protected boolean onFlingInternal(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			// The velocity is negated because a rightward fling moves back toward the start; the
			// final position is bounded to 0..maxScrollX.
			scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, maxScrollX, 0, 0);
		}
		requestLayout();
		return true;
	}
	
	protected boolean onDownInternal(MotionEvent e) {
		// Stops any fling so a touch catches the list where it is.
		scroller.forceFinished(true);
		return true;
	}


}
