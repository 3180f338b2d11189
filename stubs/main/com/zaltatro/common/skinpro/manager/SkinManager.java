/*
 * Stand-in for the host app's skin engine (the host is not part of this project).
 * The default skin: each colour key gives its opaque colour, colour filters tint with it, skin
 * drawables fall back to the app's own resource, and the default skin has no background picture.
 * applySkin calls updateSkin() on the SkinnableViews shown in the fragments and activities of the
 * host's framework, also on those added to the screen later (list rows).
 */
package com.zaltatro.common.skinpro.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColors;
import com.zaltatro.common.skinpro.constant.SkinConstants;
import com.zaltatro.common.skinpro.resource.SkinBitmaps;
import com.zaltatro.common.skinpro.widget.SkinnableView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class SkinManager {
	private static final SkinManager INSTANCE = new SkinManager();
	private final Map<View, Boolean> skinned = Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

	public static SkinManager getInstance() {
		return INSTANCE;
	}

	public int getColor(SkinColors k) {
		return k.getDefaultColor();
	}

	public ColorStateList getColorStateList(SkinColors k) {
		return ColorStateList.valueOf(getColor(k));
	}

	public ColorFilter getColorFilter(int color) {
		return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/** the theme colour as #RRGGBB, for the web pages */
	public static String getSkinColor(Context c) {
		return String.format("#%06X", getInstance().getColor(SkinColors.THEME) & 0xFFFFFF);
	}

	public boolean isSkinType(int type) {
		return type == SkinConstants.SKIN_TYPE_DAY;
	}

	/** a skin's drawable by name; the default skin has none of its own, so the app's resource */
	public Drawable getDrawable(String name, int defResId) {
		return KGCommonApplication.getContext().getResources().getDrawable(defResId);
	}

	/** the default skin has no background picture: its background colour */
	public Drawable getDrawable(SkinBitmaps t) {
		return new ColorDrawable(getColor(SkinColors.background));
	}

	/** the default skin has no background picture */
	public Bitmap getBitmap(SkinBitmaps t) {
		return null;
	}

	/** skins the SkinnableViews under root now and those that appear under it later */
	public void applySkin(final View root) {
		applySkinNow(root);
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				applySkinNow(root);
			}
		});
	}

	private void applySkinNow(View v) {
		if (v instanceof SkinnableView && skinned.put(v, Boolean.TRUE) == null) {
			((SkinnableView) v).updateSkin();
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				applySkinNow(g.getChildAt(i));
			}
		}
	}
}
