/*
 * Reports that the payment password was set, with advice text and an agreement checkbox whose row
 * is hidden. makeBodyView sets a default title and the advice; showSafetyResult, called after
 * that, may swap the advice for a full-score line and replace the title.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.game.R;
import com.zaltatro.game.entity.AccountSafetyInfo;
import com.zaltatro.game.util.GameUtils;

import java.util.HashMap;

public class SafetyScoreDialog extends BaseDialog {

	TextView scoreText;
	private AccountSafetyInfo safetyInfo;
	private String successMessage = "支付密码设置成功";
	ImageView agreeCheckBox;

	public SafetyScoreDialog(Context context) {
		super(context);
	}

	protected View makeBodyView() {
		View main = LayoutInflater.from(this.getContext()).inflate(R.layout.ay, null);
		this.setButtonMode(1);
		this.setPositiveHint("知道了");
		this.successMessage = "支付密码设置成功";
		HashMap h = new HashMap();
		h.put(":img1", R.drawable.fg);
		this.setTitle(GameUtils.buildEmojiSpannable(this.getContext(), h, ":img1 " + this.successMessage));
		this.scoreText = (TextView) main.findViewById(R.id.ho);
		View layoutAgreeCheckbox = main.findViewById(R.id.hp);
		this.agreeCheckBox = (ImageView) main.findViewById(R.id.hq);
		// isAgreed stays false unless the row is made visible and tapped; each tap flips the
		// selection.
		this.agreeCheckBox.setSelected(false);
		layoutAgreeCheckbox.setVisibility(View.GONE);
		this.scoreText.setText(Html.fromHtml("建议到个人主页绑定手机和邮箱，支付安全有保障。<br/>\n(在听歌首页点击左上角头像进入个人主页，在听页面点击“绑定手机”或“绑定邮箱”）"));
		layoutAgreeCheckbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				agreeCheckBox.setSelected(!agreeCheckBox.isSelected());
			}
		});
		return main;
	}

	/**
	 * safetyInfo must not be null and the body must already be built; a score of exactly 100
	 * replaces the advice, any other score keeps it, and a null resultMsg keeps the current title.
	 */
	public void showSafetyResult(AccountSafetyInfo safetyInfo,
			String resultMsg) {
		this.safetyInfo = safetyInfo;
		if (this.safetyInfo.getSafetyScore() == 100) {
			this.scoreText.setText("恭喜你，支付安全评分达到100分");
		}

		if (resultMsg != null) {
			this.successMessage = resultMsg;
			HashMap h = new HashMap();
			h.put(":img1", R.drawable.fg);
			this.setTitle(GameUtils.buildEmojiSpannable(this.getContext(), h, ":img1 " + resultMsg));
		}

	}

	public boolean isAgreed() {
		return this.agreeCheckBox.isSelected();
	}
}
