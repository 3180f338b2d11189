/*
 * Lets the user pick how many flowers to give a game, either from three preset tiles (1, 20, 50)
 * or a typed number, and shows the point cost against the current sign-in score. sendFlowers fills
 * in the presets and title, preselects the first tile and attaches the caller's submit listener,
 * leaving the chosen amount in flowerCount. Tile clicks, the custom link and the text input all go
 * through selectOption and showCostTip, which share flowerCount and costRatio. Dismissing resets
 * both, so the next showing needs a new sendFlowers call with a positive ratio to price by ratio.
 */
package com.zaltatro.game.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.dialog8.AlertDialog;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.core.SignInManager;
import com.zaltatro.game.statictics.GcStatisManager;
import com.zaltatro.game.util.SkinDrawables;
import com.zaltatro.game.widgets.FlowerView;

/**
 * 送花对话框
 */

public class FlowerDialog extends AlertDialog implements View.OnClickListener {

	FlowerView flowerOneView;
	FlowerView flowerTwoView;
	FlowerView flowerThreeView;
	TextView costTipsText;
	TextView customsText;
	TextView titleText;
	TextView submitButton;
	EditText flowerNumInput;
	ImageView closeButton;

	/**
	 * Currently chosen amount; 0 means nothing chosen yet and -1 marks custom input that is
	 * negative or not a number.
	 */
	int flowerCount;

	/**
	 * statType and sourceId are read only by the statistics event sent when the close button is
	 * pressed.
	 */
	private int statType;
	private String sourceId;
	
