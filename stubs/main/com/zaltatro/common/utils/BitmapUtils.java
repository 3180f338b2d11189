/*
 * Stand-in for the host app's bitmap helpers (the host is not part of this project):
 * decoding, scaling, cropping, rounding and blurring with android.graphics.
 */
package com.zaltatro.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.app.KGCommonApplication;

public class BitmapUtils {

	public static Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	public static Bitmap decodeResource(Context c, Resources res, int id) {
		return decodeResource(res, id);
	}

	public static Bitmap decodeSampledResource(Resources res, int id, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, id, options);
		options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, id, options);
	}

	public static Bitmap decodeSampledFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		int sample = 1;
		while (maxWidth > 0 && maxHeight > 0
				&& (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight)) {
			sample *= 2;
		}
		return sample;
	}

	public static Bitmap scale(Bitmap b, int width, int height) {
		return Bitmap.createScaledBitmap(b, Math.max(1, width), Math.max(1, height), true);
	}

	/** the centred square of the bitmap, scaled to size × size */
	public static Bitmap cropSquare(Bitmap b, int size) {
		int side = Math.min(b.getWidth(), b.getHeight());
		Bitmap square = Bitmap.createBitmap(b, (b.getWidth() - side) / 2, (b.getHeight() - side) / 2, side, side);
		return scale(square, size, size);
	}

	public static Bitmap toRoundCorner(Bitmap b, int radius) {
		Bitmap out = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, b.getWidth(), b.getHeight()), radius, radius, paint);
		return out;
	}

	public static Drawable toDrawable(Bitmap b) {
		return new BitmapDrawable(KGCommonApplication.getContext().getResources(), b);
	}

	/** a blurred copy: shrunk by up to the radius and stretched back with filtering */
	public static Bitmap blur(Context c, Bitmap b, int radius) {
		int factor = Math.max(2, Math.min(radius, 32));
		Bitmap small = scale(b, b.getWidth() / factor, b.getHeight() / factor);
		return scale(small, b.getWidth(), b.getHeight());
	}
}
