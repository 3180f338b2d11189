/*
 * Shows a draggable floating button (an ImageView inside a LinearLayout) and a companion toolbar
 * as two separate application windows added through WindowManager. The constructor builds both
 * views and their layout params, and reset() attaches them; the first pre-draw pass then measures
 * the button, places it at one of six edge positions and lays out both windows. A tap on the
 * button toggles the toolbar with scale and alpha animations, a drag moves it and snaps it to the
 * nearest side on release, and a touch outside hides the toolbar. Hiding starts a five-second
 * timer on a handler, after which the button slides partly off-screen in small steps and drops to
 * half opacity.
 */
package com.zaltatro.game.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zaltatro.game.R;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.widgets.ToolBarCustomView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FloatToolBar {
	/**
	 * Fallback width in dp, used when the container still measures 0 pixels wide in the first
	 * pre-draw pass.
	 */
	private final int minWidthDp = 50;
	
	private WindowManager windowManager;
	private ToolBarCustomView toolBar;
	private Context context;
	
	private View container;
	/** toolBar 动画的View */
	private View toolBarChild;
	private View indicator;
	/**
	 * Views currently added to windowManager by addViewSafe; the add, update and remove helpers
	 * check it to choose between addView, updateViewLayout and removeView.
	 */
	private List<View> attachedViews = new ArrayList<View>();
	
	private WindowManager.LayoutParams containerParams;
	private WindowManager.LayoutParams toolBarParams;
	
	private int statusBarHeight;
	/**
	 * Minimum finger travel in pixels before a gesture counts as a drag; set to 5dp, so 15 px at
	 * density 3.
	 */
	private int touchSlop;
	private int toolBarWidth;
	/**
	 * containerWidth and containerHeight are measured once in the first pre-draw and drive
	 * positioning, snapping and the auto-hide slide distance.
	 */
	private int containerWidth;
	private int containerHeight;
	private String statisticsTag;
	private DisplayMetrics metrics = new DisplayMetrics();
	
	/**
	 * Makes the pre-draw listener measure and position only once.
	 */
	private boolean firstLayout = true;
	private int indicatorNormalRes;
	private int indicatorSpreadRes;
	/**
	 * Number of fixed-size steps already taken in the current auto-hide slide.
	 */
	private int scrollCount;
	
    private static FloatToolBar instance;

	/** 初始位置  */
	private int position;
	private boolean enabled = true;
    
    /**
     * A new instance is created when none exists or the context differs; otherwise the position
     * argument is ignored.
     */
    public static synchronized FloatToolBar getInstance(Context context, int position) {
        if (instance == null || instance.context != context) {
        	instance = new FloatToolBar(context, position);
        }
        return instance;
    }
	
	@SuppressWarnings("deprecation")
	public FloatToolBar(Context context, int position) {
		this.position = position;
		this.context = context;
		initIndicatorRes();
		initWindowParams();
		ensureContainer();
		ensureToolBar();
	}
	
	private void initIndicatorRes() {
		indicatorNormalRes = R.drawable.game_bg_toolbar_indicator_normal;
		indicatorSpreadRes = R.drawable.game_bg_toolbar_indicator_spread;
	}
	
	@SuppressLint("NewApi")
	private void initWindowParams() {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		// Read once at construction; used as the top limit for dragging and for the top-edge
		// positions.
		statusBarHeight = getStatusBarHeight(context);
		touchSlop = (int) (5 * metrics.density);
		
		containerParams = new WindowManager.LayoutParams();
		containerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the small window and key input
		// reach the windows behind it.
		containerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		containerParams.alpha = 1.0f;
		containerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		containerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		containerParams.gravity = Gravity.TOP | Gravity.LEFT;
		containerParams.format = PixelFormat.TRANSPARENT;
		
		toolBarParams = new WindowManager.LayoutParams();
		toolBarParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		// FLAG_WATCH_OUTSIDE_TOUCH makes the toolbar receive ACTION_OUTSIDE for touches elsewhere,
		// which its listener in ensureToolBar uses to close it.
		toolBarParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		toolBarParams.alpha = 1.0f;
		toolBarParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		toolBarParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		toolBarParams.gravity = Gravity.TOP | Gravity.LEFT;
		toolBarParams.format = PixelFormat.TRANSPARENT;
	}
	
	/**
	 * 获取状态栏高度
	 */
	@SuppressLint("NewApi")
	public static int getStatusBarHeight(Context context) {
		// Takes the top of the Activity's visible display frame; if that is 0 or the context is
		// not an Activity, it reads the internal status_bar_height resource id by reflection, and
		// if that also fails the result stays 0.
		int statusBarHeight = 0;
		
		if (context instanceof Activity) {
			Rect rectangle = new Rect();
			Window window = ((Activity) context).getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			statusBarHeight = rectangle.top;
		}
		
		if (!(context instanceof Activity) || statusBarHeight == 0) {
			try {
				Class<?> clazz = Class.forName("com.android.internal.R$dimen");
				Object instance = clazz.newInstance();
				String fieldName = "status_bar_height";

				Field field = clazz.getField(fieldName);
				// The static field holds a resource id; it is converted through toString and
				// parsed before being resolved to a pixel size.
				int resourceId = Integer.parseInt(field.get(instance).toString());
				statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
		
		return statusBarHeight;
	}
	
	/**
	 * 设置FloatToolBar的初始位置 。1 = 左边上部 ，2 = 左边中间 ，3 = 左边下部 ，4 = 右边上部 ，5 = 右边中间 ，6 = 右边下部
	 */
	private void setPosition(int pos) {
		// Places the button from screen and measured size; e.g. a 1080x1920 screen with a 150x150
		// button at position 5 gives x=930, y=885. Unknown values leave x and y unchanged and only
		// show a toast; the toolbar position is recomputed either way.
		switch (pos) {
		case 1:
			containerParams.x = 0;
			containerParams.y = statusBarHeight;
			break;
		case 2:
			containerParams.x = 0;
			containerParams.y = (metrics.heightPixels - containerHeight) / 2;
			break;
		case 3:
			containerParams.x = 0;
			containerParams.y = metrics.heightPixels - containerHeight;
			break;
		case 4:
			containerParams.x = metrics.widthPixels - containerWidth;
			containerParams.y = statusBarHeight;
			break;
		case 5:
			containerParams.x = metrics.widthPixels - containerWidth;
			containerParams.y = (metrics.heightPixels - containerHeight) / 2;
			break;
		case 6:
			containerParams.x = metrics.widthPixels - containerWidth;
			containerParams.y = metrics.heightPixels - containerHeight;
			break;
		default:
			Toast.makeText(context, "\u8bf7\u4f20\u5165\u6b63\u786e\u7684\u4f4d\u7f6e\u53c2\u6570\uff01", Toast.LENGTH_SHORT).show();
			break;
		}
		updateToolBarPosition();
	}
	
	/**
	 * FloatToolBar位置改变时更新ToolBar位置
	 */
	private void updateToolBarPosition() {
		// Left half means x below half the free width; on the left the toolbar sits right of the
		// button overlapping it by 5 px (x=0, width 150 gives 145), on the right it ends at the
		// button's left edge. It is also raised 12 px.
		if (containerParams.x < (metrics.widthPixels - containerWidth) / 2) {
			// view在屏幕左侧
			toolBarParams.x = containerParams.x + containerWidth - 5;
		} else {
			// view在屏幕右侧
			toolBarParams.x = containerParams.x - toolBarWidth;
		}
		toolBarParams.y = containerParams.y - 12;
	}
	
	private View ensureContainer() {
		if (container == null) {
			DisplayMetrics metrics = new DisplayMetrics();
			Display defaultDisplay = windowManager.getDefaultDisplay();
			defaultDisplay.getMetrics(metrics);

			ImageView img = new ImageView(context);
			ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			img.setLayoutParams(imgParams);

			LinearLayout l = new LinearLayout(context);
			l.addView(img);

			// The indicator's background switches between the normal and spread drawables to show
			// whether the toolbar is open.
			indicator = img;
			container = l;

			resetIndicator();
		}

		container.setOnTouchListener(touchListener);
		container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			public boolean onPreDraw() {
				if (container != null) {
					// Returning true lets each draw proceed; false, which cancels the draw,
					// happens only when container is null.
					if (firstLayout) {
						firstLayout = false;
						containerHeight = container.getHeight();
						containerWidth = container.getWidth();
						if (containerWidth == 0) {
							DisplayMetrics metrics = new DisplayMetrics();
							windowManager.getDefaultDisplay().getMetrics(metrics);
							// For example, density 2 gives a 100 px fallback width.
							containerWidth = (int) (minWidthDp * metrics.density);
						}
						setPosition(position);
						updateViewSafe(container, containerParams);
						updateViewSafe(toolBar, toolBarParams);
					}
					return true;
				}
				return false;
			}
		});
		
		return container;
	}
	
	private View ensureToolBar() {
		if (toolBar == null) {
			ToolBarCustomView view = new ToolBarCustomView(context);
			view.setToolBar(this);
			toolBar = view;
			// Hides the toolbar without animation when a touch lands outside both windows; touches
			// on the button are left to its own listener so a tap there is not handled twice.
			toolBar.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_OUTSIDE:
						if (!isInsideView(container, (int) event.getRawX(), (int) event.getRawY())) {
							// 点击的位置不在container内
							if (toolBar.getVisibility() == View.VISIBLE) {
								setToolBarVisibility(View.GONE, false);
							}
						}
						return true;
					}
					return false;
				}
			});
			
			try {
				// The first child is the view that gets animated; if it is absent toolBarChild
				// stays null and visibility changes skip the animation.
				toolBarChild = toolBar.getChildAt(0);
			} catch (Exception e) {
			}
		}
		// A fixed 93dp rather than the measured width; it is used to place the toolbar left of the
		// button.
		toolBarWidth = GameUtils.dpToPx(context, 93.0f);
		return toolBar;
	}
	
	/**
	 * Keeps the drawing rect's size but moves its origin to the view's screen location, so it can
	 * be compared with raw coordinates; e.g. a 150x150 view at (930, 885) contains raw x 930 to
	 * 1079 and y 885 to 1034. hitRect is reused across calls.
	 */
	private boolean isInsideView(View view, int touchX, int touchY) {
		boolean isInside = false;
		if (view != null) {
			if (hitRect == null) {
				hitRect = new Rect();
			}

			view.getDrawingRect(hitRect);
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			hitRect.right = hitRect.right - hitRect.left + location[0];
			hitRect.bottom = hitRect.bottom - hitRect.top + location[1];
			hitRect.left = location[0];
			hitRect.top = location[1];

			isInside = hitRect.contains(touchX, touchY);
		}

		return isInside;
	}

	/**
	 * A view already in attachedViews is not added again; window manager exceptions are printed
	 * and swallowed.
	 */
	private void addViewSafe(View view, WindowManager.LayoutParams params) {
		try {
			if (!attachedViews.contains(view)) {
				attachedViews.add(view);
				windowManager.addView(view, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateViewSafe(View view, WindowManager.LayoutParams params) {
		try {
			if (attachedViews.contains(view))
				windowManager.updateViewLayout(view, params);
			else
				addViewSafe(view, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeViewSafe(View view) {
		try {
			if (attachedViews.contains(view)) {
				attachedViews.remove(view);
				windowManager.removeView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared across one gesture: the down positions and whether the gesture turned into a drag.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		private int rawDownX;
		private int rawDownY;
		private int downX;
		private int downY;

		private boolean moved = false;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Offset of the finger inside the button, subtracted from raw coordinates while
				// dragging so the button does not jump under the finger.
				downX = (int) event.getX();
				downY = (int) event.getY();
				
				rawDownX = (int) event.getRawX();
				rawDownY = (int) event.getRawY();

				// Cancels a pending auto-hide timer and any slide in progress before restoring the
				// button's scroll and opacity.
				handler.removeMessages(MSG_HIDE);
				handler.removeMessages(MSG_SCROLL_STEP);
				// 取消自动收起，恢复container的位置和透明度
				container.scrollTo(0, 0);
				setViewAlpha(container, 1.0f);
				break;
			case MotionEvent.ACTION_UP:
				if(moved) {
					if (metrics != null) {
						// Snaps to whichever side is nearer; with width 1080 and button 150, max
						// is 465, so releasing at x=500 snaps to 930 and at x=400 to 0.
						int max = (metrics.widthPixels - containerWidth) / 2;
						if (Math.abs(containerParams.x) >= max) {
							containerParams.x = metrics.widthPixels - containerWidth;
						} else {
							containerParams.x = 0;
						}
						
						// 更新传ToolBar位置
						updateToolBarPosition();
						
						updateViewSafe(container, containerParams);
						updateViewSafe(toolBar, toolBarParams);
					}
					moved = false;
					resetIndicator();
					scheduleAutoHide();
				} else {
					// 点击事件
					GcStatisManager.sendStatistics(100, 84, TextUtils.isEmpty(statisticsTag) ? "0" : statisticsTag);
					if (toolBar.getVisibility() == View.VISIBLE) {
						setToolBarVisibility(View.GONE, true);
					} else {
						setToolBarVisibility(View.VISIBLE, true);
					}
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
				// A move counts when either X or Y displacement reaches touchSlop.
				if (Math.abs(event.getRawX() - rawDownX) < touchSlop && Math.abs(event.getRawY() - rawDownY) < touchSlop) {
					break;
				}
				// The button only follows the finger while the toolbar is hidden, and y is clamped
				// so it cannot go above the status bar.
				if (toolBar.getVisibility() != View.VISIBLE) {
					containerParams.x = (int) (event.getRawX() - downX);
					containerParams.y = (int) (event.getRawY() - downY);

					if (containerParams.y < statusBarHeight) {
						containerParams.y = statusBarHeight;
					}

					updateViewSafe(container, containerParams);
				}
				moved = true;
				setToolBarVisibility(View.GONE, true);
				
				break;
			}
			// Consuming every event keeps the whole gesture, including MOVE and UP, coming to this
			// listener.
			return true;
		}
	};
	
	private Rect hitRect = null;
	
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Attached only to the hide animation, so an animated hide sets GONE and starts the
			// auto-hide timer only when the animation ends.
			toolBar.setVisibility(View.GONE);
			scheduleAutoHide();
		}
	};
	
	/**
	 * inout 0 builds the show animation (150 ms, overshoot, alpha from 0.1); any other value
	 * builds the hide animation (250 ms, anticipate). The scale pivot is the left edge when the
	 * button is on the left and the right edge otherwise, vertically centred, so the toolbar grows
	 * out of the button.
	 */
	private AnimationSet createAnimation(int inout, boolean left) {
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = null;
		AlphaAnimation alpha = null;
		if (inout == 0) {
			alpha = new AlphaAnimation(0.1f, 1.0f);
			if (left) {
				scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
						0.5f);
			} else {
				scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
						0.5f);
			}
			set.setInterpolator(new OvershootInterpolator());
			set.setDuration(150L);
		} else {
			alpha = new AlphaAnimation(1.0f, 0.1f);
			if (left) {
				scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
						0.5f);
			} else {
				scale = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF,
						0.5f);
			}
			set.setInterpolator(new AnticipateInterpolator());
			set.setDuration(250);
			set.setAnimationListener(animationListener);
		}
		set.addAnimation(scale);
		set.addAnimation(alpha);
		return set;
	}
	
	private final int MSG_HIDE = 1;
	private final int MSG_SCROLL_STEP = 2;
	
	/**
	 * Weak reference in ToolBarHandler keeps pending delayed messages from holding this object
	 * alive.
	 */
	protected Handler handler = new ToolBarHandler(this);

	private void scheduleAutoHide() {
		// Removing first means each call restarts the five-second timer instead of queuing
		// another.
		handler.removeMessages(MSG_HIDE);
		handler.sendEmptyMessageDelayed(MSG_HIDE, 5000L);
	}
	
	private static class ToolBarHandler extends Handler {
		private final WeakReference<FloatToolBar> weakRef;

		public ToolBarHandler(FloatToolBar toolBar) {
			weakRef = new WeakReference<FloatToolBar>(toolBar);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (null != weakRef.get()) {
				weakRef.get().handleToolBarMessage(msg);
			}
		}
	}
	
	public void handleToolBarMessage(Message msg) {
		switch (msg.what) {
		// Starts a slide from step 0, with the first step sent at once.
		case MSG_HIDE:
			if (indicator != null) {
				scrollCount = 0;
				handler.sendEmptyMessage(MSG_SCROLL_STEP);
			}
			break;

		case MSG_SCROLL_STEP:
			if (container != null) {
				int direction = -1;
				// At the left edge a positive scroll moves the content left, off-screen; elsewhere
				// -1 moves it right.
				if (containerParams.x == 0) {
					direction = 1;
				}

				// Slides 8/13 of the width in steps of width/40 every 15 ms, then a final
				// remainder; e.g. width 130 gives a target of 80, 26 steps of 3 (78 px), then one
				// of 2, then alpha 0.5.
				if (Math.abs(container.getScrollX()) >= containerWidth * 8 / 13) {
					setViewAlpha(container, 0.5f);
					scrollCount = 0;
				} else {
					int d = containerWidth * 8 / 13 - (containerWidth / 40) * scrollCount;
					if (d > containerWidth / 40) {
						scrollCount++;
						container.scrollBy(direction * containerWidth / 40, 0);
						handler.sendEmptyMessageDelayed(MSG_SCROLL_STEP, 15L);
					} else {
						container.scrollBy(direction * d, 0);
						setViewAlpha(container, 0.5f);
						scrollCount = 0;
					}
				}
			}
			break;
		}
	}
	
	@SuppressLint("NewApi")
	private void setViewAlpha(View view, float alpha) {
		// View.setAlpha is only called above API 10; on older versions the opacity changes are
		// skipped.
		if (android.os.Build.VERSION.SDK_INT > 10)
			view.setAlpha(alpha);
	}
	
	public void setToolBarState(int state) {
		// Always hides or shows without animation.
		setToolBarVisibility(state, false);
	}

	/**
	 * Showing tells the toolbar whether the button is on the left edge, animates only for clicks
	 * and marks the indicator as spread. Hiding resets the indicator; a clicked hide defers GONE
	 * and the auto-hide timer to the animation listener, and any other hide applies them at once.
	 */
	public void setToolBarVisibility(int state, boolean isClick) {
		if (state == View.VISIBLE) {
			toolBar.setVisibility(View.VISIBLE);
			toolBar.setViewStateByPlace(containerParams.x == 0);
			if(isClick && toolBarChild != null) {
				if(toolBarChild.getAnimation() != null) {
					toolBarChild.getAnimation().cancel();
				}
				toolBarChild.startAnimation(createAnimation(0, containerParams.x == 0));
			}
			indicator.setBackgroundResource(indicatorSpreadRes);
		} else {
			resetIndicator();
			if(isClick && toolBarChild != null) {
				if(toolBarChild.getAnimation() != null) {
					toolBarChild.getAnimation().cancel();
				}
				toolBarChild.startAnimation(createAnimation(8, containerParams.x == 0));
			} else {
				toolBar.setVisibility(View.GONE);
				scheduleAutoHide();
			}
		}
	}
	
	/**
	 * Re-reads the display metrics (for example after rotation), repositions, attaches or updates
	 * both windows, then hides the toolbar without animation, which starts the auto-hide timer.
	 */
	public void reset() {
		resetPosition();
		updateViewSafe(container, containerParams);
		updateViewSafe(toolBar, toolBarParams);
		setToolBarState(View.GONE);
	}
	
	private void resetPosition() {
		container.scrollTo(0, 0);
		setViewAlpha(container, 1.0f);
		resetIndicator();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		setPosition(position);
	}
	
	/**
	 * Detaches both windows; a later reset() adds them again, since updateViewSafe adds views it
	 * does not track.
	 */
	public void release() {
		removeViewSafe(container);
		removeViewSafe(toolBar);
		attachedViews.clear();
	}
	
	public void resetIndicator() {
		if (container != null && indicator != null) {
			indicator.setBackgroundResource(indicatorNormalRes);
		}
	}
	
	public void updateToolBarInfo(String gameId, String gcid, int type) {
		// The game id is also kept as the tag for tap statistics.
		statisticsTag = gameId;
		if (toolBar != null) {
			toolBar.setGameInfo(gameId, gcid, type);
		}
	}
}
