/*
 * Stand-in for the host app's pull-to-refresh container (the host is not part of this project).
 * A vertical layout with a header above the refreshable view: pulling down while the view is at its
 * top shows the header ("pull" label, then "release" label past the threshold); releasing there shows
 * the "refreshing" label and calls onPullDownToRefresh until onRefreshComplete() hides it again.
 */
package com.zaltatro.common.widget.listview.extra;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Touch state lives in downY, which is -1 when no pull can start, and in refreshing;
 * onInterceptTouchEvent takes over a gesture only after a move of more than 8dp down from a touch
 * that began with the view at its top, and onTouchEvent then drives the header until up or cancel.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LinearLayout header;
	private final ImageView headerIcon;
	private final TextView headerLabel;
	private final T refreshableView;
	private final int threshold;
	private CharSequence pullLabel = "下拉刷新";
	private CharSequence releaseLabel = "松开刷新";
	private CharSequence refreshingLabel = "正在刷新...";
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		headerIcon = new ImageView(context);
		headerLabel = new TextView(context);
		headerLabel.setTextColor(Color.GRAY);
		header.addView(headerIcon);
		header.addView(headerLabel);
		header.setVisibility(GONE);
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, threshold));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** true when the refreshable view shows its first row at the top */
	protected abstract boolean isReadyForPullStart();

	public T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * The argument is ignored in this stub, unlike the public pull-to-refresh library, where the
	 * mode chooses which ends can be pulled; onPullUpToRefresh is never called here.
	 */
	public void setMode(Mode m) {
		// pulling down from the start is the only mode
	}

	public void setOnRefreshListener(OnRefreshListener2<T> l) {
		listener = l;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLoadingDrawable(Drawable drawable) {
				headerIcon.setImageDrawable(drawable);
			}

			@Override
			public void setPullLabel(CharSequence label) {
				pullLabel = label;
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				refreshingLabel = label;
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				releaseLabel = label;
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = isReadyForPullStart() ? ev.getY() : -1;
				return false;
			case MotionEvent.ACTION_MOVE:
				return downY >= 0 && ev.getY() - downY > 8 * getResources().getDisplayMetrics().density;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (downY < 0 || refreshing) {
			return super.onTouchEvent(ev);
		}
		float pulled = ev.getY() - downY;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				header.setVisibility(pulled > 0 ? VISIBLE : GONE);
				headerLabel.setText(pulled >= threshold ? releaseLabel : pullLabel);
				return true;
			case MotionEvent.ACTION_UP:
				downY = -1;
				if (pulled >= threshold) {
					refreshing = true;
					headerLabel.setText(refreshingLabel);
					if (listener != null) {
						listener.onPullDownToRefresh(this);
					}
				} else {
					header.setVisibility(GONE);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				downY = -1;
				header.setVisibility(GONE);
				return true;
			default:
				return true;
		}
	}
}
