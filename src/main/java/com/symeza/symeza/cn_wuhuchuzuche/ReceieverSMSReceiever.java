/*
 * Arms three repeating alarms the first time an incoming-SMS broadcast arrives in a process, then
 * starts ABCService. Each alarm broadcasts its own custom action, and a separate receiver picks it
 * up. The rider-news action, for example, is handled by RiderNewsAlarmReceiever. The static
 * AlarmManager fields in StaticUtil act as per-process "already armed" markers. Because they are
 * cleared when the process dies, a later SMS arms the alarms again.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.symeza.symeza.cn_wuhuchuzuche.base.ABCService;
import com.symeza.symeza.cn_wuhuchuzuche.util.SymeZaLog;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

public class ReceieverSMSReceiever extends BroadcastReceiver {
	private static final String TAG = "ReceieverSMSReceiever";
	/**
	 * This is the platform action string for an incoming text message.
	 */
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	@Override
	public void onReceive(Context context, Intent intent) {
		SymeZaLog.i(TAG, "receiever broadcast");
		if (intent != null) {			
			String action = intent.getAction();
			SymeZaLog.i(TAG, "receieve action" + action);
			if (!StringUtil.isEmpty(action)) {
				if(SMS_RECEIVED.equals(action)){
					SymeZaLog.i(TAG, "SMS_RECEIVED");
					// Each alarm is armed independently, so a process where only one marker is
					// still null re-arms just that alarm.
					if (StaticUtil.amForTaxi == null) {
						initAlarm(context);
					}
					if (StaticUtil.amForRider == null) {
						initAlarmForRider(context);
					}
					if (StaticUtil.amForDriver == null) {
						initAlarmForDriver(context);
					}
					//start ABCService
					Intent intent1 = new Intent(context, ABCService.class);
					// ABCService is started on every SMS broadcast, even when all three alarms
					// were already armed.
					context.startService(intent1);
				}
			}
		}
	}
	// 出租车自动工作的闹铃
	private void initAlarm(Context context) {
		if (SymeZaUtil.isDebug) Log.i(TAG, "initAlarm");
		if (StaticUtil.amForTaxi == null) {
			if (SymeZaUtil.isDebug) Log.i(TAG, "start alarm");
			AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
			// The marker is stored before scheduling, so a second broadcast in the same process
			// skips this block.
			StaticUtil.amForTaxi = am;
			Intent intent = new Intent("com.symeza.symeza.cn_wuhuchuzuche.taxiautowork");//创建Intent对象
			if (Build.VERSION.SDK_INT > 7) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// Request code 0 plus FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the
			// same action. Re-arming after a process restart therefore supersedes the old alarm
			// instead of stacking a second one.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// The repeat interval is 300000 ms, which is 5 minutes.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 120000, 300000L,
					sender);
		}
	}
	// 乘客端拉取新闻的闹铃
	private void initAlarmForRider(Context context) {
		if (SymeZaUtil.isDebug) Log.i(TAG, "initAlarmForRider");
		if (StaticUtil.amForRider == null) {
			if (SymeZaUtil.isDebug) Log.i(TAG, "start rider alarm");
			AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
			StaticUtil.amForRider = am;
			Intent intent = new Intent("com.symeza.symeza.cn_wuhuchuzuche.alarm.ridernews");//创建Intent对象
			if (Build.VERSION.SDK_INT > 7) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// The repeat interval is 259200000 ms, or 72 hours. RiderNewsAlarmReceiever still
			// applies its own 24-hour gap before fetching.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 60000, 259200000L,
					sender);
		}
	}
	// 司机端拉去等待订单的闹铃
	private void initAlarmForDriver(Context context) {
		if (SymeZaUtil.isDebug) Log.i(TAG, "initAlarmForDriver");
		if (StaticUtil.amForDriver == null) {
			if (SymeZaUtil.isDebug) Log.i(TAG, "start driver alarm");
			AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
			StaticUtil.amForDriver = am;
			Intent intent = new Intent("com.symeza.symeza.cn_wuhuchuzuche.alarm.driverorder");//创建Intent对象
			if (Build.VERSION.SDK_INT > 7) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// The repeat interval is 7200000 ms, which is 2 hours.
			am.setRepeating(AlarmManager.RTC_WAKEUP, 60000, 7200000L,
					sender);
		}
	}
}