	public int getFlowerCount() {
		return flowerCount;
	}

	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}

	public FlowerDialog(Context context) {
		super(context);

		// -1 means no ratio, so calculateCost charges 100 points per flower until sendFlowers
		// supplies a positive ratio.
		costRatio = -1;
		statType = 0;
		setTitleVisible(false);
		setButtonMode(3);
		// Touching outside does not cancel; the dialog closes through the close button or a
		// dismiss call.
		this.setCanceledOnTouchOutside(false);
	}

	public void setStatInfo(int type, String sourceId) {
		statType = type;
		this.sourceId = sourceId;
	}
	
	public void sendFlowers(String gameName, float costRatio,
			View.OnClickListener submitOnClickListener) {

		// A zero or negative ratio leaves the tiles' amounts and costs as they were and keeps the
		// previous costRatio.
		if (costRatio > 0) {
			this.costRatio = costRatio;
			flowerOneView.setFlowersNum(1);
			flowerOneView.setFlowerCost(calculateCost(1));
			flowerTwoView.setFlowersNum(20);
			flowerTwoView.setFlowerCost(calculateCost(20));
			flowerThreeView.setFlowersNum(50);
			flowerThreeView.setFlowerCost(calculateCost(50));
		}
		// titleText is assigned only in buildContentView, so this block runs once the content view
		// exists; performClick goes through onClick, selecting the 1-flower tile and showing its
		// cost tip.
		if (titleText != null) {
			titleText.setText("正在给“"
					+ (gameName == null ? "未定义" : gameName) + "”送花");
			flowerOneView.performClick();
			submitButton.setOnClickListener(submitOnClickListener);
		}

	}

	@Override
	protected View buildContentView() {
		View view = getLayoutInflater().inflate(R.layout.game_dialog_flower,
				null);

		flowerOneView = (FlowerView) view.findViewById(R.id.game_wg_flower1);
		flowerTwoView = (FlowerView) view.findViewById(R.id.game_wg_flower2);
		flowerThreeView = (FlowerView) view.findViewById(R.id.game_wg_flower3);
		costTipsText = (TextView) view.findViewById(R.id.game_tv_flowers_tips);
		customsText = (TextView) view.findViewById(R.id.game_tv_customs);
		// Draws the custom-amount text underlined so it reads as a link.
		customsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		customsText.getPaint().setAntiAlias(true);
		customsText.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.game_tv_flowers_title);
		flowerNumInput = (EditText) view
				.findViewById(R.id.game_et_flowers_num);
		flowerNumInput.setBackgroundDrawable(inputBackground());
		flowerNumInput.setHintTextColor(SkinManager.getInstance().getColor(SkinColors.HINT_TEXT));
		flowerNumInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				String text = editable.toString();
				// Edits made while the field is hidden are ignored; selectOption hides it before
				// clearing it with setText(""), so that clear does not overwrite the preset count
				// with -1.
				if (text == null || !(flowerNumInput.getVisibility() == View.VISIBLE)) {
					return;
				}
				try {
					// Empty text, non-digits or values beyond int range throw and land in the
					// catch, and negatives take the else branch; both store -1, whose cost (e.g.
					// -100 with no ratio) makes showCostTip hide the tip.
					int flowerNum = Integer.parseInt(text);
					if (flowerNum >= 0) {
						// For example, typing 30 with costRatio 2.0 stores 30 and prices it at 60
						// points.
						setFlowerCount(flowerNum);
						showCostTip(calculateCost(flowerNum));
					}
					else {
						setFlowerCount(-1);
						showCostTip(calculateCost(-1));
					}
	
				} catch (Exception e) {
					setFlowerCount(-1);
					showCostTip(calculateCost(-1));
				}

			}
		});
		submitButton = (TextView) view.findViewById(R.id.game_tv_flower_submit);
		submitButton.setBackgroundDrawable(submitBackground());
		closeButton = (ImageView) view.findViewById(R.id.game_iv_close);
       SkinDrawables.setSkinTint(closeButton,SkinColors.SECONDARY,Color.alpha(SkinManager.getInstance().getColor(SkinColors.SECONDARY)));
		closeButton.setOnClickListener(this);
		flowerOneView.setOnClickListener(this);
		flowerTwoView.setOnClickListener(this);
		flowerThreeView.setOnClickListener(this);
		// Clearing count and ratio on dismiss means refreshCost does nothing until sendFlowers
		// sets a ratio again.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				resetSelection();
			}
		});
		return view;
	}

	private Drawable submitBackground(){
		Drawable cd_off = SkinDrawables.createStrokedDrawable(SkinManager.getInstance().getColor(SkinColors.PRIMARY), 0, 5f, 0);
		return cd_off;
	}
	
	private Drawable inputBackground(){
		Drawable cd_off = SkinDrawables.createStrokedDrawable(SkinManager.getInstance().getColor(SkinColors.SECONDARY), 0, 3f, 0);
		return cd_off;
	}
	/**
	 * Points per flower; only sendFlowers gives it a positive value, and dismiss resets it to -1.
	 */
	float costRatio = -1;

	/**
	 * With a positive ratio the product is truncated toward zero, e.g. 20 flowers at 1.5 gives 30
	 * and 1 flower at 0.5 gives 0; otherwise each flower costs 100 points, so 20 gives 2000.
	 */
	public int calculateCost(int flowerCount) {
		return costRatio > 0 ? (int)(flowerCount * costRatio) :( flowerCount * 100);
	}

	@Override
	public void onClick(View v) {
		int vID = v.getId();
		// Preset tiles read their cost back from the tile view instead of calling calculateCost
		// again.
		if (vID == R.id.game_wg_flower1) {

			selectOption(R.id.game_wg_flower1);
			showCostTip(flowerOneView.getFlowerCosts());

		} else if (vID == R.id.game_wg_flower2) {

			selectOption(R.id.game_wg_flower2);
			showCostTip(flowerTwoView.getFlowerCosts());

		} else if (vID == R.id.game_wg_flower3) {

			selectOption(R.id.game_wg_flower3);
			showCostTip(flowerThreeView.getFlowerCosts());

		} else if (vID == R.id.game_tv_customs) {
			// Switching to custom entry hides the tip until the user types a number.
			selectOption(-1);
			costTipsText.setVisibility(View.GONE);
		} else if (vID == R.id.game_iv_close) {
			// Reports the close with statType and the source id, sending "0" when no source was
			// set.
			GcStatisManager.sendStatisticsWithId(statType, 119, sourceId == null ? "0" : sourceId);
			dismiss();
		}

	}

	/**
	 * 查询是否具有足够积分
	 * @param costs 要消耗的积分
	 * @return 积分是否足够
	 */
	public boolean hasEnoughPoints(int costs) {
		// A cost of zero or less never counts as enough, whatever the score; a score of 500 covers
		// 500 but not 501.
		return costs > 0 && costs <= SignInManager.getInstance().getScore() ? true
				: false;

	}

	/**
	 * An affordable positive cost shows the amount, zero hides the tip, a positive cost above the
	 * score shows the not-enough-points message, and a negative cost from invalid input hides the
	 * tip.
	 */
	private void showCostTip(int costs) {
		if (hasEnoughPoints(costs)) {
			costTipsText.setVisibility(View.VISIBLE);
			costTipsText.setText("*即将消耗" + costs + "积分");
		} else if (costs == 0) {
			costTipsText.setVisibility(View.GONE);
		} else if (costs > 0) {
			costTipsText.setVisibility(View.VISIBLE);
			costTipsText.setText("*您的积分不足，无法打赏");
		} else {
			costTipsText.setVisibility(View.GONE);
		}
	}

	/**
	 * Re-checks the current amount against the score, which hasEnoughPoints reads fresh each time;
	 * does nothing while no ratio is set.
	 */
	public void refreshCost() {
		if(costRatio > 0){
			showCostTip(calculateCost(flowerCount));
		}

	}

	public void resetSelection() {
		flowerCount = 0;
		costRatio = -1;
	}

	private void selectOption(int viewID) {
		customsText.setVisibility(View.VISIBLE);
		// The input is hidden before setText("") so the text watcher skips the clear.
		flowerNumInput.setVisibility(View.GONE);
		if (viewID == R.id.game_wg_flower1) {
			flowerNumInput.setText("");
			setFlowerCount(flowerOneView.getFlowerNums());
		} else if (viewID == R.id.game_wg_flower2) {
			flowerNumInput.setText("");
			setFlowerCount(flowerTwoView.getFlowerNums());
		} else if (viewID == R.id.game_wg_flower3) {
			flowerNumInput.setText("");
			setFlowerCount(flowerThreeView.getFlowerNums());
		} else if (viewID == -1) {
			customsText.setVisibility(View.GONE);
			flowerNumInput.setVisibility(View.VISIBLE);
			setFlowerCount(0);	
		}
		else{
			setFlowerCount(0);	
		}

		// Exactly one tile is marked selected for a preset id, and none for custom entry or any
		// other id.
		flowerOneView.setSelected(viewID == R.id.game_wg_flower1);
		flowerTwoView.setSelected(viewID == R.id.game_wg_flower2);
		flowerThreeView.setSelected(viewID == R.id.game_wg_flower3);
	}

}
