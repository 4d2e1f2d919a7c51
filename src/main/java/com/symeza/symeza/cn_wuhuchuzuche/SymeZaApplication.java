/*
 * The application object publishes itself in a static field and listens for screen on and off
 * through TaxiReceiever. It also creates and initialises the map SDK manager that other code gets
 * through getmBMapMager. There are two ways to rebuild that manager: one always rebuilds it, the
 * other only after a failed init. In debug builds a failed init also posts a notification.
 */
package com.symeza.symeza.cn_wuhuchuzuche;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.mapapi.BMapManager;
import com.symeza.symeza.cn_wuhuchuzuche.base.EmptyService;
import com.symeza.symeza.cn_wuhuchuzuche.taxtautowork.TaxiReceiever;

import java.util.Date;

public class SymeZaApplication extends Application {
	private static final String TAG = "SymeZaApplication";
	
	public NotificationManager notificationManager;
	public Notification notification;

	/**
	 * This is null until onCreate runs, so Instance() returns null before the application is
	 * created.
	 */
	public static SymeZaApplication instance = null;
	public static SymeZaApplication Instance()
	{
		return instance;
	}

	private BMapManager mBMapMager;
	
	private boolean initResult = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so code reached from the rest of onCreate can already use Instance().
		instance = this;
		if(SymeZaUtil.isDebug) Log.i(TAG, "ON CREATE SymeZaApplication");
		
		// Screen on/off can only reach a receiver registered at run time.
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(new TaxiReceiever(), screenFilter);
		mBMapMager = new BMapManager(this);
		
		// initResult records whether the map manager started. initMapManager uses it to decide
		// whether to rebuild.
		initResult = mBMapMager.init("YOUR_BAIDU_MAP_KEY", null);
		if (SymeZaUtil.isDebug) Log.i(TAG, initResult ? "init mapmanager success ^_^" : "init mapmanager fail :(");
		// The failure notification is debug-only; release builds just keep initResult false.
		if (SymeZaUtil.isDebug)
		{
			if (!initResult)
			{	    	
				notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
				// 定义Notification的各种属性
				notification = new Notification();
				notification.icon = R.drawable.icon_notification; //通知显示的icon
				notification.flags |= Notification.FLAG_AUTO_CANCEL; //在通知栏上点击此通知后自动清除此通知
				notification.tickerText = "百度地图初始化失败"; //在状态栏上的通知提示
				notification.defaults = 0;//通知所要达到的效果：呼吸灯、震动和铃声等
				notification.when = new Date().getTime();
				
				Intent intent = new Intent(this, EmptyService.class);				
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
				notification.setLatestEventInfo(this, "百度地图初始化失败", "test", pendingIntent);

				// Notification ID 168 is reused, so repeated failures replace one notification.
				notificationManager.notify(168, notification);
			}
		}
	}
	
	/**
	 * Always destroys the current manager, if any, and builds a new one, whatever the previous
	 * init result.
	 */
	public void reInitBMapManager()
	{
		if(mBMapMager != null)
		{
			mBMapMager.destroy();
		}
		mBMapMager = new BMapManager(this);		
		initResult = mBMapMager.init("YOUR_BAIDU_MAP_KEY", null);
		if (SymeZaUtil.isDebug) Log.i(TAG, initResult ? "init mapmanager success ^_^" : "init mapmanager fail :(");
		if (SymeZaUtil.isDebug)
		{
			if (!initResult)
			{	    	
				notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
				// 定义Notification的各种属性
				notification = new Notification();
				notification.icon = R.drawable.icon_notification; //通知显示的icon
				notification.flags |= Notification.FLAG_AUTO_CANCEL; //在通知栏上点击此通知后自动清除此通知
				notification.tickerText = "百度地图初始化失败"; //在状态栏上的通知提示
				notification.defaults = 0;//通知所要达到的效果：呼吸灯、震动和铃声等
				notification.when = new Date().getTime();
				
				Intent intent = new Intent(this, EmptyService.class);				
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
				notification.setLatestEventInfo(this, "百度地图初始化失败", "test", pendingIntent);

				notificationManager.notify(168, notification);
			}
		}
	}
	
	public BMapManager getmBMapMager() {
		return mBMapMager;
	}

	public void setmBMapMager(BMapManager mBMapMager) {
		this.mBMapMager = mBMapMager;
	}

	/**
	 * Rebuilds only when the last init failed, and leaves a working manager untouched.
	 */
	public void initMapManager(){
		if(!initResult){
			mBMapMager.destroy();
			mBMapMager = null;
			mBMapMager = new BMapManager(this);
			initResult = mBMapMager.init("YOUR_BAIDU_MAP_KEY", null);
			if (SymeZaUtil.isDebug) Log.i(TAG, initResult ? "initMapManager success ^_^" : "init mapmanager fail :(");
		}
	}
	
	/**
	 * Reads the density in dots per inch of the default display.
	 */
	public int getDeviceDensity()
	{
		WindowManager  wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics dm = new DisplayMetrics();
	    wm.getDefaultDisplay().getMetrics(dm);
	    return dm.densityDpi;
	}
}
