/*
 * Shows a two-button confirmation of a parsed recharge card, listing the card type, the amount and
 * the reward, each value drawn in the skin's highlight color. setRechargeInfo fills the three
 * lines and needs the views that createContentView looks up.
 */
package com.zaltatro.game.dialog;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;

/**充值卡解析确认Dialog*/
public class RechargeCardConfirmDialog extends AlertDialog {
	private TextView recognitionTypeText;
	private TextView amountText;
	private TextView rewardText;
	
	@Override
	protected View createContentView() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.game_dialog_mobile_confirm, null);
		recognitionTypeText = (TextView) root.findViewById(R.id.game_dialog_message_tv1);
		amountText = (TextView) root.findViewById(R.id.game_dialog_message_tv2);
		rewardText = (TextView) root.findViewById(R.id.game_dialog_message_tv3);
		setButtonMode(2);
		setPositiveHint("确定");
		setNegativeHint("取消");
		setTitleVisible(false);
		return root;
	}
	public RechargeCardConfirmDialog(Activity activity) {
		super(activity);
		if (DebugConfig.enabled)
			System.out.println(Hack.class);
	}
	
	public void setRechargeInfo(int type, int amount, String reward) {
		String splitter = "";
		String strType = "中国移动";
		// Types 2 and 3 pick other carrier names; any other value keeps the default name.
		if (type == 2) {
			strType = "中国联通";
		} else if (type == 3) {
			strType = "中国电信";
		}
		recognitionTypeText.setText(buildHighlightedText("充值卡类型：",strType, splitter));
		// The amount is shown as an integer followed by the currency character, so 50 gives "50元".
		amountText.setText(buildHighlightedText("充值金额：", amount + "元", splitter));
		rewardText.setText(buildHighlightedText("您将获得：", reward, splitter));
	}
	
	/**
	 * Only the content part is colored: the span starts at the prefix length and ends after the
	 * content, so the prefix and suffix stay plain. For example, the 5-character amount prefix
	 * with "50元" gives a span from 5 to 8.
	 */
	private Spannable buildHighlightedText(String prefix, String content, String suffix) {
		String fullText = prefix + content + suffix;
		Spannable span = new SpannableString(fullText);
		span.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(SkinColors.HIGHLIGHT)),
				prefix.length(), prefix.length() + content.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

}
