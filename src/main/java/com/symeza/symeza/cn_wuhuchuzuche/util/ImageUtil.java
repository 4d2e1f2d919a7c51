/*
 * Decodes drawable resources into bitmaps and keeps each one in a static map by resource id, so
 * later requests for the same id return the same Bitmap object without decoding again.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/*
 * 图片工具，按资源id缓存解码后的图片（覆盖物每次draw都会取图）
 */
public class ImageUtil {
	/**
	 * Only put is ever called on it, so each decoded bitmap stays for the life of the process and
	 * is shared by every caller.
	 */
	private static Map<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

	public static Bitmap getBitmapById(Context context, int id) {
		return getBitmapFromResource(context.getResources(), id);
	}

	/**
	 * Drawables that do not decode as bitmaps (e.g. xml) are drawn into one.
	 */
	public static synchronized Bitmap getBitmapFromResource(Resources res, int id) {
		// The method is synchronized because the map is a plain HashMap, so two threads can't
		// decode and put the same id at once.
		Bitmap bitmap = bitmapCache.get(id);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(res, id);
			if (bitmap == null) {
				Drawable drawable = res.getDrawable(id);
				// A drawable with no intrinsic size reports -1; the max with 1 keeps createBitmap
				// from getting a zero or negative size.
				int width = Math.max(1, drawable.getIntrinsicWidth());
				int height = Math.max(1, drawable.getIntrinsicHeight());
				bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, width, height);
				drawable.draw(new Canvas(bitmap));
			}
			bitmapCache.put(id, bitmap);
		}
		return bitmap;
	}
}
