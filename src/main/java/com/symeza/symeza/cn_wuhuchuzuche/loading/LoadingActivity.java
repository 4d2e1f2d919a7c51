/*
 * Shows a splash screen for 1.5 seconds, then opens SymeZa and closes itself. onCreate picks one
 * of two bottom hints from the last login type saved in shared preferences, sends a log entry,
 * registers a repeating broadcast alarm once per process and starts ABCService. onStart schedules
 * the hand-off to SymeZa and onDestroy cancels it, so the switch happens only while the activity
 * is alive.
 */
package com.symeza.symeza.cn_wuhuchuzuche.loading;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.symeza.symeza.cn_wuhuchuzuche.SymeZa;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.R;
import com.symeza.symeza.cn_wuhuchuzuche.base.ABCService;
import com.symeza.symeza.cn_wuhuchuzuche.base.BaseActivity;
import com.symeza.symeza.cn_wuhuchuzuche.base.LogRequestService;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

public class LoadingActivity extends BaseActivity {
	/**
	 * Delay in milliseconds between onStart and the switch to SymeZa.
	 */
	private int onShowTime = 1500;
	private TextView loadingtext;
	private ImageView taxitip;
	private ImageView normaltip;
	private String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_view);
		loadingtext = (TextView) this.findViewById(R.id.loading_product_name);
		loadingtext.setText("\u829c\u6e56\u51fa\u79df\u8f66");
		taxitip = (ImageView) this.findViewById(R.id.loading_bottom_taxi_tip);
		normaltip = (ImageView) this
				.findViewById(R.id.loading_bottom_normal_tip);

		// 从shared preference 获取上次登录类型
		String lastLoginType = getApplicationContext().getSharedPreferences(
				"lastlogintypefile", Context.MODE_PRIVATE)
				.getString("lastlogintypekey", "lastloginbycommonkey");
		loadingtext.setText("\u829c\u6e56\u51fa\u79df\u8f66");
		// 根据上次登录类型显示提示
		if (lastLoginType.equals("lastloginbytaxikey")) {
			taxitip.setVisibility(View.VISIBLE);
		} else {
			normaltip.setVisibility(View.VISIBLE);
		}

		LogRequestService.sendLogRequest("LoadingActivity onCreate");
		initAlarmForKill(getApplicationContext());
		Intent intent = new Intent(this, ABCService.class);
		startService(intent);
	}

	private void initAlarmForKill(Context context) {
		if (SymeZaUtil.isDebug) {
			Log.i(TAG, "initKillAlarm");
		}
		// StaticUtil.killProcess doubles as an already-scheduled flag, so later launches in the
		// same process do not register the alarm again.
		if (StaticUtil.killProcess == null) {
			if (SymeZaUtil.isDebug) {
				Log.i(TAG, "start kill alarm");
			}
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			StaticUtil.killProcess = am;
			Intent intent = new Intent(
					"com.symeza.symeza.cn_wuhuchuzuche.alarm.killprocess");

			if (Build.VERSION.SDK_INT > 7) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// FLAG_CANCEL_CURRENT drops any earlier pending broadcast with request code 0 and the
			// same intent before creating the new one.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);

			// RTC_WAKEUP takes an absolute wall-clock time, and 60,000 ms after the epoch is long
			// past, so the first broadcast goes out at once; it then repeats every 5 * 60 * 1000 =
			// 300,000 ms (five minutes) and may wake the device.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 1000 * 60,
					5 * 60 * 1000L, sender);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posted on every start; mHandler was built on the main thread when the activity was
		// created, so the runnable runs there.
		mHandler.postDelayed(runnable1, onShowTime);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable keeps a destroyed splash screen from starting SymeZa
		// afterwards.
		mHandler.removeCallbacks(runnable1);
		super.onDestroy();
	}

	private Handler mHandler = new Handler();
	private float alphaStart = 0.2f;

	private Runnable runnable1 = new Runnable() {
		public void run() {
			Intent intent = new Intent(getApplicationContext(), SymeZa.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TOP plus finish() leaves the splash screen off the back stack once SymeZa is
			// shown.
			startActivity(intent);
			finish();
		}

	};

	private Runnable runnable2 = new Runnable() {
		public void run() {
			AlphaAnimation alphaAnimation = new AlphaAnimation(alphaStart, 1);
			alphaAnimation.setDuration(1000);
		}
	};
}
