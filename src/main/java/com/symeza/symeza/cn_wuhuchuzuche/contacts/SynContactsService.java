/*
 * Decides, each time it is triggered, whether to upload the contact list quietly, ask the user, or
 * do nothing. The answer and the time of the last refusal are kept in the "syn_contacts_file"
 * preferences. Agreeing runs SynContactsTask with open set, which first turns on syncing on the
 * server and then uploads. Once "y" is stored, later calls skip the dialog and upload again with
 * open unset. The owning screen must inject either content or carpoolController before calling the
 * show methods. With neither set, nothing happens.
 */
package com.symeza.symeza.cn_wuhuchuzuche.contacts;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.offline.OfflineCarpoolController;

/**
 * 同步通讯录: 询问用户是否把通讯录同步到服务器(拼车时用于查找共同好友).
 * 同意后开启服务器的同步开关并上传通讯录; 不同意则一周内不再询问.
 * 状态与 MoreSystemSettingActivity 共用 "syn_contacts_file" (is_agree, last_alert_time).
 */
public class SynContactsService {
	private static final String TAG = "SynContactsService";
	private static final long ALERT_INTERVAL = 604800000L;// 一周

	/**
	 * Preferred over carpoolController by showSynchroAlert when both are set.
	 */
	private Content content;
	/**
	 * Used for the carpool path; when it is null, showSynchroAlertForCarpool opens the carpool
	 * screen from content instead.
	 */
	private OfflineCarpoolController carpoolController;

	public SynContactsService() {
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public void setCarpoolController(OfflineCarpoolController carpoolController) {
		this.carpoolController = carpoolController;
	}

	public void showSynchroAlert() {
		showAlert(content != null ? content : carpoolController);
	}

	/**
	 * 从主页的普通拼车按钮进入时打开拼车页面, 由拼车页面自己询问; 在拼车页面内则直接询问
	 */
	public void showSynchroAlertForCarpool() {
		if (carpoolController != null) {
			showAlert(carpoolController);
		} else if (content != null) {
			Intent i = new Intent(content, OfflineCarpoolController.class);
			// CLEAR_TOP reuses an existing carpool screen in the task and drops the screens above
			// it, so repeated taps do not stack copies.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			content.startActivity(i);
		}
	}

	private void showAlert(final Activity activity) {
		// Also guards SynContactsTask, which reads the user key from SymeZaUtil.userModel without
		// checking it.
		if (activity == null || SymeZaUtil.userModel == null) {
			return;
		}
		final SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("syn_contacts_file", Context.MODE_PRIVATE);
		// Already agreed: upload the current contacts with open unset, which skips the sync switch
		// and shows no toast.
		if ("y".equals(sp.getString("is_agree", ""))) {
			// 已同意, 上传最新的通讯录
			new SynContactsTask(activity, false).execute("");
			return;
		}
		// last_alert_time is written only on refusal. After a refusal the dialog is held back for
		// one week. A failed enable writes nothing, so the next call asks again.
		if (new Date().getTime() - sp.getLong("last_alert_time", 0) < ALERT_INTERVAL) {
			return;
		}
		// Neither button's answer is stored until the user taps it; dismissing the dialog any
		// other way leaves the prefs unchanged.
		new AlertDialog.Builder(activity)
				.setTitle(R.string.prompt)
				.setMessage(R.string.syn_contacts_tip_text)
				.setPositiveButton(R.string.syn_contacts_yes_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Agreement is saved only after both server calls succeed, in
						// onPostExecute.
						new SynContactsTask(activity, true).execute("");
					}
				})
				.setNegativeButton(R.string.syn_contacts_no_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Storing "n" with the current time starts the one-week quiet period
						// checked above.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("is_agree", "n");
						editor.putLong("last_alert_time", new Date().getTime());
						editor.commit();
					}
				}).create().show();
	}

	/**
	 * 读取通讯录, 一行一个联系人: "电话,姓名"
	 */
	private static String readContacts(Context context) {
		// Builds one line per phone row. For example, number 12345 with no display name becomes
		// "12345,\n". A contact with two numbers gives two lines.
		StringBuilder sb = new StringBuilder();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
					null, null, null);
			while (c != null && c.moveToNext()) {
				// Rows without a number are skipped entirely.
				if (c.getString(0) == null) {
					continue;
				}
				sb.append(c.getString(0)).append(',').append(c.getString(1) == null ? "" : c.getString(1)).append('\n');
			}
		} catch (Exception e) {
			// On any error the rows read so far are still returned. If the query itself fails,
			// that is the empty string.
			Log.e(TAG, "read contacts error : " + e.getMessage());
		} finally {
			// The cursor is closed on both the success and the error paths.
			if (c != null) {
				c.close();
			}
		}
		return sb.toString();
	}

	/**
	 * open 为 true 时先开启服务器的同步开关, 再上传通讯录
	 */
	private class SynContactsTask extends AsyncTask<String, Integer, Boolean> {
		private Activity activity;
		/**
		 * True only for the first, user-approved run. It decides whether the sync switch is
		 * flipped and whether the outcome is saved and shown.
		 */
		private boolean open;

		SynContactsTask(Activity activity, boolean open) {
			this.activity = activity;
			this.open = open;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("key", SymeZaUtil.userModel.getKey());
			if (open) {
				map.put("syncStatus", "1");
				// The switch must succeed before any contacts are sent. A failed switch returns
				// false without uploading.
				HttpResult result = HttpProxy.sendRequestByPostMethod(SymeZaUtil.appUrl + "/mobileapp/changeSyncContacts.do", map);
				// The server reply counts as success only when "global.success" appears after the
				// first character of the body.
				if (!result.isRequestSuccess() || result.getResultString().indexOf("global.success") <= 0) {
					return false;
				}
				// Removed so the upload request carries only key and contacts.
				map.remove("syncStatus");
			}
			// Reads contacts on the background thread; an empty string is still uploaded if
			// reading failed.
			map.put("contacts", readContacts(activity));
			HttpResult result = HttpProxy.sendRequestByPostMethod(SymeZaUtil.appUrl + "/mobileapp/uploadContacts.do", map);
			return result.isRequestSuccess() && result.getResultString().indexOf("global.success") > 0;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Background re-uploads finish silently, whatever the result.
			if (!open) {
				return;
			}
			if (success) {
				// Writes the same file and key that showAlert checks, so later calls skip straight
				// to silent uploads.
				SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("syn_contacts_file", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("is_agree", "y");
				editor.commit();
				Toast.makeText(activity.getApplicationContext(), R.string.syn_contacts_open_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity.getApplicationContext(), R.string.syn_contacts_open_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
