/*
 * Tells the user the payment password was changed, as one image-prefixed message with the title
 * hidden and a single acknowledge button. The positive button runs the base handling and then
 * closes the dialog.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.game.R;
import com.zaltatro.game.util.GameUtils;

import java.util.HashMap;

public class PayPwdSuccessDialog extends BaseDialog  {
	
	private TextView messageText;
	public PayPwdSuccessDialog(Context context) {
		super(context);
	}
	@Override
	protected View makeBodyView() {
		View main = LayoutInflater.from(getContext()).inflate(R.layout.as, null);
		messageText = (TextView) main.findViewById(R.id.h2);
		HashMap<String, Integer> h=new HashMap<>();
		// The ":img1" token at the start of the text is mapped to this drawable by
		// GameUtils.buildEmojiSpannable.
		h.put(":img1", R.drawable.fg);
		Spannable str = GameUtils.buildEmojiSpannable(getContext(),h, 
				":img1 支付密码已修改成功，请妥善保存。以保证财产安全。");
		messageText.setText(str);
		setTitleVisible(false);
		setButtonMode(1);
		setPositiveHint("知道了");
		return main;
	}
	@Override
	protected void onPositiveBtnClick() {
		super.onPositiveBtnClick();
		dismiss();
	}
}
