/*
 * Signs a taxi driver in automatically with the stored credentials, then runs a loop on the main
 * looper that starts a position upload every 15 s until the work end time passes or the user is no
 * longer logged in. onReceive starts AutoLoginTask; its onPostExecute calls startWork only when
 * the sign-in reply parses as logged in. startWork starts GPSService and posts the loop, and
 * endWork removes the loop and stops GPSService. TaxiAutoworkService.isPreAutoLogin and
 * isRealAutoLogin are flags shared with that service, and they keep a repeated broadcast from
 * starting a second sign-in or loop.
 */
package com.symeza.symeza.cn_wuhuchuzuche.taxtautowork;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.DateUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.StringUtil;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.base.EmptyService;
import com.symeza.symeza.cn_wuhuchuzuche.base.GPSService;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpProxy;
import com.symeza.symeza.cn_wuhuchuzuche.http.HttpResult;
import com.symeza.symeza.cn_wuhuchuzuche.util.LoginResultParseUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the pre-autologin broadcast of TaxiAutoworkService: signs the taxi driver in with the
 * stored credentials (preSignInNew.do, then signIn.do as driver) and uploads the position every
 * 15 s until the work window ends. A receiver object lives only during onReceive, so the state is
 * static.
 */
public class TaxiAutoWorkAutoLoginReceiever extends BroadcastReceiver {
	private static final String TAG = TaxiAutoWorkAutoLoginReceiever.class.getSimpleName();
	/**
	 * 15 000 ms: the loop reposts itself after this delay, so it starts at most one upload every
	 * 15 s.
	 */
	private static final long UPDATE_INTERNAL = 1000 * 15;
	private static final int ID_NOTIFICATION = 1;

	/**
	 * Application context saved in onReceive; startWork, endWork, the notification and the sound
	 * all use it, so they depend on onReceive having run first.
	 */
	private static Context appContext;
	/**
	 * Created in startWork on the main looper and reused by later starts, so the loop always runs
	 * on the main thread.
	 */
	private static Handler handler;
	/**
	 * True while an upload task is in flight; the loop starts no further task until something sets
	 * it back to false through setUpdateLocation.
	 */
	private static boolean updateLocation = false;
	/**
	 * Handed to each upload task as "y" or "n"; startWork sets it to true.
	 */
	private static boolean persistentRequest = false;
	private static boolean shouldPersistent = false;
	private static MediaPlayer locationUpdateFailedSound;

