/*
 * Shows a fixed array of integer amounts as selectable cells, each a TextView whose text, border
 * and text colour come from the current skin. getView reuses cells through a ViewHolder, labels
 * each amount with a currency suffix chosen by currencyType, picks a border with rounded corners
 * by position, and marks the cell selected when its position equals selectedPosition. Callers
 * record the chosen cell through onItemSelected or setSelectedPosition, and the stored value only
 * takes effect the next time getView runs for that cell.
 */
package com.zaltatro.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.game.R;
import com.zaltatro.game.util.GameUtils;
import com.zaltatro.game.util.SkinDrawables;

public class AmountAdapter  extends BaseAdapter {

	private Context context;

	/**
	 * Returns the amount boxed as an Integer by indexing amounts directly, so position must be
	 * below getCount().
	 */
	public Object getItem(int position) {
		return getAmount(position);
	}

	private int[] amounts;
	/**
	 * -1 means no cell is selected, since no position ever matches it.
	 */
	private int selectedPosition = -1;

	/**
	 * 1 picks the coin-unit label in getView; any other value, including the default 0, picks the
	 * yuan label.
	 */
	private int currencyType = 0;

	public AmountAdapter(Context context, int[] amounts) {
		this.context = context;
		this.amounts = amounts;
	}

	public AmountAdapter(Context context, int[] amounts, int currencyType) {
		this(context,amounts);
		if (DebugConfig.enabled) {
			System.out.println(Hack.class);
		}
		this.currencyType = currencyType;
	}
	public int getCount() {
		return amounts != null ? amounts.length : 0;
	}

	public Integer getAmount(int position) {
		return amounts[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The cast requires the adapter to be built with an Activity context; any other
			// Context fails here with ClassCastException.
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.game_item_card_money_cell, null);
			holder.amountText = (TextView) convertView
					.findViewById(R.id.game_kg_card_money_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (holder.amountText != null) {
			// A zero amount shows blank text but still gets a border and can still be selected.
			if (amounts[position] != 0) {
				if (currencyType == 1) {
					holder.amountText.setText(String.valueOf(amounts[position]) + "酷币");
				} else {
					holder.amountText.setText(String.valueOf(amounts[position])
							+ "元");
				}
			} else
				holder.amountText.setText("");

			// Positions 0, 2, 3 and 5 each round one outer corner, which fits six cells laid out
			// three per row; every other position keeps square corners.
			StateListDrawable background = createNoCornerBackground();
			
			if (position ==0 ) {
				background = createTopLeftBackground();
			}else if (position == 3) {
				background = createBottomLeftBackground();
			}else if (position == 2) {
				background = createTopRightBackground();
			}else if(position == 5){
				background = createBottomRightBackground();
			}
			
			holder.amountText.setTextColor(createTextColors());
			holder.amountText.setBackgroundDrawable(background);

			// The selected flag drives both the selected text colour and the selected border
			// drawable, so it is reset on every bind to clear state left in a recycled cell.
			if (position == selectedPosition) {
				holder.amountText.setSelected(true);
			} else
				holder.amountText.setSelected(false);
		}
		return convertView;
	}
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		selectedPosition = position;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	private StateListDrawable createNoCornerBackground() {
		// Eight radii in GradientDrawable order: x and y pairs for top-left, top-right,
		// bottom-right and bottom-left.
		float r[] = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
		return createBackground(r);
	}

	private StateListDrawable createTopLeftBackground() {
		// Indexes 0 and 1 round the top-left corner by 4dp; the other builders fill indexes 2-3,
		// 4-5 or 6-7 for top-right, bottom-right and bottom-left.
		float r[] = new float[] { GameUtils.dpToPx(context, 4), GameUtils.dpToPx(context, 4), 0, 0, 0, 0, 0, 0 };
		return createBackground(r);
	}

	private StateListDrawable createBottomLeftBackground() {
		float r[] = new float[] { 0, 0, 0, 0, 0, 0, GameUtils.dpToPx(context, 4), GameUtils.dpToPx(context, 4) };
		return createBackground(r);
	}

	private StateListDrawable createTopRightBackground() {
		float r[] = new float[] { 0, 0, GameUtils.dpToPx(context, 4), GameUtils.dpToPx(context, 4), 0, 0, 0, 0 };
		return createBackground(r);
	}

	private StateListDrawable createBottomRightBackground() {
		float r[] = new float[] { 0, 0, 0, 0, GameUtils.dpToPx(context, 4), GameUtils.dpToPx(context, 4), 0, 0, };
		return createBackground(r);
	}

	private StateListDrawable createBackground(float[] radius) {

		Drawable defaultState = createGradientDrawable(SkinColors.LINE, radius, false);

		// Pressed and selected states share the highlight colour and the thicker stroke but are
		// built as separate drawable instances.
		Drawable pressState = createGradientDrawable(SkinColors.HIGHLIGHT, radius, true);
		
		Drawable selectedState = createGradientDrawable(SkinColors.HIGHLIGHT, radius, true);
		
		return SkinDrawables.createStateListDrawable(defaultState, pressState, selectedState, null);

	}

	public Drawable createGradientDrawable(SkinColors colorKey, float[] radius, boolean selected) {

		int color = SkinManager.getInstance().getColor(colorKey);

		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadii(radius);
		// Selected borders are 1dp wide after conversion, while unselected ones are exactly 1
		// pixel; fill colour 0 is transparent, so only the outline shows.
		shape.setStroke(selected ? GameUtils.dpToPx(context, 1) : 1, color);
		shape.setColor(0);
		return shape;

	}


	private ColorStateList createTextColors() {
		
		int normalColor = SkinManager.getInstance().getColor(SkinColors.PRIMARY_TEXT);
		int pressColor = SkinManager.getInstance().getColor(SkinColors.PRESSED_TEXT);
		int selectedColor = pressColor ;
		int disableColor =  SkinManager.getInstance().getColor(SkinColors.DISABLED_TEXT);
		
		return SkinDrawables.createColorStateList(normalColor, pressColor, selectedColor, disableColor);
	}
	
	class ViewHolder {
		TextView amountText;

		ViewHolder() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}
	}

	
}
