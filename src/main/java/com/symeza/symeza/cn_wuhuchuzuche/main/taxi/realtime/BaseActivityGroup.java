/*
 * Base activity group that locks the screen to portrait and records its lifecycle state in a
 * static field shared by every instance and subclass. It also offers helpers for subclasses: a
 * progress dialog kept in a field, centred toasts, alert dialogs with one confirm button, direct
 * phone calls, a check for a logged-out marker in a server response, and loading the cached
 * province and city into the shared Content.myAddressModel. No helper here depends on another, so
 * they can be called in any order.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.MyAddressModel;

public class BaseActivityGroup extends ActivityGroup {
	/**
	 * Uses the runtime class's simple name, so log lines from a subclass carry the subclass name
	 * rather than BaseActivityGroup.
	 */
	public String TAG = getClass().getSimpleName();
	// 0: 已销毁, 1: 后台, 2: 前台
	public static int CONTENT_STATUS = 0;
	public boolean hasPaused;
	/**
	 * Holds only the most recently shown dialog, because each show method overwrites it.
	 */
	public ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// CONTENT_STATUS is static, so the value reflects whichever instance ran a lifecycle
		// callback last.
		CONTENT_STATUS = 2;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CONTENT_STATUS = 2;
	}

	@Override
	protected void onPause() {
		super.onPause();
		CONTENT_STATUS = 1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CONTENT_STATUS = 0;
	}

	public void startSymeZa() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SymeZa.class);
		// CLEAR_TOP closes any activities above an existing SymeZa in the task instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void showProgressDialogWithMessage(int title, int detail) {
		// The two true flags make the dialog indeterminate and cancelable with the back key; title
		// and detail are string resource ids resolved here.
		progressDialog = ProgressDialog.show(BaseActivityGroup.this, getResources().getString(title), getResources().getString(detail), true, true);
	}

	public void showProgressDialogWithMessageCancelable(int title, int detail) {
		// Passes the same indeterminate and cancelable flags as showProgressDialogWithMessage.
		progressDialog = ProgressDialog.show(BaseActivityGroup.this, getResources().getString(title), getResources().getString(detail), true, true);
	}

	public void hiddenProgressDialog() {
		// The null guard covers calls made before any dialog was shown; the reference is kept
		// after dismissal.
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
		}
	}

	/**
	 * time is passed straight through as the Toast duration, so callers give Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void showMessage(int messageId, int time) {
		Toast t = Toast.makeText(getApplicationContext(), messageId, time);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	public void callToTarget(String phone) {
		try {
			// ACTION_CALL places the call without showing the dialer first and needs the
			// CALL_PHONE permission; any exception, such as a SecurityException, is caught and
			// logged instead of crashing the screen.
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public boolean checkHasExpire(String s) {
		// Example: "<Error>mobileapp.user.unlogon</Error>" finds the marker at index 7, so this
		// returns true; a null s throws.
		return s.indexOf("mobileapp.user.unlogon") > 0;
	}

	/**
	 * 从本的缓存中获取当前正在获取地址的省市的信息
	 */
	public void getMyAddressFromLocalCache() {
		try {
			// Mode 0 is MODE_PRIVATE; missing keys fall back to "", so the model gets empty
			// strings rather than null.
			SharedPreferences sp = getSharedPreferences("PROVINCE_AND_CITY_SHARED_PREFERENCE", 0);
			if (sp != null) {
				String province = sp.getString("province", "");
				String city = sp.getString("city", "");
				// The shared model is created lazily, so other screens reading
				// Content.myAddressModel see the cached values.
				if (Content.myAddressModel == null) {
					Content.myAddressModel = new MyAddressModel();
				}
				Content.myAddressModel.province = province;
				Content.myAddressModel.city = city;
				if (SymeZaUtil.isDebug) {
					Log.i(TAG, "Content.myAddressModel.province : " + Content.myAddressModel.province + ", Content.myAddressModel.city : " + Content.myAddressModel.city);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Shows a fixed timeout or system-error alert whose only button dismisses it.
	 */
	public void showTimeoutOrSystemError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityGroup.this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.request_time_out_or_system_error);
		builder.setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Same single-button alert as showTimeoutOrSystemError, with the message taken from the given
	 * resource id.
	 */
	public void showAlertWithMessage(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivityGroup.this);
		builder.setTitle(R.string.remind);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.sure, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

}
