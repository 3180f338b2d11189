/*
 * Shows either a message line or a detail text above a single acknowledge button. makeBodyView
 * hides both the container and the message line, so nothing shows until setMessage or
 * setMessageOrDetail is called; both turn null or empty input into "" and skip any view that has
 * not been found yet.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.game.R;

public class MessageDialog extends BaseDialog {
	private TextView messageText;
	private View messageContainer;
	private TextView detailText;

	protected View makeBodyView() {
		View content = LayoutInflater.from(this.getContext()).inflate(R.layout.aw, null);
		this.messageText = (TextView) content.findViewById(R.id.cr);
		this.detailText = (TextView) content.findViewById(R.id.hh);
		this.messageContainer = content.findViewById(R.id.hg);
		this.setButtonMode(1);
		this.messageContainer.setVisibility(View.GONE);
		this.messageText.setVisibility(View.GONE);
		this.setPositiveHint("知道了");
		return content;
	}

	public MessageDialog(Context context) {
		super(context);
	}

	public void setMessage(CharSequence message) {
		if (TextUtils.isEmpty(message)) {
			message = "";
		}

		// Only the message line is made visible; the container keeps whatever visibility it
		// already has.
		if (this.messageText != null) {
			this.messageText.setVisibility(View.VISIBLE);
			this.messageText.setText(message);
		}

	}

	public void setMessageOrDetail(CharSequence message, boolean isDetail) {
		if (TextUtils.isEmpty(message)) {
			message = "";
		}

		// Detail mode shows the container, hides the message line and fills the detail text;
		// otherwise the message line is shown and filled while the detail text keeps its earlier
		// content.
		if (isDetail) {
			if (this.messageContainer != null) {
				this.messageContainer.setVisibility(View.VISIBLE);
			}

			if (this.messageText != null) {
				this.messageText.setVisibility(View.GONE);
			}

			if (this.detailText != null) {
				this.detailText.setText(message);
			}
		} else {
			if (this.messageContainer != null) {
				this.messageContainer.setVisibility(View.VISIBLE);
			}

			if (this.messageText != null) {
				this.messageText.setVisibility(View.VISIBLE);
				this.messageText.setText(message);
			}
		}

	}
}
