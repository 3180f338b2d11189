/*
 * Stand-in for the host app's drawable of a loaded bitmap (the host's volley fork is not part of
 * this project); the host's other names for it (LoadedBitmapDrawable, toolbox.j) are this one type.
 */
package com.zaltatro.common.volley.toolbox;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class RecyclingBitmapDrawable extends BitmapDrawable {
	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
}
