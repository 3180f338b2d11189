/*
 * Base for fragments that provides a message handler, an optional broadcast receiver,
 * child-fragment lifecycle forwarding, and page-view and page-duration statistics. Subclasses add
 * actions in collectActions during onCreate; matching broadcasts arrive in onReceiveBroadcast, and
 * messages sent through the send helpers arrive in handleUiMessage. pageStatics is shared state:
 * setUserVisibleHint and logFragmentResume store a start timestamp in its duration field, and
 * sendPageDurationStatics or logFragmentPause later subtract it from the current time. onDestroy
 * drops queued messages, releases the title bar delegate and unregisters the receiver.
 */
package com.zaltatro.game.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.game.delegate.TitleBarDelegate;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.statictics.PageDurationStaticsParams;
import com.zaltatro.game.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * fragment类模版，提供handler，broadcast，回调函数等功能的封装。
 */
public abstract class BaseFragment extends BaseStaticticsFragment {
	/**
	 * Filled by subclasses in collectActions; if it stays empty, no receiver is created.
	 */
	private ArrayList<String> actionList;
	/**
	 * Stays null unless at least one action was collected, which is why onDestroy checks it before
	 * unregistering.
	 */
	private FragmentReceiver receiver;
	/**
	 * Created in the constructor, so the Handler binds to the Looper of the thread that constructs
	 * the fragment.
	 */
	protected FragmentHandler handler;
	/**
	 * While the page is visible, the duration field holds a start timestamp in milliseconds, not a
	 * length; positionId 1 marks a duration report still pending.
	 */
	public PageDurationStaticsParams pageStatics;
	/**
	 * Created lazily by initDelegate and released in onDestroy.
	 */
	private TitleBarDelegate delegate;