	/**
	 * Each pass checks the end time and the login first, then records when it ran, starts an
	 * upload if none is in flight and reposts itself. Returning right after endWork is what stops
	 * the reposting.
	 */
	private static Runnable loop = new Runnable() {
		@Override
		public void run() {
			// 下班时间到了, 停止上传位置
			if (TaxiAutoWorkStaticValue.endTime == null || !new Date().before(TaxiAutoWorkStaticValue.endTime)
					|| !SymeZaUtil.isLogined()) {
				endWork();
				return;
			}
			StaticUtil.lastTimeOfAutoworkUpdateLocationLoopExecute = new Date().getTime();
			if (!updateLocation) {
				updateLocation = true;
				UpdateLocationTaskForTaxi task = new UpdateLocationTaskForTaxi();
				task.setReceiever(new TaxiAutoWorkAutoLoginReceiever());
				// The task gets a new receiver object, but its setters write the same static
				// fields the loop reads.
				task.execute(persistentRequest ? "y" : "n");
			}
			// Reposts even while an upload is in flight, so the timer keeps running; a slow upload
			// only makes later passes skip starting a task.
			handler.postDelayed(this, UPDATE_INTERNAL);
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the pre-autologin action is handled; a null intent or any other action is ignored.
		if (intent == null || !"com.symeza.symeza.cn_wuhuchuzuche.taxipreautologin.action".equals(intent.getAction())) {
			return;
		}
		// Either flag means a sign-in or a work loop is already running, so a repeated broadcast
		// does nothing.
		if (TaxiAutoworkService.isPreAutoLogin || TaxiAutoworkService.isRealAutoLogin) {
			return;
		}
		// Set before the task starts; onPostExecute clears it whatever the result.
		TaxiAutoworkService.isPreAutoLogin = true;
		appContext = context.getApplicationContext();
		// The network requests run off the main thread; doInBackground never reads the empty
		// parameter.
		new AutoLoginTask().execute("");
	}

	/**
	 * Marks real auto login, turns on both persistence flags, starts GPS and starts the loop again
	 * from the beginning.
	 */
	private static void startWork() {
		TaxiAutoworkService.isRealAutoLogin = true;
		persistentRequest = true;
		shouldPersistent = true;
		appContext.startService(new Intent(appContext, GPSService.class));
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		// Removing any pending copy first keeps only one loop queued when startWork runs again.
		handler.removeCallbacks(loop);
		handler.post(loop);
	}

	/**
	 * Clears only isRealAutoLogin; isPreAutoLogin and the persistence flags stay as they are.
	 */
	private static void endWork() {
		if (SymeZaUtil.isDebug) {
			Log.e(TAG, "taxi auto work end");
		}
		handler.removeCallbacks(loop);
		TaxiAutoworkService.isRealAutoLogin = false;
		appContext.stopService(new Intent(appContext, GPSService.class));
	}

	/**
	 * Both requests run in the background; onPostExecute gets the signIn.do reply, or "" when a
	 * step failed.
	 */
	private static class AutoLoginTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			// Both credentials go through SymeZaUtil.encrypt before they are sent.
			map.put("userName", SymeZaUtil.encrypt(TaxiAutoWorkStaticValue.userEmail));
			map.put("password", SymeZaUtil.encrypt(TaxiAutoWorkStaticValue.userM));
			map.put("appKey", "YOUR_APP_KEY");
			HttpResult pre = HttpProxy.sendRequestByPostMethod(SymeZaUtil.appUrl + "/preSignInNew.do?", map);
			// A null or failed response, or a reply with no "<User>" after its first character,
			// ends the task with "", so onPostExecute does nothing.
			if (pre == null || !pre.isRequestSuccess() || pre.getResultString().indexOf("<User>") <= 0) {
				return "";
			}
			// The same map is reused for signIn.do: appKey is dropped and the client fields are
			// added, with logonType 1, signType 2 and module 1.
			map.remove("appKey");
			map.put("language", "zh_CN");
			map.put("timezone", DateUtil.getTimezoneWithGMT());
			map.put("clientOs", "android");
			map.put("clientVersion", SymeZaUtil.getClientAppVersion());
			map.put("clientOsVersion", SymeZaUtil.getAndroidOsVersion());
			map.put("logonType", "1");
			map.put("signType", "2");
			map.put("module", "1");
			HttpResult result = HttpProxy.sendRequestByPostMethod(SymeZaUtil.appUrl + "/signIn.do", map);
			return result != null && result.isRequestSuccess() ? result.getResultString() : "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before the result is checked, so a failed sign-in lets the next broadcast
			// try again.
			TaxiAutoworkService.isPreAutoLogin = false;
			if (SymeZaUtil.isDebug) {
				Log.e(TAG, "taxi auto login result : " + result);
			}
			// parseLoginResult returns true on a failed parse
			if (StringUtil.isEmpty(result) || LoginResultParseUtil.parseLoginResult(result)
					|| !SymeZaUtil.isLogined()) {
				return;
			}
			// Runs only when the reply is non-empty, parses without failure and SymeZaUtil then
			// reports a logged-in user.
			startWork();
		}
	}

	public void setUpdateLocation(boolean isUpdateLocation) {
		updateLocation = isUpdateLocation;
	}

	public boolean isPersistentRequest() {
		return persistentRequest;
	}

	public void setPersistentRequest(boolean isPersistentRequest) {
		persistentRequest = isPersistentRequest;
	}

	public void setShouldPersistent(boolean isShouldPersistent) {
		shouldPersistent = isShouldPersistent;
	}

	/**
	 * 状态栏显示最后位置更新时间
	 */
	public void updateLastTimeNotify() {
		// Shows month, day and 24-hour time, without the year.
		String lastUpdateTime = new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_notification;
		notification.tickerText = "最后位置更新: " + lastUpdateTime;
		notification.when = new Date().getTime();
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, new Intent(appContext, EmptyService.class), 0);
		notification.setLatestEventInfo(appContext, "最后位置更新", lastUpdateTime, pendingIntent);
		((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(ID_NOTIFICATION, notification);
	}

	/**
	 * Plays the error sound at most 3 times, at least 10 minutes apart, never from 02:00 to 07:59
	 * and not in silent mode.
	 */
	public void alertLocationUpdateError() {
		// Example: a first failure at 09:00 plays the sound (count 1); one at 09:05 is within 10
		// minutes and is skipped; one at 09:11 plays again (count 2).
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if ((hour > 1 && hour < 8) || StaticUtil.update_location_error_sound_played_count >= 3
				|| new Date().getTime() - StaticUtil.lastTimeForUpdateLocationError <= 1000 * 60 * 10) {
			return;
		}
		if (locationUpdateFailedSound == null) {
			// The player is created once and kept in the static field so later alerts reuse it;
			// create may return null, and the next check covers that case.
			locationUpdateFailedSound = MediaPlayer.create(appContext, R.raw.location_updated_sound);
		}
		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		if (locationUpdateFailedSound != null && !locationUpdateFailedSound.isPlaying()
				&& audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			locationUpdateFailedSound.start();
			// The time and the count change only when the sound actually started, so a skip in
			// silent mode does not use up one of the three plays.
			StaticUtil.lastTimeForUpdateLocationError = new Date().getTime();
			StaticUtil.update_location_error_sound_played_count++;
		}
	}
}
