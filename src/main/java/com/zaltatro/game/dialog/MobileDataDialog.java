/*
 * Warns that a game download will use mobile data and offers cancel, continue and, in some cases,
 * a free-traffic option. The static current field holds the newest instance: constructing one
 * dismisses the previous one. show() only displays when current is not already showing and the
 * context is not an Application. Each button dismisses the dialog, then either notifies the
 * listener once or opens the traffic page, and reports its choice code.
 */
package com.zaltatro.game.dialog;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.business.unicom.UnicomUtil;
import com.zaltatro.common.business.unicom.state.UnicomState;
import com.zaltatro.common.utils.LogUtils;
import com.zaltatro.common.widget.PopupDialog;
import com.zaltatro.game.R;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.GameUtils;

public class MobileDataDialog extends PopupDialog {

	/**
	 * Cleared after one callback so that a later click cannot notify it again.
	 */
	private DownloadChoiceListener listener;
	private Context context;
	
	public interface DownloadChoiceListener {
		public void onContinue();
		public void onCancel();
	}

	public MobileDataDialog(Context context) {
		super(context);
		this.context=context;
        setContentView(R.layout.game_dialog_mobile_data);
        setupButtons();
        setCanceledOnTouchOutside(false);
        if (current == null) {
            current = this;
        } else {
            current.dismiss();
            current = this;
        }
	}
	
	/**
	 * Shared across instances. show() checks this field rather than the calling instance, so an
	 * older instance tests the newest one's state.
	 */
	public static MobileDataDialog current;
	
	
	private void setupButtons() {
	    ((TextView) findViewById(R.id.game_mobile_data_tip)).setText("当前为2G/3G/4G网络，继续下载游戏将消耗手机流量。");
        ((TextView)findViewById(R.id.ad_title)).setVisibility(View.GONE);
        Button no = (Button) findViewById(R.id.skin_dialog_button_left);
        no.setText("取消下载");
        no.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                    listener = null;
                }
                reportChoice(3);
            }
        });
        Button yes = (Button) findViewById(R.id.skin_dialog_button_right);
        yes.setText("继续下载");
        yes.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onContinue();
                    listener = null;
                }
                reportChoice(2);
            }
        });
        
        // Any throwable from this block is logged, and the rest of the free-button setup is
        // skipped. The cancel and continue buttons are already wired by this point.
        try {
            Button btn_free = (Button) findViewById(R.id.skin_dialog_button_free);
            btn_free.setText("免流量下载");
            // The free button is made visible only when UnicomState reports a matching SIM or
            // network and UnicomUtil reports no free-flow. Otherwise it keeps its layout
            // visibility.
            if (UnicomState.isUnicomSim() || UnicomState.isUnicomNetwork()) {
                if (!UnicomUtil.isUnicomFreeFlow()) {
                    btn_free.setVisibility(View.VISIBLE);
                    findViewById(R.id.skin_dialog_button_free_divider).setVisibility(View.VISIBLE);
                }
            }
            btn_free.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is neither called nor cleared on this path.
                    dismiss();
                    GameUtils.openMonthlyTraffic(context);
                    reportChoice(1);
                }
            });
        } catch (Throwable e) {
            LogUtils.error(e.toString());
        }
    }
	
	/**
	 * Choice codes are 1 for free download, 2 for continue and 3 for cancel, sent as text in the
	 * fifth argument.
	 */
	private void reportChoice(int choice){
        GcStatisManager.sendStatistics(52, 0, 9, "0", choice+"", "0", "0", 0);
    }

	@Override
	public void show() {
		if(!current.isShowing() && !(context instanceof Application)){
			super.show();
		}
	}

	protected void onShow() {
		
	}

	protected void onDismiss() {
		
	}

	public void setListener(DownloadChoiceListener listener) {
		this.listener = listener;
	}
	

}
