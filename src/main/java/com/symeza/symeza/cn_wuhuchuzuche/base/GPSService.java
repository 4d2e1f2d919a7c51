/*
 * Keeps Baidu map location updates running in the background. Each start command initializes and
 * starts the application's map manager, takes its location manager, and registers a fresh
 * GPSServiceListener. The notify interval is chosen from login state, user type and whether a fix
 * has already been seen. endService, also called from onDestroy, unregisters that listener, stops
 * the map manager and stops the service. The listener is handed this service so it can reach the
 * application.
 */
package com.symeza.symeza.cn_wuhuchuzuche.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.baidu.mapapi.MKLocationManager;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaApplication;
import com.symeza.symeza.cn_wuhuchuzuche.SymeZaUtil;
import com.symeza.symeza.cn_wuhuchuzuche.util.StaticUtil;

import java.text.SimpleDateFormat;

public class GPSService extends Service {

	private static final long minTimeForRider = 60 * 1000;// 一分钟
	private static final long minTimeForDriver = 15 * 1000;// 15秒钟
	private static final long minTime = 2 * 1000;

	private static final float minDistanceForRider = 20f;
	private static final float minDistanceForDriver = 50f;
	private static final float minDistance = 10f;
	

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class GPSServiceBinder extends Binder {
		/**
		 * Lets an in-process client that bound through onBind get this service instance directly.
		 */
		GPSService getService() {
			return GPSService.this;
		}
	}

	/**
	 * Log tag is the object's default toString, so it differs between service instances.
	 */
	String tag = this.toString();
	private MKLocationManager locationManager;
	private GPSServiceListener locationListener;
	
	private Notification notification;

	private final IBinder mBinder = new GPSServiceBinder();

	private NotificationManager notificationManager;
	
	static private SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm:ss");
	
	
	private static final int ID_NOTIFICATION = 2;

	public static void initMapManager(){
		
	}

	public void startService() {
		if (SymeZaUtil.isDebug) {
			Log.i(tag, "startService called");
		}
		SymeZaApplication app = (SymeZaApplication) getApplication();
		app.initMapManager();
		app.getmBMapMager().start();
		
		locationManager = app.getmBMapMager().getLocationManager();
		// Turns on location provider 2 of the Baidu location manager before any listener is
		// registered.
		locationManager.enableProvider(2);
		

		// Unregisters the previous listener so repeated start commands never leave two listeners
		// attached.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}

		locationListener = new GPSServiceListener();
		locationListener.setGpsService(this);
		
		// Interval pairs: rider (userType 2) gets 10,10; a driver gets 10,10 after the first fix,
		// else 10,5; when logged out it is 10,10 after a fix, else 5,5.
		if (SymeZaUtil.isLogined()) {
			if (SymeZaUtil.userModel.getUserType() == 2) {// 乘客
				locationManager.setNotifyInternal(10,
						10);
			} else {// 司机
				if(StaticUtil.isLocationGot){
					locationManager.setNotifyInternal(10,
							10);
				}else{
					locationManager.setNotifyInternal(10,
							5);
				}
			}
		} else {
			
			if(StaticUtil.isLocationGot){
				locationManager.setNotifyInternal(10,
						10);
			}else{
				locationManager.setNotifyInternal(5,
						5);
			}

		}

		// Registered last, after the interval is set; callbacks go to onLocationChanged in
		// GPSServiceListener.
		locationManager.requestLocationUpdates(locationListener);

	}

	/**
	 * Removes the listener only if one was created, but always stops the map manager and calls
	 * stopSelf.
	 */
	public void endService() {
		if (locationManager != null) {
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		}
		((SymeZaApplication)getApplication()).getmBMapMager().stop();

		stopSelf();
	}

	public void updateLastTimeNotify(double lat, double lon) {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;

	}

	@Override
	public void onCreate() {
		if (SymeZaUtil.isDebug) {
			Log.v(tag, "GPSService onCreate.");
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (SymeZaUtil.isDebug) {
			Log.i(tag, "GPSService onStartCommand");
		}
		startService();
		return START_STICKY; // run until explicitly stopped.
	}

	

	@Override
	public void onDestroy() {
		// Cleanup runs in onDestroy too, so a system-initiated stop also releases the listener and
		// map manager.
		endService();
		if (SymeZaUtil.isDebug) {
			Log.v(tag, "GPSService Ended.");
		}
	}


	public NotificationManager getNotificationManager() {
		return notificationManager;
	}

	public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

}