	public BaseFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		handler = new FragmentHandler(this);
		actionList = new ArrayList<String>();
		pageStatics = new PageDurationStaticsParams();
	}
	
	/**
	 * Called by the parent's onFragmentResume on each BaseFragment child; the base version only
	 * logs, so subclasses override it to react.
	 */
	public void notifySubFragmentResume() {
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onSubFragmentResume.");
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate and before registration, so actions added later are never
		// listened for.
		collectActions(actionList);

		if (actionList != null && actionList.size() > 0) {
			IntentFilter intentFilter = new IntentFilter();
			for (String action : actionList) {
				intentFilter.addAction(action);
			}
			receiver = new FragmentReceiver(this);
			BroadcastHelper.registerReceiver(receiver, intentFilter);
		}
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onCreate.");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A clickable root view consumes touch events, so taps do not fall through to views lying
		// under this fragment.
		view.setClickable(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pending messages are dropped and the weak reference is cleared, so nothing queued
		// reaches handleUiMessage after destroy.
		handler.clearHandler();
		
		if (delegate != null) {
			delegate.release();
		}
		
		if (receiver != null) {
			BroadcastHelper.unregisterReceiver(receiver);
		}
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onDestroyView");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onStop");
	}

	@Override
	public void onFragmentFirstStart() {
		super.onFragmentFirstStart();

		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onFragmentFirstStart");
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onFragmentResume");
		
		// getFragments can return null when no child was ever added; non-BaseFragment children are
		// skipped.
		List<Fragment> childFragmentList = getChildFragmentManager().getFragments();
		if (childFragmentList != null) {
            for (Fragment fragment : childFragmentList) {
            	if (fragment instanceof BaseFragment) {
            		((BaseFragment) fragment).notifySubFragmentResume();
            	}
            }
        }
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onFragmentPause");
		
		List<Fragment> childFragmentList = getChildFragmentManager().getFragments();
		if (childFragmentList != null) {
            for (Fragment fragment : childFragmentList) {
            	if (fragment instanceof BaseFragment) {
            		((BaseFragment) fragment).notifySubFragmentPause();
            	}
            }
        }
	}
	
	public void notifySubFragmentPause() {
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onSubFragmentPause");
    }

	@Override
	public void onFragmentRestart() {
		super.onFragmentRestart();
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onFragmentRestart");
	}

	@Override
	public void onFragmentStop() {
		super.onFragmentStop();
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onFragmentStop");
	}

	/**
	 * 需要监听的广播Action的收集，子类继承
	 */
	protected void collectActions(ArrayList<String> actionList) {
	}

	/**
	 * 对接受的广播进行处理
	 */
	protected void onReceiveBroadcast(Context context, Intent intent) {
	}

	/**
	 * 对于UI消息的响应，子类继承
	 */
	protected void handleUiMessage(Message msg) {
	}

	/**
	 * Every helper goes through the weakly bound handler, so messages reach handleUiMessage only
	 * while the fragment is alive and not destroyed.
	 */
	protected void sendMessage(Message msg) {
		handler.sendMessage(msg);
	}

	protected void sendMessageDelayed(Message msg, long delayMillis) {
		handler.sendMessageDelayed(msg, delayMillis);
	}

	protected void sendEmptyMessage(int what) {
		handler.sendEmptyMessage(what);
	}

	protected void sendEmptyMessageDelayed(int what, long delayMillis) {
		handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	protected void removeMessages(int what) {
		handler.removeMessages(what);
	}

	protected Message obtainMessage() {
		return handler.obtainMessage();
	}

	/**
	 * Does nothing when detached; getActivity is read again inside run, at the time the toast is
	 * shown.
	 */
	public void showToast(final String text) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void run() {
					ToastUtil.showToast(getActivity(), text);
				}
			});
		}
	}
	
	public void showToastRes(final int resId) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void run() {
					ToastUtil.showToast(getActivity(), getResources().getString(resId));
				}
			});
		}
	}

	/**
	 * Hides the keyboard only if some view in the activity currently has focus; getActivity must
	 * not be null here.
	 */
	protected void hideKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (getActivity().getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Static and weakly referenced, so queued or delayed messages do not keep a destroyed fragment
	 * in memory; once the reference is gone, messages are dropped.
	 */
	private static class FragmentHandler extends Handler {
		private final WeakReference<BaseFragment> fragmentRef;

		public FragmentHandler(BaseFragment fragment) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			fragmentRef = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (fragmentRef.get() != null) {
				fragmentRef.get().handleUiMessage(msg);
			}
		}

		public void clearHandler() {
			// A null token removes every pending callback and message of this handler.
			this.removeCallbacksAndMessages(null);
			this.fragmentRef.clear();
		}
	}

	/**
	 * Same weak-reference pattern as the handler: broadcasts arriving after the fragment is
	 * collected are ignored.
	 */
	private static class FragmentReceiver extends BroadcastReceiver {
		private final WeakReference<BaseFragment> fragmentRef;

		public FragmentReceiver(BaseFragment fragment) {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
			fragmentRef = new WeakReference<BaseFragment>(fragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (fragmentRef.get() != null) {
				fragmentRef.get().onReceiveBroadcast(context, intent);
			}
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// An NullPointerException from the superclass is logged and swallowed, so the statistics
		// below still run.
		try {
			super.setUserVisibleHint(isVisibleToUser);
		} catch (NullPointerException e) {
			LogUtils.logException(e);
		}
        
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"setUserVisibleHint isVisibleToUser=" + isVisibleToUser + ",isWindowFragment=" + isRootFragment);
		
		// Only non-root fragments send statistics from visibility changes.
		if (!isRootFragment) {
			if (isVisibleToUser) {
				// The subclass fills the page fields first; then positionId 1 and the current time
				// mark the start of a visible interval for sendPageDurationStatics.
				collectPageParams(pageStatics);
				pageStatics.setPositionId(1);
				pageStatics.setDuration(System.currentTimeMillis());
				int pageId = pageStatics.getPageId();
				int pageType = pageStatics.getErrorCode();
				String tabName = pageStatics.getPageName();
				// A page-view is sent only when collectPageParams set a nonzero page id; the
				// error-code field is passed as the page type.
				if (pageId != 0) {
					LogUtils.debug("dax-statics", this.getClass().getSimpleName() + ":" + 
							"sendPVstatics");
					GcStatisManager.sendPVstaticsWithId(pageId, pageType, tabName);
				}
			} else {
				sendPageDurationStatics();
			}
		}
    }
	
	/**
	 * Sends only when positionId is 1, meaning a visible interval was started, and itemId is 1, as
	 * set by the subclass. For example, visible at 10000 ms and hidden at 13500 ms sends the
	 * duration "3500". positionId is then reset to 0, so a later onDetach does not report the same
	 * interval again.
	 */
	private void sendPageDurationStatics() {
		int positionId = pageStatics.getPositionId();
		int itemId = pageStatics.getItemId();
		if (positionId == 1 && itemId == 1) {
			LogUtils.debug("dax-statics", this.getClass().getSimpleName() + ":" + 
					"sendPageDurationStatics");
			long duration = System.currentTimeMillis() - pageStatics.getDuration();
			GcStatisManager.sendStatistics(pageStatics.getPageId(), pageStatics
					.getSourceType(), 35,
					pageStatics.getPageName(), "0", "0", duration + "", 0);
			pageStatics.setPositionId(0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onAttach");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		LogUtils.debug("game-fragment", this.getClass().getSimpleName() + ":" + 
				"onDetach");
		
		// Covers a fragment that is detached while still visible; if the interval was already
		// reported, the positionId check makes this a no-op.
		if (!isRootFragment) {
			sendPageDurationStatics();
		}
	}
	
	/**
	 * 子类覆写，用于收集页面的统计参数
	 */
	protected void collectPageParams(PageDurationStaticsParams params) {
	}
	
	public boolean hasPlayingBar() {
		return false;
	}
	
	public boolean hasMenu() {
		return false;
	}
	
	/**
	 * Returns null before onCreateView has run or after the view is destroyed.
	 */
	protected View findChildView(int id) {
		View view = getView();
		return view != null ? view.findViewById(id) : null;
	}
	
	/**
	 * Idempotent: repeated calls keep the first delegate.
	 */
	public void initDelegate() {
		if (delegate == null) {
			delegate = new TitleBarDelegate(this);
		}
	}
	
	public TitleBarDelegate getTitleBarDelegate() {
		return delegate;
	}
	
	/**
	 * 页时长统计
	 */
	@Override
	protected void logFragmentResume() {
		// Stores the resume time as the start of the interval that logFragmentPause measures.
		super.logFragmentResume();
		LogUtils.debug("dax-statics", this.getClass().getSimpleName() + "---" +
				"onWindowFragmentResume");
		pageStatics.setDuration(System.currentTimeMillis());
	}
	
	/**
	 * 页时长统计
	 */
	@Override
	protected void logFragmentPause() {
		// Parameters are collected again at pause so they reflect current state. Unlike
		// sendPageDurationStatics, this path ignores positionId, includes extra, and requires only
		// itemId 1.
		super.logFragmentPause();
		// 这里解析页面参数，用于页时长统计
		collectPageParams(pageStatics);
		if (pageStatics.getItemId() == 1) {
			LogUtils.debug("dax-statics", this.getClass().getSimpleName() + "---" +
					"onWindowFragmentPause:sendPageDurationStatics");
			long duration = System.currentTimeMillis() - pageStatics.getDuration();
			GcStatisManager.sendStatistics(pageStatics.getPageId(), pageStatics
					.getSourceType(), 35,
					pageStatics.getPageName(), pageStatics.getExtra() + "", "0", duration + "", 0);
		}
	}
}
