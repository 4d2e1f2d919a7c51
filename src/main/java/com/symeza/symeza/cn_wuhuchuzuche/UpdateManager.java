/*
 * Runs an in-app update. showNoticeDialog asks the user; on confirm, showDownloadDialog opens a
 * progress dialog and starts a thread that streams the apk at mHashMap's "url" into the app's
 * external files directory, and installApk then hands the file to the package installer. The
 * worker thread never touches the UI: it posts DOWNLOAD, DOWNLOAD_FINISH or DOWNLOAD_FAIL messages
 * to mHandler. cancelUpdate is shared between the cancel button and the thread. mHashMap has to be
 * filled before the user confirms.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/*
 * 软件更新：提示有新版本，下载 mHashMap 的 "url" 到 "name".apk，下载完成后打开安装
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	/**
	 * "name": apk name, "url": download address.
	 */
	public HashMap<String, String> mHashMap;

	private Activity mContext;
	private ProgressDialog mDownloadDialog;
	private boolean cancelUpdate = false;
	private File apkFile;

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs
	 * UpdateManager, and the dialog updates below run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// arg1 carries the percentage, 0 to 100, which matches setMax(100).
				mDownloadDialog.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				// Installation starts only after the dialog is gone and only when the thread
				// reported a complete download.
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Activity activity) {
		this.mContext = activity;
	}

	public void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.update_apk_title)
				.setMessage(R.string.update_apk_subtitle)
				.setPositiveButton(R.string.update_apk_update_title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.update_apk_not_update_title, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	private void showDownloadDialog() {
		// Reset so that a new download after an earlier cancel is not stopped at once.
		cancelUpdate = false;
		mDownloadDialog = new ProgressDialog(mContext);
		mDownloadDialog.setTitle(R.string.update_apk_updating);
		mDownloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setMax(100);
		// The back key does not close it; the only way out is the negative button, which sets
		// cancelUpdate.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				mContext.getString(R.string.update_apk_cancel_update), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				});
		mDownloadDialog.show();
		// The file name is mHashMap's "name" plus ".apk"; a missing key gives "null.apk" through
		// string concatenation.
		apkFile = new File(mContext.getExternalFilesDir(null), mHashMap.get("name") + ".apk");
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			HttpClient client = HttpProxy.createHttpClient(60000);
			boolean finished = false;
			try {
				HttpResponse response = client.execute(new HttpGet(mHashMap.get("url")));
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					// getContentLength returns -1 when the length is unknown; then the length > 0
					// test fails and no progress is sent, but the copy still runs to the end.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fos = new FileOutputStream(apkFile);
					try {
						byte[] buf = new byte[4096];
						long count = 0;
						int progress = 0;
						int numread;
						// cancelUpdate is checked before each 4 KB read, so a cancel stops the
						// copy within one buffer.
						while (!cancelUpdate && (numread = is.read(buf)) != -1) {
							fos.write(buf, 0, numread);
							count += numread;
							// Progress is only sent when the percentage changes.
							if (length > 0 && (int) (count * 100 / length) != progress) {
								// Example: with length 200 000 and count 53 248 the percentage is
								// 26, and the next message goes out only once count reaches 54 000
								// (27%).
								progress = (int) (count * 100 / length);
								mHandler.obtainMessage(DOWNLOAD, progress, 0).sendToTarget();
							}
						}
						// A loop that ended because of a cancel leaves finished false, so neither
						// the install nor the failure message follows.
						finished = !cancelUpdate;
					} finally {
						fos.close();
						is.close();
					}
				}
			} catch (Exception e) {
				if (SymeZaUtil.isDebug) Log.e(TAG, "download apk", e);
			} finally {
				client.getConnectionManager().shutdown();
			}
			// A non-200 status or an exception leaves finished false; unless the user cancelled,
			// this becomes DOWNLOAD_FAIL, which only closes the dialog.
			if (finished) {
				mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
			} else if (!cancelUpdate) {
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}

	private void installApk() {
		// Nothing is launched when no file exists at apkFile.
		if (!apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
