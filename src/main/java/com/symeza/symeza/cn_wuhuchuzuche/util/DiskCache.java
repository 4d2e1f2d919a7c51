/*
 * Defines the image disk cache: storing streamed image data under a key, reading it back as
 * bitmaps, and deleting one entry, old entries or all of them. BaseDiskCache keeps the data as
 * files and NullDiskCache keeps nothing.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/*
 * 图片的磁盘缓存
 */
public interface DiskCache {

	public boolean exists(String key);

	public void store(String key, InputStream is) throws IOException;

	/**
	 * The cached image or null; out sizes of 0 mean natural size.
	 */
	public Bitmap getBitmap(String key, int outWidth, int outHeight);

	/**
	 * Decodes an image file by its path, outside the key scheme.
	 */
	public Bitmap getLocalBitmap(String path, int outWidth, int outHeight);

	public Bitmap getLocalBitmap(int imageResId, int outWidth, int outHeight);

	public void invalidate(String key);

	public void cleanup();

	public void clear();
}
