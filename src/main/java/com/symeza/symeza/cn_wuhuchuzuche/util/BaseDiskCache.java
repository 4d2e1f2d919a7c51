/*
 * Stores image data as files named by the MD5 hash of the decoded key, in a directory under the
 * app cache directory that is made at construction. It reads them back as bitmaps scaled down by a
 * power of two. store copies a stream into the key's file, and getBitmap finds that file and
 * decodes it through getLocalBitmap. cleanup deletes files whose last change is older than
 * MAX_AGE, while clear deletes every file in the directory.
 */
package com.symeza.symeza.cn_wuhuchuzuche.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/*
 * 文件形式的图片缓存，每个key一个文件，放在应用缓存目录的 dirPath/name 下
 */
public class BaseDiskCache implements DiskCache {
	/**
	 * Keys carry the year and week, so a file older than a week is never read again.
	 */
	private static final long MAX_AGE = 7l * 24l * 60l * 60l * 1000l;

	/**
	 * Set once in the constructor; every file this cache reads, writes or deletes sits directly in
	 * this directory.
	 */
	private File mStorageDirectory;

	/**
	 * Throws IllegalStateException when the directory cannot be made.
	 */
	public BaseDiskCache(String dirPath, String name) {
		File dir = new File(new File(SymeZaApplication.Instance().getCacheDir(), dirPath), name);
		// An existing directory is reused; mkdirs also makes any missing parent directories.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IllegalStateException("can not create cache dir " + dir);
		}
		mStorageDirectory = dir;
	}

	/**
	 * Keys come both encoded and raw, so they are decoded first and then hashed into a file name.
	 */
	private File getFile(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(Uri.decode(key).getBytes("UTF-8"));
			// %032x pads with zeros, so every file name is 32 hex digits even when the hash begins
			// with zero bytes.
			return new File(mStorageDirectory, String.format("%032x", new BigInteger(1, hash)));
		} catch (Exception e) {
			// Checked exceptions from the digest or the encoding are rethrown unchecked, so the
			// callers declare nothing for them.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean exists(String key) {
		return getFile(key).exists();
	}

	@Override
	public void store(String key, InputStream is) throws IOException {
		File file = getFile(key);
		// Opening the file cuts any earlier content for the same key, so a second store replaces
		// the first.
		OutputStream os = new FileOutputStream(file);
		boolean done = false;
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			done = true;
		} finally {
			// Both streams are closed whether or not the copy finished; the caller's input stream
			// is closed here too.
			os.close();
			is.close();
			// A broken download leaves no partial file behind.
			if (!done) {
				file.delete();
			}
		}
	}

	@Override
	public Bitmap getBitmap(String key, int outWidth, int outHeight) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		return getLocalBitmap(file.getAbsolutePath(), outWidth, outHeight);
	}

	@Override
	public Bitmap getLocalBitmap(String path, int outWidth, int outHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (outWidth > 0 && outHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// A bounds-only pass reads the image size first, so the full decode allocates only the
			// sampled bitmap.
			options.inSampleSize = sampleSize(options, outWidth, outHeight);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public Bitmap getLocalBitmap(int imageResId, int outWidth, int outHeight) {
		Resources res = SymeZaApplication.Instance().getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (outWidth > 0 && outHeight > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, imageResId, options);
			options.inSampleSize = sampleSize(options, outWidth, outHeight);
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeResource(res, imageResId, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int outWidth, int outHeight) {
		// Doubles while the next halving still reaches both targets. Example: 1600x1200 with a
		// target of 400x300 gives 2 (800x600), then 4 (400x300), and stops at 8 because 200 < 400,
		// so it returns 4.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= outWidth
				&& options.outHeight / (sample * 2) >= outHeight) {
			sample *= 2;
		}
		return sample;
	}

	@Override
	public void invalidate(String key) {
		getFile(key).delete();
	}

	@Override
	public void cleanup() {
		// listFiles returns null when the directory is missing or can't be read; then there is
		// nothing to delete.
		File[] files = mStorageDirectory.listFiles();
		if (files == null) {
			return;
		}
		long now = System.currentTimeMillis();
		for (File file : files) {
			// Age counts from the file's last write, not its last read.
			if (now - file.lastModified() > MAX_AGE) {
				file.delete();
			}
		}
	}

	@Override
	public void clear() {
		File[] files = mStorageDirectory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}
}
