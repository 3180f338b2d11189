/*
 * Builds a popup menu whose three entries forward taps to a MenuActionListener. Each entry's click
 * handler calls its matching listener method when a listener was given, then dismisses the popup
 * if it is still showing.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;

public class HelpMenuPopupWindow extends PopupWindow {

	public HelpMenuPopupWindow(Context context, final MenuActionListener listener) {
		super(context);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}

		View menuLayout = View.inflate(context, R.layout.game_dialog_helpmenu_popupwindow, null);
		setContentView(menuLayout);

		// -2 equals ViewGroup.LayoutParams.WRAP_CONTENT. These values are passed below as height
		// and width, so the popup sizes itself to the inflated menu.
		int paddingLeft = -2;
		int paddingTop = -2;

		// 联系客服
		View contactServerText = menuLayout.findViewById(R.id.game_tv_contact_server);
		contactServerText.setOnClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onContactServer();
				if (isShowing()) {
					dismiss();
				}
			}
		});

		// 交易记录
		View recordText = menuLayout.findViewById(R.id.game_tv_transaction_record);
		recordText.setOnClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onTransactionRecord();
				if (isShowing()) {
					dismiss();
				}
			}
		});

		// 充值提示
		View rechargeTipText = menuLayout.findViewById(R.id.game_tv_recharge_tip);
		rechargeTipText.setOnClickListener(new View.OnClickListener() {
			{
				if (DebugConfig.enabled) {
					System.out.println(Hack.class);
				}
			}

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRechargeTip();
				if (isShowing()) {
					dismiss();
				}
			}
		});

		setHeight(paddingTop);
		setWidth(paddingLeft);

		// Fully transparent, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Callbacks for the three menu entries; each one runs before the popup is dismissed.
	 */
	public interface MenuActionListener {
		public void onContactServer();

		public void onTransactionRecord();

		public void onRechargeTip();
	}
}
