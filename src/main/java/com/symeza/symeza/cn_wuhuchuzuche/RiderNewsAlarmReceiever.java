/*
 * Handles the rider-news alarm broadcast and decides whether to fetch news. It compares the time
 * of the last recorded fetch, stored in shared preferences by RiderNewsService, with the current
 * time. It restarts that service only once a day has passed.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

public class RiderNewsAlarmReceiever extends BroadcastReceiver {
	public static final String RIDER_NEWS_ALARM_TIME_FILE = "ridernewsalarmtimefile";
	public static final String RIDER_NEWS_ALARM_TIME_KEY = "updatetime";
	public static final String RIDER_NEWS_ALARM_NEWS_ID = "news_id";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
	 */
	private static final long TIME_GAP = 24 * 60 * 60 * 1000;
	private String TAG = getClass().getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		if (SymeZaUtil.isDebug) Log.e(TAG, "receieve rider news alarm");
		if (intent != null) {
			String action = intent.getAction();
			if ("com.symeza.symeza.cn_wuhuchuzuche.alarm.ridernews".equals(action)) {
				SharedPreferences sp = context.getSharedPreferences(RIDER_NEWS_ALARM_TIME_FILE, Context.MODE_PRIVATE);
				if (sp != null) {
					// The default 0 makes the first run always fetch, because any current time
					// minus 0 exceeds the gap.
					long time = sp.getLong(RIDER_NEWS_ALARM_TIME_KEY, 0L);
					// 调试状态，每次都拉取新闻
					if (SymeZaUtil.isDebug) {
						time = 0L;
					}
					long current = new Date().getTime();
					// Example: a last fetch 30 hours ago gives 108,000,000 ms, which is at least
					// 86,400,000, so news is fetched.
					if (current - time >= TIME_GAP) {
						// The service does its work in onCreate, so it is stopped first to force a
						// fresh onCreate instead of a no-op onStartCommand.
						context.stopService(new Intent(context, RiderNewsService.class));
						Intent intent1 = new Intent(context, RiderNewsService.class);
						context.startService(intent1);
					}
				}
			}
		}
	}

}
