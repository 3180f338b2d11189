/*
 * Shows rules text with one confirm button, either as plain text or inside a scroll view. Both
 * areas start hidden, and showPlainText or showText decides which becomes visible.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.game.R;

public class RulesDialog extends AlertDialog {
	private TextView contentText;
	private TextView scrollContentText;
	private View scrollView;
	
	@Override
	protected View createContentView() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.game_dialog_rules_common, null);
		contentText = (TextView)root.findViewById(R.id.game_tv_content);
		scrollContentText = (TextView) root.findViewById(R.id.game_tv_scroll_content);
		scrollView = root.findViewById(R.id.game_sv_content);
		setButtonMode(1);
		scrollView.setVisibility(View.GONE);
		contentText.setVisibility(View.GONE);
		setPositiveHint("知道了");
		return root;
	}

	public RulesDialog(Context context) {
		super(context);
		if(DebugConfig.enabled)System.out.println(Hack.class);
	}
	
	/**
	 * Null or empty input is shown as an empty string. The null check on contentText means calls
	 * made before the views exist change nothing.
	 */
	public void showPlainText(CharSequence str) {
		if (TextUtils.isEmpty(str)) {
			str = "";
		}
		if (contentText != null) {
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(str);
		}
	}
	
	/**
	 * With scroll set, the text goes into the scrolling text view and the plain view is hidden.
	 * Without it, the plain view gets the text and is shown, and the scroll container is made
	 * visible as well.
	 */
	public void showText(CharSequence str, boolean scroll) {
		if (TextUtils.isEmpty(str)) {
			str = "";
		}
		if (scroll) {
			if (scrollView != null) {
				scrollView.setVisibility(View.VISIBLE);
			}
			if (contentText != null) {
				contentText.setVisibility(View.GONE);
			}
			if (scrollContentText != null) {
				scrollContentText.setText(str);
			}
		} else {
			if (scrollView != null) {
				scrollView.setVisibility(View.VISIBLE);
			}
			if (contentText != null) {
				contentText.setVisibility(View.VISIBLE);
				contentText.setText(str);
			}
		}
	}

}
