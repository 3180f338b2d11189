/*
 * Stand-in for the host app's option dialog (the host is not part of this project):
 * a real dialog (see BaseDialog) listing the options added, with a cancel button; a click on an
 * option calls onOptionClick with its index.
 */
package com.zaltatro.common.dialog8;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OptionDialog extends BaseDialog {
	private final LinearLayout options;

	public OptionDialog(Context context) {
		super(context);
		options = new LinearLayout(context);
		options.setOrientation(LinearLayout.VERTICAL);
		setBodyView(options);
		setButtonMode(NEGATIVE_ONLY);
	}

	public void addOption(String option) {
		final int index = options.getChildCount();
		TextView row = new TextView(getContext());
		row.setText(option);
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(Color.BLACK);
		int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
		row.setPadding(0, pad, 0, pad);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOption(index);
			}
		});
		options.addView(row);
	}
}
