/*
 * Builds a confirm and cancel dialog without a title that shows a recharge card's carrier, amount
 * and reward, each value colored with the skin's highlight color after its label.
 */
package com.zaltatro.game.dialog;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.game.R;

/**
 * 充值确认
 */
public class RechargeDialog extends BaseDialog {
	
	private TextView typeText;
	private TextView amountText;
	private TextView rewardText;

	@Override
	protected View makeBodyView() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.aq,
				null);

		typeText = (TextView) rootView.findViewById(R.id.gr);
		amountText = (TextView) rootView.findViewById(R.id.gs);
		rewardText = (TextView) rootView.findViewById(R.id.gt);

		setButtonMode(2);
		setPositiveHint("确定");
		setNegativeHint("取消");
		setTitleVisible(false);

		return rootView;

	}

	public RechargeDialog(Activity context) {
		super(context);
	}

	/**
	 * 
	 * @param type
	 *            1：中国移动 2：中国联通 3：中国电信
	 * @param amount
	 *            金额
	 * @param reward
	 *            获得的币或其他东西
	 */
	public void showRechargeInfo(int type, int amount, String reward) {

		// Any type other than 2 or 3, including 1 and unknown values, shows the first carrier
		// name.
		String typeName = "中国移动";
		if (type == 2) {
			typeName = "中国联通";
		} else if (type == 3) {
			typeName = "中国电信";
		}

		// The three text fields are assigned in makeBodyView, so this method must be called after
		// the body view exists.
		typeText.setText(buildHighlightText("充值卡类型：", typeName, ""));

		amountText.setText(buildHighlightText("充值金额：", amount + "元", ""));

		rewardText.setText(buildHighlightText("您将获得：", reward, ""));
	}

	private Spannable buildHighlightText(String text1, String text2,
			String text3) {

		// Only text2 is colored: the span runs from the end of text1 to the end of text2, e.g.
		// "充值金额：" (5 chars) plus "10元" (3 chars) colors indexes 5 to 8; text3, empty in every call
		// here, stays plain.
		String str = text1 + text2 + text3;
		Spannable sp = new SpannableString(str);
		int theme = SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT);
		sp.setSpan(new ForegroundColorSpan(theme), text1.length(),
				text1.length() + text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
}
