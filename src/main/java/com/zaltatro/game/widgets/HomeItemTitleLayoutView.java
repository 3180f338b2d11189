/*
 * Builds a horizontal, vertically centred title row for a home-page section from an inflated
 * layout. The row holds a title, an option icon button and a "more" area taken from an embedded
 * HomeItemMoreView. The constructor inflates the layout, looks up the child views, applies the XML
 * attributes, then tints the more area's background with the skin colour. Callers then use the
 * getters, the listener setters and setTitle to fill and wire the row.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.widget.SkinCommonIconBtn;
import com.zaltatro.game.R;

/**
 * 首页每个分数的一致样式标题
 */
public class HomeItemTitleLayoutView extends LinearLayout {

	private TextView tvTitle;
	private TextView tvMore;
	private SkinCommonIconBtn ivOpt;
	private ImageView ivMore;
	/**
	 * Inner view that owns the more icon and text; ivMore and tvMore are taken from it rather than
	 * looked up directly.
	 */
	private HomeItemMoreView moreLayoutView;

	/**
	 * Clickable container for the more area; setMoreVisible and the more click listener act on it,
	 * not on moreLayoutView.
	 */
	private View vMore;

	public TextView getTvTitle() {
		return tvTitle;
	}

	public TextView getTvMore() {
		return tvMore;
	}

	public ImageView getIvOpt() {
		return ivOpt;
	}

	public ImageView getIvMore() {
		return ivMore;
	}

	public View getVMore() {
		return vMore;
	}

	/**
	 * A null listener is ignored, so an already set listener is not cleared this way; the option
	 * button setter below behaves the same.
	 */
	public void setBtnMoreOnClickListener(OnClickListener listener) {
		if (vMore != null && listener != null) {
			vMore.setOnClickListener(listener);
		}
	}

	public void setBtnOptOnClickListener(OnClickListener listener) {
		if (ivOpt != null && listener != null) {
			ivOpt.setOnClickListener(listener);
		}
	}

	/**
	 * Empty or null text is ignored and the previous title stays.
	 */
	public void setTitle(CharSequence text) {
		if (!TextUtils.isEmpty(text) && tvTitle != null) {
			tvTitle.setText(text);
		}
	}

	public HomeItemTitleLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		inflate(context, R.layout.game_view_home_item_title, this);

		tvTitle = (TextView) findViewById(R.id.game_tv_item_title);
		ivOpt = (SkinCommonIconBtn) findViewById(R.id.game_iv_opt);

		moreLayoutView = (HomeItemMoreView) findViewById(R.id.game_layout_more);
		vMore = findViewById(R.id.game_ll_more);
		ivMore = moreLayoutView.getIv_more();
		tvMore = moreLayoutView.getTv_more();

		// Must run after the child lookups above, since it writes to those fields.
		applyAttributes(attrs);

		// Tints the existing background drawable through a colour filter built from the skin's
		// more-background colour.
		int color = SkinManager.getInstance().getColor(SkinColors.MORE_BACKGROUND);
		moreLayoutView.getBackground().setColorFilter(
				SkinManager.getInstance().getColorFilter(color));
	}

	/**
	 * Reads attributes by index into R.styleable.game_HomeItemTitle, so the indices must follow
	 * that array's order. By default the option button is hidden and "more" is shown. With null
	 * attrs the layout stays as inflated.
	 */
	private void applyAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.game_HomeItemTitle);
			boolean showOpt = ta.getBoolean(4, false);
			boolean showMore = ta
					.getBoolean(
							5,
							true);
			Drawable optDraw = ta
					.getDrawable(3);
			Drawable moreDraw = ta
					.getDrawable(2);
			String optTitle = ta
					.getString(0);
			String moreTilte = ta
					.getString(1);
			ta.recycle();
			if (showOpt) {
				ivOpt.setVisibility(View.VISIBLE);
				if (optDraw != null) {
					ivOpt.setImageDrawable(optDraw);
				}
			} else {
				ivOpt.setVisibility(View.GONE);
			}
			setMoreVisible(showMore);
			if (moreDraw != null) {
				ivMore.setImageDrawable(moreDraw);
			}
			// The string at index 0 goes to the main title, not to the option button.
			if (!TextUtils.isEmpty(optTitle)) {
				tvTitle.setText(optTitle);
			}
			if (!TextUtils.isEmpty(moreTilte)) {
				tvMore.setText(moreTilte);
			}
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden more area takes no width in the row.
	 */
	public void setMoreVisible(boolean visible) {
		if (vMore != null) {
			if (visible) {
				vMore.setVisibility(View.VISIBLE);
			} else {
				vMore.setVisibility(View.GONE);
			}
		}
	}
}
