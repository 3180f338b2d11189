/*
 * Shows a single-button notice that the pay password was changed, with the title hidden and a logo
 * image placed inline at the start of the message.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.game.R;
import com.zaltatro.game.util.GameUtils;

import java.util.HashMap;

/**修改密码成功提示框*/
public class ModifyPasswordSuccessDialog extends AlertDialog {
	private TextView successText;
	
	public ModifyPasswordSuccessDialog(Context context) {
		super(context);
		if(DebugConfig.enabled)System.out.println(Hack.class);
	}
	
	@Override
	protected View createContentView() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.game_dialog_modify_pwd_succed, null);
		successText = (TextView) root.findViewById(R.id.game_tv_modify_paypwd_success);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		// buildEmojiSpannable swaps the ":img1" token in the text for this drawable, so the key
		// must match the token written in the message below.
		map.put(":img1", R.drawable.game_img_recharge_success_logo);
		Spannable succeedMsg = GameUtils
				.buildEmojiSpannable(
						getContext(),
						map,
						":img1" + " 支付密码已修改成功，请妥善保存。以保证财产安全。");
		successText.setText(succeedMsg);
		setTitleVisible(false);
		setButtonMode(1);
		setPositiveHint("知道了");
		return root;
	}
	
	@Override
	protected void onDismissed() {
		super.onDismissed();
		// Calls dismiss itself once the base handling of onDismissed has run.
		dismiss();
	}

}
