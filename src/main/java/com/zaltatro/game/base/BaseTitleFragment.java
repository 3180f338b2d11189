/*
 * Fragment base that supplies a common screen with a title bar, a tips layout for loading and
 * error states, and a content frame, on top of the worker thread from BaseWorkerFragment. Once the
 * view exists, setup runs in a fixed order: tips layout, title bar, view lookup with
 * initContentViews, onInitData, then onLoadData, either at once or after a delay. Subclasses fill
 * the frame with setContentLayout, setContentView or setContentFragment and switch between
 * showLoadingState, showErrorState and showContent. onDestroy drops the activity and the content
 * frame, which also stops a pending delayed load.
 */
package com.zaltatro.game.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.widgets.TipsLayout;

public abstract class BaseTitleFragment extends BaseWorkerFragment {
	protected Activity activity;
	protected View titleBar;
	protected TipsLayout tipsLayout;
	protected FrameLayout contentLayout;

	public BaseTitleFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments reach subclasses before any view exists, so handleArguments can set fields
		// that view setup later reads. getArguments may return null.
		handleArguments(getArguments());
	}

	protected void handleArguments(Bundle args) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params on the XML root are not applied; the
		// fragment system attaches the returned view.
		return inflater.inflate(R.layout.game_fragment_common_title,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters. findViews runs initContentViews, which can then use the tips layout
		// and title bar set up just before, and onLoadData runs only after onInitData.
		setupTipsLayout();
		setupTitleBar();
		findViews();
		onInitData();
		// When isDelayedLoad returns true, loading waits 500 ms after view creation instead of
		// running at once.
		if (isDelayedLoad()) {
			view.postDelayed(new Runnable() {
				{
					if (DebugConfig.enabled) {
						System.out.println(Hack.class);
					}
				}

				@Override
				public void run() {
					// The fragment may be destroyed during the 500 ms wait. onDestroy nulls these
					// fields, so this check skips loading for a dead fragment.
					if (activity == null || contentLayout == null) {
						return;
					}
					onLoadData();
				}
			}, 500);
		} else {
			onLoadData();
		}

	}

	protected boolean isDelayedLoad() {
		return false;
	}

	private void setupTipsLayout() {
		// The tips layout's refresh button routes to onRefresh, which subclasses override to
		// retry.
		tipsLayout = (TipsLayout) findChildView(R.id.game_custom_tipslayout);
		tipsLayout
				.setOnRefreshButtonClickListener(new View.OnClickListener() {
					{
						if (DebugConfig.enabled) {
							System.out.println(Hack.class);
						}
					}

					@Override
					public void onClick(View v) {
						onRefresh();
					}
				});
	}

	protected void onRefresh() {
		// called when the "reload" button is clicked by user.
	}

	/**
	 * Null-checked, unlike showErrorState and showContent, so it can be called before findViews or
	 * after onDestroy.
	 */
	protected void showLoadingState() {
		if (contentLayout != null) {
			contentLayout.setVisibility(View.GONE);
		}

		if (tipsLayout != null) {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsLayout.getVisibility();
			tipsLayout.showState(1);
		}
	}

	/**
	 * Needs both views to be set. It hides the content and leaves the tips layout's visibility as
	 * it is.
	 */
	protected void showErrorState() {
		contentLayout.setVisibility(View.GONE);
		tipsLayout.showState(2);
	}

	protected void showContent() {
		contentLayout.setVisibility(View.VISIBLE);
		tipsLayout.setVisibility(View.GONE);
	}

	/**
	 * initDelegate must run before getTitleBarDelegate is used. The title text comes last, through
	 * the subclass's initTitle.
	 */
	protected void setupTitleBar() {
		initDelegate();
		getTitleBarDelegate().initTitleBar();
		getTitleBarDelegate().setBackButtonImage(2130838533);
		initTitle();
	}

	private void findViews() {
		titleBar = findChildView(R.id.game_common_title_bar);
		contentLayout = (FrameLayout) findChildView(R.id.game_fl_content);
		initContentViews();
	}

	protected abstract void initTitle();

	protected abstract void initContentViews();

	protected void onInitData() {
	}

	protected void onLoadData() {
	}

	public void setTitle(CharSequence title) {
		getTitleBarDelegate().setTitle(title);
	}

	public void setContentLayout(int layoutResId) {
		View view = View.inflate(activity, layoutResId, null);
		setContentView(view);
	}

	/**
	 * Replaces any existing child, so the frame holds at most one view, sized to fill it (-1 is
	 * MATCH_PARENT). Call it only after findViews: contentLayout is null before that and after
	 * onDestroy.
	 */
	public void setContentView(View view) {
		if (view == null)
			return;
		if (contentLayout.getChildCount() > 0) {
			contentLayout.removeAllViews();
		}
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				-1, -1);
		contentLayout.addView(view, layoutParams);
	}

	protected void setContentFragment(Fragment fragment) {
		replaceFragment(fragment, R.id.game_fl_content);
	}

	/**
	 * commitAllowingStateLoss lets the swap run even after the state has been saved, but then the
	 * change can be lost if the activity is restored.
	 */
	protected void replaceFragment(Fragment fragment, int containerViewId) {
		if (fragment != null && getChildFragmentManager() != null) {
			getChildFragmentManager().beginTransaction()
					.replace(containerViewId, fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Returns null when the fragment has no activity, so callers must check the result.
	 */
	protected View inflateLayout(int res, ViewGroup root) {
		if (activity != null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			if (inflater != null) {
				return inflater.inflate(res, root);
			}
		}
		return null;
	}

	/**
	 * @see BaseWorkerFragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity = null;
		contentLayout = null;
	}

}
