/*
 * Implements DiskCache without keeping anything: exists is always false, the getters return null,
 * and invalidate, cleanup and clear do nothing. store only drains and closes the stream it is
 * given.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/*
 * 不缓存任何内容的DiskCache，存储不可用时使用
 */
public class NullDiskCache implements DiskCache {

	public NullDiskCache() {
	}

	@Override
	public boolean exists(String key) {
		return false;
	}

	/**
	 * Reads the stream to its end, so the download's connection is released.
	 */
	@Override
	public void store(String key, InputStream is) throws IOException {
		// A null stream is ignored instead of read.
		if (is == null) {
			return;
		}
		try {
			byte[] buffer = new byte[4096];
			while (is.read(buffer) != -1) {
			}
		} finally {
			// Closed even when a read throws, so the caller's stream is always closed, as in
			// BaseDiskCache.store.
			is.close();
		}
	}

	@Override
	public Bitmap getBitmap(String key, int outWidth, int outHeight) {
		return null;
	}

	@Override
	public Bitmap getLocalBitmap(String path, int outWidth, int outHeight) {
		return null;
	}

	@Override
	public Bitmap getLocalBitmap(int imageResId, int outWidth, int outHeight) {
		return null;
	}

	@Override
	public void invalidate(String key) {
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void clear() {
	}
}
