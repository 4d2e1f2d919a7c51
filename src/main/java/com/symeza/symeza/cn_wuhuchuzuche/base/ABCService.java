/*
 * Runs a sticky background service with a daemon timer. The timer starts on each start command and
 * is cancelled when the service is destroyed. It broadcasts the taxi auto-work action and sends a
 * log request first after two minutes, then every 302 seconds.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ABCService extends Service {

	private String TAG = ABCService.class.getSimpleName();

	private Timer mTimer;

	private class ABCServiceBinder extends Binder {
		ABCService getService() {
			return ABCService.this;
		}
	}

	private ABCServiceBinder myBinder = new ABCServiceBinder();

	@Override
	public void onCreate() {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "ABCService onCreate");
	}

	@Override
	public void onDestroy() {
		endService();
		if (SymeZaUtil.isDebug) Log.v(TAG, "ABCService onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (SymeZaUtil.isDebug)
			Log.e(TAG, "ABCService onStartCommand");
		startService();
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again and so restarts the timer.
		return START_STICKY;
	}

	public void startService() {
		startTimer();
	}

	public void endService() {
		stopTimer();
	}

	private void startTimer() {
		// Cancelling any earlier timer first means repeated start commands leave only one schedule
		// running.
		stopTimer();
		// The true argument makes the timer thread a daemon, so it does not keep the process alive
		// by itself.
		mTimer = new Timer(true);
		try {
			// The first run comes after 120000 ms (2 minutes), then repeats every 302000 ms (5 min
			// 2 s) with fixed delay, measured from the actual start of the previous run.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {

					Intent intent = new Intent(
							"com.symeza.symeza.cn_wuhuchuzuche.taxiautowork");

					if (Build.VERSION.SDK_INT > 7) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}

					sendBroadcast(intent);
					LogRequestService
							.sendLogRequest("ABCService sendBroadcast ALARM_KEY_FOR_TAXI_AUTOWORK");
					if (SymeZaUtil.isDebug)
						Log.e(TAG,
							"ABCService sendBroadcast ALARM_KEY_FOR_TAXI_AUTOWORK");
				}

			}, 120000, 302000);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	private void stopTimer() {
		if (mTimer != null) {
			// cancel stops future runs and purge drops cancelled tasks from the queue; the field
			// keeps the dead timer until startTimer replaces it.
			mTimer.cancel();
			mTimer.purge();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

}
