/*
 * Stand-in for the host app's skin theme query (the host is not part of this project).
 * The stand-in host runs the default skin, a light theme.
 */
package com.zaltatro.common.skinpro.util;

import com.zaltatro.common.skinpro.manager.SkinManager;

public class SkinThemeUtil {
	public static boolean isDeepTheme() {
		return !SkinManager.getInstance().isSkinType(com.zaltatro.common.skinpro.constant.SkinConstants.SKIN_TYPE_DAY);
	}
}
