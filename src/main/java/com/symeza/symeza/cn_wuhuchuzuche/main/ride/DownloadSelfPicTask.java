/*
 * Fetches an image from a URL on a background thread, then on the UI thread puts it into the
 * ImageView given earlier and stores it on the shared user model. setSelfPic must be called before
 * execute, because onPostExecute uses the view without a null check.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.ride;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the user's own photo into the user card and caches it on the user model. A failure is
 * logged and leaves the picture as it was.
 */
public class DownloadSelfPicTask extends AsyncTask<String, Integer, Bitmap> {
	private static final String TAG = "DownloadSelfPicTask";
	private ImageView selfPic;

	@Override
	protected Bitmap doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// Only a 6000 ms connect timeout is set; no read timeout, so a stalled transfer waits
			// on the connection default.
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			// decodeStream returns null for bytes that are not a decodable image, and
			// onPostExecute treats that like a failure.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			Log.e(TAG, "download photo error : " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			selfPic.setImageBitmap(bitmap);
			if (SymeZaUtil.userModel != null) {
				SymeZaUtil.userModel.setSelfPic(bitmap);
			}
		}
	}

	public void setSelfPic(ImageView selfPic) {
		this.selfPic = selfPic;
	}
}
