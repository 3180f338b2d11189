/*
 * Shows the daily sign-in board from a SignInfo: two labels for the sign description and the note,
 * and a SignView fed by a SignLineAdapter built from the sign list and the current day. On show, a
 * pending prize opens a SignPrizeDialog on top. The prize is then cleared from the SignInfo, and
 * this board also closes when the prize dialog ends through its button. The help icon opens a web
 * page at the help address and closes the board.
 */
package com.zaltatro.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.module.launcher.FragmentLauncher;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.SignLineAdapter;
import com.zaltatro.game.entity.SignGiftInfo;
import com.zaltatro.game.entity.SignInfo;
import com.zaltatro.game.entity.SignLineInfo;
import com.zaltatro.game.fragment.GameWebFragment;
import com.zaltatro.game.widgets.SignView;

import java.util.ArrayList;

public class SignDialog extends Dialog implements View.OnClickListener {

	private SignView signView;
	private TextView tipsText;
	private TextView todaySignedText;
	private ImageView closeButton;
	private ImageView helpButton;

	private SignInfo signInfo;
	public SignDialog(Context context, SignInfo info) {
		super(context, R.style.Common_Dialog_Style_BackgroundDimEnabled);
		this.setupViews(context,info);
	}

	private void setupViews(Context context,SignInfo info){
		// With null info nothing is inflated and signInfo stays null, so show() skips the prize
		// step.
		if(info == null){
			return ;
		}
		this.signInfo = info;
		int sginDay = info.getDay();
		setContentView(R.layout.game_dialog_sign);
		this.signView = (SignView)findViewById(R.id.game_sign_view);
		this.tipsText = (TextView)findViewById(R.id.game_tv_sign_tips);
		this.todaySignedText = (TextView)findViewById(R.id.game_tv_today_signed);
		this.helpButton = (ImageView)findViewById(R.id.game_iv_game_help);
		this.closeButton = (ImageView)findViewById(R.id.game_iv_close);
		this.closeButton.setOnClickListener(this);
		this.helpButton.setOnClickListener(this);
		// A null description or note is shown as empty text.
		String desc = info.getSignDesc() == null?"":info.getSignDesc();
		this.todaySignedText.setText(desc);
		desc = info.getSignNote() == null?"":info.getSignNote();
		this.tipsText.setText(desc);
		ArrayList<SignLineInfo> lineInfoList = info.getSignList();
		// The adapter gets the full sign list together with the current day number from the info.
		SignLineAdapter adapter = new SignLineAdapter(context,lineInfoList,sginDay);
		this.signView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.game_iv_game_help){
			// The help page opens only when an address exists, but the board closes in both cases.
			if (this.signInfo.getSignHelp() != null) {
	            Bundle args = GameWebFragment.buildArguments(this.signInfo.getSignHelp(), "签到帮助", true);
	            FragmentLauncher.startFragment(GameWebFragment.class, args);
            }
			this.dismiss();
		}
		else if(v.getId() == R.id.game_iv_close && this.isShowing()){
			this.dismiss();
		}
	}

	@Override
	public void show() {
		// The board is shown first so that the prize dialog shown after it lies on top.
		super.show();
		if (signInfo != null) {
			SignGiftInfo giftInfo = signInfo.getPrize();
			if (giftInfo != null) {
				final SignPrizeDialog prizeDialog = new SignPrizeDialog(getContext(),giftInfo);
				// Clearing the prize before showing it means a later show() with the same SignInfo
				// does not open the prize again.
				this.signInfo.setPrize(null);
				prizeDialog.show();
				prizeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// dismissResult is 1 only when the prize button was tapped. A touch or the
						// 4-second timeout leaves it at 0, and the board stays open.
						if(prizeDialog.dismissResult == 1){
							SignDialog.this.dismiss();
						}
					}
				});
			}
		}

	}
}
