/*
 * Lets the user tap one of four reason rows, then records the tapped row's tag as the chosen
 * reason and highlights that row. The base dialog's title and buttons are hidden and the layout is
 * set as the body. A tap never closes the dialog, so the caller reads getContentId and
 * getSelectedReason and can check them with isValidReport.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.dialog8.BaseDialog;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.util.ToastUtil;

/**
 * Dialog for picking one of four report reasons. The reported content's id is stored unchanged for
 * the caller to read back.
 */
public class ReportDialog extends BaseDialog implements View.OnClickListener{

	private int contentId = -1;
	private LinearLayout pornLayout, rumourLayout, garbageLayout, curseLayout;
	/**
	 * Stays -1 until a row is tapped, which isValidReport reports as a missing reason; after a tap
	 * it is 1 to 4.
	 */
	private int selectedReason = -1;
	private ImageView pornIcon, rumourIcon, garbageIcon, curseIcon;
	private TextView pornText, rumourText, garbageText, curseText;
	
	public ReportDialog(Context context,int contentId) {
		super(context);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.contentId = contentId;
		setTitleVisible(false);
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.game_dialog_report, null);
		pornIcon = (ImageView) layout.findViewById(R.id.game_iv_porn);
		rumourIcon = (ImageView) layout.findViewById(R.id.game_iv_rumour);
		garbageIcon = (ImageView) layout.findViewById(R.id.game_iv_garbage);
		curseIcon = (ImageView) layout.findViewById(R.id.game_iv_curse);
		
		pornText = (TextView) layout.findViewById(R.id.game_tv_porn);
		rumourText = (TextView) layout.findViewById(R.id.game_tv_rumour);
		garbageText = (TextView) layout.findViewById(R.id.game_tv_garbage);
		curseText = (TextView) layout.findViewById(R.id.game_tv_curse);
		
		pornLayout = (LinearLayout) layout.findViewById(R.id.game_ll_porn);
		rumourLayout = (LinearLayout) layout.findViewById(R.id.game_ll_rumour);
		garbageLayout = (LinearLayout) layout.findViewById(R.id.game_ll_garbage);
		curseLayout = (LinearLayout) layout.findViewById(R.id.game_ll_curse);
		pornLayout.setOnClickListener(this);
		rumourLayout.setOnClickListener(this);
		garbageLayout.setOnClickListener(this);
		curseLayout.setOnClickListener(this);
		// Tags 1 to 4 become the reason codes that onClick stores, while the rows' view ids, not
		// these tags, drive the highlight.
		pornLayout.setTag(1);
		rumourLayout.setTag(2);
		garbageLayout.setTag(3);
		curseLayout.setTag(4);
		setButtonsVisible(false);
		
		setBodyView(layout);
	}

	@Override
	public void onClick(View view) {
		// The cast holds because each of the four rows listening here was tagged with an Integer
		// above.
		selectedReason = (Integer) view.getTag();
		updateSelection(view.getId());
	}
	
	/**
	 * Compares the tapped view id with each row's id. The matching row gets the skin's selected
	 * text color and a visible icon, and the other three get the normal color with their icons
	 * removed from layout. For example, tapping the rumour row leaves selectedReason at 2 and
	 * shows only rumourIcon.
	 */
	private void updateSelection(int viewid){
	    int colorNormal = SkinManager.getInstance().getColor(SkinColors.NORMAL_TEXT);
	    int colorSelect = SkinManager.getInstance().getColor(SkinColors.SELECTED_TEXT);
	    pornText.setTextColor(viewid == pornLayout.getId() ? colorSelect : colorNormal);
        rumourText.setTextColor(viewid == rumourLayout.getId() ? colorSelect : colorNormal);
        garbageText.setTextColor(viewid == garbageLayout.getId() ? colorSelect : colorNormal);
        curseText.setTextColor(viewid == curseLayout.getId() ? colorSelect : colorNormal);
	    
	    pornIcon.setVisibility(viewid == pornLayout.getId() ? View.VISIBLE : View.GONE);
        rumourIcon.setVisibility(viewid == rumourLayout.getId() ? View.VISIBLE : View.GONE);
        garbageIcon.setVisibility(viewid == garbageLayout.getId() ? View.VISIBLE : View.GONE);
        curseIcon.setVisibility(viewid == curseLayout.getId() ? View.VISIBLE : View.GONE);
	}

	
	public int getContentId(){
		return contentId;
	}
	
	public int getSelectedReason(){
		return selectedReason;
	}
	
	/**
	 * Checks the content id first, then the reason. Each negative value shows its own toast and
	 * returns false. Returns true only when both are zero or more, so passing getSelectedReason()
	 * as reason catches a missing choice.
	 */
	public boolean isValidReport(int contentId,int reason){
		if(contentId < 0){
			ToastUtil.postToast("举报失败，未获取到评论信息");
		}else if(reason<0){
			ToastUtil.postToast("请选择举报原因");
		}else{
			return true;
		}
		return false;
	}

}
