/*
 * Base activity for the app's screens. On create it restores the logged-in user from a serialized
 * file, and on pause it saves that user back at most once per 15 seconds. It keeps the screen on
 * only for authenticated taxi drivers (user type 2). A receiver registered in onCreate and removed
 * in onDestroy listens for the socket logout broadcast. Its alert waits while the activity is
 * paused and appears on resume. Confirming the alert disconnects, logs out and returns to SymeZa.
 * Shared helpers cover dialogs, toasts, calls, wake locks, button press feedback and the cached
 * address.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.dao.SymeZaDaoHelper;
import com.symeza.symeza.cn_wuhuchuzuche.main.Content;
import com.symeza.symeza.cn_wuhuchuzuche.main.MyAddressModel;
import com.symeza.symeza.cn_wuhuchuzuche.user.UserModel;
import com.symeza.symeza.cn_wuhuchuzuche.util.ConstUtil;
import com.symeza.symeza.cn_wuhuchuzuche.websocket.CoreService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.Date;

/**
 * Implements OnTouchListener so subclasses can attach this activity to their buttons for a
 * press-dim effect.
 */
public class BaseActivity extends Activity implements View.OnTouchListener {
	private SymeZaDaoHelper dao;
	/**
	 * getClass() yields the subclass name, so log lines show the concrete activity.
	 */
	public String TAG = getClass().getSimpleName();
	/**
	 * True between onPause and onResume; it stops the logout alert from showing while the activity
	 * is in the background.
	 */
	private boolean isOnPaused = false;
	/**
	 * Set when a logout broadcast arrives and never reset in this class, so every later onResume
	 * shows the alert again.
	 */
	private boolean mReceievedUnlogin = false;
	public boolean hasPaused;
	/**
	 * Holds the latest alert from showAlertWithMessage, so the next call can dismiss it first.
	 */
	public AlertDialog mBaseAlertDialog;

	/**
	 * Disconnects the shared socket, then clears the stored login through a fresh DAO and closes
	 * it. It runs from the relogin alert's confirm button.
	 */
	private void deleteLoginStatus() {
		CoreService.socketStatic.disconnect();
		dao = new SymeZaDaoHelper(getApplicationContext());
		if (dao != null) {
			dao.logout();
			dao.close();
			dao = null;
		}
	}

	/**
	 * Holds the latest progress dialog; each show call overwrites it, so only the newest one can
	 * be hidden.
	 */
	public ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((SymeZaApplication) getApplication()).initMapManager();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initLogoutEventReceiever();

