/*
 * Decodes a drawable resource into a bitmap and returns null instead of throwing when memory runs
 * out, so callers must handle a null result.
 */
package com.zaltatro.game.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 加载资源图片
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
