/*
 * Stand-in for the host app's skin colour keys (the host is not part of this project).
 * One key type for the host's several names of it; each key carries the colour of the default skin.
 */
package com.zaltatro.common.skinpro.color;

public enum SkinColors {
	// theme colour and what is tinted with it
	THEME(0xFF1E9BE8), THEME_COLOR(0xFF1E9BE8), PRIMARY(0xFF1E9BE8), COLOR_PRIMARY(0xFF1E9BE8), MAIN(0xFF1E9BE8),
	ACCENT(0xFF1E9BE8), HIGHLIGHT(0xFF1E9BE8), TEXT_HIGHLIGHT(0xFF1E9BE8), textHighlight(0xFF1E9BE8),
	TINT_HIGHLIGHT(0xFF1E9BE8), LINK_TEXT(0xFF1E9BE8), SELECTED_TEXT(0xFF1E9BE8), ICON(0xFF1E9BE8),
	ICON_TINT(0xFF1E9BE8), TINT_ICON(0xFF1E9BE8), ICON_COLOR(0xFF1E9BE8), BUTTON_NORMAL(0xFF1E9BE8),
	COMMON_WIDGET(0xFF1E9BE8), backgroundTint(0xFF1E9BE8), BG_TINT_COLOR(0xFF1E9BE8),
	downloadingTextColor(0xFF1E9BE8), PROGRESS_TEXT(0xFF1E9BE8), STATUS_TEXT(0xFF1E9BE8),
	TITLE_BAR_BACKGROUND(0xFF1E9BE8),
	BUTTON_PRESSED(0xFF1684CC), PRESSED_TEXT(0xFF1684CC),
	// texts
	PRIMARY_TEXT(0xFF333333), skin_primary_text(0xFF333333), textColor(0xFF333333), textNormal(0xFF333333),
	NORMAL_TEXT(0xFF333333),
	SECONDARY_TEXT(0xFF888888), SECONDARY(0xFF888888), COLOR_SECONDARY(0xFF888888), speedTextColor(0xFF888888),
	openTimeColor(0xFF888888), arrow(0xFF888888), yesterdayDotColor(0xFF888888),
	TERTIARY_TEXT(0xFFB0B0B0), HINT_TEXT(0xFFB0B0B0), DISABLED_TEXT(0xFFB0B0B0), iconDisabled(0xFFB0B0B0),
	tomorrowDotColor(0xFFB0B0B0),
	RED(0xFFF24C4C), COLOR_RED(0xFFF24C4C),
	// lines
	LINE(0xFFE5E5E5), LINE_COLOR(0xFFE5E5E5), divider(0xFFE5E5E5), COLOR_DIVIDER(0xFFE5E5E5), TRACK(0xFFE5E5E5),
	// backgrounds
	background(0xFFFFFFFF), COLOR_BACKGROUND(0xFFFFFFFF), POPUP_BACKGROUND(0xFFFFFFFF),
	PANEL_BACKGROUND(0xFFFFFFFF), ROW_BACKGROUND(0xFFFFFFFF),
	MORE_BACKGROUND(0xFFF5F5F5), TINT_BACKGROUND(0xFFF5F5F5), LABEL_BACKGROUND(0xFFF0F0F0),
	SELECTED_BACKGROUND(0xFFEAF5FD), DISABLED_BACKGROUND(0xFFDDDDDD);

	private final int defaultColor;

	SkinColors(int defaultColor) {
		this.defaultColor = defaultColor;
	}

	/** the colour of this key in the default skin */
	public int getDefaultColor() {
		return defaultColor;
	}
}