		// Reads the file only when no user is in memory, so later activities reuse the static
		// model.
		if (SymeZaUtil.userModel == null)
			getFileUserModel();

	}

	@Override
	protected void onResume() {
		super.onResume();

		isOnPaused = false;
		// Shows any logout alert that arrived while this activity was paused.
		showLoginTimeoutAlert();
		// 出租车司机则一直亮屏
		if (SymeZaUtil.userModel == null) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			// User type 2 keeps the screen on only when isAuthenticationTaxi is true; every other
			// case clears the flag.
			if (2 == SymeZaUtil.userModel.getUserType()) {
				if (SymeZaUtil.isAuthenticationTaxi()) {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				} else {
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} else {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		}
	}

	@Override
	protected void onPause() {
		isOnPaused = true;

		// No user or type 1 clears the flag. Any other type clears it only when not authenticated
		// as a taxi driver, so an authenticated driver keeps it.
		if (SymeZaUtil.userModel == null) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else if (1 == SymeZaUtil.userModel
				.getUserType()) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			if (!SymeZaUtil.isAuthenticationTaxi()) {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}

		// Records, in epoch milliseconds, when the app was last in the foreground.
		SymeZaUtil.last_in_app_time = new Date().getTime();

		saveFileUserModel();

		super.onPause();
	}

	/**
	 * Serializes SymeZaUtil.userModel to a private file. It skips the write when no one is logged
	 * in or when the last successful save was under 15000 ms ago. For example, a pause at t=10000
	 * after a save at t=0 is skipped, while one at t=16000 writes.
	 */
	public void saveFileUserModel() {
		if (!SymeZaUtil.isLogined())
			return;

		if (new Date().getTime() - ConstUtil.SAVE_USER_FILE_LAST_TIME < 15000) {

			if (SymeZaUtil.isDebug)
				Log.e(TAG, "not saveFileUserModel");

			return;
		}

		else {
			if (SymeZaUtil.isDebug)
				Log.e(TAG, "saveFileUserModel");
		}

		File f;
		FileOutputStream fos;
		ObjectOutputStream oos;
		try {
			File extDir = getFilesDir();
			// The file name is the package name with a leading dot, in the app's private files
			// directory. The read and delete methods build the same name.
			String file = "." + getPackageName() + ".prum.m";
			f = new File(extDir, file);
			// Writes only when the file already exists. getFileUserModel creates it, so a save
			// before any read does nothing.
			if (f != null && f.exists() && f.canWrite()) {
				fos = new FileOutputStream(f);

				oos = new ObjectOutputStream(fos);

				oos.writeObject(SymeZaUtil.userModel);

				// A null object follows the model in the stream; the reader takes only the first
				// object.
				oos.writeObject(null);

				oos.flush();

				fos.close();

				// The timestamp updates only after a completed write, so a failed save does not
				// block the next attempt.
				ConstUtil.SAVE_USER_FILE_LAST_TIME = new Date().getTime();
				if (SymeZaUtil.isDebug)
					Log.e(TAG, "save user model success");

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the first object from the user file into SymeZaUtil.userModel. A null model, or one
	 * whose key is empty, becomes null.
	 */
	public void getFileUserModel() {
		UserModel usermodel = null;
		File f;
		FileInputStream fis;
		ObjectInputStream ois;
		try {
			File extDir = getFilesDir();
			String file = "." + getPackageName() + ".prum.m";
			f = new File(extDir, file);
			if (f != null && f.exists()) {
				fis = new FileInputStream(f);
				ois = new ObjectInputStream(fis);
				// The cast throws ClassCastException, caught below, if the first object is not a
				// UserModel.
				usermodel = (UserModel) ois.readObject();

				if (usermodel == null || StringUtil.isEmpty(usermodel.getKey())) {
					usermodel = null;
				}
				fis.close();
				if (SymeZaUtil.isDebug)
					Log.e(TAG, "getFileUserModel success");

			} else {
				// createNewFile returns true only when it made the file. The ObjectInputStream
				// constructor then hits an empty stream and throws EOFException, caught below, so
				// usermodel stays null.
				if (f.createNewFile()) {
					if (f != null && f.exists()) {
						fis = new FileInputStream(f);
						ois = new ObjectInputStream(fis);
						usermodel = (UserModel) ois.readObject();

						if (usermodel == null || StringUtil.isEmpty(usermodel.getKey())) {
							usermodel = null;
						}
						
						fis.close();
					}
				}
			}

		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always assigned, even after an exception, so a failed read leaves no user in memory.
		SymeZaUtil.userModel = usermodel;
	}

	/**
	 * Resets the socket URL parameters, then overwrites the existing user file with a blank
	 * UserModel instead of deleting it. getFileUserModel treats that model as no user when its key
	 * is empty.
	 */
	public void deleteFileUserModel() {
		SymeZaUtil.resetChangeSocketUrlParams();

		File f;
		FileOutputStream fos;
		ObjectOutputStream oos;

		try {
			File extDir = getFilesDir();
			String file = "." + getPackageName() + ".prum.m";
			f = new File(extDir, file);
			if (f != null && f.exists()) {
				fos = new FileOutputStream(f);

				oos = new ObjectOutputStream(fos);

				oos.writeObject(new UserModel());

				oos.writeObject(null);

				oos.flush();

				fos.close();

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Creates and acquires a SCREEN_DIM wake lock only while the field is null, so repeated calls
	 * do not stack locks. Pair it with releaseWakeLock, which nulls the field so the next acquire
	 * makes a new lock.
	 */
	public void acquireWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this
					.getClass().getSimpleName());
			mWakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {

			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This undoes the registration made in onCreate; the null check inside makes a second call
		// harmless.
		removeLogoutEventReceiever();
	}

	private void initLogoutEventReceiever() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.symeza.symeza.cn_wuhuchuzuche.socket_logout");

		mLogoutSocketEventReceiever = new LogoutSocketEventReceiever();
		// Only senders holding Content.SOCKET_EVENT_PERMISSION can deliver this broadcast. The
		// null handler makes onReceive run on the main thread, where the alert can be shown.
		registerReceiver(mLogoutSocketEventReceiever, intentFilter,
				Content.SOCKET_EVENT_PERMISSION, null);
	}

	private void removeLogoutEventReceiever() {

		if (mLogoutSocketEventReceiever != null) {

			unregisterReceiver(mLogoutSocketEventReceiever);
			mLogoutSocketEventReceiever = null;
		}
	}

	/**
	 * Marks the logout and shows the alert at once if the activity is in the foreground; otherwise
	 * onResume shows it later.
	 */
	private class LogoutSocketEventReceiever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();

				if (SymeZaUtil.isDebug)
					Log.i(TAG, "LogoutSocketEventReceiever event : " + action);

				if ("com.symeza.symeza.cn_wuhuchuzuche.socket_logout".equals(action)) {

					mReceievedUnlogin = true;
					showLoginTimeoutAlert();
				}
			}
		}

	}

	/**
	 * Null when no receiver is registered; removeLogoutEventReceiever relies on this.
	 */
	private LogoutSocketEventReceiever mLogoutSocketEventReceiever;

	private void showLoginTimeoutAlert() {
		// Does nothing unless a logout was received and the activity is not paused.
		if (mReceievedUnlogin && !isOnPaused) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.remind);
			builder.setMessage(R.string.unlogin_relogin_tip);
			// The dialog cannot be cancelled, so the user must confirm, which logs out and returns
			// to SymeZa.
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							deleteLoginStatus();
							startSymeZa();
						}
					});

			builder.create().show();
		}
	}

	public void startSymeZa() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SymeZa.class);
		// CLEAR_TOP finishes any activities above an existing SymeZa instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * The two true arguments make the dialog indeterminate and cancelable.
	 */
	public void showProgressDialogWithMessage(int title, int detail) {

		progressDialog = ProgressDialog.show(this,
				getResources().getString(title), getResources().getString(
						detail), true, true);
	}

	/**
	 * Takes the same arguments as showProgressDialogWithMessage, so both give an indeterminate,
	 * cancelable dialog.
	 */
	public void showProgressDialogWithMessageCancelable(int title, int detail) {

		progressDialog = ProgressDialog.show(this,
				getResources().getString(title), getResources().getString(
						detail), true, true);

	}

	public void hiddenProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * time is passed straight through as the Toast duration, such as Toast.LENGTH_SHORT; the toast
	 * is centred on screen.
	 */
	public void showMessage(int messageId, int time) {
		Toast t = Toast.makeText(getApplicationContext(), messageId, time);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();

	}

	/**
	 * Places a direct ACTION_CALL to tel:phone. Failures, such as a SecurityException without call
	 * permission, are logged and swallowed.
	 */
	public void callToTarget(String phone) {
		try {
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * On ACTION_DOWN the pressed button's drawable gets alpha 150; any other action, including
	 * MOVE and UP, sets 250. For an ImageButton the image is preferred, and the background is used
	 * only when there is no image. Returning false lets the view still handle the touch, so clicks
	 * still fire.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof Button) {
			Button b = (Button) v;

			if (b.getBackground() != null) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					b.getBackground().setAlpha(150);

				} else {
					b.getBackground().setAlpha(250);

				}

				b.invalidate();
			}

		} else if (v instanceof ImageButton) {
			ImageButton ib = (ImageButton) v;
			if (ib.getDrawable() != null) {

				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						ib.getDrawable().setAlpha(150);

					} else {
						ib.getDrawable().setAlpha(250);

					}
					ib.invalidate();

				} catch (Exception e) {
					Log.e(TAG,
							"image button press effect error : "
									+ e.getMessage());
				}

			} else if (ib.getBackground() != null) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						ib.getBackground().setAlpha(150);

					} else {
						ib.getBackground().setAlpha(250);

					}

					ib.invalidate();
				} catch (Exception e) {
					Log.e(TAG,
							"image button press effect error : "
									+ e.getMessage());
				}

			}

		}

		return false;
	}

	/*
	 * 判断token是否过期
	 */

	public boolean checkHasExpire(String responseMessage) {
		// indexOf gives -1 when the marker is absent and 0 when the message starts with it, so
		// both of those return false. A null message throws NullPointerException.
		boolean has = responseMessage.indexOf("mobileapp.user.unlogon") > 0;
		return has;
	}

	/**
	 * Copies province and city from private preferences into the shared Content.myAddressModel,
	 * creating the model if it is absent; missing keys give empty strings.
	 */
	public void getMyAddressFromLocalCache() {
		try {
			SharedPreferences sp = getSharedPreferences(
					"PROVINCE_AND_CITY_SHARED_PREFERENCE",
					MODE_PRIVATE);
			if (sp != null) {
				String province = sp.getString("province",
						"");
				String city = sp
						.getString("city", "");

				if (Content.myAddressModel == null) {
					Content.myAddressModel = new MyAddressModel();
				}

				Content.myAddressModel.province = province;
				Content.myAddressModel.city = city;

				if (SymeZaUtil.isDebug)
					Log.i(TAG, "Content.myAddressModel.province : "
							+ Content.myAddressModel.province  + ", Content.myAddressModel.city : "
							+ Content.myAddressModel.city);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * This alert is not stored in mBaseAlertDialog, so showAlertWithMessage will not dismiss it.
	 */
	public void showTimeoutOrSystemError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(R.string.request_time_out_or_system_error);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	public void showAlertWithMessage(int messageId) {

		// Dismissing the previous alert first keeps at most one of these alerts open at a time.
		if (mBaseAlertDialog != null)
			mBaseAlertDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mBaseAlertDialog = builder.create();
		mBaseAlertDialog.show();
	}

	public void showAlertWithMessage(String message) {

		// Works the same as the resource-id overload, but takes the message text directly.
		if (mBaseAlertDialog != null)
			mBaseAlertDialog.dismiss();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.remind);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		mBaseAlertDialog = builder.create();
		mBaseAlertDialog.show();
	}

	/*
	 * 存储自杀进程规则
	 */
	public void savekillprocess() {

		// Requires SymeZaUtil.userModel to be non-null.
		SharedPreferences sp = getSharedPreferences("killprocessfile", Context.MODE_PRIVATE);

		// Saves only when both the rate and the switch are non-empty; the package value is stored
		// even if empty. commit writes synchronously.
		if (!StringUtil.isEmpty(SymeZaUtil.userModel.getKillRate())
				&& !StringUtil.isEmpty(SymeZaUtil.userModel.getKillSwitch())) {

			try {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("killprocessratetype", SymeZaUtil.userModel.getKillRate());
				editor.putString("killprocessswitchtype", SymeZaUtil.userModel.getKillSwitch());
				editor.putString("killprocesspackage", SymeZaUtil.userModel.getKillProcess());
				editor.commit();
			} catch (Exception e) {
				Log.e(TAG, "save kill process" + e.getMessage());
			}

		}
	}
	
	public void saveappinfo(){
		
	}

}
