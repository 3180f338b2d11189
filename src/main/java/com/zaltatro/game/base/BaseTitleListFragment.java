/*
 * List-fragment base that adds a title bar to BaseListFragment, using a common titled list layout.
 * After the view is created, it sets up the title bar and content views, finds the title bar, then
 * runs onInitViews, onInitData and onLoadData in that order. It can put an empty-page view with a
 * custom message into the tips layout.
 */
package com.zaltatro.game.base;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;

public abstract class BaseTitleListFragment<T> extends BaseListFragment<T> {
	protected View titleBar;

	public BaseTitleListFragment() {
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleArguments(getArguments());
	}

	protected void handleArguments(Bundle args) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.game_list_fragment_common_title;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupTitleBarAndContent();
		findViews();
		onInitData();
		onLoadData();
	}

	/**
	 * A null or empty message does nothing. Otherwise the tips layout's custom view becomes the
	 * default empty page, and its text view gets the message.
	 */
	protected void showEmptyMessage(String s) {
		if (!TextUtils.isEmpty(s)) {
			View emptyView = inflateView(R.layout.game_default_empty_page);
			tipsLayout.setCustomView(emptyView);
			TextView noDataText = (TextView) tipsLayout
					.findViewById(R.id.game_tv_no_data);
			noDataText.setText(s);
		}
	}

	@Override
	public void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		case 4100:
			// On message 4100, the empty state is shown only when the tips layout has exactly
			// three children and the adapter holds no items.
			if (tipsLayout.getChildCount() == 3 && adapter.getItems().size() == 0) {
				tipsLayout.showState(3);
			}
			break;
		}
	}

	protected void setupTitleBarAndContent() {
		initDelegate();
		getTitleBarDelegate().initTitleBar();
		getTitleBarDelegate().setBackButtonImage(2130838533);
		initContentViews();
	}

	private void findViews() {
		titleBar = findChildView(R.id.game_common_title_bar);
		onInitViews();
	}

	protected abstract void initContentViews();

	protected void onInitViews() {
	}

	protected void onInitData() {
	}

	protected void onLoadData() {
	}

	public void setTitle(CharSequence title) {
		getTitleBarDelegate().setTitle(title);
	}

	/**
	 * Inflates with no parent. Returns null when the fragment has no activity.
	 */
	protected View inflateView(int res) {
		return inflateLayout(res, null);
	}

	protected View inflateLayout(int res, ViewGroup root) {
		if (getActivity() != null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			if (inflater != null) {
				return inflater.inflate(res, root);
			}
		}
		return null;
	}
}
